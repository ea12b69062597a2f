// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK.
// loadAd fetches the ad break's VAST tag (its AdTagURI plus the request parameters) on a background
// thread and reports on the main looper: the raw text, then the parsed in-line linear ads, or a
// VideoAdError (no URL, network/HTTP error, XML error, no ads). Wrappers are not followed.
package com.yandex.mobile.ads.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.StandInHttp;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

import java.util.List;
import java.util.Map;

public class VideoAdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnVideoAdLoadedListener listener;

    public VideoAdLoader(Context context) {
    }

    public void setOnVideoAdLoadedListener(OnVideoAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context, VastRequestConfiguration configuration) {
        String tag = configuration == null || configuration.adBreak.getAdSource() == null
                ? null : configuration.adBreak.getAdSource().getAdTagUri();
        if (!StandInHttp.isHttpUrl(tag)) {
            deliverError("ad break has no http(s) ad tag URL: " + tag);
            return;
        }
        Uri.Builder uri = Uri.parse(tag.trim()).buildUpon();
        for (Map.Entry<String, String> p : configuration.parameters.entrySet()) {
            uri.appendQueryParameter(p.getKey(), p.getValue());
        }
        final String url = uri.build().toString();
        new Thread(() -> {
            final String raw;
            final List<VideoAd> ads;
            try {
                raw = StandInHttp.get(url);
                ads = StandInXml.parseVast(raw);
            } catch (Exception e) {
                deliverError(e.toString());
                return;
            }
            mainHandler.post(() -> {
                OnVideoAdLoadedListener l = listener;
                if (l == null) return;
                l.onRawVideoAdLoaded(raw);
                if (ads.isEmpty()) {
                    l.onVideoAdFailedToLoad(new VideoAdError("VAST has no in-line linear ads"));
                } else {
                    l.onVideoAdLoaded(ads);
                }
            });
        }, "yandex-vast").start();
    }

    private void deliverError(String description) {
        mainHandler.post(() -> {
            OnVideoAdLoadedListener l = listener;
            if (l != null) l.onVideoAdFailedToLoad(new VideoAdError(description));
        });
    }

    public abstract static class OnVideoAdLoadedListener {
        public abstract void onVideoAdLoaded(List<VideoAd> ads);

        public abstract void onVideoAdFailedToLoad(VideoAdError error);

        /** The VAST text as fetched; called before onVideoAdLoaded/onVideoAdFailedToLoad. */
        public void onRawVideoAdLoaded(String response) {
        }
    }
}
