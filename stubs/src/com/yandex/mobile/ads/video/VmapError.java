// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// why a VMAP load failed, in words.
package com.yandex.mobile.ads.video;

public final class VmapError {

    private final String description;

    public VmapError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "VmapError: " + description;
    }
}
