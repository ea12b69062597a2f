/*
 * Immutable value object for one playlist video, filled only by its constructor. It holds the id,
 * title, poster, duration, three URL variants (plain, MPEG-DASH and MPEG-DASH with DRM) and three
 * ad tag lists. It implements Serializable, so serializing an instance also serializes every
 * field. That succeeds for the String and long fields, but for the lists only when the List
 * implementations passed in are serializable themselves.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One video of a VOD playlist or of the preview panel. Video URLs may hold alternatives separated
 * by '#'. The duration is in seconds.
 */
public class PlayListItem implements Serializable {

    private final int mVideoId;
    private final String title;
    private final String poster;
    private final long duration;
    private final String mVideoUrl;
    private final String mVideoMpegDashUrl;
    private final String mVideoMpegDashDrmUrl;
    /**
     * The three lists are kept as passed, so a caller that changes its list later changes what
     * this item returns.
     */
    private final List<String> mPreRollUrl;
    private final List<String> mPostRollUrl;
    private final List<String> mPauseRollUrl;

    public PlayListItem(int videoId, String title, String poster, long duration, String videoUrl,
                        String videoMpegDashUrl, String videoMpegDashDrmUrl, List<String> preRollUrl,
                        List<String> postRollUrl, List<String> pauseRollUrl) {
        this.mVideoId = videoId;
        this.title = title;
        this.poster = poster;
        this.duration = duration;
        this.mVideoUrl = videoUrl;
        this.mVideoMpegDashUrl = videoMpegDashUrl;
        this.mVideoMpegDashDrmUrl = videoMpegDashDrmUrl;
        this.mPreRollUrl = preRollUrl;
        this.mPostRollUrl = postRollUrl;
        this.mPauseRollUrl = pauseRollUrl;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public long getDuration() {
        return duration;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public String getmVideoMpegDashUrl() {
        return mVideoMpegDashUrl;
    }

    public String getmVideoMpegDashDrmUrl() {
        return mVideoMpegDashDrmUrl;
    }

    public List<String> getmPreRollUrl() {
        return mPreRollUrl;
    }

    public List<String> getmPostRollUrl() {
        return mPostRollUrl;
    }

    public List<String> getmPauseRollUrl() {
        return mPauseRollUrl;
    }
}
