/*
 * Holds one stream URL with its own buffering, switch and error counters, a bandwidth value and an
 * active flag, and derives a CDN name and a video type from that URL on first use. getCdn and
 * getVideoType keep their parsed result in a field that starts empty. A parse that yields an empty
 * string is stored as empty, so it is parsed again on the next call. Counters change only through
 * the increment and clear methods.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.HashMap;
import java.util.Map;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class Cdn {

    /**
     * Fallback video type, used when the URL gives no usable extension or parsing throws.
     */
    public static final String HLS = "hls";

    private String url;

    private String cdn;

    private String videoType;

    private boolean isActive;

    private int bufferingCount, switchCount;

    private long bandwidth;

    private int errorCounter;

    public Cdn() {
        url = "";
        cdn = "";
        videoType = "";
        isActive = false;
        bufferingCount = 0;
        switchCount = 0;
        bandwidth = 0;
        errorCounter = 0;
    }

    public Cdn(String url) {
        this.url = url;
        cdn = "";
        videoType = "";
        isActive = false;
        bufferingCount = 0;
        switchCount = 0;
        bandwidth = 0;
        errorCounter = 0;
    }

    /**
     * Only the video URL is taken from the SourceInfo; all other state starts at the same defaults
     * as the other constructors.
     */
    public Cdn(SourceInfo currentSourceInfo) {
        this.url = currentSourceInfo.getVideoUrl();
        cdn = "";
        videoType = "";
        isActive = false;
        bufferingCount = 0;
        switchCount = 0;
        bandwidth = 0;
        errorCounter = 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getUrl() {
        return url;
    }

    public int getBufferingCount() {
        return bufferingCount;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public int getErrorCounter() {
        return errorCounter;
    }

    /**
     * Parsed lazily from the URL, so a URL set after the first successful call does not change the
     * cached type.
     */
    public String getVideoType() {
        if (videoType.isEmpty())
            videoType = parseVideoTypeFromUrl(url);
        return videoType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void incrementSwitch() {
        switchCount++;
    }

    public void incrementError() {
        errorCounter++;
    }

    public void incrementBuffering() {
        bufferingCount++;
    }

    public String getCdn() {
        if (cdn.isEmpty())
            cdn = parseCdnFromUrl(url);
        return cdn;
    }

    private String parseCdnFromUrl(String url) {
        String cdn = "";
        if(url != null && !url.isEmpty()) {
            String[] paramList = url.split("\\?");
            if (paramList.length > 1) {
                paramList = paramList[1].split("&");
                Map<String, String> parameters = new HashMap<>();
                for (String param : paramList) {
                    String[] pair = param.split("=");
                    parameters.put(pair[0], pair.length > 1 ? pair[1].replace("http://", "").replace("https://", "") : "");
                }
                if (parameters.containsKey("cdn")) {
                    cdn = parameters.get("cdn");
                }
            }
        }
        return cdn;
    }

    /**
     * Takes the text after the last "." in the part before "?", e.g. "host/live/index.m3u8?t=1"
     * gives "m3u8". A null URL, or no "." at all, makes the code throw; the exception is logged
     * and HLS is returned.
     */
    private String parseVideoTypeFromUrl(String url) {
        String videoType = HLS;

        try {
            if (!url.isEmpty()) {
                String[] parts = url.split("\\?");
                if (parts.length > 0) {
                    String urlType = parts[0];
                    videoType = urlType.substring(urlType.lastIndexOf("."));
                    if (videoType.startsWith(".")){
                        videoType = videoType.substring(1, videoType.length());
                    }

                    if (videoType.isEmpty()){
                        videoType = HLS;
                    }
                }
            }
        } catch (Exception e){
            Loggi.e(e.getMessage(), e);
        }

        return videoType;
    }

    public void clearBuffering() {
        bufferingCount = 0;
    }

    public void clearError() {
        errorCounter = 0;
    }

    public void clearSwitcher() {
        switchCount = 0;
    }
}
