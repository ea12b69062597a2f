package ru.welsavia.channelone.tv1player.player;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;

/**
 * Shows ads in a view of their own, added to the ad container over the main view: an ad is always
 * shown whole, whatever fill the main view uses. On TV the ad view takes the focus from the main
 * one.
 */
class ModernValvoroTVPlayer extends LegacyValvoroTVPlayer {

    private final ViewGroup adContainer;
    private final boolean isTvPlayer;
    private PlayerView adView;

    ModernValvoroTVPlayer(AdVideoPanel adVideoPanel,
                          VideoPanel videoPanel,
                          ValvoroPlayerMetaInfo.UrlType urlType,
                          String userAgent,
                          ViewGroup playerContainer,
                          boolean isTvPlayer,
                          PlayerView display) {
        super(adVideoPanel, videoPanel, urlType, userAgent, display);
        this.adContainer = playerContainer;
        this.isTvPlayer = isTvPlayer;
    }

    @Override
    protected void onAdShown() {
        if (adView == null) {
            adView = new PlayerView(adContainer.getContext());
            adView.setUseController(false);
            adView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            adView.setFocusable(isTvPlayer);
            adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mVideoPlayer.setDisplay(adView);
        if (isTvPlayer) {
            adView.requestFocus();
        }
    }

    @Override
    protected void onAdsFinished() {
        if (adView != null) {
            mVideoPlayer.setDisplay(display);
            adContainer.removeView(adView);
            adView = null;
        }
    }
}
