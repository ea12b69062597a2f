// Stand-in for the player's ad module ru.welsavia.admodule (not served): not the real SDK.
package ru.welsavia.admodule;

import java.util.List;

import ru.welsavia.admodule.parse.AdSource;

/**
 * What a VAST linear creative says about its playback. Times are in seconds; -1 means never.
 * Plain VAST has no close time, link text or link delay, so those keep their defaults.
 */
public class VideoAdInfo {

    private final List<AdSource> addSources;
    private final String clickThroughUrl;
    private final int skipTime;

    VideoAdInfo(List<AdSource> addSources, String clickThroughUrl, int skipTime) {
        this.addSources = addSources;
        this.clickThroughUrl = clickThroughUrl;
        this.skipTime = skipTime;
    }

    public List<AdSource> getAddSources() {
        return addSources;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public boolean isClickable() {
        return clickThroughUrl != null && !clickThroughUrl.isEmpty();
    }

    public int getSkipTime() {
        return skipTime;
    }

    public int getCloseTime() {
        return -1;
    }

    public int getStartTime() {
        return 0;
    }

    public String getLinkText() {
        return "";
    }

    public boolean isAdControlsAllowed() {
        return true;
    }

    public AdCloseEnum getCloseAct() {
        return AdCloseEnum.PAUSE;
    }
}
