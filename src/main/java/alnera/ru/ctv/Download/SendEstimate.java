/*
 * Posts a rating value, comment, email and dvid to a fixed HTTPS endpoint on the reserve host,
 * without waiting for or reporting the result. sendEstimate builds the form and request, sets up
 * the same API 22 and older TLS factory as DownloadPlaylist, and enqueues the call on OkHttp.
 */
package alnera.ru.ctv.Download;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SendEstimate {

    /**
     * Always targets the reserve host; unlike DownloadPlaylist, there is no main host choice or
     * fallback.
     */
    private static String buildTargetUrl() {
        Uri.Builder b = new Uri.Builder()
                .scheme("https")
                .authority("reserve.playlist.example")
                .appendEncodedPath("api/v1/rating");
        return b.build().toString();
    }

    /**
     * Static and stateless, so it needs no instance or Context; the caller supplies the User-Agent
     * string directly. Any exception while building the request or client lands in the outer catch
     * and is only printed.
     */
    public static void sendEstimate(String value, String dvid, String email, String comment, String userAgent) {

        try {

            FormBody formBody;
            // The four fields go into the form in the order value, comment, email, dvid, each as
            // given.
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("value", value);
            builder.add("comment", comment);
            builder.add("email", email);
            builder.add("dvid", dvid);
            formBody = builder.build();

            Request request = new Request.Builder()
                    .header("User-Agent", userAgent)
                    .url(buildTargetUrl())
                    .post(formBody)
                    .build();

            // If the TLS setup throws, sslSocketFactory stays null and the default client is built
            // instead.
            TrustManager[] trustManagers = null;
            SSLSocketFactory sslSocketFactory = null;
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManagers = trustManagerFactory.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | NullPointerException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
            }

            OkHttpClient client;

            // Same rule as DownloadPlaylist: the custom factory is used only on API 22 and older,
            // and only when the setup succeeded.
            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) && (sslSocketFactory != null))
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                        .build();
            else client = new OkHttpClient.Builder().build();

            // The response is only closed. Server responses and network errors are dropped, and the
            // caller gets no signal either way.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closing releases the connection even though the body is never read.
                    response.close();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
