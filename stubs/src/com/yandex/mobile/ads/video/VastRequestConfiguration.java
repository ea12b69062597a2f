// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// the VAST request of one ad break: its ad tag URL plus query parameters.
package com.yandex.mobile.ads.video;

import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VastRequestConfiguration {

    final AdBreak adBreak;
    final Map<String, String> parameters;

    private VastRequestConfiguration(AdBreak adBreak, Map<String, String> parameters) {
        this.adBreak = adBreak;
        this.parameters = parameters;
    }

    public static final class Builder {
        private final AdBreak adBreak;
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public Builder(AdBreak adBreak) {
            this.adBreak = adBreak;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters.clear();
            if (parameters != null) this.parameters.putAll(parameters);
            return this;
        }

        public VastRequestConfiguration build() {
            if (adBreak == null) {
                throw new IllegalArgumentException("adBreak is null");
            }
            return new VastRequestConfiguration(adBreak, new LinkedHashMap<>(parameters));
        }
    }
}
