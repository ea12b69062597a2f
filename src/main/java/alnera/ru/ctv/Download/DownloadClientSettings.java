/*
 * Fetches the client settings asynchronously with OkHttp and sends the reply to an
 * IDownloadInterface listener. A network failure or non-2xx reply on the first domain makes it
 * repeat the request once on the second domain. A failure there becomes callBackDownloadException,
 * and a non-2xx reply there becomes callBackDownloadError. The listener must be set before
 * loadingCs.
 */
package alnera.ru.ctv.Download;

import android.net.Uri;

import java.io.IOException;

import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Values.Brakepoints;
import alnera.ru.mathlibrary.TimeEpg;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client settings: GET api/v1/client-settings with the device time zone ("tz"), on the first
 * domain, then once on the second domain when the first fails.
 */
public class DownloadClientSettings {

    /**
     * The callbacks use it without a null check, so a missing listener throws on OkHttp's thread.
     */
    private IDownloadInterface iDownloadInterface;

    public void setCallBackDownloadInterface(IDownloadInterface iDownloadInterface) {
        this.iDownloadInterface = iDownloadInterface;
    }

    public void loadingCs(String userAgent) {
        loadingCs(userAgent, Brakepoints.firstDomainName);
    }

    /**
     * The domain argument alone decides whether a failure is retried or reported, so at most two
     * requests are made.
     */
    private void loadingCs(final String userAgent, final String domain) {
        // appendEncodedPath keeps the slashes of the base path, and the tz parameter is read from
        // TimeEpg when the request is built.
        String url = new Uri.Builder()
                .scheme(Brakepoints.schemeType)
                .authority(domain)
                .appendEncodedPath(Brakepoints.clientSettingsBaseUrl)
                .appendQueryParameter(Brakepoints.USER_TIME_ZONE, TimeEpg.getTimeZone())
                .build().toString();
        Request request = new Request.Builder()
                .header(Brakepoints.USER_AGENT, userAgent)
                .url(url)
                .build();
        // Each call gets a new client. Its callbacks run on an OkHttp background thread, not on
        // the main thread.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (domain.equals(Brakepoints.firstDomainName)) {
                    loadingCs(userAgent, Brakepoints.secondDomainName);
                } else {
                    iDownloadInterface.callBackDownloadException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // An exception from reading the body, or from the listener's own success
                        // handler, falls to the catch below and is reported as
                        // callBackDownloadException.
                        iDownloadInterface.callBackDownloadSuccess(response.body().string());
                    } else if (domain.equals(Brakepoints.firstDomainName)) {
                        loadingCs(userAgent, Brakepoints.secondDomainName);
                    } else {
                        iDownloadInterface.callBackDownloadError();
                    }
                } catch (Exception e) {
                    iDownloadInterface.callBackDownloadException(e);
                } finally {
                    // The response is closed on every path, including the retry path, where the
                    // new request is a separate call.
                    response.close();
                }
            }
        });
    }
}
