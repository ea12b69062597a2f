/*
 * Fetches one channel's programme guide asynchronously with OkHttp. The URL is built once, in the
 * constructor, and each loadingRequestEpg sends a new request to it on the first domain only, with
 * no fallback. The body goes to the listener together with the channel id. A non-2xx reply gives
 * callBackDownloadError, and a network or read failure gives callBackDownloadException.
 */
package alnera.ru.ctv.Download;

import android.net.Uri;

import java.io.IOException;

import alnera.ru.ctv.Download.Interface.IDownloadEpgInterface;
import alnera.ru.ctv.Values.Brakepoints;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The programmes of one channel for the current day: GET api/v1/epg?id=&tz=&curdate=1. With
 * isMoscow the Moscow zone (3) is asked for instead of the user's.
 */
public class DownloadEpg {

    /**
     * It is returned with the body so the listener can match the reply to its channel.
     */
    private final String channelId;
    private final String url;
    private IDownloadEpgInterface iDownloadEpgInterface;

    /**
     * The time zone is fixed here. A zone change after construction is not picked up, and when
     * isMoscow is true the timeZone argument is ignored.
     */
    public DownloadEpg(String channelId, String timeZone, boolean isMoscow) {
        this.channelId = channelId;
        this.url = new Uri.Builder()
                .scheme(Brakepoints.schemeType)
                .authority(Brakepoints.firstDomainName)
                .appendEncodedPath(Brakepoints.epgBrakepointBaseUrl)
                .appendQueryParameter(Brakepoints.ID, channelId)
                .appendQueryParameter(Brakepoints.USER_TIME_ZONE, isMoscow ? Brakepoints.DEFAULT_TIME_ZONE : timeZone)
                .appendQueryParameter(Brakepoints.CURDATE_PARAM, Brakepoints.CURDATE_PARAM_VALUE)
                .build().toString();
    }

    /**
     * This must be called before loadingRequestEpg, because the callbacks dereference the listener
     * unchecked.
     */
    public void setCallBackDownloadInterface(IDownloadEpgInterface iDownloadEpgInterface) {
        this.iDownloadEpgInterface = iDownloadEpgInterface;
    }

    public void loadingRequestEpg(String userAgent) {
        Request request = new Request.Builder()
                .header(Brakepoints.USER_AGENT, userAgent)
                .url(url)
                .build();
        // The callbacks below run on an OkHttp background thread.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                iDownloadEpgInterface.callBackDownloadException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // ResponseBody.string() reads the whole body and closes it. An exception
                        // from reading or from the listener goes to the catch.
                        iDownloadEpgInterface.callBackDownloadSuccess(response.body().string(), channelId);
                    } else {
                        // The unread response is closed before the error is reported.
                        response.close();
                        iDownloadEpgInterface.callBackDownloadError();
                    }
                } catch (Exception e) {
                    iDownloadEpgInterface.callBackDownloadException(e);
                }
            }
        });
    }
}
