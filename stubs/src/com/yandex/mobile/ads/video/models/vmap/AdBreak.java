// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// one VMAP AdBreak with its ad source.
package com.yandex.mobile.ads.video.models.vmap;

public final class AdBreak {

    private final AdSource adSource;

    public AdBreak(AdSource adSource) {
        this.adSource = adSource;
    }

    public AdSource getAdSource() {
        return adSource;
    }
}
