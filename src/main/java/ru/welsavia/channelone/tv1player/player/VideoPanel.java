package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player's controls as its presenter drives them. Times are in milliseconds.
 */
public interface VideoPanel {

    /**
     * Used while no presenter listens: touches and clicks go nowhere.
     */
    Actions emptyActionsListener = new Actions() {
        @Override public void onStartInteractionWithPanel() {}
        @Override public void onStopInteractionWithPanel(boolean isClick) {}
        @Override public void onContinueInteractionWithPanel() {}
        @Override public void onPlayClick() {}
        @Override public void onPauseClick() {}
        @Override public void onQualityClick() {}
        @Override public void onSeek(int position) {}
        @Override public void onNextClick() {}
        @Override public void onPreviousClick() {}
    };

    ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {
        @Override public void show() {}
        @Override public void hide() {}
    };

    void setTimeInfo(int totalTime, int currentTime);

    void setBufferInfo(int bufferPercents);

    void setSkipTimeInfo(int skipTime, int passedTime);

    void showMuteState(boolean isMute);

    void showLoading();

    void hideLoading();

    void showSeekState();

    void showEmptyState();

    void showPlayState();

    void showPauseState();

    void showStopState();

    void showAdvertLabel(int advertAmount, int currentAdvert);

    void hideAdvertLabel();

    void hideNextButton();

    void showNextButton();

    void hidePreviousButton();

    void showPreviousButton();

    void show();

    void hide();

    void gone();

    void enable();

    void disable();

    /**
     * True while the controls are shown, between a show*State call and hide.
     */
    boolean isVisible();

    void isTvPlayer(boolean isTvPlayer);

    void setActionsListener(Actions actionsListener);

    void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener);

    /**
     * What the user does on the controls. An interaction runs from a touch (or key) to its
     * release; a release without movement is a click on the panel itself.
     */
    interface Actions {
        void onStartInteractionWithPanel();

        void onStopInteractionWithPanel(boolean isClick);

        void onContinueInteractionWithPanel();

        void onPlayClick();

        void onPauseClick();

        void onQualityClick();

        void onSeek(int position);

        void onNextClick();

        void onPreviousClick();
    }
}
