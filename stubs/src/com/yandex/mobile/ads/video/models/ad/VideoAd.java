// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// one in-line VAST ad with its linear creatives.
package com.yandex.mobile.ads.video.models.ad;

import java.util.Collections;
import java.util.List;

public final class VideoAd {

    private final List<Creative> creatives;

    public VideoAd(List<Creative> creatives) {
        this.creatives = Collections.unmodifiableList(creatives);
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
