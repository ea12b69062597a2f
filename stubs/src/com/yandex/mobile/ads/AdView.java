// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK:
// a plain FrameLayout so that a layout can declare the banner view. loadAd fetches the block over
// HTTP(S) on a background thread when the block id is an http(s) URL; a 2xx answer with a body counts
// as loaded, anything else (or a block id that is no URL) fails. Nothing is drawn. Callbacks arrive on
// the main looper.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String blockId;
    private AdEventListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final String url = blockId;
        if (!StandInHttp.isHttpUrl(url)) {
            report("block id is not an http(s) URL: " + url);
            return;
        }
        new Thread(() -> {
            String error = null;
            try {
                if (StandInHttp.get(url).trim().isEmpty()) error = "empty answer";
            } catch (Exception e) {
                error = e.toString();
            }
            report(error);
        }, "yandex-banner").start();
    }

    private void report(String error) {
        mainHandler.post(() -> {
            if (listener == null) return;
            if (error == null) listener.onAdLoaded();
            else listener.onAdFailedToLoad(new AdRequestError(error));
        });
    }
}
