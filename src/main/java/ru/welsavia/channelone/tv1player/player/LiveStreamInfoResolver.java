/*
 * Builds, once at construction, a first-in first-out queue of SourceInfo entries from the
 * LiveStreamInfo playlists. Each getActualStreamData call removes the head of the queue, so a
 * caller retries a failed start by calling it again. isNeedDrmInfo and isUrlsQueueEmpty only look
 * at the queue, so they can be asked before the next entry is taken. The ad URL getters return the
 * LiveStreamInfo lists directly.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

/**
 * Hands out the live stream's URLs one start at a time: formats in the configured order (HLS, MPD,
 * MPDP when none is configured), URLs of a format in list order, each tried maxTries times.
 */
public class LiveStreamInfoResolver {

    /**
     * Used when the caller passes a null or empty order.
     */
    private static final List<VideoType> DEFAULT_SRC_ORDER = Arrays.asList(VideoType.HLS, VideoType.MPD, VideoType.MPDP);

    private final LiveStreamInfo liveStreamInfo;
    /**
     * Holds the same SourceInfo object once per try. For example, two HLS URLs with maxTries 3
     * give six entries: the first URL three times, then the second URL three times.
     */
    private final Queue<SourceInfo> sources = new LinkedList<>();

    LiveStreamInfoResolver(LiveStreamInfo liveStreamInfo, List<VideoType> srcOrder, int maxTries) {
        this.liveStreamInfo = liveStreamInfo;
        // A zero or negative maxTries falls back to the default count rather than leaving every
        // URL with no tries.
        int tries = maxTries > 0 ? maxTries : DefaultValues.DEFAULT_URL_MAX_TRIES;
        for (VideoType type : srcOrder == null || srcOrder.isEmpty() ? DEFAULT_SRC_ORDER : srcOrder) {
            for (String url : urlsOf(type)) {
                // Empty URL strings are skipped, so they take no places in the queue.
                if (url.isEmpty()) continue;
                // HLS sources carry the HLS delta, and MPD and MPDP sources both carry the DASH
                // delta.
                long delta = type == VideoType.HLS ? liveStreamInfo.getHlsDelta() : liveStreamInfo.getDashDelta();
                SourceInfo source = new SourceInfo(type, url, delta, liveStreamInfo.getTimezoneDelta());
                for (int i = 0; i < tries; i++) {
                    sources.add(source);
                }
            }
        }
    }

    /**
     * Picks the playlist for a format; any type outside the three cases yields no URLs.
     */
    private List<String> urlsOf(VideoType type) {
        switch (type) {
            case HLS:
                return liveStreamInfo.getHlsPlayList();
            case MPD:
                return liveStreamInfo.getMpdPlayList();
            case MPDP:
                return liveStreamInfo.getMpdpPlayList();
            default:
                return Collections.emptyList();
        }
    }

    /**
     * The next stream to try; each call uses one try up.
     */
    SourceInfo getActualStreamData() throws EmptyUrlsQueueException {
        // poll returns null on an empty queue instead of throwing, and that null becomes the
        // checked exception below.
        SourceInfo source = sources.poll();
        if (source == null) {
            throw new EmptyUrlsQueueException("No live stream url is left to try");
        }
        return source;
    }

    boolean isUrlsQueueEmpty() {
        return sources.isEmpty();
    }

    /**
     * True when the next stream is the Widevine-protected one.
     */
    boolean isNeedDrmInfo() {
        // peek leaves the entry in the queue, so this check does not use up a try.
        SourceInfo next = sources.peek();
        return next != null && next.getVideoType() == VideoType.MPDP;
    }

    List<String> getPreRollUrls() {
        return liveStreamInfo.getPreRollUrlList();
    }

    List<String> getPauseRollUrls() {
        return liveStreamInfo.getPauseRollUrlList();
    }

    List<String> getMidRollUrls() {
        return liveStreamInfo.getMidRollUrlList();
    }
}
