package ru.welsavia.channelone.tv1player.player.model;

import java.util.Locale;

/**
 * One stream to play: its format, its URL and two time shifts in milliseconds. The timestamp delta
 * turns stream time into air time; the time zone delta is the client's offset from the stream's
 * time zone.
 */
public class SourceInfo {

    private final VideoType videoType;
    private final String videoUrl;
    private final long timestampDelta;
    private final long timeZoneDelta;

    public SourceInfo(VideoType videoType, String videoUrl, long timestampDelta, long timeZoneDelta) {
        this.videoType = videoType;
        this.videoUrl = videoUrl;
        this.timestampDelta = timestampDelta;
        this.timeZoneDelta = timeZoneDelta;
    }

    /**
     * A source with no time shifts, its format told by the URL: ".mpd" is MPEG-DASH, ".m3u8" is HLS.
     */
    public static SourceInfo createDifferentVideoSourceData(String videoUrl) {
        String path = videoUrl == null ? "" : videoUrl.split("\\?")[0].toLowerCase(Locale.ROOT);
        VideoType type = path.endsWith(".mpd") ? VideoType.MPD
                       : path.endsWith(".m3u8") ? VideoType.HLS : VideoType.UNKNOWN;
        return new SourceInfo(type, videoUrl, 0, 0);
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getTimestampDelta() {
        return timestampDelta;
    }

    public long getTimeZoneDelta() {
        return timeZoneDelta;
    }

    @Override
    public String toString() {
        return "SourceInfo{" + videoType + ", url='" + videoUrl + "', timestampDelta=" + timestampDelta
                + ", timeZoneDelta=" + timeZoneDelta + '}';
    }
}
