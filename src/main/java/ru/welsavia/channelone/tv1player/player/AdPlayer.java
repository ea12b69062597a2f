package ru.welsavia.channelone.tv1player.player;

/**
 * Ad slots around the main video. Each tryShow method plays its slot if it has ads and returns to
 * the main video afterwards; a slot without ads goes straight on.
 */
public interface AdPlayer {
    void tryShowPreRollSlot(boolean autoPlay);

    void tryShowPauseRollSlot();

    /**
     * @param duration how long the slot may last, in milliseconds
     */
    void tryShowMidRollSlot(double duration);

    void tryShowPostRollSlot();

    void showMainVideo(boolean autoPlay, boolean isFromBlackout);
}
