package ru.welsavia.channelone.tv1player.player;

/**
 * The player side of a restriction (blackout): the resolver starts and ends blackouts by the
 * player's state.
 */
public interface RestrictionsListener {
    void startRestriction();

    void startMainVideo();

    VideoPlayer.State getPlayerState();
}
