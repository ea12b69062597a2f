package ru.welsavia.channelone.tv1player.player;

/**
 * How a player follows its fragment: hidden while paused, stopped in the background, resumed on
 * return.
 */
public interface ValvoroTvPlayerLifecycleBehaviour {
    void setHiddenState(boolean isHidden);

    void resumeFromBackground();

    void hidePlayer();
}
