// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// why a VAST load failed, in words.
package com.yandex.mobile.ads.video;

public final class VideoAdError {

    private final String description;

    public VideoAdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "VideoAdError: " + description;
    }
}
