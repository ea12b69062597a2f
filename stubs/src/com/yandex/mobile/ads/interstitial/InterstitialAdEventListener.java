// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, 6.x API), not the real SDK.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdError;

public interface InterstitialAdEventListener {

    void onAdDismissed();

    void onAdFailedToShow(AdError error);
}
