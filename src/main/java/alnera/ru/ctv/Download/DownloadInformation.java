/*
 * Sends one GET to the info domain root asynchronously. It sends no User-Agent header and no
 * query. A 2xx reply passes the body text to an IDownloadInterface listener. Any other status
 * gives callBackDownloadError, and a network or read failure gives callBackDownloadException.
 */
package alnera.ru.ctv.Download;

import java.io.IOException;

import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Values.Brakepoints;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The info request: GET on the info domain. The reply is JSON with "CDNStatus" and "SERVER_NAME";
 * callers take the whole text (it also goes into reports).
 */
public class DownloadInformation {

    private IDownloadInterface iDownloadInterface;

    public void setCallBackDownloadedInterface(IDownloadInterface iDownloadInterface) {
        this.iDownloadInterface = iDownloadInterface;
    }

    /**
     * The URL is built by string concatenation, which gives scheme, "://", domain and a trailing
     * slash.
     */
    public void loadingRequestInformation() {
        Request request = new Request.Builder()
                .url(Brakepoints.schemeType + "://" + Brakepoints.infoDomain + "/")
                .build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                iDownloadInterface.callBackDownloadException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the body fully and closes it. An exception thrown here or in
                    // the listener is reported through the catch as callBackDownloadException.
                    if (response.isSuccessful()) {
                        iDownloadInterface.callBackDownloadSuccess(response.body().string());
                    } else {
                        response.close();
                        iDownloadInterface.callBackDownloadError();
                    }
                } catch (Exception e) {
                    iDownloadInterface.callBackDownloadException(e);
                }
            }
        });
    }
}
