package ru.welsavia.channelone.tv1player.player;

/**
 * The controls over a playing ad: volume, skip with its countdown, close, and the advertiser's
 * link.
 */
public interface AdVideoPanel extends VideoPanel {

    void setAdvertActionsListener(AdvertActions advertActions);

    void showVolumeButton();

    void showSkipButton();

    void showSkipText();

    void hideSkipText();

    void showCloseButton();

    void showAdvertLinkButton(String text, boolean isClickable);

    void hideAdvertLinkButton();

    /**
     * The frame makes the whole picture a link.
     */
    void showAdvertLinkFrame();

    void hideAdvertLinkFrame();

    interface AdvertActions {
        void onSkipClick();

        void onClickThrough(boolean fromUser);

        void onVolumeClick(boolean isMuted);

        void onCloseClick();
    }
}
