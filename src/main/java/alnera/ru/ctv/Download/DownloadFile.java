package alnera.ru.ctv.Download;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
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

import alnera.ru.ctv.Download.Interface.DownloadFileInterface;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFile {


    /**
     * Counts retries made through newAttempt, and a retry is allowed only while it is below 2.
     */
    private int attempts = 0;
    private String originalUrl;

    private void newAttempt(Context context, String downloadUrl, String playlistName, DownloadFileInterface listener) {
        if (attempts == 0) {
            originalUrl = downloadUrl;
        }
        attempts++;
        downloadFileAsync(context, (attempts == 1 ? "https://" : "http://") + originalUrl, playlistName, listener); // Если https ответил ошибкой, то пробуем без него
    }


    public void downloadFileAsync(Context context, String downloadUrl, String playlistName, DownloadFileInterface listener) {

        TrustManager[] trustManagers = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            // Initialising with a null KeyStore loads the platform's default trust anchors. Any of
            // the caught exceptions leaves sslSocketFactory null, which sends the code to the
            // default client.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | NullPointerException e) {
            e.printStackTrace();
        }

        OkHttpClient client = null;

        // On API 22 and lower the client gets the explicit TLS socket factory plus the first trust
        // manager, cast to X509TrustManager. Newer versions, or a failed setup, use OkHttp's
        // defaults.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && sslSocketFactory != null) {

            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();

        } else {
            client = new OkHttpClient.Builder()
                    .build();
        }

        Request request;
        try {
            // OkHttp rejects a URL without an http or https scheme by throwing
            // IllegalArgumentException. That case retries with a prefix, and after two retries it
            // reports an error and returns without a request.
            request = new Request.Builder()
                    .url(downloadUrl)
                    .build();
        } catch (IllegalArgumentException e) {
            if (attempts < 2) {
                newAttempt(context, downloadUrl, playlistName, listener);
            } else {
                if (listener != null) {
                    listener.onDownloadError();
                }
            }
            return;
        }

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Сбой соединения по https не повторяем по http: так файл не уйдёт в открытую сеть
                if (attempts < 2 && !downloadUrl.startsWith("https://")) {
                    newAttempt(context, downloadUrl, playlistName, listener);
                } else {
                    if (listener != null) {
                        listener.onDownloadError();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    response.close();
                    if (attempts < 2) {
                        newAttempt(context, downloadUrl, playlistName, listener);
                    } else {
                        if (listener != null) {
                            listener.onDownloadError();
                        }

                    }
                } else {

                    // The file is named "playlist" plus playlistName inside the folder, so the
                    // name "5.m3u" gives …/playlists/playlist5.m3u. Comparing canonical paths
                    // against the folder plus a separator rejects names whose ".." parts resolve
                    // outside it, and such a response is closed and reported as an error.
                    File playlistsDir = context.getExternalFilesDir("playlists");
                    String playlistFilePath = playlistsDir.getAbsolutePath() + "/playlist" + playlistName;
                    String canonicalBase = playlistsDir.getCanonicalPath() + File.separator;
                    if (!new File(playlistFilePath).getCanonicalPath().startsWith(canonicalBase)) {
                        response.close();
                        if (listener != null) {
                            listener.onDownloadError();
                        }
                        return;
                    }
                    // The whole body is read into memory and written in one call. The finally
                    // block closes the stream even when reading or writing throws, and such an
                    // exception leaves onResponse before the listener is called.
                    FileOutputStream fos = new FileOutputStream(playlistFilePath);

                    try {
                        fos.write(response.body().bytes()); //записывает файл на устройство
                    } finally {
                        fos.close();
                    }

                    if (listener != null) {
                        // downloadUrl here is the URL of the attempt that succeeded, which can
                        // carry a prefix added by newAttempt.
                        listener.onDownloadedSuccess(playlistFilePath, playlistName, downloadUrl); // Возвращаем путь к файлу
                    }
                }
            }
        });
    }
}
