// Stand-in for the player's ad module ru.welsavia.admodule (not served): not the real SDK. There is
// no ad service: an ad tag gives no ad, so the player's ad slots end empty and the main stream
// plays. The events of an ad are accepted and go nowhere.
package ru.welsavia.admodule;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Ad {

    private Ad() {
    }

    /**
     * The linear ads of the VAST tag, in order: none here.
     */
    public static List<Ad> load(String vastUrl, String userAgent) throws IOException {
        return Collections.emptyList();
    }

    public String getId() {
        return "";
    }

    public VideoAdInfo getInfo() {
        return null;
    }

    public void adStarted() {
    }

    public void adFirstQuartilePlayed() {
    }

    public void adMidpointPlayed() {
    }

    public void adThirdQuartilePlayed() {
    }

    public void adCompleted() {
    }

    public void adPaused() {
    }

    public void adResumed() {
    }

    public void adMuted() {
    }

    public void adUnmuted() {
    }

    public void adSkipped() {
    }

    public void adClosed() {
    }

    public void adClickedThrough(boolean fromUser) {
    }

    public void adPlayError() {
    }
}
