/*
 * Abstract base for a TV stream player that drives one VideoPlayer through a sequence of pre-roll,
 * main video, mid-roll, pause-roll and post-roll ads, plus restriction blackouts, while reporting
 * each step to a statistics tracker and a heartbeat tracker. start() wires up the data source,
 * trackers, CDN history, ad-schedule polling, restriction observation and ad managers, then opens
 * with either a pre-roll or the main video. Every stream metadata timestamp is shifted by the
 * source delta and passed to the tracker, the restriction resolver and the mid-roll trigger.
 * getState layers the ad and restriction flags over the VideoPlayer's own state, and most tracking
 * choices branch on that combined state. Subclasses build and show the ad managers; stop() tears
 * everything down.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;
import ru.welsavia.channelone.tv1player.entities.AdSlot;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.Item;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType;
import ru.welsavia.channelone.tv1player.util.AdSlotQueueKeeper;
import ru.welsavia.channelone.tv1player.util.LogHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * This class never sets mIsAdPlaying itself. While that flag is true, getState reports ADVERT
 * whatever the VideoPlayer is doing. mIsRestriction is set and cleared here by startRestriction,
 * startMainVideo and stop.
 */
public abstract class ValvoroTVPlayer implements
        ValvoroTvPlayerApi,
        RestrictionsListener,
        ValvoroTvPlayerLifecycleBehaviour,
        AdPlayer {

    private static final String TAG = ValvoroTVPlayer.class.getSimpleName();
    /**
     * Minimum spacing in milliseconds between two counted buffering events, and separately between
     * two counted errors, on a Cdn. For example, buffering that starts 10 s after the last counted
     * one is ignored, while one 16 s later is counted.
     */
    private static final long COUNT_GAP = 15000L;
    protected final AdVideoPanel mAdVideoPanel;
    protected final VideoPanel mVideoPanel;
    protected final VideoPlayer mVideoPlayer;
    protected final String mUserAgent;

    private ValvoroStatiscticCallbacks mValvoroTrackerCallbacks;
    protected PlayerDataSource playerDataSource;
    protected CompletionCallbacks completionCallbacksListener;
    /**
     * No-op defaults. The setters ignore null, so these fields stay non-null and setItem can call
     * mOnItemChangeListener without a check.
     */
    private OnFullScreenChangeListener onFullScreenChangeListener = isFullScreen -> {
    };
    private OnVisibilityChangeListener onVisibilityChangeListener = isVisible -> {
    };
    private ValvoroTvPlayerApi.OnSeekAllowedChangeListener onSeekAllowedChangeListener = isAllowed -> {
    };
    private ValvoroTvPlayerApi.OnItemChangeListener mOnItemChangeListener = newItem -> {
    };
    protected Item currentItem;
    protected AdVideoPanelPresenter adVideoPanelPresenter;
    /**
     * Wall-clock milliseconds recorded when start() ran. getSummaryWatchTime measures from this
     * moment, so paused time and ad time are included.
     */
    private long summaryWatchTime;
    /**
     * Created by the first presetCdnList call in start(). getCurrentCdn and the clear* methods
     * iterate it without a null check, so they need start() to have run first.
     */
    private List<Cdn> cdnList;
    private HeartbeatTracker mHeartbeatTracker;
    protected boolean mAdPostRollErrorLoading = false;
    protected boolean mMainVideoPlaybackCompleted = false;
    private VideoPanelPresenter mVideoPanelPresenter;
    protected boolean isPlayerReleased = false;
    protected boolean mIsAdPlaying = false;
    private ValvoroPlayerMetaInfo.UrlType urlType;
    private boolean mIsRestriction = false;
    private boolean mIsFirstPlayOrAdTracked = false;
    private RestrictionResolverApi restrictionsResolver;
    /**
     * When true, the onStart callbacks pause the player as soon as it starts, instead of starting
     * the visible-playback heartbeats.
     */
    protected volatile boolean isPlayerHidden = false;
    /**
     * True when the restriction replacement URL is empty or the replacement stream failed. In that
     * case the surface is hidden and the host shows its default blackout, and startMainVideo
     * re-enables the stream player only in this case.
     */
    private boolean isNeedDefaultBlackout = false;
    /**
     * Counts updateTime callbacks from the main-video presenter rather than measuring a time span.
     * getTimeFromStartWatching returns it as is.
     */
    private int timeUnpausedWatching = 0;
    /**
     * A value of 0 means no pause is pending. It is set on each pause click and reset to 0 once a
     * pause-roll is chosen, so one pause yields at most one pause-roll.
     */
    private long lastPauseTimestamp = 0;
    private List<AdInjection> mAdInjections;
    protected long mMidRollPlayedTime;
    protected long mPauseRollPlayedTime;
    /**
     * End time, in seconds of stream time, of the last injected ad, or -1 before any injection.
     * tryInjectAd acts only when the current stream second is past it, so the same ad window is
     * not triggered again.
     */
    private double mLastAdInjectionTimestamp;
    /**
     * Throttle timestamps for COUNT_GAP. Both start at 0, so the first buffering event and the
     * first error are always counted.
     */
    private long lastBufferTimestamp = 0;
    private long lastFailureTimestamp = 0;
    private Handler mHandler;
    private Runnable mAdUpdateSchedule;
    private PlayerView mainVideoContainer;
    private Exception lastStreamException;
    protected double midRollInsertDuration;

    /**
     * new Handler() binds to the calling thread's Looper, so construction has to run on a Looper
     * thread, normally the main one. The ad-schedule runnable then runs there. The internal
     * buffering listener is installed at once, so buffering counts and the loading indicator work
     * from the first playback.
     */
    ValvoroTVPlayer(AdVideoPanel adVideoPanel,
                    VideoPanel videoPanel,
                    ValvoroPlayerMetaInfo.UrlType urlType,
                    String userAgent,
                    PlayerView mainVideoContainer) {
        this.urlType = urlType;
        mAdVideoPanel = adVideoPanel;
        mVideoPanel = videoPanel;
        mUserAgent = userAgent;

        mVideoPlayer = new VideoPlayer(mUserAgent);
        mHandler = new Handler();
        this.mainVideoContainer = mainVideoContainer;
        setInternalOnBufferingChangedListener();
    }

    /**
     * The steps run in a set order. Data source and trackers come first, then CDN history and the
     * current Item, then ad-schedule polling and restriction observation, then the ad managers.
     * The metadata listener is attached before playback so the earliest timestamps reach the
     * mid-roll check. initOutOfStreamAdManagers decides whether to open with a pre-roll or go
     * straight to the main video; both paths use the data source's autoplay flag.
     */
    @Override
    public void start(PlayerDataSource playerDataSource,
                      CompletionCallbacks completionCallbacksListener,
                      boolean isHidden,
                      ValvoroStatiscticCallbacks valvoroTrackerCallbacks) {
        // Fields are set before the trackers. trackInitPlayerComplete and the other track calls do
        // nothing until mValvoroTrackerCallbacks is assigned.
        this.playerDataSource = playerDataSource;
        this.completionCallbacksListener = completionCallbacksListener;
        this.isPlayerHidden = isHidden;

        initValvoroTrackers(valvoroTrackerCallbacks);
        initHeartbeatTracker(valvoroTrackerCallbacks);
        trackInitPlayerComplete();
        setTrackerToPreparingState();
        // Resets mLastAdInjectionTimestamp to -1, so the first injection check accepts any
        // non-negative stream second, for example 0.5 > -1.
        initDefaultValues();
        presetCdnList(playerDataSource.getSourceInfo());
        presetStartWatchingTime();
        saveCurrentItem("");
        // The list starts empty, so tryInjectAd does nothing until the first schedule fetch
        // replaces it.
        if (this.playerDataSource.isUsingAdInjections()) {
            mAdInjections = new ArrayList<>(0);
            setupAdScheduleUpdate();
        }
        setupRestrictionObserve();
        boolean isPreRoll = initOutOfStreamAdManagers(this.playerDataSource.getPreRollUrls(), this.playerDataSource.getPostRollUrls());
        initPauseAdManagers(this.playerDataSource.getPauseRollUrls());
        initMidAdManagers(this.playerDataSource.getMidRollUrls());

        setupMetadataListener();
        if (isPreRoll) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    /**
     * The runnable posts itself again after each refresh period, and the first run is immediate.
     * The loop continues until stop() removes it from the Handler.
     */
    private void setupAdScheduleUpdate() {
        mAdUpdateSchedule = new Runnable() {
            @Override
            public void run() {
                getAdInjectionsSchedule();
                mHandler.postDelayed(this, playerDataSource.getAdScheduleRefreshPeriod());
            }
        };
        mHandler.post(mAdUpdateSchedule);
    }

    /**
     * Each period starts a new background thread that calls getSchedule and swaps in the whole
     * list reference. If the repository is null, the previous list stays. The metadata listener
     * reads whichever list is current when a timestamp arrives.
     */
    private void getAdInjectionsSchedule() {
        new Thread(() -> {
            if (playerDataSource.getAdvertInjectionsRepository() != null) {
                mAdInjections = playerDataSource.getAdvertInjectionsRepository().getSchedule();
            }
        }).start();
    }

    /**
     * The resolver is created only for a valid restriction config; otherwise it stays null and the
     * start, stop and timestamp helpers below do nothing. This player is passed as its listener,
     * and restriction state reaches the player through startRestriction and startMainVideo.
     */
    private void setupRestrictionObserve() {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions");
            restrictionsResolver = new RestrictionsResolver(this,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsRefreshPeriod(),
                    playerDataSource.getRestrictionsRepository(),
                    playerDataSource.getGeoInfo());
            restrictionsResolver.startObserveRestrictions();
        } else {
            Loggi.w("RESTRICTIONS_IS_NOT_CONFIGURED ", "Restrictions api config is not valid");
        }
    }

    /**
     * Used by resumeFromBackground, paired with stopRestrictionObserve in hidePlayer. Both do
     * nothing once stop() has cleared the resolver.
     */
    private void startRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.startObserveRestrictions();
        }
    }

    private void stopRestrictionObserve() {
        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
        }
    }

    private void putTimestampIntoRestrictionObserver(long timestamp) {
        if (restrictionsResolver != null) {
            restrictionsResolver.setStreamTimeStamp(timestamp);
        }
    }

    protected void initDefaultValues() {
        midRollInsertDuration = -1;
        mLastAdInjectionTimestamp = -1;
    }

    private void setupMetadataListener() {
        // Each stream timestamp is corrected once and then passed, in order, to the tracker, the
        // restriction resolver and the mid-roll check, so all three see the same corrected value.
        mVideoPlayer.setOnMetadataChangeListener(timestamp -> {
            long correctedTimeStamp = orbitCorrection(timestamp);

            putTimestampIntoTracker(correctedTimeStamp);
            putTimestampIntoRestrictionObserver(correctedTimeStamp);
            checkTimestampAndStartMidRollIfNeed(correctedTimeStamp);
        });
    }

    /**
     * A timestamp of 0 is ignored. Mid-rolls come either from the fixed AdSlotQueueKeeper queue or
     * from the injection schedule, chosen by isUsingAdInjections. Example: a slot starting at 1000
     * with duration 30000, reached at timestamp 5000, has 4000 elapsed, so a mid-roll of 26000 is
     * requested.
     */
    private void checkTimestampAndStartMidRollIfNeed(long correctedTimeStamp) {
        if (correctedTimeStamp != 0) {
            if (!playerDataSource.isUsingAdInjections()) {
                Queue<AdSlot> midRollQueue = AdSlotQueueKeeper.INSTANCE.getMidRollQueue();

                // Only the head slot is checked per timestamp. It is polled and marked played even
                // when nothing is shown: if the window has already passed or an ad is playing,
                // that slot is used up.
                if (midRollQueue.peek() != null && correctedTimeStamp >= midRollQueue.peek().getStartTime()) {
                    AdSlot midSlot = midRollQueue.poll();

                    AdSlotQueueKeeper.INSTANCE.addAdSlotToPlayed(midSlot);
                    double timestampMinusStartTime = correctedTimeStamp - midSlot.getStartTime();

                    if (timestampMinusStartTime < midSlot.getDuration() && getState() != VideoPlayer.State.ADVERT) {
                        tryShowMidRollSlot(midSlot.getDuration() - timestampMinusStartTime);
                    }
                }
            } else {
                tryInjectAd(correctedTimeStamp, mAdInjections);
            }
        }
    }

    /**
     * Adds the source's timestamp delta to the stream timestamp. For example, 1000 plus a delta of
     * -200 gives 800; a delta of 0 leaves the value unchanged.
     */
    private long orbitCorrection(long timestamp) {
        return timestamp + playerDataSource.getSourceInfo().getTimestampDelta();
    }

    /**
     * start() passes an empty base URL. The Item keeps the data source's ad URL lists as they are
     * at this moment.
     */
    private void saveCurrentItem(String baseUrl) {
        PlayerDataSource dataSource = playerDataSource;
        currentItem = new Item(dataSource.getVideoId(), dataSource.getTitle(),
                dataSource.getSourceInfo(), baseUrl, dataSource.getPreRollUrls(),
                dataSource.getPostRollUrls(), dataSource.getMidRollUrls(), dataSource.getPauseRollUrls());
    }

    /**
     * Each track* helper is null-guarded. After stop() clears mValvoroTrackerCallbacks, they all
     * do nothing.
     */
    protected void trackCreativeRequest(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeRequest(type);
        }
    }

    private void trackInitPlayerComplete() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.playerInitComplete();
        }
    }

    protected void trackCreativeEnd(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeEnd(type);
        }
    }

    protected void trackAdSlotComplete(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.adSlotEnd(type);
        }
    }

    protected void trackAdvertClick(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.advertClick(type);
        }
    }

    protected void trackCreativeError(AdType type, Throwable e) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeError(type, e);
        }
    }

    /**
     * Sends lastStreamException, recorded by the main video's onError. It is null if no stream
     * error has happened yet.
     */
    void trackMainContentError(String videoTitle, String currentCdnVideoType, ErrorCodeType errorCodeType) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentError(videoTitle, lastStreamException, currentCdnVideoType, errorCodeType);
        }
    }

    private void trackMainContentPauseEnd() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.mainContentPauseEnd();
        }
    }

    /**
     * An end is reported only while main content or restriction content is the active combined
     * state, so calls from ADVERT or PAUSED report nothing. The main heartbeat is stopped before
     * mainContentEnd is reported; the Tns heartbeat is left running.
     */
    protected void ifNeedTrackMainContentEnd() {
        boolean needToTrackEndBeforeAction =
                getState() == VideoPlayer.State.STARTED || getState() == VideoPlayer.State.RESTRICTION;

        if (mValvoroTrackerCallbacks != null && needToTrackEndBeforeAction) {
            stopHeartbeat();
            mValvoroTrackerCallbacks.mainContentEnd();
        }
    }

    protected void trackCreativeSkip(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeSkip(type);
        }
    }

    protected void trackCreativeStart(AdType type) {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.creativeStart(type);
        }
    }

    private void trackBlackoutStart() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.blackoutStart();
        }
    }

    /**
     * One-shot latch that fires at most once per player instance. setItem does not reset it, so
     * switching items does not report a first play again.
     */
    protected void trackFirstPlayOrAdIfNeed() {
        if (mValvoroTrackerCallbacks != null && !mIsFirstPlayOrAdTracked) {
            mIsFirstPlayOrAdTracked = true;
            mValvoroTrackerCallbacks.firstPlayOrAd();
        }
    }

    private void streamFail() {
        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.streamFail();
        }
    }

    /**
     * Timestamps, blackout flags and timer states reach only ValvoroStatisticTracker
     * implementations. Other callbacks get event calls only.
     */
    private void putTimestampIntoTracker(long timestamp) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setActualTimestamp(timestamp);
        }
    }

    private void putBlackoutFlagIntoTracker(StreamType streamType) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).setBlackoutFlag(streamType);
        }
    }

    /**
     * Two separate heartbeats, main and Tns, can be stopped or started one at a time or together.
     * After stop() nulls mHeartbeatTracker, all these helpers do nothing.
     */
    protected void stopHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    protected void stopHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
        }
    }

    /**
     * Stops Tns before main; startHeartbeats starts them in the same order.
     */
    private void stopHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeatTns();
            mHeartbeatTracker.stopHeartbeat();
        }
    }

    private void startHeartbeat() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeat();
        }
    }

    protected void startHeartbeatTns() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
        }
    }

    protected void startHeartbeats() {
        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.startHeartbeatTns();
            mHeartbeatTracker.startHeartbeat();
        }
    }

    /**
     * These setters map player events onto the tracker's timer states: ad, main content, paused,
     * blackout, buffering, preparing, clear, background and resume.
     */
    protected void setTrackerToAdState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onAdStarted();
        }
    }

    protected void setTrackerToMainContentState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onMainContentStarted();
        }
    }

    private void setTrackerToPausedState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPaused();
        }
    }

    private void setTrackerToBlackoutState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBlackoutStarted();
        }
    }

    private void setTrackerToBufferingState(boolean isBuffering) {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onBuffering(isBuffering);
        }
    }

    protected void setTrackerToPreparingState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onPreparing();
        }
    }

    private void setTrackerClearState() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onClear();
        }
    }

    protected void setTrackerOnBackground() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onGoToBackground();
        }
    }

    protected void setTrackerOnResume() {
        if (mValvoroTrackerCallbacks != null && mValvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker) mValvoroTrackerCallbacks).getTrackerTimerStateChanger().onResume();
        }
    }

    /**
     * Resumes playback, and reports a play click, only when an ad is playing or the video is
     * paused. In other states only the main heartbeat is restarted. The Tns heartbeat is restarted
     * in every case.
     */
    @Override
    public void resume() {
        if (getState() != VideoPlayer.State.ADVERT && getState() != VideoPlayer.State.PAUSED) {
            startHeartbeat();
        } else {
            mVideoPlayer.start();
            if (completionCallbacksListener != null)
                completionCallbacksListener.onPlayClick();
        }

        startHeartbeatTns();
    }

    @Override
    public void pause() {
        VideoPlayer.State currentState = mVideoPlayer.getCurrentState();
        boolean needToPause = currentState == VideoPlayer.State.STARTED ||
                currentState == VideoPlayer.State.PREPARING ||
                currentState == VideoPlayer.State.PREPARED;
        if (needToPause) {
            mVideoPlayer.pause();
            if (completionCallbacksListener != null)
                completionCallbacksListener.onPauseClick();
        }
    }

    /**
     * Teardown order matters. The ad-schedule loop is cancelled first. The tracker timers are
     * cleared while the tracker still exists. The display is detached before the player is
     * released. Nulling the resolver, heartbeat tracker and tracker turns the null-guarded helpers
     * into no-ops from then on.
     */
    @Override
    public void stop() {
        mHandler.removeCallbacks(mAdUpdateSchedule);
        setTrackerClearState();

        if (restrictionsResolver != null) {
            restrictionsResolver.stopObserveRestrictions();
            restrictionsResolver = null;
        }

        if (mHeartbeatTracker != null) {
            mHeartbeatTracker.stopHeartbeats();
            mHeartbeatTracker = null;
        }

        if (mValvoroTrackerCallbacks != null) {
            mValvoroTrackerCallbacks.releaseTracker();
            mValvoroTrackerCallbacks = null;
        }

        mVideoPlayer.setDisplay(null);
        mVideoPlayer.release();

        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }

        if (mVideoPanelPresenter != null) {
            mVideoPanelPresenter.stop();
        }

        releaseAdManagers();
        mIsRestriction = false;
        isPlayerReleased = true;
    }

    @Override
    public void setDisplay(PlayerView display) {
        mVideoPlayer.setDisplay(display);
    }

    @Override
    public void setVolumeEnabled(boolean enabled) {
        mVideoPlayer.setVolumeEnabled(enabled);
    }

    @Override
    public void seekTo(long positionInMillis) {
        mVideoPlayer.seekTo(positionInMillis);
    }

    @Override
    public long getCurrentPlaybackPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getCurrentWindowIndex() {
        return mVideoPlayer.getCurrentWindowIndex();
    }

    @Override
    public ValvoroPlayerMetaInfo getMetaInfo() {
        ValvoroPlayerMetaInfo metaInfo = new ValvoroPlayerMetaInfo();
        metaInfo.setUrlType(urlType);
        metaInfo.setTitle(playerDataSource.getTitle());
        metaInfo.setDuration(mVideoPlayer.getDuration());
        metaInfo.setLink("");
        metaInfo.setPoster("");
        return metaInfo;
    }

    @Override
    public VideoPlayer.State getState() {
        if (mIsAdPlaying) {
            return VideoPlayer.State.ADVERT;
        } else if (mIsRestriction) {
            return VideoPlayer.State.RESTRICTION;
        } else {
            return mVideoPlayer.getCurrentState();
        }
    }

    @Override
    public boolean getSeekState() {
        return !urlType.equals(ValvoroPlayerMetaInfo.UrlType.LIVE) && !urlType.equals(ValvoroPlayerMetaInfo.UrlType.CHANNEL);
    }

    @Override
    public Date getCurrentTime() {
        return TimeUtils.getUTCdatetimeAsDate();
    }

    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public VolumeState getVolumeState() {
        return mVideoPlayer.getVolumeState();
    }

    @Override
    public void setItem(Item item) {
        this.currentItem = item;
        mOnItemChangeListener.OnItemChange(item);
        changeCurrentPlayingItem();
    }

    /**
     * Adds a fresh active Cdn for the new item and replaces the data source's source info. It also
     * clears the stored playback position so the new item does not reuse the old one's.
     * Pre/post-roll and pause-roll managers are rebuilt; the mid-roll managers set up in start()
     * are kept.
     */
    private void changeCurrentPlayingItem() {
        presetCdnList(currentItem.getMediaData());
        playerDataSource.setSourceInfo(currentItem.getMediaData());
        playerDataSource.getVideoPlaybackPosition().clearPosition();

        boolean isPreRoll = initOutOfStreamAdManagers(currentItem.getPrerollURL(), currentItem.getPostrollURL());
        initPauseAdManagers(currentItem.getPauseRollURL());
        playerDataSource.setVideoId(currentItem.getId());

        if (isPreRoll) {
            tryShowPreRollSlot(playerDataSource.isAutoPlaybackMainVideo());
        } else {
            showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), false);
        }
    }

    @Override
    public Item getItem() {
        return currentItem;
    }

    @Override
    public void setQuality(Quality quality) {
        mVideoPlayer.setQuality(quality);
    }

    @Override
    public Quality getQuality() {
        return mVideoPlayer.getQuality();
    }

    @Override
    public void setOnStateChangedListener(VideoPlayer.OnStateChangedListener onStateChangedListener) {
        mVideoPlayer.setOnStateChangedListener(onStateChangedListener);
    }

    @Override
    public void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener onVolumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(onVolumeChangedListener);
    }

    @Override
    public void setInternalOnBufferingChangedListener() {
        mVideoPlayer.setOnBufferingChangedListener(isBuffering -> {
            Cdn cdn = getCurrentCdn();
            if (cdn != null && isBuffering && System.currentTimeMillis() - lastBufferTimestamp > COUNT_GAP) {
                lastBufferTimestamp = System.currentTimeMillis();
                cdn.incrementBuffering();
            }
            setTrackerToBufferingState(isBuffering);
            if (isBuffering) {
                mVideoPanel.showLoading();
            } else {
                mVideoPanel.hideLoading();
            }
        });
    }

    @Override
    public void setToolbarListener(ValvoroPlayerToolbarListener listener) {
        mVideoPanel.setToolbarControl(listener);
        mAdVideoPanel.setToolbarControl(listener);
    }

    @Override
    public void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener onBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(onBufferingChangedListener);
    }

    @Override
    public void setOnTimeUpdateListener(VideoPlayer.OnTimeUpdateListener onTimeUpdateListener) {
        mVideoPlayer.setOnTimeUpdateListener(onTimeUpdateListener);
    }

    @Override
    public void setCallbacksListener(PlayerCallbacks playerCallbacksListener) {
        mVideoPlayer.setCallbacksListener(playerCallbacksListener);
    }

    @Override
    public void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener) {
        mVideoPlayer.setOnMetadataChangeListener(listener);
    }

    @Override
    public void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener onDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(onDurationChangeListener);
    }

    @Override
    public void setOnSeekingListener(VideoPlayer.OnSeekingListener onSeekingListener) {
        mVideoPlayer.setOnSeekingListener(onSeekingListener);
    }

    @Override
    public void setOnErrorListener(VideoPlayer.OnErrorListener onErrorListener) {
        mVideoPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener onQualityChangeListener) {
        mVideoPlayer.setOnQualityChangeListener(onQualityChangeListener);
    }

    @Override
    public void setOnAvailableQualitiesListener(VideoPlayer.OnAvailableQualitiesListener listener) {
        mVideoPlayer.setOnAvailableQualitiesListener(listener);
    }

    @Override
    public void setOnCaptionsChangeListener(VideoPlayer.OnCaptionsChangeListener listener) {
        mVideoPlayer.setOnCaptionsChangeListener(listener);
    }

    @Override
    public void setOnCaptionsAvailableListener(VideoPlayer.OnCaptionsAvailableListener listener) {
        mVideoPlayer.setOnCaptionsAvailableListener(listener);
    }

    @Override
    public void setOnSkipNextListener(VideoPlayer.OnSkipNextListener listener) {
        mVideoPlayer.setOnSkipNextListener(listener);
    }

    @Override
    public void setOnSkipPreviousListener(VideoPlayer.OnSkipPreviousListener listener) {
        mVideoPlayer.setOnSkipPreviousListener(listener);
    }

    @Override
    public void setOnFullScreenChangeListener(OnFullScreenChangeListener listener) {
        if (listener != null) onFullScreenChangeListener = listener;
    }

    @Override
    public void setOnSeekAllowedChangeListener(ValvoroTvPlayerApi.OnSeekAllowedChangeListener listener) {
        if (listener != null) onSeekAllowedChangeListener = listener;
    }

    @Override
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        if (listener != null) onVisibilityChangeListener = listener;
    }

    @Override
    public void setOnItemChangeListener(ValvoroTvPlayerApi.OnItemChangeListener listener) {
        if (listener != null) mOnItemChangeListener = listener;
    }

    /**
     * The timestamp is converted from ms to seconds. The first valid injection wins. Example: an
     * injection starting at 100 s with duration 60 s, reached at 110 s, has 10 s elapsed, so a
     * mid-roll of secondsToMs(50) is requested. mLastAdInjectionTimestamp then moves to the
     * injection's end, so later timestamps in that window are skipped.
     */
    private void tryInjectAd(double correctedTimeStamp, List<AdInjection> adInjections) {
        if (!adInjections.isEmpty()) {
            double timestampInSeconds = TimeUtils.msToSeconds(correctedTimeStamp);
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: streamTime %.0f", correctedTimeStamp));
            Loggi.d("DASHAD", String.format(TimeUtils.LOCALE_RU, "tryInjectAd: ad starts after %s",
                    LogHelper.INSTANCE.nextAdStartsAfter(timestampInSeconds, adInjections)));

            if (mLastAdInjectionTimestamp < timestampInSeconds && getState() != VideoPlayer.State.ADVERT) {
                for (AdInjection adInjection : adInjections) {
                    if (adInjection.isValid(timestampInSeconds)) {
                        double timestampMinusStartTime = timestampInSeconds - adInjection.getAdInjectionStartTimestamp();
                        tryShowMidRollSlot(TimeUtils.secondsToMs(adInjection.getAdInjectionDuration() - timestampMinusStartTime));
                        mLastAdInjectionTimestamp = adInjection.getAdInjectionEndTimestamp();
                        break;
                    }
                }
            }
        }
    }

    private void presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis();
    }

    /**
     * Each call deactivates earlier entries, then appends a new active Cdn; entries are never
     * removed. getCurrentCdn returns the first active entry in insertion order.
     */
    private void presetCdnList(SourceInfo source) {
        if (cdnList == null) {
            cdnList = new ArrayList<>();
        }
        for (Cdn previous : cdnList) {
            previous.setActive(false);
        }
        Cdn cdn = new Cdn(source);
        cdn.setActive(true);
        cdnList.add(cdn);
    }

    private void initValvoroTrackers(ValvoroStatiscticCallbacks valvoroTrackerCallbacks) {
        mValvoroTrackerCallbacks = valvoroTrackerCallbacks;
    }

    /**
     * After start() mHeartbeatTracker is never null. Only a ValvoroStatisticTracker gets a tracker
     * that reports through it.
     */
    private void initHeartbeatTracker(ValvoroStatiscticCallbacks valvoroTrackerCallbacks) {
        if (valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            mHeartbeatTracker = new HeartbeatTracker((ValvoroStatisticTracker) valvoroTrackerCallbacks);
        } else {
            mHeartbeatTracker = new HeartbeatTracker();
        }
    }

    protected abstract void initMidAdManagers(List<String> urls);

    protected abstract void initPauseAdManagers(List<String> urls);

    /**
     * Returns whether a pre-roll should be tried. start() and changeCurrentPlayingItem use this to
     * choose between tryShowPreRollSlot and showMainVideo.
     */
    protected abstract boolean initOutOfStreamAdManagers(List<String> preRollUrls, List<String> postRollUrls);

    @Override
    public abstract void tryShowPreRollSlot(boolean autoPlay);

    @Override
    public abstract void tryShowPauseRollSlot();

    /**
     * The duration passed in is the time left in the ad window, in the same ms scale as the
     * corrected stream timestamp.
     */
    @Override
    public abstract void tryShowMidRollSlot(double duration);

    @Override
    public abstract void tryShowPostRollSlot();

    protected abstract void releaseAdManagers();

    @Override
    public void showMainVideo(boolean autoPlay, boolean isFromBlackout) {
        Loggi.d(TAG, "show main video");
        completionCallbacksListener.onStartMainVideo();
        mAdVideoPanel.gone();
        mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
        mVideoPanelPresenter.start(ValvoroSDK.getInstance(), playerDataSource.getSourceInfo(),
                playerDataSource.getVideoPlaybackPosition(), autoPlay, new VideoPanelPresenter.Callbacks() {
                    @Override
                    public void updateTime(int current, int total) {
                        timeUnpausedWatching++;
                    }

                    @Override
                    public void updateMuteState(boolean mute) {
                        Loggi.d(TAG, "mute in video=" + mute);
                    }

                    @Override
                    public void updateBufferingInfo(int bufferingCount) {
                    }

                    @Override
                    public void onMute(boolean mute) {
                        completionCallbacksListener.onMute(mute);
                    }

                    @Override
                    public void updateSkipTime(int time, int all) {
                    }

                    // A Tns heartbeat is sent, the pause end is reported, and the tracker goes
                    // back to preparing before the resume path is chosen.
                    @Override
                    public void onPlayClick() {
                        completionCallbacksListener.onPlayClick();
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        trackMainContentPauseEnd();
                        setTrackerToPreparingState();

                        // A pause-roll is chosen when the delay is non-zero, pause-roll URLs
                        // exist, a pause is pending and the pause lasted longer than the delay in
                        // ms. Example: with a delay of 30000, a pause 45 s long shows a
                        // pause-roll, while one 10 s long rebuilds the main video with autoplay.
                        boolean isNeedPauseRoll = playerDataSource.getPauseRollDelay() != 0
                                && playerDataSource.getPauseRollUrls() != null
                                && !playerDataSource.getPauseRollUrls().isEmpty()
                                && lastPauseTimestamp > 0
                                && System.currentTimeMillis() - lastPauseTimestamp > playerDataSource.getPauseRollDelay();
                        if (isNeedPauseRoll) {
                            lastPauseTimestamp = 0;
                            tryShowPauseRollSlot();
                        } else {
                            showMainVideo(true, false);
                        }
                    }

                    // A Tns heartbeat is sent, an end is reported only from STARTED or
                    // RESTRICTION, and the pause time is recorded for the next onPlayClick's
                    // pause-roll check.
                    @Override
                    public void onPauseClick() {
                        mHeartbeatTracker.sendSingleHeartbeatTns();
                        ifNeedTrackMainContentEnd();
                        setTrackerToPausedState();
                        lastPauseTimestamp = System.currentTimeMillis();
                        if (completionCallbacksListener != null)
                            completionCallbacksListener.onPauseClick();
                    }

                    @Override
                    public void onStopClick() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onStopClick();
                    }

                    @Override
                    public void onNextClick() {
                        completionCallbacksListener.onNextClick();
                    }

                    @Override
                    public void onPreviousClick() {
                        completionCallbacksListener.onPreviousClick();
                    }

                    @Override
                    public void onSeek(int position) {
                        completionCallbacksListener.onSeek(position);
                    }

                    @Override
                    public void onQualityClick() {
                        completionCallbacksListener.onQualityClick();
                    }

                    @Override
                    public void showQualityControl(List<Quality> quality) {
                        completionCallbacksListener.showQualityControl(quality);
                    }

                    // If the player is hidden, it is paused at once and no heartbeats start.
                    // First-play tracking and the Cdn bandwidth snapshot run in both cases.
                    @Override
                    public void onStart() {
                        setTrackerToMainContentState();

                        if (!isPlayerHidden) {
                            startHeartbeats();
                            setTrackerToMainContentState();
                        } else {
                            mVideoPlayer.pause();
                        }
                        trackFirstPlayOrAdIfNeed();
                        updateCdnBitrate();
                    }

                    // The end is reported and the completion flag set before the post-roll is
                    // tried, so subclass post-roll code sees the main video as finished.
                    @Override
                    public void onCompletion() {
                        ifNeedTrackMainContentEnd();
                        completionCallbacksListener.onMainVideoPlaybackCompleted();
                        mMainVideoPlaybackCompleted = true;
                        tryShowPostRollSlot();
                    }

                    @Override
                    public void onTimeLineChanged(long realTime) {
                        completionCallbacksListener.onTimeLineChanged(realTime, playerDataSource.getSourceInfo().getTimeZoneDelta());
                    }

                    // The exception is kept for trackMainContentError. An end is reported only
                    // when the state is not STARTED. The Cdn error count uses the same COUNT_GAP
                    // throttle as buffering, with its own timestamp.
                    @Override
                    public void onError(Exception e) {
                        streamFail();
                        lastStreamException = e;
                        completionCallbacksListener.onMainVideoPlaybackError();
                        if (getState() != VideoPlayer.State.STARTED)
                            ifNeedTrackMainContentEnd();
                        Cdn playingCdn = getCurrentCdn();
                        if (playingCdn != null && System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                            lastFailureTimestamp = System.currentTimeMillis();
                            playingCdn.incrementError();
                        }
                    }
                }, playerDataSource.getDrmInfo(), isFromBlackout, playerDataSource.getCacheTimeStream());
    }

    /**
     * Starts the main heartbeat and resumes the existing player without building a new presenter.
     * It is used by the restriction replacement's play click.
     */
    private void playMainVideo() {
        mHeartbeatTracker.startHeartbeat();
        mVideoPlayer.start();
    }

    /**
     * Does nothing until showMainVideo or showRestriction has created a presenter. It hides the
     * PlayerView's surface together with the presenter, and withCallBack is passed to the host
     * unchanged.
     */
    protected void disableStreamPlayer(boolean withCallBack) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.GONE);
            mVideoPanelPresenter.hide();
            completionCallbacksListener.onStreamPlayerDisabled(withCallBack);
        }
    }

    protected void enableStreamPlayer(boolean withCallBack) {
        if (mVideoPanelPresenter != null) {
            mainVideoContainer.getVideoSurfaceView().setVisibility(View.VISIBLE);
            mVideoPanelPresenter.show();
            completionCallbacksListener.onStreamPlayerEnabled(withCallBack);
        }
    }

    @Override
    public String getTitle() {
        return playerDataSource.getTitle();
    }

    @Override
    public String getPlayingVideoFormat() {
        // Falls back to "hls" when no Cdn is active.
        Cdn currentCdn = getCurrentCdn();
        return currentCdn != null ? currentCdn.getVideoType() : "hls";
    }

    @Override
    public long getBitrate() {
        return mVideoPlayer.getQuality().getBitrate();
    }

    private void updateCdnBitrate() {
        // Copies the selected quality's bitrate into the active Cdn. It runs on each stream start
        // and before getCdnList returns.
        Cdn cdn = getCurrentCdn();
        if (cdn != null) {
            cdn.setBandwidth(getCurrentBandwidth());
        }
    }

    @Override
    public long getCurrentBandwidth() {
        return mVideoPlayer.getQuality().getBitrate();
    }

    @Override
    public List<Cdn> getCdnList() {
        updateCdnBitrate();
        return cdnList;
    }

    @Override
    public Cdn getCurrentCdn() {
        for (Cdn cdn : cdnList) {
            if (cdn.isActive()) {
                return cdn;
            }
        }
        return null;
    }

    @Override
    public String getSteamUrl() {
        return playerDataSource.getSourceInfo().getVideoUrl();
    }

    @Override
    public int getTimeFromStartWatching() {
        return timeUnpausedWatching;
    }

    @Override
    public int getSummaryWatchTime() {
        return (int) ((System.currentTimeMillis() - summaryWatchTime) / 1000);
    }

    @Override
    public int getVideoId() {
        return playerDataSource.getVideoId();
    }

    @Override
    public String getVideoType() {
        return ValvoroPlayerMetaInfo.UrlType.LIVE.toString();
    }

    @Override
    public void clearCdnErrors() {
        for (Cdn cdn : cdnList) {
            cdn.clearError();
        }
    }

    @Override
    public void clearCdnSwitches() {
        for (Cdn cdn : cdnList) {
            cdn.clearSwitcher();
        }
    }

    @Override
    public void clearBuffering() {
        for (Cdn cdn : cdnList) {
            cdn.clearBuffering();
        }
    }

    @Override
    public void startRestriction() {
        mIsRestriction = true;

        Loggi.d("Try to start restriction");
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT);
        trackBlackoutStart();
        showRestriction();
    }

    @Override
    public void startMainVideo() {
        mIsRestriction = false;

        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO);
        Loggi.d("Try to stop restriction");
        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout);
        if (isNeedDefaultBlackout) {
            enableStreamPlayer(false);
        }
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo(), true);
    }

    @Override
    public VideoPlayer.State getPlayerState() {
        return getState();
    }

    /**
     * An empty replacement URL goes straight to the default blackout; otherwise the replacement
     * stream plays with autoplay, from an empty playback position, as a looping replacement.
     * getRestrictionsReplacementUrl must not be null here, because isEmpty is called on it
     * directly. If the replacement fails, it falls back to the default blackout.
     */
    private void showRestriction() {
        Loggi.d(TAG, "show restriction");
        mAdVideoPanel.gone();
        isNeedDefaultBlackout = playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl().isEmpty();
        if (!isNeedDefaultBlackout) {
            mVideoPlayer.setPlayerRepeatable(2);
            SourceInfo overrideVideoInfo = new SourceInfo(VideoType.UNKNOWN,
                    playerDataSource.getRestrictionsApiInfo().getRestrictionsReplacementUrl(), 0, 0);
            mVideoPanelPresenter = new VideoPanelPresenter(mVideoPanel, mVideoPlayer);
            mVideoPanelPresenter.start(ValvoroSDK.getInstance(),
                    overrideVideoInfo, PlaybackPosition.getEmptyPlaybackPosition(),
                    true, new VideoPanelPresenter.Callbacks() {
                        @Override
                        public void updateTime(int current, int total) {

                        }

                        @Override
                        public void updateMuteState(boolean mute) {

                        }

                        @Override
                        public void updateBufferingInfo(int bufferingCount) {

                        }

                        @Override
                        public void onMute(boolean mute) {
                            completionCallbacksListener.onMute(mute);
                        }

                        @Override
                        public void updateSkipTime(int time, int all) {

                        }

                        // Resumes the existing player with its main heartbeat. It does not rebuild
                        // the presenter and has no pause-roll logic.
                        @Override
                        public void onPlayClick() {
                            completionCallbacksListener.onPlayClick();
                            mHeartbeatTracker.sendSingleHeartbeatTns();
                            trackMainContentPauseEnd();
                            playMainVideo();
                        }

                        @Override
                        public void onPauseClick() {
                            mHeartbeatTracker.sendSingleHeartbeatTns();
                            ifNeedTrackMainContentEnd();
                            lastPauseTimestamp = System.currentTimeMillis();
                            if (completionCallbacksListener != null)
                                completionCallbacksListener.onPauseClick();
                        }

                        @Override
                        public void onStopClick() {
                            ifNeedTrackMainContentEnd();
                            completionCallbacksListener.onStopClick();
                        }

                        @Override
                        public void onNextClick() {
                            completionCallbacksListener.onNextClick();
                        }

                        @Override
                        public void onPreviousClick() {
                            completionCallbacksListener.onPreviousClick();
                        }

                        @Override
                        public void onSeek(int position) {
                            completionCallbacksListener.onSeek(position);
                        }

                        @Override
                        public void onQualityClick() {
                            completionCallbacksListener.onQualityClick();
                        }

                        @Override
                        public void showQualityControl(List<Quality> quality) {
                            completionCallbacksListener.showQualityControl(quality);
                        }

                        // Both heartbeats start and the host learns the blackout began with
                        // replacement content. If the player is hidden, it is paused at once,
                        // though the heartbeats are still started.
                        @Override
                        public void onStart() {
                            mHeartbeatTracker.startHeartbeat();
                            mHeartbeatTracker.startHeartbeatTns();
                            completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
                            setTrackerToBlackoutState();

                            if (isPlayerHidden) {
                                mVideoPlayer.pause();
                            }
                            updateCdnBitrate();
                        }

                        @Override
                        public void onCompletion() {

                        }

                        @Override
                        public void onTimeLineChanged(long realTime) {

                        }

                        @Override
                        public void onError(Exception e) {
                            isNeedDefaultBlackout = true;
                            startDefaultBlackout();
                        }
                    }, playerDataSource.getDrmInfo(), false, -1);
        } else {
            startDefaultBlackout();
        }
    }

    @Override
    public void resumeFromBackground() {
        VideoPlayer.State videoPlayerState = getState();

        if (videoPlayerState == VideoPlayer.State.ADVERT) {
            mVideoPlayer.start();

            if (completionCallbacksListener != null)
                completionCallbacksListener.onPlayClick();
        } else if (videoPlayerState == VideoPlayer.State.RESTRICTION) {
            startHeartbeats();
            mVideoPlayer.start();
        } else {
            startHeartbeatTns();
        }

        // The state is read again after the branch above. A paused main video then either
        // auto-resumes, with main-content timer, heartbeats and a play-click callback, or stays in
        // the paused timer state, depending on isAutoPlaybackAfterResume.
        if (getState() == VideoPlayer.State.PAUSED) {
            if (playerDataSource.isAutoPlaybackAfterResume()) {
                mVideoPlayer.start();
                setTrackerToMainContentState();
                startHeartbeats();
                if (completionCallbacksListener != null)
                    completionCallbacksListener.onPlayClick();
            } else {
                setTrackerToPausedState();
            }
        }

        // Restriction polling and the tracker's resume state come back last, after playback has
        // been decided.
        startRestrictionObserve();
        setTrackerOnResume();
    }

    @Override
    public void hidePlayer() {
        stopHeartbeats();
        ifNeedTrackMainContentEnd();
        stopRestrictionObserve();
        setTrackerOnBackground();
        pause();
    }

    @Override
    public void setHiddenState(boolean isHidden) {
        isPlayerHidden = isHidden;
    }

    private void startDefaultBlackout() {
        // The surface and presenter are hidden, the host is told to show its default message, and
        // the VideoPlayer is released. The blackout timer state is set last.
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message");
        disableStreamPlayer(false);
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout);
        mVideoPlayer.release();
        setTrackerToBlackoutState();
    }

    @Override
    public boolean getFullScreenState() {
        return true;
    }
}
