// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk, instream ads), not the real SDK.
// There is no ad service behind it: load() for a slot ends in onNoAd on the main looper, and the
// play/control calls have nothing to act on (playPreroll reports onError).
package com.my.target.instreamads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InstreamAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private InstreamAdListener listener;

    public InstreamAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InstreamAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(() -> listener.onNoAd("no ad for slot " + slotId, this));
    }

    public void playPreroll() {
        post(() -> listener.onError("no ad loaded for slot " + slotId, this));
    }

    public void stop() {
    }

    public void skip() {
    }

    public void handleClick() {
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (listener != null) r.run();
        });
    }

    /** One ad of a section, as handed to onBannerStart/onBannerComplete. */
    public static final class InstreamAdBanner {
        public final float duration;
        public final boolean allowClose;

        public InstreamAdBanner(float duration, boolean allowClose) {
            this.duration = duration;
            this.allowClose = allowClose;
        }
    }

    public interface InstreamAdListener {
        void onLoad(InstreamAd ad);

        void onNoAd(String reason, InstreamAd ad);

        void onError(String reason, InstreamAd ad);

        void onBannerStart(InstreamAd ad, InstreamAdBanner banner);

        void onBannerComplete(InstreamAd ad, InstreamAdBanner banner);

        void onComplete(String section, InstreamAd ad);
    }
}
