/*
 * Plays one video ad through the generic VideoPanelPresenter and reports player and panel events
 * to the Ad object as tracking events. The ad-specific start picks a source URL that fits the
 * saved quality, then calls the base start. The generic start overload throws, so callers must use
 * the ad one. Flags record which lifecycle events have been reported, so that stop and pause
 * report close or pause only for an ad that started and has not otherwise ended. An instance is
 * single-use: the first stop marks it destroyed, and start then throws.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;

import java.util.List;

import ru.welsavia.admodule.Ad;
import ru.welsavia.admodule.AdCloseEnum;
import ru.welsavia.admodule.VideoAdInfo;
import ru.welsavia.admodule.parse.AdSource;
import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingRepo;

public class AdVideoPanelPresenter extends VideoPanelPresenter {

    private static final String TAG = AdVideoPanelPresenter.class.getSimpleName();

    /**
     * Shares of the played duration at which the quartile events are sent.
     */
    private static final float FIRST_QUARTILE = 0.25f;
    private static final float MID_POINT = 0.5f;
    private static final float THIRD_QUARTILE = 0.75f;

    private AdVideoPanel mAdVideoPanel;

    private VideoAdInfo mVideoInfo;

    private Ad mAd;

    /**
     * Each quartile flag is set once. updateTimeInfo checks them in order, so at most one quartile
     * event is sent per time update.
     */
    private boolean mFirstQuartileIsTracked = false;
    private boolean mMidPointIsTracked = false;
    private boolean mThirdQuartileIsTracked = false;

    /**
     * Tracking flags checked by stop and pause to avoid sending close or pause after the ad has
     * completed, been skipped, failed or, for stop, been clicked through.
     */
    private boolean mStartIsTracked = false;
    private boolean mCompleteIsTracked = false;
    private boolean mSkipIsTracked = false;
    private boolean mPlayErrorIsTracked = false;
    private boolean mClickThroughIsTracked = false;

    private Context context;

    /**
     * mStarted allows a single start, and mDestroyed, set by the first stop, blocks any further
     * start.
     */
    private boolean mStarted = false;
    private boolean mDestroyed = false;

    /**
     * The panel callbacks registered here use mAd and mVideoInfo, which are set only in start, so
     * panel actions rely on start having run. They also cast the completion listener to
     * AdCallbacksListener, which holds because start only accepts that type.
     */
    AdVideoPanelPresenter(Context context, AdVideoPanel videoPanel, VideoPlayer videoPlayer) {
        super(videoPanel, videoPlayer);
        this.context = context;

        mAdVideoPanel = videoPanel;
        AdVideoPanel.AdvertActions advertActionsCallbacks = new AdVideoPanel.AdvertActions() {
            @Override
            public void onSkipClick() {
                mAd.adSkipped();
                // The skip flag is set before stop() so that stop's close check does not also
                // report adClosed.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }

            @Override
            public void onClickThrough(boolean fromUser) {
                mAd.adClickedThrough(fromUser);
                mClickThroughIsTracked = true;

                String linkUrl = mVideoInfo.getClickThroughUrl();
                if (linkUrl != null && (linkUrl.contains("http://") || linkUrl.contains("https://"))) {
                    ((AdCallbacksListener) getCompletionListener()).onClickThrough(linkUrl, mVideoInfo.getCloseAct());
                }
            }

            @Override
            public void onVolumeClick(boolean isMuted) {
                if (isMuted) {
                    mAd.adMuted();
                } else {
                    mAd.adUnmuted();
                }
                getCompletionListener().updateMuteState(isMuted);
            }

            @Override
            public void onCloseClick() {
                mAd.adClosed();
                // Closing reuses the skip flag so that the stop() below does not send a second
                // adClosed.
                mSkipIsTracked = true;
                stop();
                ((AdCallbacksListener) getCompletionListener()).onSkipClicked();
            }
        };
        mAdVideoPanel.setAdvertActionsListener(advertActionsCallbacks);
    }

    public void start(Context context, Ad ad, DrmInfo drmInfo, AdCallbacksListener completionListener)
            throws IllegalStateException {
        if (mDestroyed)
            throw new IllegalStateException(TAG + " is destroyed ");

        if (mStarted)
            throw new IllegalStateException(TAG + " already is started ");

        mVideoInfo = (VideoAdInfo) ad.getInfo();
        mAd = ad;
        // The chosen URL is wrapped as a SourceInfo and played from an empty position, with
        // autoplay on, streaming not prevented and the default stream cache mark.
        super.start(context, SourceInfo.createDifferentVideoSourceData(selectAdvertUrlBasedOnQuality(mVideoInfo.getAddSources())),
                PlaybackPosition.getEmptyPlaybackPosition(), true, completionListener,
                drmInfo, false, DefaultValues.DEFAULT_STREAM_CACHE_MARK);
        // Set only after the base start returns, so a base start that throws leaves the presenter
        // startable.
        mStarted = true;
    }

    /**
     * Picks the highest source bitrate not above the saved quality's bitrate. For a saved bitrate
     * of 1500 and sources of 800, 2000 and 1200, the 1200 source wins. If no source qualifies, the
     * index stays 0 and the first source is used. An empty list gives "".
     */
    private String selectAdvertUrlBasedOnQuality(List<AdSource> adSources) {

        Quality savedQuality = QualitySettingRepo.INSTANCE.getSavedQuality();

        int bestAdQualityIndex = 0;
        long bestAdQualityBitrate = 0;

        for (AdSource source : adSources) {
            if (source.getBitrate() <= savedQuality.getBitrate() && source.getBitrate() > bestAdQualityBitrate) {
                bestAdQualityBitrate = source.getBitrate();
                bestAdQualityIndex = adSources.indexOf(source);
            }
        }

        return adSources.size() > 0 ? adSources.get(bestAdQualityIndex).getUrl() : "";
    }


    @Override
    public void start(Context context, SourceInfo sourceInfo, PlaybackPosition playbackPosition,
                      boolean shouldAutoPlay, Callbacks completionListener, final DrmInfo drmInfo, boolean preventStreaming, int streamCacheNumber)
            throws IllegalStateException {
        // Blocks the generic start so an ad cannot be played without its Ad and VideoAdInfo.
        throw new IllegalStateException("" + TAG);
    }

    /**
     * The base stop runs on every call. Only the first call can report adClosed, and only for an
     * ad that started and ended in no other tracked way.
     */
    @Override
    public void stop() {
        super.stop();
        if (!mDestroyed) {
            if (mStartIsTracked
                    && !mCompleteIsTracked
                    && !mSkipIsTracked
                    && !mPlayErrorIsTracked
                    && !mClickThroughIsTracked) {
                mAd.adClosed();
            }
            mDestroyed = true;
        }
    }

    /**
     * Unlike stop, a click-through does not stop the pause report, and adPaused is sent on every
     * pause while the ad is running.
     */
    @Override
    public void pause() {
        super.pause();

        if (mStartIsTracked
                && !mCompleteIsTracked
                && !mSkipIsTracked
                && !mPlayErrorIsTracked) {
            mAd.adPaused();
        }
    }

    @Override
    protected VideoPlayerListener getVideoPlayerListener() {
        return new AdVideoPlayerListener();
    }


    @Override
    protected VideoPanel.Actions getVideoActionsListener() {
        return super.getVideoActionsListener();
    }

    private class VideoPanelActionsListenerForAd extends VideoPanelActionsListener {
        @Override
        public void onPauseClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.STARTED) {
                mAd.adPaused();
            }

            super.onPauseClick();
        }

        @Override
        public void onPlayClick() {
            if (mVideoPlayer.getCurrentState() == VideoPlayer.State.PAUSED) {
                mAd.adResumed();
            }

            super.onPlayClick();
        }
    }

    private class AdVideoPlayerListener extends VideoPlayerListener {
        @Override
        public void onStarted() {
            // A skip or close time of 0 shows that button as soon as playback starts; later times
            // are handled in updateTimeInfo.
            super.onStarted();

            mAd.adStarted();

            if(mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showVolumeButton();
            }
            if(mVideoInfo.getSkipTime() == 0) {
                mAdVideoPanel.showSkipButton();
            }
            if(mVideoInfo.getCloseTime() == 0){
                mAdVideoPanel.showCloseButton();
            }

            mStartIsTracked = true;
        }

        @Override
        public void onResume() {
            super.onResume();

            mAd.adResumed();
        }

        @Override
        public void onPlaybackComplete() {
            // The completion flag is set before the base handling runs, so a later stop sees the
            // ad as finished.
            mAd.adCompleted();
            mCompleteIsTracked = true;

            super.onPlaybackComplete();
        }

        @Override
        public void onError(Exception error) {
            mAd.adPlayError();
            mPlayErrorIsTracked = true;

            super.onError(error);
        }

        @Override
        public void onMute(boolean mute) {
            super.onMute(mute);

            if (mute)
                mAd.adMuted();
            else
                mAd.adUnmuted();
        }

        @Override
        public void updateTimeInfo(int allTimeInSec, int passedTimeInSec) {
            // Quartiles use else-if, so a jump past several marks sends them one per update. With
            // a 40 s ad, passed 10 sends the first quartile, and passed 20 on a later update sends
            // the midpoint.
            super.updateTimeInfo(allTimeInSec, passedTimeInSec);

            if (!mFirstQuartileIsTracked) {
                if (getProgressPlaying(allTimeInSec, passedTimeInSec) >= FIRST_QUARTILE) {
                    mFirstQuartileIsTracked = true;
                    mAd.adFirstQuartilePlayed();
                }
            } else if (!mMidPointIsTracked) {
                if (getProgressPlaying(allTimeInSec, passedTimeInSec) >= MID_POINT) {
                    mMidPointIsTracked = true;
                    mAd.adMidpointPlayed();
                }
            } else if (!mThirdQuartileIsTracked) {
                if (getProgressPlaying(allTimeInSec, passedTimeInSec) >= THIRD_QUARTILE) {
                    mThirdQuartileIsTracked = true;
                    mAd.adThirdQuartilePlayed();
                }
            }

            configureLinkButton(allTimeInSec, passedTimeInSec);
            configureLinkFrame(mVideoInfo.isClickable());

            // While a positive skip time is shorter than the ad, the panel shows a countdown built
            // from the skip time and the passed time.
            if (mVideoInfo.getSkipTime() > 0 && allTimeInSec > mVideoInfo.getSkipTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipText();
                mAdVideoPanel.setSkipTimeInfo(mVideoInfo.getSkipTime(), passedTimeInSec);
            }

            // The comparison is strict: with a skip time of 5, the countdown still shows at 5 s
            // and the skip button replaces it at 6 s.
            if (mVideoInfo.getSkipTime() >= 0 && passedTimeInSec > mVideoInfo.getSkipTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showSkipButton();
                mAdVideoPanel.hideSkipText();
            }
            // The close button follows the same strict rule against the close time, and only when
            // ad controls are allowed.
            if (mVideoInfo.getCloseTime() >= 0 && passedTimeInSec > mVideoInfo.getCloseTime() && mVideoInfo.isAdControlsAllowed()) {
                mAdVideoPanel.showCloseButton();
            }
        }
    }

    /**
     * Shows the link button only for a clickable ad with a non-empty URL, once both the duration
     * and the position are past the start time. Empty link text falls back to the string resource.
     */
    private void configureLinkButton(int allTimeInSec, int currentTimeInSec) {
        if (mVideoInfo.isClickable() &&
                mVideoInfo.getClickThroughUrl() != null && !mVideoInfo.getClickThroughUrl().isEmpty()
                && allTimeInSec > mVideoInfo.getStartTime()
                && currentTimeInSec > mVideoInfo.getStartTime()) {
            String buttonText = mVideoInfo.getLinkText().isEmpty() ? context.getString(R.string.video_click_through_button) : mVideoInfo.getLinkText();
            mAdVideoPanel.showAdvertLinkButton(buttonText, mVideoInfo.isClickable());
        } else {
            mAdVideoPanel.hideAdvertLinkButton();
        }
    }

    private void configureLinkFrame(boolean isClickable) {
        if (isClickable) {
            mAdVideoPanel.showAdvertLinkFrame();
        } else {
            mAdVideoPanel.hideAdvertLinkFrame();
        }
    }

    /**
     * Uses float division, so a zero duration gives Infinity, or NaN when nothing has played,
     * instead of an exception.
     */
    private float getProgressPlaying(int allTimeInSec, int passedTimeInSec) {
        return (float) passedTimeInSec / allTimeInSec;
    }

    /**
     * The listener passed to the ad start must implement this; the panel callbacks cast to it for
     * skip and click-through.
     */
    public interface AdCallbacksListener extends VideoPanelPresenter.Callbacks {
        void onSkipClicked();

        void onClickThrough(String url, AdCloseEnum adCloseAction);
    }
}
