/*
 * Fetches text from a fixed URL in the background and reports the outcome through a registered
 * listener. A caller registers a CallBackDownloaded, then calls loadingRequestInformation; a new
 * thread enqueues an OkHttp request, and the result or failure goes to the listener's methods.
 */
package alnera.ru.ctvshka.Download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInfo {
    /**
     * Null until registerCallBackDownloaded runs; every outcome path dereferences it, so
     * registration must come first.
     */
    private CallBackDownloaded callBackDownloaded;
    private static String targetUrl = "https://info.streaming.example";

    public interface CallBackDownloaded {
        void callBackDownloadedSuccess(String info);
        void callBackDownloadedUnSuccess(Exception e);
        void callBackDownloadedUnSuccess();
    }

    public void loadingRequestInformation() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(targetUrl)
                            .build();

                    // enqueue returns at once, so the listener runs on OkHttp's dispatcher
                    // threads, not on the started thread or the caller.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callBackDownloaded.callBackDownloadedUnSuccess(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Status outside 200–299 takes the argument-free failure path, with no
                            // exception passed.
                            if (!response.isSuccessful()) {
                                callBackDownloaded.callBackDownloadedUnSuccess();
                                response.close();
                                throw new IOException("Unexpected code " + response);
                            }
                            try {
                                // string() reads the whole body into memory; a read error here
                                // goes to the exception variant.
                                String informationString = response.body().string();
                                callBackDownloaded.callBackDownloadedSuccess(informationString);
                            } catch (Exception e) {
                                callBackDownloaded.callBackDownloadedUnSuccess(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Reached only for errors before enqueue, such as while building the request.
                    callBackDownloaded.callBackDownloadedUnSuccess(e);
                }
            }
        }).start();
    }

    public void registerCallBackDownloaded(CallBackDownloaded callBackDownloaded) {
        this.callBackDownloaded = callBackDownloaded;
    }
}
