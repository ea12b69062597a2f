// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, 6.x API), not the real SDK:
// why a load failed.
package com.yandex.mobile.ads.common;

public final class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
