/*
 * Turns ExoPlayer's events into its own State values and into calls on the host's listeners and
 * PlayerCallbacks. prepare builds the player once, with the user agent, repeat mode, volume and
 * saved quality, then loads each new source into it; release frees it so the next prepare builds
 * another. From prepare until release or a playback error, a Handler task reports position,
 * duration and stream clock every second. Timeline changes refresh the duration and feed HLS
 * cue-out tags into the shared ad slot queue, and track changes rebuild the quality and caption
 * lists.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingRepo;

/**
 * One ExoPlayer and the display it draws on, with the player's states and listeners. The player is
 * built on the first prepare, kept for later sources and rebuilt after release. Times are in
 * milliseconds. Call it on the main thread.
 */
public class VideoPlayer {

    /**
     * setState notifies only on a real change: prepare sets PREPARING, the ExoPlayer listener
     * moves on to PREPARED, STARTED, COMPLETED or ERROR, pause sets PAUSED and release returns to
     * IDLE.
     */
    public enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR, ADVERT, RESTRICTION }

    /**
     * What failed, as the fragment reports it to its host.
     */
    public enum ErrorCode { ADVERT, MAIN_VIDEO, REMOTE_CONFIG, NETWORK, LIVE_STREAM }

    public interface OnStateChangedListener { void onStateChanged(State state); }

    public interface OnVolumeChangedListener { void onVolumeChanged(VolumeState volumeState); }

    public interface OnBufferingChangedListener { void onBufferingChanged(boolean isBuffering); }

    /**
     * Called once a second by the progress task, both values in milliseconds, with the duration as
     * getDuration gives it.
     */
    public interface OnTimeUpdateListener { void onTimeUpdate(long position, long duration); }

    /**
     * The stream's own clock (program date time), when the stream has one.
     */
    public interface OnMetadataChangeListener { void onMetadataChange(long timestamp); }

    public interface OnDurationChangeListener { void onDurationChange(long duration); }

    public interface OnSeekingListener { void onSeeking(long position); }

    public interface OnErrorListener { void onError(Exception error); }

    public interface OnQualityChangeListener { void onQualityChange(Quality quality); }

    public interface OnAvailableQualitiesListener { void onAvailableQualities(List<Quality> qualities); }

    public interface OnCaptionsChangeListener { void onCaptionsChange(String text); }

    public interface OnCaptionsAvailableListener { void onCaptionsAvailable(List<String> languages); }

    public interface OnSkipNextListener { void onSkipNext(); }

    public interface OnSkipPreviousListener { void onSkipPrevious(); }

    private static final long PROGRESS_PERIOD_MS = 1000;
    /**
     * HLS playlist tag prefixes matched with startsWith in collectAdSlots; the text after each
     * colon is the value that gets parsed.
     */
    private static final String CUE_OUT = "#EXT-X-CUE-OUT:";
    private static final String PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME:";
    private static final String SEGMENT_DURATION = "#EXTINF:";

    private final String userAgent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run, so one post keeps it ticking until removeCallbacks; prepare
     * removes any pending copy before posting, so only one chain runs.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            handler.postDelayed(this, PROGRESS_PERIOD_MS);
        }
    };
    private final Player.Listener playerListener = new ExoListener();

    private ExoPlayer player;
    private PlayerView display;
    private State state = State.IDLE;
    /**
     * Whether callbacks.onStarted has fired for the current source; prepare clears it so each new
     * source reports its first start once.
     */
    private boolean startReported;
    /**
     * Volume and repeat mode are held here so that a player built later by prepare gets them too.
     */
    private boolean volumeEnabled = true;
    private int repeatMode = Player.REPEAT_MODE_OFF;
    /**
     * Raw player duration, C.TIME_UNSET until the timeline gives one; onTimelineChanged compares
     * against it so the duration listener fires only on a change.
     */
    private long duration = C.TIME_UNSET;
    /**
     * Taken from each source in prepare and added to every ad slot time read from the playlist.
     */
    private long timestampDelta;
    private List<Quality> availableQualities = new ArrayList<>();

    private PlayerCallbacks callbacks;
    private OnStateChangedListener onStateChangedListener;
    private OnVolumeChangedListener onVolumeChangedListener;
    private OnBufferingChangedListener onBufferingChangedListener;
    private OnTimeUpdateListener onTimeUpdateListener;
    private OnMetadataChangeListener onMetadataChangeListener;
    private OnDurationChangeListener onDurationChangeListener;
    private OnSeekingListener onSeekingListener;
    private OnErrorListener onErrorListener;
    private OnQualityChangeListener onQualityChangeListener;
    private OnAvailableQualitiesListener onAvailableQualitiesListener;
    private OnCaptionsChangeListener onCaptionsChangeListener;
    private OnCaptionsAvailableListener onCaptionsAvailableListener;
    private OnSkipNextListener onSkipNextListener;
    private OnSkipPreviousListener onSkipPreviousListener;

    public VideoPlayer(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Loads a source and plays it when autoPlay is set. A saved position is resumed; a live stream
     * without one starts cacheTimeSec behind the live edge (format default when not positive).
     * Without a context the display's is used.
     */
    public void prepare(Context context, SourceInfo source, DrmInfo drmInfo, PlaybackPosition position,
                        boolean autoPlay, int cacheTimeSec) {
        // The first prepare, or the first after release, builds the player; later calls reuse it
        // and only swap the media item.
        if (player == null) {
            Context playerContext = context != null ? context : display.getContext();
            // Requests made through this factory carry the user agent, and redirects between http
            // and https are followed.
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(userAgent)
                    .setAllowCrossProtocolRedirects(true);
            player = new ExoPlayer.Builder(playerContext)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(playerContext).setDataSourceFactory(httpFactory))
                    .build();
            // Settings held on this object are copied onto the new player, since earlier setters
            // had no player to apply them to.
            player.addListener(playerListener);
            player.setRepeatMode(repeatMode);
            player.setVolume(volumeEnabled ? 1f : 0f);
            // The saved quality preset limits track selection from the very first load.
            applyQuality(QualitySettingRepo.INSTANCE.getSavedQuality());
            if (display != null) {
                display.setPlayer(player);
            }
        }
        // Per-source values are reset even when the player is reused: the delta for ad slot times,
        // the start report and the known duration.
        timestampDelta = source.getTimestampDelta();
        startReported = false;
        duration = C.TIME_UNSET;

        MediaItem.Builder item = new MediaItem.Builder().setUri(source.getVideoUrl());
        // Known formats get an explicit MIME type so loading does not depend on the URL's
        // extension; UNKNOWN leaves DefaultMediaSourceFactory to infer it from the URI.
        if (source.getVideoType() == VideoType.HLS) {
            item.setMimeType(MimeTypes.APPLICATION_M3U8);
        } else if (source.getVideoType() == VideoType.MPD || source.getVideoType() == VideoType.MPDP) {
            item.setMimeType(MimeTypes.APPLICATION_MPD);
        }
        // With DRM info, a DrmConfiguration is built from its scheme UUID, license URL and
        // multi-session flag; license headers are added only when present.
        if (drmInfo != null) {
            MediaItem.DrmConfiguration.Builder drm = new MediaItem.DrmConfiguration.Builder(drmInfo.getDrmSchemeUuid())
                    .setLicenseUri(drmInfo.getLicenseUrl())
                    .setMultiSession(drmInfo.isMultiSession());
            if (drmInfo.getLicenseRequestHeaders() != null) {
                drm.setLicenseRequestHeaders(drmInfo.getLicenseRequestHeaders());
            }
            item.setDrmConfiguration(drm.build());
        }
        // The 1000L literal makes the product a long; for example 30 seconds gives a 30000 ms
        // target offset behind the live edge.
        if (cacheTimeSec > 0) {
            item.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                    .setTargetOffsetMs(cacheTimeSec * 1000L).build());
        }
        player.setMediaItem(item.build());
        // Seeking before prepare makes loading begin at the saved window and millisecond position
        // rather than at the default one.
        if (position != null && !position.isEmpty()) {
            player.seekTo(position.getWindowIndex(), position.getPosition());
        }
        // With autoPlay false the player stops at READY, which the listener turns into PREPARED;
        // with it true the first isPlaying change gives STARTED.
        player.setPlayWhenReady(autoPlay);
        player.prepare();
        setState(State.PREPARING);
        // Removing first keeps a repeated prepare from starting a second chain of progress
        // reports.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void start() {
        if (player == null) return;
        // Once playback has ended, play alone would stay at the end, so the item is first moved
        // back to its default position; STARTED then comes from onIsPlayingChanged.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        }
        player.play();
    }

    public void pause() {
        if (player == null) return;
        player.pause();
        // PAUSED is set at once, while leaving it goes through onIsPlayingChanged, which sends
        // onResume when coming from PAUSED.
        setState(State.PAUSED);
    }

    /**
     * Frees the decoder and the network; the next prepare builds a new player.
     */
    public void release() {
        // Stopping the progress task first means no report runs against a released player; the
        // view is detached before release for the same reason.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            if (display != null) {
                display.setPlayer(null);
            }
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        setState(State.IDLE);
    }

    public void setDisplay(PlayerView newDisplay) {
        // A view being replaced lets go of the player, so only one view draws it; a new view gets
        // the player now only if one exists, otherwise prepare attaches it.
        if (display != null && display != newDisplay) {
            display.setPlayer(null);
        }
        display = newDisplay;
        if (display != null && player != null) {
            display.setPlayer(player);
        }
    }

    public void seekTo(long positionInMillis) {
        if (player == null) return;
        // The seeking listener is told the requested position right away, before the player has
        // finished seeking.
        player.seekTo(positionInMillis);
        if (onSeekingListener != null) onSeekingListener.onSeeking(positionInMillis);
    }

    /**
     * Moves to the next item, or to the live edge of a live stream.
     */
    public void skipNext() {
        // The skip listeners are told even when no player exists.
        if (player != null) player.seekToNext();
        if (onSkipNextListener != null) onSkipNextListener.onSkipNext();
    }

    public void skipPrevious() {
        if (player != null) player.seekToPrevious();
        if (onSkipPreviousListener != null) onSkipPreviousListener.onSkipPrevious();
    }

    /**
     * A Player.REPEAT_MODE_* value; kept for players built later.
     */
    public void setPlayerRepeatable(int repeatMode) {
        this.repeatMode = repeatMode;
        if (player != null) player.setRepeatMode(repeatMode);
    }

    public void setVolumeEnabled(boolean enabled) {
        volumeEnabled = enabled;
        if (player != null) player.setVolume(enabled ? 1f : 0f);
        // Both the volume listener and callbacks.onMute are told on every call, even when the
        // value did not change.
        if (onVolumeChangedListener != null) onVolumeChangedListener.onVolumeChanged(getVolumeState());
        if (callbacks != null) callbacks.onMute(!enabled);
    }

    public VolumeState getVolumeState() {
        return volumeEnabled ? VolumeState.UNMUTED : VolumeState.MUTED;
    }

    public State getCurrentState() {
        return state;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return player == null ? 0 : player.getCurrentMediaItemIndex();
    }

    /**
     * 0 while unknown, e.g. for a live stream.
     */
    public long getDuration() {
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public int getBufferedPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    /**
     * The quality on screen, named by its height. Until a video format is known it has the chosen
     * preset's name and no size or bitrate.
     */
    public Quality getQuality() {
        // The saved preset's auto flag is carried in both branches, so a caller can tell automatic
        // from fixed selection.
        Format format = player == null ? null : player.getVideoFormat();
        Quality preset = QualitySettingRepo.INSTANCE.getSavedQuality();
        if (format == null) {
            return new Quality(preset.getQuality(), 0, 0, 0, preset.isAutoQualityEnable());
        }
        // For example a 1280x720 format gives a Quality named 720p; a bitrate of Format.NO_VALUE,
        // which is -1, is reported as 0.
        return new Quality(format.height + "p", format.height, format.width,
                Math.max(format.bitrate, 0), preset.isAutoQualityEnable());
    }

    public List<Quality> getAvailableQualities() {
        return availableQualities;
    }

    /**
     * Automatic quality lifts every limit; a fixed one caps the video at its size and bitrate.
     */
    public void setQuality(Quality quality) {
        applyQuality(quality);
        // The listener gets the requested quality, not the format on screen; onVideoSizeChanged
        // reports that once it changes.
        if (onQualityChangeListener != null) onQualityChangeListener.onQualityChange(quality);
    }

    private void applyQuality(Quality quality) {
        if (player == null) return;
        com.google.android.exoplayer2.trackselection.TrackSelectionParameters.Builder parameters =
                player.getTrackSelectionParameters().buildUpon();
        if (quality.isAutoQualityEnable()) {
            parameters.clearVideoSizeConstraints().setMaxVideoBitrate(Integer.MAX_VALUE);
        } else {
            // A fixed 1280x720 at 2500000 bps restricts selection to tracks within both limits
            // where such tracks exist; the bitrate is clamped to the int range, so Long.MAX_VALUE
            // becomes Integer.MAX_VALUE.
            parameters.setMaxVideoSize(quality.getWidth(), quality.getHeight())
                      .setMaxVideoBitrate((int) Math.min(quality.getBitrate(), Integer.MAX_VALUE));
        }
        player.setTrackSelectionParameters(parameters.build());
    }

    public void setCallbacksListener(PlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        onVolumeChangedListener = listener;
    }

    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        onBufferingChangedListener = listener;
    }

    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        onTimeUpdateListener = listener;
    }

    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        onMetadataChangeListener = listener;
    }

    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        onDurationChangeListener = listener;
    }

    public void setOnSeekingListener(OnSeekingListener listener) {
        onSeekingListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        onQualityChangeListener = listener;
    }

    public void setOnAvailableQualitiesListener(OnAvailableQualitiesListener listener) {
        onAvailableQualitiesListener = listener;
    }

    public void setOnCaptionsChangeListener(OnCaptionsChangeListener listener) {
        onCaptionsChangeListener = listener;
    }

    public void setOnCaptionsAvailableListener(OnCaptionsAvailableListener listener) {
        onCaptionsAvailableListener = listener;
    }

    public void setOnSkipNextListener(OnSkipNextListener listener) {
        onSkipNextListener = listener;
    }

    public void setOnSkipPreviousListener(OnSkipPreviousListener listener) {
        onSkipPreviousListener = listener;
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            if (onStateChangedListener != null) onStateChangedListener.onStateChanged(newState);
        }
    }

    /**
     * Once a second: position and duration, the stream clock and the time for the controls.
     */
    private void reportProgress() {
        if (player == null) return;
        long position = player.getCurrentPosition();
        if (onTimeUpdateListener != null) onTimeUpdateListener.onTimeUpdate(position, getDuration());
        // The callbacks get whole seconds by integer division: a position of 95800 ms becomes 95.
        if (callbacks != null) callbacks.updateTimeInfo((int) (getDuration() / 1000), (int) (position / 1000));
        // Only a window with a start time gives a stream clock; for example a start of 5000000
        // plus a position of 30000 reports 5030000.
        long windowStart = getWindowStartTime();
        if (onMetadataChangeListener != null && windowStart != C.TIME_UNSET) {
            onMetadataChangeListener.onMetadataChange(windowStart + position);
        }
    }

    /**
     * The stream's clock (program date time) at the current position, or the position itself when
     * the stream has no clock.
     */
    public long getStreamTime() {
        long windowStart = getWindowStartTime();
        return windowStart == C.TIME_UNSET ? getCurrentPosition() : windowStart + getCurrentPosition();
    }

    private long getWindowStartTime() {
        Timeline timeline = player == null ? Timeline.EMPTY : player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        // windowStartTimeMs is itself C.TIME_UNSET when the window has no wall-clock start, which
        // callers treat like an empty timeline.
        return timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window()).windowStartTimeMs;
    }

    /**
     * Queues the ad breaks (EXT-X-CUE-OUT) of a live HLS playlist as mid-roll slots, at their
     * stream time plus the source's timestamp delta. Needs EXT-X-PROGRAM-DATE-TIME.
     */
    private void collectAdSlots(Object manifest) {
        // Only HLS manifests with a media playlist are read; other formats return at once.
        if (!(manifest instanceof HlsManifest) || ((HlsManifest) manifest).mediaPlaylist == null) return;
        // The playlist clock stays unknown until the first program date time tag, so durations and
        // cue-outs before it are ignored.
        long time = C.TIME_UNSET;
        // Tags are read in playlist order, so each cue-out gets the last date time before it plus
        // the durations of the segments since.
        for (String tag : ((HlsManifest) manifest).mediaPlaylist.tags) {
            try {
                if (tag.startsWith(PROGRAM_DATE_TIME)) {
                    time = Util.parseXsDateTime(tag.substring(PROGRAM_DATE_TIME.length()));
                } else if (tag.startsWith(SEGMENT_DURATION) && time != C.TIME_UNSET) {
                    // EXTINF holds seconds, a comma and an optional title: "6.006," adds 6006 ms
                    // to the clock.
                    time += (long) (Double.parseDouble(tag.substring(SEGMENT_DURATION.length()).split(",")[0]) * 1000);
                } else if (tag.startsWith(CUE_OUT) && time != C.TIME_UNSET) {
                    // Both "30" and "DURATION=30" give a 30000 ms slot; a date time of T followed
                    // by two 6-second segments places it at T + 12000 plus the timestamp delta.
                    String value = tag.substring(CUE_OUT.length()).replace("DURATION=", "").split(",")[0];
                    long slotDuration = (long) (Double.parseDouble(value) * 1000);
                    AdSlotQueueKeeper.INSTANCE.addMidRollSlot(new AdSlot(time + timestampDelta, slotDuration));
                }
            } catch (Exception e) {
                // A tag this reader does not understand is skipped.
            }
        }
    }

    /**
     * Rebuilds the quality and caption lists from the supported tracks and hands both to their
     * listeners, even when they are empty.
     */
    private void onTracks(Tracks tracks) {
        List<Quality> qualities = new ArrayList<>();
        List<String> languages = new ArrayList<>();
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) continue;
                Format format = group.getTrackFormat(i);
                // Video tracks without a known height are left out, since a quality is named and
                // limited by its height.
                if (group.getType() == C.TRACK_TYPE_VIDEO && format.height > 0) {
                    qualities.add(new Quality(format.height + "p", format.height, format.width,
                            Math.max(format.bitrate, 0), false));
                } else if (group.getType() == C.TRACK_TYPE_TEXT && format.language != null) {
                    languages.add(format.language);
                }
            }
        }
        // An auto entry leads the list only when at least one fixed quality exists; its auto flag
        // makes applyQuality drop every limit, whatever its bitrate.
        if (!qualities.isEmpty()) {
            qualities.add(0, new Quality("auto", 0, 0, Long.MAX_VALUE, true));
        }
        availableQualities = qualities;
        if (onAvailableQualitiesListener != null) onAvailableQualitiesListener.onAvailableQualities(qualities);
        if (onCaptionsAvailableListener != null) onCaptionsAvailableListener.onCaptionsAvailable(languages);
    }

    private class ExoListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Buffering is reported on every playback state change, true only for STATE_BUFFERING,
            // so leaving buffering also fires false.
            boolean buffering = playbackState == Player.STATE_BUFFERING;
            if (onBufferingChangedListener != null) onBufferingChangedListener.onBufferingChanged(buffering);
            // A source that will play goes from PREPARING straight to STARTED in onIsPlayingChanged.
            if (playbackState == Player.STATE_READY && state == State.PREPARING && !player.getPlayWhenReady()) {
                setState(State.PREPARED);
            } else if (playbackState == Player.STATE_ENDED) {
                // A later start() from COMPLETED seeks back and plays, and onIsPlayingChanged then
                // sets STARTED without onStarted or onResume.
                setState(State.COMPLETED);
                if (callbacks != null) callbacks.onPlaybackComplete();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Stops for buffering leave the state at STARTED, so playing again after them reports
            // nothing.
            if (!isPlaying || state == State.STARTED) return;
            // onStarted fires once per source on its first play; onResume only when playing comes
            // back from PAUSED, as after pause then start.
            boolean resumed = state == State.PAUSED;
            setState(State.STARTED);
            if (!startReported) {
                startReported = true;
                if (callbacks != null) callbacks.onStarted();
            } else if (resumed && callbacks != null) {
                callbacks.onResume();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // An error stops the progress reports until the next prepare and goes to both the
            // error listener and the callbacks.
            setState(State.ERROR);
            handler.removeCallbacks(progressTask);
            if (onErrorListener != null) onErrorListener.onError(error);
            if (callbacks != null) callbacks.onError(error);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // The raw value is stored, so C.TIME_UNSET stays distinct from a real 0 in the
            // comparison, while listeners get it through getDuration.
            long newDuration = player.getDuration();
            if (newDuration != duration) {
                duration = newDuration;
                if (onDurationChangeListener != null) onDurationChangeListener.onDurationChange(getDuration());
            }
            // Each timeline change, which for live HLS follows each playlist reload, reads the
            // manifest's tags for ad slots again.
            collectAdSlots(player.getCurrentManifest());
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            onTracks(tracks);
        }

        @Override
        public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
            // Reports the format now on screen through getQuality, so an automatic switch also
            // reaches the quality listener.
            if (onQualityChangeListener != null) onQualityChangeListener.onQualityChange(getQuality());
        }

        @Override
        public void onCues(CueGroup cueGroup) {
            if (onCaptionsChangeListener == null) return;
            StringBuilder text = new StringBuilder();
            // Text cues are joined one per line; cues without text are skipped, and a group with
            // none yields an empty string.
            for (Cue cue : cueGroup.cues) {
                if (cue.text != null) {
                    if (text.length() > 0) text.append('\n');
                    text.append(cue.text);
                }
            }
            onCaptionsChangeListener.onCaptionsChange(text.toString());
        }
    }
}
