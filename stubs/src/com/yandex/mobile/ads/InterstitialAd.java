// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK.
// loadAd fetches the block over HTTP(S) on a background thread when the block id is an http(s) URL;
// a 2xx answer with a body counts as loaded, anything else (or a block id that is no URL) fails.
// show() reports shown, then dismissed (nothing is drawn). Callbacks arrive on the main looper.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String blockId;
    private InterstitialEventListener listener;
    private volatile boolean loaded;
    private volatile boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        final String url = blockId;
        if (!StandInHttp.isHttpUrl(url)) {
            fail("block id is not an http(s) URL: " + url);
            return;
        }
        loading = true;
        loaded = false;
        new Thread(() -> {
            String error = null;
            try {
                String body = StandInHttp.get(url);
                if (body.trim().isEmpty()) {
                    error = "empty answer";
                }
            } catch (Exception e) {
                error = e.toString();
            }
            final String result = error;
            mainHandler.post(() -> {
                loading = false;
                if (result == null) {
                    loaded = true;
                    if (listener != null) listener.onInterstitialLoaded();
                } else if (listener != null) {
                    listener.onInterstitialFailedToLoad(new AdRequestError(result));
                }
            });
        }, "yandex-interstitial").start();
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) listener.onInterstitialShown();
        });
        mainHandler.post(() -> {
            if (listener != null) listener.onInterstitialDismissed();
        });
    }

    private void fail(String description) {
        mainHandler.post(() -> {
            if (listener != null) listener.onInterstitialFailedToLoad(new AdRequestError(description));
        });
    }
}
