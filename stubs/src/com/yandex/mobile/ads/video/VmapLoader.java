// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK.
// loadVmap fetches the configured block (an http(s) URL) on a background thread, parses the VMAP
// (AdBreak -> AdSource -> AdTagURI) and reports on the main looper: loaded, or failed with a VmapError
// (block id that is no URL, network/HTTP error, XML error, no ad breaks). The listener is read when the
// result is delivered, so it may be set after loadVmap.
package com.yandex.mobile.ads.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.StandInHttp;
import com.yandex.mobile.ads.video.models.vmap.Vmap;

public class VmapLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnVmapLoadedListener listener;

    public VmapLoader(Context context) {
    }

    public void setOnVmapLoadedListener(OnVmapLoadedListener listener) {
        this.listener = listener;
    }

    public void loadVmap(Context context, VmapRequestConfiguration configuration) {
        final String url = configuration == null ? null : configuration.blockId;
        if (!StandInHttp.isHttpUrl(url)) {
            deliverError("block id is not an http(s) URL: " + url);
            return;
        }
        new Thread(() -> {
            Vmap vmap;
            try {
                vmap = StandInXml.parseVmap(StandInHttp.get(url));
            } catch (Exception e) {
                deliverError(e.toString());
                return;
            }
            if (vmap.getAdBreaks().isEmpty()) {
                deliverError("VMAP has no ad breaks");
                return;
            }
            mainHandler.post(() -> {
                OnVmapLoadedListener l = listener;
                if (l != null) l.onVmapLoaded(vmap);
            });
        }, "yandex-vmap").start();
    }

    private void deliverError(String description) {
        mainHandler.post(() -> {
            OnVmapLoadedListener l = listener;
            if (l != null) l.onVmapFailedToLoad(new VmapError(description));
        });
    }

    public abstract static class OnVmapLoadedListener {
        public abstract void onVmapLoaded(Vmap vmap);

        public abstract void onVmapFailedToLoad(VmapError error);
    }
}
