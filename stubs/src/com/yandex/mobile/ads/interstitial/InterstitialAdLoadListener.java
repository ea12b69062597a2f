// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, 6.x API), not the real SDK.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {

    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
