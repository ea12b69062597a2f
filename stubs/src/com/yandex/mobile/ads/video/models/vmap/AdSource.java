// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// a VMAP AdSource: its id and the VAST ad tag URL (AdTagURI).
package com.yandex.mobile.ads.video.models.vmap;

public final class AdSource {

    private final String id;
    private final String adTagUri;

    public AdSource(String id, String adTagUri) {
        this.id = id;
        this.adTagUri = adTagUri;
    }

    public String getId() {
        return id;
    }

    public String getAdTagUri() {
        return adTagUri;
    }
}
