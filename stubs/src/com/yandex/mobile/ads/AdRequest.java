// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK:
// an ad request without parameters.
package com.yandex.mobile.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
