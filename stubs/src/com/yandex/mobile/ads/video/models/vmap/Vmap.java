// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// a parsed VMAP document.
package com.yandex.mobile.ads.video.models.vmap;

import java.util.Collections;
import java.util.List;

public final class Vmap {

    private final List<AdBreak> adBreaks;

    public Vmap(List<AdBreak> adBreaks) {
        this.adBreaks = Collections.unmodifiableList(adBreaks);
    }

    public List<AdBreak> getAdBreaks() {
        return adBreaks;
    }
}
