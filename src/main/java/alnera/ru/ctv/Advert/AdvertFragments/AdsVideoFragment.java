/*
 * Shows one video ad. createYaadFragment stores the creative's first media URL and its
 * click-through URL in the arguments. onCreateView builds the player view and the buttons and
 * starts playback, and the host follows each step through the IAdVideo callbacks. A player
 * listener reports start and completion, while a Runnable on the main handler polls the position
 * to report quartiles. finish, openClick and onDestroyView all end in release, which stops polling
 * and frees the player; the finished flag keeps the end of the ad from being reported twice.
 */
package alnera.ru.ctv.Advert.AdvertFragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

/**
 * Plays one AdFox video ad (the first media file of a VAST creative) over the channel, with skip,
 * "more details" and "remove ads" buttons, and reports its progress through IAdVideo.
 */
public class AdsVideoFragment extends Fragment {

    /**
     * Why the ad ended, as passed to onAfterAdVideo.
     */
    public enum ReasonAfterAdVideo { COMPLETE, PRESS_SKIP, EXCEPTION, PLAYER_ERROR }

    /**
     * Callbacks the host implements; each call on it here is skipped while none is set.
     */
    public interface IAdVideo {
        void onAfterAdVideo(ReasonAfterAdVideo reason);
        void onAfterAdVideoClick();
        void onPause();
        void playingStarted();
        void firstQuartile();
        void midQuartile();
        void thirdQuartile();
        void endQuartile();
        void resumePLaying();
        void removeAds();
    }

    private static final String ARG_MEDIA_URL = "media_url";
    private static final String ARG_CLICK_URL = "click_url";

    /**
     * Not saved with the arguments, so a recreated fragment has no host until setIAdVideo is
     * called again.
     */
    private IAdVideo iAdVideo;
    private ExoPlayer player;
    /**
     * Bound to the main looper, the thread the player is built on here, so the polling and the
     * deferred finish run where the player may be used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts the quartile events already sent, from 0 to 3; the fourth is reported on STATE_ENDED.
     */
    private int quartilesSent;
    /**
     * STATE_READY can come again after rebuffering, so start is reported and polling begun only
     * once.
     */
    private boolean started;
    /**
     * Set once the ad has ended or was clicked; finish and the polling check it and stop.
     */
    private boolean finished;

    public static AdsVideoFragment createYaadFragment(VideoAd videoAd, Creative creative) {
        AdsVideoFragment fragment = new AdsVideoFragment();
        Bundle args = new Bundle();
        // With no media file the URL is null, and that null reaches MediaItem.fromUri inside the
        // try in onCreateView.
        args.putString(ARG_MEDIA_URL, creative.getMediaFiles().isEmpty() ? null : creative.getMediaFiles().get(0).getUri());
        args.putString(ARG_CLICK_URL, creative.getClickThroughUrl());
        fragment.setArguments(args);
        return fragment;
    }

    public void setIAdVideo(IAdVideo iAdVideo) {
        this.iAdVideo = iAdVideo;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code, so there is no layout resource for this screen.
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        StyledPlayerView playerView = new StyledPlayerView(requireContext());
        // Without a controller the user cannot pause or seek; the buttons are the only controls.
        playerView.setUseController(false);
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(requireContext());
        // Skipping goes through finish, so it is reported once even if the ad ends at the same
        // time.
        buttons.addView(button("Пропустить", v -> finish(ReasonAfterAdVideo.PRESS_SKIP)));
        buttons.addView(button("Подробнее", v -> openClick()));
        // Only tells the host; the ad keeps playing until the host ends it.
        buttons.addView(button("Отключить рекламу", v -> { if (iAdVideo != null) iAdVideo.removeAds(); }));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        try {
            String url = requireArguments().getString(ARG_MEDIA_URL);
            player = new ExoPlayer.Builder(requireContext()).build();
            playerView.setPlayer(player);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY && !started) {
                        started = true;
                        if (iAdVideo != null) {
                            // The host hears resumePLaying before playingStarted.
                            iAdVideo.resumePLaying();
                            iAdVideo.playingStarted();
                        }
                        // Starts the quartile polling once the ad is ready to play.
                        handler.post(progress);
                    } else if (state == Player.STATE_ENDED) {
                        // The last quartile is reported before the completion itself.
                        if (iAdVideo != null) iAdVideo.endQuartile();
                        finish(ReasonAfterAdVideo.COMPLETE);
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    finish(ReasonAfterAdVideo.PLAYER_ERROR);
                }
            });
            player.setMediaItem(MediaItem.fromUri(url));
            // Set before prepare, so playback starts as soon as the media is ready.
            player.setPlayWhenReady(true);
            player.prepare();
        } catch (Exception e) {
            // Posted rather than called, so the host's callback runs after onCreateView has
            // returned.
            handler.post(() -> finish(ReasonAfterAdVideo.EXCEPTION));
        }
        return root;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Reports the first, mid and third quartile once each as the ad plays. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Once finished or released the Runnable does not post itself again, so polling ends.
            if (player == null || finished) return;
            long duration = player.getDuration();
            // An unknown duration is not positive, so nothing is counted until it is known.
            if (duration > 0) {
                // Quarters played, e.g. 10500 ms of 20000: 10500 * 4 / 20000 = 2, so first and mid
                // are sent. The product is a long, so it cannot overflow.
                int reached = (int) (player.getCurrentPosition() * 4 / duration);
                // The loop catches up on any quartiles passed since the last poll. It stops at 3
                // and waits while no host is set, so nothing is lost meanwhile.
                while (quartilesSent < Math.min(reached, 3) && iAdVideo != null) {
                    quartilesSent++;
                    if (quartilesSent == 1) iAdVideo.firstQuartile();
                    else if (quartilesSent == 2) iAdVideo.midQuartile();
                    else iAdVideo.thirdQuartile();
                }
            }
            // Polls every 250 ms until release removes the callback.
            handler.postDelayed(this, 250);
        }
    };

    /**
     * Opens the click-through link if there is one; a failure to open it is ignored. The ad then
     * ends with onAfterAdVideoClick instead of onAfterAdVideo.
     */
    private void openClick() {
        String click = requireArguments().getString(ARG_CLICK_URL);
        if (click != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)));
            } catch (Exception ignored) { }
        }
        // Set before release, so a later finish does not report the ad a second time.
        finished = true;
        release();
        if (iAdVideo != null) iAdVideo.onAfterAdVideoClick();
    }

    private void finish(ReasonAfterAdVideo reason) {
        if (finished) return;
        finished = true;
        release();
        if (iAdVideo != null) iAdVideo.onAfterAdVideo(reason);
    }

    /**
     * Can be called again: after the first call the player is null and the callback is already
     * removed.
     */
    private void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only forwards the pause to the host.
        if (iAdVideo != null) iAdVideo.onPause();
    }

    @Override
    public void onDestroyView() {
        // Frees the player with the view but leaves finished unset, so no end reason is reported
        // from here.
        release();
        super.onDestroyView();
    }
}
