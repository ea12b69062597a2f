package ru.welsavia.channelone.tv1player.player;

/**
 * Told which button of the player's error dialog was pressed, after the player has acted on it.
 */
public interface DialogButtonListener {
    void onCancelPressed();

    void onPositivePressed();

    void onNegativePressed();
}
