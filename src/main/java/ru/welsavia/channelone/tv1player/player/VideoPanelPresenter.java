/*
 * Binds a VideoPanel to a VideoPlayer. start puts an actions listener on the panel and a
 * VideoPlayerListener on the player, then prepares the player. Player reports go through
 * VideoPlayerListener to the panel and then to the Callbacks, and panel actions go through
 * VideoPanelActionsListener to the player and then to the Callbacks. A single main-thread Handler
 * holds the auto-hide task: playback start and interactions reschedule it, and pause, hide and
 * stop cancel it. Subclasses can replace either listener through the protected factory methods.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Plays one source on a VideoPlayer and drives its controls: the controls follow the player's
 * state, their actions become player calls, and everything is reported to the Callbacks. While
 * playing, the controls hide HIDE_PANEL_TIME_IN_MILLIS after the last interaction. After stop()
 * the player's reports are ignored.
 */
public class VideoPanelPresenter {

    /**
     * Times are in seconds, except realTime: the stream's clock, or the position when the stream
     * has none, in milliseconds.
     */
    public interface Callbacks {
        void updateTime(int current, int total);

        void updateMuteState(boolean mute);

        void updateBufferingInfo(int bufferingCount);

        void onMute(boolean mute);

        void updateSkipTime(int time, int all);

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onNextClick();

        void onPreviousClick();

        void onSeek(int position);

        void onQualityClick();

        void showQualityControl(List<Quality> quality);

        void onStart();

        void onCompletion();

        void onTimeLineChanged(long realTime);

        void onError(Exception e);
    }

    protected final VideoPanel mVideoPanel;
    protected final VideoPlayer mVideoPlayer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending hide.
     */
    private final Runnable hidePanelTask = this::hidePanel;
    /**
     * Set by start. The listeners call it directly, so start must run before any player report or
     * panel action.
     */
    private Callbacks completionListener;
    /**
     * Only ever set, never reset, so player reports stay ignored for this instance after stop.
     */
    private boolean stopped;
    /**
     * Whether the panel was visible when the interaction began; it decides whether the releasing
     * click hides the panel.
     */
    private boolean wasVisible;
    /**
     * True from onSeek until the next time update.
     */
    private boolean seekPending;

    public VideoPanelPresenter(VideoPanel videoPanel, VideoPlayer videoPlayer) {
        mVideoPanel = videoPanel;
        mVideoPlayer = videoPlayer;
    }

    /**
     * With preventStreaming the saved position is not resumed: a live stream comes back at its
     * live edge. streamCacheNumber is the live stream cache in seconds, -1 for the default.
     */
    public void start(Context context, SourceInfo sourceInfo, PlaybackPosition playbackPosition,
                      boolean shouldAutoPlay, Callbacks completionListener, final DrmInfo drmInfo,
                      boolean preventStreaming, int streamCacheNumber) throws IllegalStateException {
        // Stored before the listeners are attached, so their first report finds it.
        this.completionListener = completionListener;
        mVideoPanel.setActionsListener(getVideoActionsListener());
        mVideoPanel.show();
        mVideoPanel.enable();
        mVideoPlayer.setCallbacksListener(getVideoPlayerListener());
        // With preventStreaming, prepare gets null instead of the saved position.
        mVideoPlayer.prepare(context, sourceInfo, drmInfo, preventStreaming ? null : playbackPosition,
                shouldAutoPlay, streamCacheNumber);
        // Without autoplay the player is not started, so the paused controls are shown now instead
        // of waiting for a report.
        if (!shouldAutoPlay) {
            mVideoPanel.showPauseState();
        }
    }

    public void stop() {
        // Leaves the player itself untouched; only the presenter's own reactions and the auto-hide
        // end.
        stopped = true;
        handler.removeCallbacks(hidePanelTask);
        // Detaches the actions, so input on the panel no longer reaches the player.
        mVideoPanel.setActionsListener(null);
    }

    public void pause() {
        mVideoPlayer.pause();
        mVideoPanel.showPauseState();
        // Cancelling the pending hide keeps the paused controls on screen.
        handler.removeCallbacks(hidePanelTask);
    }

    public void hide() {
        handler.removeCallbacks(hidePanelTask);
        mVideoPanel.hide();
        // show undoes this by enabling the panel before showing it.
        mVideoPanel.disable();
    }

    public void show() {
        mVideoPanel.enable();
        mVideoPanel.show();
    }

    protected Callbacks getCompletionListener() {
        return completionListener;
    }

    /**
     * A new instance on each call; subclasses override this to change how reports are handled.
     */
    protected VideoPlayerListener getVideoPlayerListener() {
        return new VideoPlayerListener();
    }

    /**
     * A new instance on each call; subclasses override this to change how actions are handled.
     */
    protected VideoPanel.Actions getVideoActionsListener() {
        return new VideoPanelActionsListener();
    }

    private void showPlayerState() {
        // PREPARED shows as paused because playback has not begun yet; any state not listed shows
        // the stop controls.
        switch (mVideoPlayer.getCurrentState()) {
            case STARTED:
                mVideoPanel.showPlayState();
                break;
            case PAUSED:
            case PREPARED:
                mVideoPanel.showPauseState();
                break;
            case PREPARING:
                mVideoPanel.showLoading();
                break;
            default:
                mVideoPanel.showStopState();
                break;
        }
    }

    private void scheduleHide() {
        // Removing first keeps at most one hide pending, so the delay always counts from the
        // latest call.
        handler.removeCallbacks(hidePanelTask);
        handler.postDelayed(hidePanelTask, DefaultValues.HIDE_PANEL_TIME_IN_MILLIS);
    }

    /**
     * Paused or stopped controls stay on screen.
     */
    private void hidePanel() {
        if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
            mVideoPanel.hide();
        }
    }

    /**
     * The player's reports, passed to the controls and the callbacks.
     */
    protected class VideoPlayerListener implements PlayerCallbacks {

        @Override
        public void onStarted() {
            // Each report checks stopped first, so nothing reaches the panel or the Callbacks
            // after stop.
            if (stopped) return;
            mVideoPanel.hideLoading();
            mVideoPanel.showPlayState();
            scheduleHide();
            // Only the first start reports onStart; onResume updates the panel without it.
            completionListener.onStart();
        }

        @Override
        public void onResume() {
            if (stopped) return;
            mVideoPanel.showPlayState();
            scheduleHide();
        }

        @Override
        public void onPlaybackComplete() {
            if (stopped) return;
            mVideoPanel.showStopState();
            completionListener.onCompletion();
        }

        @Override
        public void onError(Exception error) {
            if (stopped) return;
            mVideoPanel.showStopState();
            completionListener.onError(error);
        }

        @Override
        public void onMute(boolean mute) {
            if (stopped) return;
            mVideoPanel.showMuteState(mute);
            completionListener.onMute(mute);
        }

        @Override
        public void updateTimeInfo(int allTimeInSec, int passedTimeInSec) {
            if (stopped) return;
            // The panel gets duration and position straight from the player, while the Callbacks
            // get the seconds passed in. The argument order flips here: passed comes first in
            // updateTime.
            mVideoPanel.setTimeInfo((int) mVideoPlayer.getDuration(), (int) mVideoPlayer.getCurrentPosition());
            mVideoPanel.setBufferInfo(mVideoPlayer.getBufferedPercentage());
            // The first time update after a seek swaps the seek state for the player's real state.
            if (seekPending) {
                seekPending = false;
                showPlayerState();
            }
            completionListener.updateTime(passedTimeInSec, allTimeInSec);
            // Passes the player's stream time to the Callbacks as the timeline position.
            completionListener.onTimeLineChanged(mVideoPlayer.getStreamTime());
        }
    }

    /**
     * The controls' actions. A click on the shown panel hides it; any other interaction shows it
     * until HIDE_PANEL_TIME_IN_MILLIS after it ends.
     */
    protected class VideoPanelActionsListener implements VideoPanel.Actions {

        @Override
        public void onStartInteractionWithPanel() {
            // Read before showPlayerState shows the panel; otherwise the panel would always count
            // as visible.
            wasVisible = mVideoPanel.isVisible();
            handler.removeCallbacks(hidePanelTask);
            showPlayerState();
        }

        @Override
        public void onStopInteractionWithPanel(boolean isClick) {
            // Example: panel hidden, user taps: wasVisible is false, so the panel just shown stays
            // and hides after the delay. A second tap while shown hides it at once.
            if (isClick && wasVisible) {
                // hidePanel only hides while STARTED, so a tap on paused controls leaves them on
                // screen.
                hidePanel();
            } else {
                scheduleHide();
            }
        }

        @Override
        public void onContinueInteractionWithPanel() {
            showPlayerState();
            scheduleHide();
        }

        @Override
        public void onPlayClick() {
            // The panel switches to play at once rather than waiting for onStarted or onResume.
            mVideoPlayer.start();
            mVideoPanel.showPlayState();
            scheduleHide();
            completionListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            // Uses the presenter's pause, so the pending hide is cancelled as well.
            pause();
            completionListener.onPauseClick();
        }

        @Override
        public void onQualityClick() {
            // The quality list is read from the player at the moment of the click.
            completionListener.onQualityClick();
            completionListener.showQualityControl(mVideoPlayer.getAvailableQualities());
        }

        /**
         * The seek state lasts until the next time update.
         */
        @Override
        public void onSeek(int position) {
            // The seek is issued first, then the panel stays in its seek state until
            // updateTimeInfo clears seekPending.
            mVideoPlayer.seekTo(position);
            mVideoPanel.showSeekState();
            seekPending = true;
            completionListener.onSeek(position);
        }

        @Override
        public void onNextClick() {
            // The Callbacks hear of the click before the player skips, unlike play and pause,
            // where the player acts first.
            completionListener.onNextClick();
            mVideoPlayer.skipNext();
        }

        @Override
        public void onPreviousClick() {
            completionListener.onPreviousClick();
            mVideoPlayer.skipPrevious();
        }
    }
}
