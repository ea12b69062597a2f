// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// a VAST linear creative: media files, duration, click-through URL and tracking URLs by event name.
package com.yandex.mobile.ads.video.models.ad;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Creative {

    private final List<MediaFile> mediaFiles;
    private final int durationMillis;
    private final String clickThroughUrl;
    private final Map<String, List<String>> trackingEvents;

    public Creative(List<MediaFile> mediaFiles, int durationMillis, String clickThroughUrl,
                    Map<String, List<String>> trackingEvents) {
        this.mediaFiles = Collections.unmodifiableList(mediaFiles);
        this.durationMillis = durationMillis;
        this.clickThroughUrl = clickThroughUrl;
        this.trackingEvents = Collections.unmodifiableMap(trackingEvents);
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }
}
