/*
 * Fetches a playlist with an asynchronous HTTPS POST and hands the body, or the failure, to the
 * IDownloadInterface set beforehand. loadingPlaylist builds the URL with an optional region_code
 * query taken from the region settings, posts the time zone as form field tz, and enqueues the
 * call with OkHttp. Network errors, non-2xx responses, and exceptions while reading the body or
 * inside the success callback switch the static use_main_domain flag off and call loadingPlaylist
 * again. The reserve host therefore gets one try before the listener hears of the failure. Each
 * final outcome is reported through ApplicationStatisticsReporter.sendLoadDomain.
 */
package alnera.ru.ctv.Download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadPlaylist {

    /**
     * Must be set through setCallBackDownloadInterface before loadingPlaylist runs; the callbacks
     * call it without a null check, on OkHttp's callback thread rather than the caller's.
     */
    private IDownloadInterface iDownloadInterface;
    /**
     * Static and only ever switched from true to false in this class, so once one load falls back
     * to the reserve host, every later load in the process starts there.
     */
    private static boolean use_main_domain = true;

    /**
     * A null regionCode leaves out the query; for example, region 77 appends ?region_code=77 after
     * the api/v3/playlist path.
     */
    private String buildTargetUrl(String regionCode) {
        String host = use_main_domain ? "main.playlist.example" : "reserve.playlist.example";
        Uri.Builder b = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .appendEncodedPath("api/v3/playlist");
        if (regionCode != null) {
            b.appendQueryParameter("region_code", regionCode);
        }
        return b.build().toString();
    }

    public void loadingPlaylist(final Context context, final String user_time_zone, final boolean moscowFlag) {

        String User_Agent = UserAgent.getUserAgent(context);
        String regionCode = null;
        // No region is sent when the ignore flag is set or the stored region is 0, the value
        // DialogRegion saves for its "no region" entry.
        if (!alnera.ru.mathlibrary.SettingsManager.UserRegion.isUserIgnoreRegion(context)) {
            int userRegion = alnera.ru.mathlibrary.SettingsManager.UserRegion.getUserRegion(context);
            if (userRegion != 0) {
                regionCode = String.valueOf(userRegion);
            }
        }
        String url = buildTargetUrl(regionCode);
        FormBody formBody;

        FormBody.Builder builder = new FormBody.Builder();
        // moscowFlag overrides the caller's time zone with the fixed value 3; otherwise
        // user_time_zone is sent as given.
        if (moscowFlag) {
            builder.add("tz", "3");
        } else {
            builder.add("tz", user_time_zone);
        }
        formBody = builder.build();

        Request request = new Request.Builder()
                .header("User-Agent", User_Agent)
                .url(url)
                .post(formBody)
                .build();

        // Builds a TLS SSLContext from the platform's default trust store; if any step throws,
        // sslSocketFactory stays null and the default client below is used.
        TrustManager[] trustManagers = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        OkHttpClient client;

        // The custom factory applies only on API 22 and older, and only when the setup above
        // succeeded; trustManagers[0] is cast to X509TrustManager because OkHttp's builder takes
        // that type.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) && (sslSocketFactory != null))
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();
        else client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // The first failure switches to the reserve domain and retries once
                if (use_main_domain) {
                    String error = "IOExceptionMain";
                    try {
                        // The preset label survives only if getMessage throws; a null message
                        // replaces it with null.
                        error = e.getMessage();
                    } catch (Exception ignored) { }
                    ApplicationStatisticsReporter.sendLoadDomain(false, true, error);
                    use_main_domain = false;
                    loadingPlaylist(context, user_time_zone, moscowFlag);
                } else {
                    // On the reserve host the listener is told first and the statistic is sent
                    // after; use_main_domain stays false.
                    iDownloadInterface.callBackDownloadException(e);
                    String error = "IOExceptionSecond";
                    try {
                        error = e.getMessage();
                    } catch (Exception ignored) { }
                    ApplicationStatisticsReporter.sendLoadDomain(false, false, error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    response.close();

                    if (use_main_domain) {
                        ApplicationStatisticsReporter.sendLoadDomain(false, true, "Unexpected code Main " + response);
                        use_main_domain = false;
                        loadingPlaylist(context, user_time_zone, moscowFlag);
                    } else {
                        iDownloadInterface.callBackDownloadError();
                        ApplicationStatisticsReporter.sendLoadDomain(false, false, "Unexpected code Second " + response);
                    }
                    // Thrown on both paths, after the retry has been started or the error
                    // reported.
                    throw new IOException("Unexpected code " + response);
                } else {
                    try {

                        // The body is read fully as a string here; an exception from reading it or
                        // from the listener itself takes the retry path below.
                        iDownloadInterface.callBackDownloadSuccess(response.body().string());

                        // The second argument records which host served the playlist.
                        ApplicationStatisticsReporter.sendLoadDomain(true, use_main_domain, null);

                    } catch (Exception e) {
                        // Unlike the other failure paths, a failure on the main host here sends no
                        // statistic before retrying.
                        if (use_main_domain) {
                            use_main_domain = false;
                            loadingPlaylist(context, user_time_zone, moscowFlag);
                        } else {
                            String bodyErr;
                            try {
                                bodyErr = e.getMessage();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                bodyErr = "Exception";
                            }
                            iDownloadInterface.callBackDownloadException(e);
                            ApplicationStatisticsReporter.sendLoadDomain(false, false, bodyErr);
                        }
                    }
                }
            }
        });
    }

    public void setCallBackDownloadInterface(IDownloadInterface iDownloadInterface) {
        this.iDownloadInterface = iDownloadInterface;
    }
}
