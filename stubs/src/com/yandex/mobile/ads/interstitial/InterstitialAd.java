// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, 6.x API), not the real SDK:
// a loaded interstitial (the stand-in's loader never yields one).
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {

    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
