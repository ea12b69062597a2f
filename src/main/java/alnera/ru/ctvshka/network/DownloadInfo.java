/*
 * Fetches a status document from a fixed HTTPS address on a background thread and passes the raw
 * body to a DownloadCallback. The client setup matches DownloadEpg: a new OkHttp client per call,
 * which on LOLLIPOP_MR1 and older uses a TLS socket factory whose server check defers to the
 * platform default trust manager. Unlike DownloadEpg, it sends no User-Agent header and adds no
 * prefix to the result. Setup exceptions, network failures, non-success statuses and body read
 * errors each end in onError.
 */
package alnera.ru.ctvshka.network;

import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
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

public class DownloadInfo {
    private static String targetUrl = "https://status.streaming.example";

    /**
     * Returns at once; the callback fires later on the thread created here or on OkHttp's
     * dispatcher thread, so receivers that touch the UI must switch threads themselves.
     */
    public void loadingRequestInformation(DownloadCallback downloadCallback) {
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
                            // The default trust manager is looked up on every check. The first
                            // X509TrustManager found validates the chain, and the return ends the
                            // check. A missing manager or a failed lookup throws
                            // CertificateException and aborts the handshake.
                            try {
                                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                                tmf.init((KeyStore) null);
                                for (TrustManager tm : tmf.getTrustManagers()) {
                                    if (tm instanceof X509TrustManager) {
                                        ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                                        return;
                                    }
                                }
                            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                                throw new CertificateException(e);
                            }
                            throw new CertificateException("No default trust manager");
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    } };
                    // Stays null when TLS setup fails; the plain OkHttp client below is then used
                    // even on older releases.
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
                    // Only LOLLIPOP_MR1 and older get the custom factory, and only when it exists.
                    // The cast relies on trustManagers holding the single X509TrustManager built
                    // above.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && sslSocketFactory != null) {
                        client = new OkHttpClient.Builder()
                                .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                                .build();
                    } else {
                        client = new OkHttpClient.Builder().build();
                    }

                    Request request = new Request.Builder()
                            .url(targetUrl)
                            .build();

                    // The request runs on OkHttp's dispatcher, so the thread started below
                    // finishes as soon as the call is enqueued.
                    client.newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                            downloadCallback.onError(e.getMessage());
                        }

                        @Override public void onResponse(Call call, Response response) throws IOException {
                            // Here the response is closed before onError(null) fires; the
                            // IOException thrown afterwards goes to OkHttp, not to the callback.
                            if (!response.isSuccessful()) {
                                response.close();
                                downloadCallback.onError(null);
                                throw new IOException("Unexpected code " + response);
                            }

                            try {
                                // string() reads the whole body into memory and closes it. An
                                // exception from that read or from onSuccess itself is turned into
                                // onError.
                                downloadCallback.onSuccess(response.body().string());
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
}
