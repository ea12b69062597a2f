/*
 * Declares the operations a playback backend offers: set up with stream URLs, attach listeners,
 * toggle autoplay, and release.
 */
package alnera.ru.ctv.VideoPlayer.Interfaces;

import android.content.Context;

import com.google.android.exoplayer2.Player;

public interface IPlayerStrategy {
    void init(Context context, String hlsUri, String urlSound);
    void release();
    void addAnalyticsListener();
    void addListener(Player.Listener listener);
    boolean getPlayWhenReady();
    void setPlayWhenReady(boolean trigger);
}
