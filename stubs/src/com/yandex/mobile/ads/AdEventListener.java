// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK:
// the banner listener and its empty adapter.
package com.yandex.mobile.ads;

public interface AdEventListener {

    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
        }
    }
}
