// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK:
// the interstitial listener, with the callbacks AdvertManager implements.
package com.yandex.mobile.ads;

public interface InterstitialEventListener {

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
