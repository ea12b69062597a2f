/*
 * Requests the channel playlist over HTTPS by posting a time-zone form field, optionally with the
 * user's region as a query parameter. The outcome goes to the IDownloadInterface set by
 * setCallBackDownloadInterface. The request runs through OkHttp's enqueue, so every callback runs
 * on an OkHttp worker thread rather than on the caller's thread. A failure while the main domain
 * is in use switches the shared static flag to the reserve domain and repeats the whole request
 * once; a failure on the reserve domain is reported to the listener.
 */
package alnera.ru.ctvshka.Download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import alnera.ru.ctvshka.Download.Interface.IDownloadInterface;
import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.mathlibrary.SettingsManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadPlaylist {

    /**
     * Receives every outcome and is read inside the OkHttp callbacks, so it must be non-null by
     * the time a response or failure arrives.
     */
    private IDownloadInterface iDownloadInterface;
    /**
     * Static, so one failure switches every instance to the reserve domain for the rest of the
     * process; within this class it is only ever set to false.
     */
    private static boolean use_main_domain = true;

    public DownloadPlaylist() {

    }

    /**
     * user_time_zone is sent as the "tz" form value unless FLAG_MOSCOW is true, in which case "3"
     * is sent; all three arguments are kept so a retry can repeat the same request.
     */
    public void loadingPlaylist(final Context context, String user_time_zone, boolean FLAG_MOSCOW) {

        String user_agent = UserAgent.getUserAgent(context);

        // region stays null, and region_code is left out of the URL, when the user ignores regions
        // or the stored region is 0; a stored value of 77, for example, adds region_code=77.
        String region = null;
        if (!SettingsManager.UserRegion.isUserIgnoreRegion(context)) {
            int regionInt = SettingsManager.UserRegion.getUserRegion(context);
            if (regionInt != 0)
                region = String.valueOf(regionInt);
        }

        // After a failed request the reserve domain is used
        final String domain = use_main_domain ? "primary.tvplaylist.example" : "reserve.tvplaylist.example";

        Uri.Builder builder = new Uri.Builder().scheme("https").authority(domain).appendEncodedPath("api/v3/playlist");

        if (region != null)
            builder.appendQueryParameter("region_code", region);
        final String baseUrl = builder.build().toString();

        String tz = "";
        if (FLAG_MOSCOW) {
            tz = "3";
        } else {
            tz = user_time_zone;
        }

        FormBody formBody = new FormBody.Builder()
                .add("tz", tz)
                .build();

        final Request request = new Request.Builder()
                .header("User-Agent", user_agent)
                .url(baseUrl)
                .post(formBody)
                .build();

        // Builds a TLS socket factory backed by the first X509TrustManager of the platform default
        // trust store; if none is found or setup throws, both values stay null and a plain OkHttp
        // client is built instead.
        X509TrustManager trustManager = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            }
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | NullPointerException e) {
            e.printStackTrace();
        }

        OkHttpClient client = null;
        // The custom socket factory is applied only on API level 22 (LOLLIPOP_MR1) and below;
        // newer versions always get a plain client.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (sslSocketFactory != null) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManager)
                        .build();
            } else
                client = new OkHttpClient.Builder()
                        .build();
        } else {
            client = new OkHttpClient.Builder()
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On the first failure the request switches to the reserve domain and reruns with
                // the same arguments; the second run sees use_main_domain as false, so only one
                // retry happens.
                if (use_main_domain) {
                    try {
                        e.getMessage();
                    } catch (Exception e1) {
                    }

                    use_main_domain = false;

                    loadingPlaylist(context, user_time_zone, FLAG_MOSCOW);
                } else {
                    iDownloadInterface.callBackDownloadException(e);
                    try {
                        e.getMessage();
                    } catch (Exception e1) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed before any retry so that the failed response releases its
                // connection.
                if (!response.isSuccessful()) {
                    response.close();
                    if (use_main_domain) {

                        use_main_domain = false;

                        loadingPlaylist(context, user_time_zone, FLAG_MOSCOW);

                    } else {
                        iDownloadInterface.callBackDownloadError();
                    }

                    throw new IOException("Unexpected code " + response);
                }

                // An exception thrown while reading the body, or thrown inside the listener's
                // callBackDownloadSuccess, is handled like a network failure; on the main domain
                // this triggers the reserve-domain retry, so the listener can receive a second
                // success call.
                try {
                    iDownloadInterface.callBackDownloadSuccess(response.body().string());
                } catch (Exception e) {
                    if (use_main_domain) {

                        use_main_domain = false;

                        loadingPlaylist(context, user_time_zone, FLAG_MOSCOW);

                    } else {
                        try {
                            e.getMessage();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        iDownloadInterface.callBackDownloadException(e);
                    }
                }
            }
        });
    }

    /**
     * Must be called before loadingPlaylist; the field is replaced rather than added to, so only
     * the listener set last receives callbacks.
     */
    public void setCallBackDownloadInterface(IDownloadInterface iDownloadInterface) {
        this.iDownloadInterface = iDownloadInterface;
    }
}
