/*
 * Hosts a myTarget instream ad on a black full-screen frame with three buttons in its bottom-right
 * corner, and passes the ad's events to the MyTargetPlayingInterface the host sets. The host sets
 * the interface, then the ad through setInstreamAd, and only then calls initializePlaying, because
 * playing needs the stored ad. currentBanner is the state shared between the ad listener and the
 * skip button: it is set when a banner starts and cleared when the section completes. Skipping
 * therefore works only while a banner that allows closing is playing. stopVideo, clickAds and the
 * focus methods let the host drive the ad from outside.
 */
package alnera.ru.ctv.Advert.AdvertFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.my.target.instreamads.InstreamAd;

/**
 * Shows a loaded myTarget instream ad (its preroll section) over the channel, with skip (when the
 * playing banner allows it), "more details" and "remove ads" buttons, and reports the ad's events
 * through MyTargetPlayingInterface.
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

    /**
     * Receives every ad event and button action; the listener and the buttons call it directly, so
     * it has to be set before the ad plays or a button is pressed.
     */
    private MyTargetPlayingInterface playingInterface;
    private InstreamAd instreamAd;
    /**
     * The banner now playing, null before the first start and after the section completes;
     * isStopEnabled reads its allowClose.
     */
    private InstreamAd.InstreamAdBanner currentBanner;
    private Button skipButton;

    public static MyTargetFragment createMyTargetFragment() {
        return new MyTargetFragment();
    }

    public void setMyTargetPlayingInterface(MyTargetPlayingInterface playingInterface) {
        this.playingInterface = playingInterface;
    }

    /**
     * Load and no-ad results are ignored here; only playback events and errors reach
     * playingInterface.
     */
    public void setInstreamAd(InstreamAd instreamAd) {
        this.instreamAd = instreamAd;
        instreamAd.setListener(new InstreamAd.InstreamAdListener() {
            @Override
            public void onLoad(InstreamAd ad) {
            }

            @Override
            public void onNoAd(String reason, InstreamAd ad) {
            }

            @Override
            public void onError(String reason, InstreamAd ad) {
                playingInterface.onVideoError();
            }

            @Override
            public void onBannerStart(InstreamAd ad, InstreamAd.InstreamAdBanner banner) {
                // Stored before notifying, so isStopEnabled already reflects this banner inside
                // onPlayerStarted.
                currentBanner = banner;
                playingInterface.onPlayerStarted();
            }

            @Override
            public void onBannerComplete(InstreamAd ad, InstreamAd.InstreamAdBanner banner) {
                // The end of each banner is reported as its last quartile.
                playingInterface.endQuartile();
            }

            @Override
            public void onComplete(String section, InstreamAd ad) {
                // Cleared when the section ends, so the skip button does nothing after completion.
                currentBanner = null;
                playingInterface.onPlayerComplited();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code: a black frame holding a horizontal row of buttons, pinned
        // bottom-right by the layout params below.
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        LinearLayout buttons = new LinearLayout(requireContext());
        skipButton = button("Пропустить", v -> {
            // Guarded by the current banner's allowClose; when it is false or no banner plays, a
            // press is ignored and the host is not told.
            if (isStopEnabled()) {
                instreamAd.skip();
                playingInterface.onPlayerSkipped();
            }
        });
        buttons.addView(skipButton);
        // Goes through clickAds, so opening the link also ends the ad for the host.
        buttons.addView(button("Подробнее", v -> clickAds()));
        // The ad is not stopped here; the host decides what the dialog does.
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

    /** Plays the preroll section of the loaded ad. */
    public void initializePlaying() {
        // Without an ad set, nothing plays and no event reaches the host.
        if (instreamAd != null) {
            instreamAd.playPreroll();
        }
    }

    /** The ad gives up the D-pad focus (the channel keeps the keys). */
    public void dropFocusable() {
        // getView is null before onCreateView and after the view is destroyed; the call is then
        // skipped.
        if (getView() != null) {
            getView().clearFocus();
        }
    }

    /** The ad takes the D-pad focus on its skip button. */
    public void setFocusable() {
        // skipButton is null until onCreateView has run.
        if (skipButton != null) {
            skipButton.requestFocus();
        }
    }

    /** Opens the ad's link; the ad ends. */
    public void clickAds() {
        if (instreamAd != null) {
            instreamAd.handleClick();
        }
        // The host is told even when no ad is set, so it can leave the ad in either case.
        playingInterface.onCompleteUrl();
    }

    public void stopVideo() {
        if (instreamAd != null) {
            instreamAd.stop();
        }
    }

    public boolean isStopEnabled() {
        // False while no banner plays; a banner with allowClose false keeps the skip button inert
        // for its whole length.
        return currentBanner != null && currentBanner.allowClose;
    }
}
