/*
 * The two player kinds a channel can be routed to; FragmentVideoBase has a branch for each value.
 */
package alnera.ru.ctvshka.VideoPlayer.Player;

public enum PlayerType {
    ExoPlayer,
    ValvoroPlayer
}
