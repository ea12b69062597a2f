/*
 * Fetches a channel's program guide over HTTPS on a background thread and hands the body, prefixed
 * with the channel id, to a DownloadCallback. The constructor fixes the request URL once.
 * loadingEpg builds a fresh OkHttp client on each call and enqueues the request so OkHttp delivers
 * the result asynchronously. On LOLLIPOP_MR1 and older that client gets a TLS socket factory whose
 * server check defers to the platform's default trust manager. Setup exceptions, network failures,
 * non-success statuses and body read errors each end in onError.
 */
package alnera.ru.ctvshka.network;

import android.os.Build;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadEpg {
    private String targetId;
    private String requestEpg;
    private static final String targetUrl = "https://programs.streaming.example/api/v1/epg";

    /**
     * Demo mode replaces the caller's zone with 3 in the tz parameter. Example: id "42", zone 5,
     * demo true gives ?id=42&tz=3&curdate=1. The id is appended as given, with no encoding.
     */
    public DownloadEpg(String id, int zone, boolean isDemo){
        if (isDemo){
            zone = 3;
        }
        requestEpg = targetUrl + "?id=" + id + "&tz=" + zone + "&curdate=1";
        targetId = id;
    }

    /**
     * Returns immediately; the callback runs later on the thread created here or on OkHttp's
     * callback thread.
     */
    public void loadingEpg(String ua, DownloadCallback downloadCallback){
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // проверка сертификатов сервера через системное хранилище
                    final TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            // Server chains are checked by the system's default X509 trust
                            // manager, looked up afresh on each handshake.
                            defaultTrustManager().checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    } };
                    // Stays null if the TLS context cannot be set up; the client below then uses
                    // OkHttp's default configuration.
                    SSLSocketFactory sslSocketFactory = null;
                    try {
                        final SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustManagers,
                                new SecureRandom());
                        sslSocketFactory = sslContext.getSocketFactory();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    OkHttpClient client;
                    // The custom factory is used only on LOLLIPOP_MR1 and older, and only if it
                    // was created; newer releases use OkHttp's own TLS setup.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && sslSocketFactory != null) {
                        client = new OkHttpClient.Builder()
                                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                                .build();
                    } else {
                        client = new OkHttpClient.Builder().build();
                    }

                    Request request = new Request.Builder()
                            .header("User-Agent", ua)
                            .url(requestEpg)
                            .build();

                    // enqueue runs the call on OkHttp's dispatcher, so the thread created above
                    // ends right after this call.
                    client.newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                            downloadCallback.onError(e.getMessage());
                        }

                        @Override public void onResponse(Call call, Response response) throws IOException {
                            // A non-success status reports onError with a null message before the
                            // response is closed; the IOException thrown afterwards goes to
                            // OkHttp, not to the callback.
                            if (!response.isSuccessful()) {
                                downloadCallback.onError(null);
                                response.close();
                                throw new IOException("Unexpected code " + response);
                            }

                            try {
                                // The result is the id, a colon, then the whole body, e.g. "42:"
                                // followed by the text. string() reads the full body and closes
                                // it. An exception from that read or from onSuccess itself becomes
                                // onError.
                                String mess = targetId  + ":" + response.body().string();
                                downloadCallback.onSuccess(mess);
                            }
                            catch(Exception e){
                                downloadCallback.onError(e.getMessage());
                            }
                        }
                    });
                }
                catch(Exception ex){
                    downloadCallback.onError(ex.getMessage());
                }
            }
        });
        networkThread.start();
    }

    /**
     * Returns the first X509TrustManager from the platform default TrustManagerFactory,
     * initialised with the system key store by passing a null KeyStore. Security exceptions, or
     * finding no such manager, become CertificateException so the handshake fails.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
