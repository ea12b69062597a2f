/*
 * Adds an ad flow to ValvoroTVPlayer built on Ad.load and AdVideoPanelPresenter. The init*
 * overrides only store each slot's tag list. Each tryShow* method passes its list and a
 * continuation to playSlot, which pauses the main video and loads every tag on a new thread. The
 * loaded ads are posted back to the main thread, where playAds plays them one by one from a queue
 * and finishSlot then runs the continuation. releaseAdManagers shares the slotGeneration counter
 * with playSlot, so loads that finish after a newer slot or a release are discarded.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.tracker.internal.model.Mustache;
import ru.welsavia.channelone.tv1player.util.Loggi;

/**
 * Plays ads on the main VideoPlayer. A slot's VAST tags are loaded off the main thread, their ads
 * play one after another under the ad controls, then the slot's next step runs (for most slots the
 * main video again). A mid-roll ends at its slot's end: no new ad starts after it.
 */
class LegacyValvoroTVPlayer extends ValvoroTVPlayer {

    private static final String TAG = LegacyValvoroTVPlayer.class.getSimpleName();

    protected final PlayerView display;
    /**
     * The loader thread posts its results here, so presenter, panel and player calls stay on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> preRollUrls;
    private List<String> postRollUrls;
    private List<String> pauseRollUrls;
    private List<String> midRollUrls;
    /**
     * Raised by every slot and by release, so a slot whose loading ends late is dropped.
     */
    private int slotGeneration;

    LegacyValvoroTVPlayer(AdVideoPanel adVideoPanel,
                          VideoPanel videoPanel,
                          ValvoroPlayerMetaInfo.UrlType urlType,
                          String userAgent,
                          PlayerView display) {
        super(adVideoPanel, videoPanel, urlType, userAgent, display);
        this.display = display;
    }

    @Override
    protected boolean initOutOfStreamAdManagers(List<String> preRollUrls, List<String> postRollUrls) {
        this.preRollUrls = preRollUrls;
        this.postRollUrls = postRollUrls;
        // Only the pre-roll list decides the return value; the post-roll list is just stored.
        return preRollUrls != null && !preRollUrls.isEmpty();
    }

    @Override
    protected void initPauseAdManagers(List<String> urls) {
        pauseRollUrls = urls;
    }

    @Override
    protected void initMidAdManagers(List<String> urls) {
        midRollUrls = urls;
    }

    @Override
    public void tryShowPreRollSlot(boolean autoPlay) {
        // The caller's autoPlay reaches showMainVideo only after the whole pre-roll slot has
        // finished.
        playSlot(AdType.PRE_ROLL, preRollUrls, 0, () -> showMainVideo(autoPlay, false));
    }

    @Override
    public void tryShowPauseRollSlot() {
        // The time is stamped before the tag check in playSlot, so a pause-roll without tags still
        // records this moment.
        mPauseRollPlayedTime = System.currentTimeMillis();
        playSlot(AdType.PAUSE_ROLL, pauseRollUrls, 0, () -> showMainVideo(true, false));
    }

    /**
     * Without mid-roll tags the main video simply plays on.
     */
    @Override
    public void tryShowMidRollSlot(double duration) {
        if (midRollUrls == null || midRollUrls.isEmpty()) {
            return;
        }
        midRollInsertDuration = duration;
        mMidRollPlayedTime = System.currentTimeMillis();
        // The deadline is measured on elapsedRealtime, and the cast drops any fraction. For
        // example, a duration of 30000.7 at elapsedRealtime 1,000,000 gives 1,030,000. An ad still
        // playing then runs to its end; only the next ad is prevented from starting.
        playSlot(AdType.MID_ROLL, midRollUrls, SystemClock.elapsedRealtime() + (long) duration,
                () -> showMainVideo(true, false));
    }

    /**
     * The fragment moves on from onPostRollCompleted or onPostRollError, so a post-roll without
     * tags completes at once.
     */
    @Override
    public void tryShowPostRollSlot() {
        playSlot(AdType.POST_ROLL, postRollUrls, 0, () -> {
        });
    }

    @Override
    protected void releaseAdManagers() {
        // Incrementing the counter makes a pending load fail the generation check. onAdsFinished
        // runs even when no slot was active.
        slotGeneration++;
        preRollUrls = null;
        postRollUrls = null;
        pauseRollUrls = null;
        midRollUrls = null;
        onAdsFinished();
    }

    /**
     * Called before each ad of a slot starts.
     */
    protected void onAdShown() {
    }

    /**
     * Called when a slot ends or the ads are released.
     */
    protected void onAdsFinished() {
    }

    /**
     * @param deadline elapsedRealtime after which no ad starts, 0 for none
     */
    private void playSlot(AdType type, List<String> urls, long deadline, Runnable next) {
        // Without tags the slot completes synchronously and never pauses the main video or touches
        // the tracker.
        if (urls == null || urls.isEmpty()) {
            reportCompleted(type);
            next.run();
            return;
        }
        // Main content ends before the state turns to ADVERT, which would hide it from the check.
        ifNeedTrackMainContentEnd();
        // Unless the data source allows it during ads, the heartbeat stops here; finishSlot
        // restarts it under the same condition.
        if (!playerDataSource.isEnableTnsHeartbeatDuringAds()) {
            stopHeartbeatTns();
        }
        mIsAdPlaying = true;
        setTrackerToAdState();
        trackCreativeRequest(type);
        // The main video is paused and its controls hidden before loading starts, so nothing plays
        // while the tags load.
        mVideoPlayer.pause();
        mVideoPanel.gone();

        // The copy lets the thread iterate its own list even if the caller's list changes
        // meanwhile.
        final int generation = ++slotGeneration;
        final List<String> tags = new ArrayList<>(urls);
        new Thread(() -> {
            // Runs on this thread because it blocks on the network.
            syncAdfoxId();
            List<Ad> ads = new ArrayList<>();
            for (String url : tags) {
                try {
                    ads.addAll(Ad.load(url, mUserAgent));
                } catch (IOException | RuntimeException e) {
                    Loggi.w(TAG + ": VAST " + url + " is not loaded", e);
                    handler.post(() -> trackCreativeError(type, e));
                }
            }
            handler.post(() -> {
                // A newer slot, a release or a released player discards these ads without
                // reporting anything.
                if (generation == slotGeneration && !isPlayerReleased) {
                    // count stays at the total number of loaded ads, while the queue shrinks with
                    // each ad.
                    playAds(type, new LinkedList<>(ads), ads.size(), deadline, next);
                }
            });
        }).start();
    }

    private void playAds(AdType type, Queue<Ad> ads, int count, long deadline, Runnable next) {
        Ad ad = ads.poll();
        // deadline 0 means no limit. played is count > 0, so a slot with at least one loaded ad
        // reports completion even if each of its ads failed, while a slot that loaded none reports
        // an error.
        if (ad == null || (deadline > 0 && SystemClock.elapsedRealtime() >= deadline)) {
            finishSlot(type, count > 0, next);
            return;
        }
        mAdVideoPanel.show();
        // After the poll, the ad index is count minus the ads left minus one. With 3 ads the first
        // shows 0 (3-2-1), the second 1 and the third 2.
        mAdVideoPanel.showAdvertLabel(count, count - ads.size() - 1);
        onAdShown();
        // A new presenter is made for each ad and kept in the field, so finishSlot can stop the
        // latest one.
        final AdVideoPanelPresenter presenter = new AdVideoPanelPresenter(display.getContext(), mAdVideoPanel, mVideoPlayer);
        adVideoPanelPresenter = presenter;
        // Shared by completion, error, skip and a close click; each of them stops this ad and then
        // starts the next one or ends the slot.
        Runnable playNext = () -> {
            presenter.stop();
            // Clears the last ad's buttons; the next ad shows the panel again.
            mAdVideoPanel.gone();
            playAds(type, ads, count, deadline, next);
        };
        presenter.start(display.getContext(), ad, null, new AdCallbacks(type, ad, presenter, playNext));
        // When the player is hidden as the ad starts, the ad starts paused.
        if (isPlayerHidden) {
            presenter.pause();
        }
    }

    private void finishSlot(AdType type, boolean played, Runnable next) {
        if (adVideoPanelPresenter != null) {
            adVideoPanelPresenter.stop();
        }
        mAdVideoPanel.hideAdvertLabel();
        mAdVideoPanel.gone();
        onAdsFinished();
        mIsAdPlaying = false;
        trackAdSlotComplete(type);
        if (!playerDataSource.isEnableTnsHeartbeatDuringAds()) {
            startHeartbeatTns();
        }
        if (played) {
            reportCompleted(type);
        } else {
            // Assigned on every failed slot: true for a post-roll, false for any other type.
            mAdPostRollErrorLoading = type == AdType.POST_ROLL;
            reportError(type);
        }
        // Runs last, after the panel, tracker, heartbeat and report have been handled.
        next.run();
    }

    /**
     * Asks Adfox once for its id of this viewer, for the {{eid3}} placeholder of later ad tags.
     * Blocking.
     */
    private void syncAdfoxId() {
        String url = playerDataSource.getAdfoxGetIdUrl();
        // eid3 is kept in a companion object, so once an id is stored no later slot asks again. A
        // failed request, or a first line that is empty after trimming, leaves eid3 empty, and the
        // next slot retries.
        if (!playerDataSource.isAdfoxCookieSync() || url.isEmpty() || !Mustache.Companion.getEid3().isEmpty()) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", mUserAgent);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Only the first line of the response is used.
                String id = reader.readLine();
                if (id != null) {
                    Mustache.Companion.setEid3(id.trim());
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Loggi.w(TAG + ": Adfox id is not synced", e);
        }
    }

    private void reportStarted(AdType type, String adId) {
        switch (type) {
            case PRE_ROLL: completionCallbacksListener.onPreRollStarted(adId); break;
            case MID_ROLL: completionCallbacksListener.onMidRollStarted(adId); break;
            case PAUSE_ROLL: completionCallbacksListener.onPauseRollStarted(adId); break;
            case POST_ROLL: completionCallbacksListener.onPostRollStarted(adId); break;
        }
    }

    private void reportPaused(AdType type) {
        switch (type) {
            case PRE_ROLL: completionCallbacksListener.onPreRollPaused(); break;
            case MID_ROLL: completionCallbacksListener.onMidRollPaused(); break;
            case PAUSE_ROLL: completionCallbacksListener.onPauseRollPaused(); break;
            case POST_ROLL: completionCallbacksListener.onPostRollPaused(); break;
        }
    }

    private void reportCompleted(AdType type) {
        switch (type) {
            case PRE_ROLL: completionCallbacksListener.onPreRollCompleted(); break;
            case MID_ROLL: completionCallbacksListener.onMidRollCompleted(); break;
            case PAUSE_ROLL: completionCallbacksListener.onPauseRollCompleted(); break;
            case POST_ROLL: completionCallbacksListener.onPostRollCompleted(); break;
        }
    }

    private void reportError(AdType type) {
        switch (type) {
            case PRE_ROLL: completionCallbacksListener.onPreRollError(); break;
            case MID_ROLL: completionCallbacksListener.onMidRollError(); break;
            case PAUSE_ROLL: completionCallbacksListener.onPauseRollError(); break;
            case POST_ROLL: completionCallbacksListener.onPostRollError(); break;
        }
    }

    /**
     * One ad's events: tracked, reported to the fragment, and the next ad after its end, error or
     * skip.
     */
    private class AdCallbacks implements AdVideoPanelPresenter.AdCallbacksListener {

        private final AdType type;
        private final Ad ad;
        private final AdVideoPanelPresenter presenter;
        private final Runnable playNext;

        AdCallbacks(AdType type, Ad ad, AdVideoPanelPresenter presenter, Runnable playNext) {
            this.type = type;
            this.ad = ad;
            this.presenter = presenter;
            this.playNext = playNext;
        }

        @Override
        public void onStart() {
            trackCreativeStart(type);
            trackFirstPlayOrAdIfNeed();
            reportStarted(type, ad.getId());
        }

        @Override
        public void onCompletion() {
            trackCreativeEnd(type);
            playNext.run();
        }

        @Override
        public void onError(Exception e) {
            trackCreativeError(type, e);
            playNext.run();
        }

        @Override
        public void onSkipClicked() {
            trackCreativeSkip(type);
            playNext.run();
        }

        @Override
        public void onClickThrough(String url, AdCloseEnum adCloseAction) {
            trackAdvertClick(type);
            completionCallbacksListener.onClickThrough(url);
            // CLOSE moves on to the next ad. Any other action pauses this ad and reports it
            // paused, without playing the next one.
            if (adCloseAction == AdCloseEnum.CLOSE) {
                playNext.run();
            } else {
                presenter.pause();
                reportPaused(type);
            }
        }

        @Override
        public void onPauseClick() {
            reportPaused(type);
        }

        @Override
        public void updateMuteState(boolean mute) {
            // Ads play on the main VideoPlayer, so muting an ad changes that player's volume.
            mVideoPlayer.setVolumeEnabled(!mute);
        }

        @Override
        public void onMute(boolean mute) {
            completionCallbacksListener.onMute(mute);
        }

        /**
         * Time, buffering, skip countdown and main-video control events are ignored while an ad
         * plays.
         */
        @Override public void updateTime(int current, int total) {}
        @Override public void updateBufferingInfo(int bufferingCount) {}
        @Override public void updateSkipTime(int time, int all) {}
        @Override public void onPlayClick() {}
        @Override public void onStopClick() {}
        @Override public void onNextClick() {}
        @Override public void onPreviousClick() {}
        @Override public void onSeek(int position) {}
        @Override public void onQualityClick() {}
        @Override public void showQualityControl(List<Quality> quality) {}
        @Override public void onTimeLineChanged(long realTime) {}
    }
}
