// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// the block the VMAP is loaded from. Only an http(s) URL can be loaded by the stand-in.
package com.yandex.mobile.ads.video;

public final class VmapRequestConfiguration {

    final String blockId;

    private VmapRequestConfiguration(String blockId) {
        this.blockId = blockId;
    }

    public static final class Builder {
        private final String blockId;

        public Builder(String blockId) {
            this.blockId = blockId;
        }

        public VmapRequestConfiguration build() {
            return new VmapRequestConfiguration(blockId);
        }
    }
}
