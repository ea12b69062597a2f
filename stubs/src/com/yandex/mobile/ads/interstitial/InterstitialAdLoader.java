// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, 6.x API), not the real SDK.
// No ad service: every load ends in "no ad" (onAdFailedToLoad), on the main looper.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public final class InterstitialAdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        String unit = configuration.getAdUnitId();
        mainHandler.post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new AdRequestError("no ad for " + unit));
        });
    }
}
