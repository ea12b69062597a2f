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
import com.my.target.instreamads.InstreamAd;

/**
 * Plays a loaded myTarget instream ad over the channel, with skip (when the ad allows it),
 * "more details" and "remove ads" buttons, and reports through MyTargetPlayingInterface.
 */
public class MyTargetFragment extends Fragment {

    public interface MyTargetPlayingInterface {
        void onPlayerStarted();
        void onPlayerComplited();
        void onPlayerSkipped();
        void onVideoError();
        void onCompleteUrl();
        void openAdsRemoveDialog();
        void firstQuartile();
        void midQuartile();
        void thirdQuartile();
        void endQuartile();
    }

    private MyTargetPlayingInterface playingInterface;
    private InstreamAd instreamAd;
    private ExoPlayer player;
    private StyledPlayerView playerView;
    private Button skipButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int quartilesSent;

    public static MyTargetFragment createMyTargetFragment() {
        return new MyTargetFragment();
    }

    public void setMyTargetPlayingInterface(MyTargetPlayingInterface playingInterface) {
        this.playingInterface = playingInterface;
    }

    public void setInstreamAd(InstreamAd instreamAd) {
        this.instreamAd = instreamAd;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        playerView = new StyledPlayerView(requireContext());
        playerView.setUseController(false);
        root.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(requireContext());
        skipButton = button("Пропустить", v -> {
            if (isStopEnabled()) {
                stopVideo();
                playingInterface.onPlayerSkipped();
            }
        });
        buttons.addView(skipButton);
        buttons.addView(button("Подробнее", v -> clickAds()));
        buttons.addView(button("Отключить рекламу", v -> playingInterface.openAdsRemoveDialog()));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Starts the loaded ad's video. */
    public void initializePlaying() {
        if (instreamAd == null || getContext() == null) {
            return;
        }
        stopVideo();
        quartilesSent = 0;
        player = new ExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && quartilesSent == 0) {
                    playingInterface.onPlayerStarted();
                    handler.post(progress);
                } else if (state == Player.STATE_ENDED) {
                    playingInterface.endQuartile();
                    stopVideo();
                    playingInterface.onPlayerComplited();
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                stopVideo();
                playingInterface.onVideoError();
            }
        });
        player.setMediaItem(MediaItem.fromUri(instreamAd.getVideoUrl()));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            long duration = player.getDuration();
            if (duration > 0) {
                int reached = (int) (player.getCurrentPosition() * 4 / duration);
                while (quartilesSent < Math.min(reached, 3)) {
                    quartilesSent++;
                    if (quartilesSent == 1) playingInterface.firstQuartile();
                    else if (quartilesSent == 2) playingInterface.midQuartile();
                    else playingInterface.thirdQuartile();
                }
            }
            handler.postDelayed(this, 250);
        }
    };

    /** The ad gives up the D-pad focus (the channel keeps the keys). */
    public void dropFocusable() {
        if (getView() != null) {
            getView().clearFocus();
        }
    }

    /** The ad takes the D-pad focus on its skip button. */
    public void setFocusable() {
        if (skipButton != null) {
            skipButton.requestFocus();
        }
    }

    /** Opens the ad's link and ends the ad. */
    public void clickAds() {
        if (instreamAd != null && instreamAd.getClickUrl() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instreamAd.getClickUrl())));
            } catch (Exception ignored) { }
        }
        stopVideo();
        playingInterface.onCompleteUrl();
    }

    public void stopVideo() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isStopEnabled() {
        return instreamAd != null && instreamAd.isAllowClose();
    }

    @Override
    public void onDestroyView() {
        stopVideo();
        super.onDestroyView();
    }
}
