/*
 * A no-op IPlayerStrategy: every method ignores its arguments and getPlayWhenReady reports false.
 * It can stand wherever a strategy is expected without creating any player.
 */
package alnera.ru.ctvshka.VideoPlayer.Player;

import android.content.Context;

import com.google.android.exoplayer2.Player;

import alnera.ru.ctvshka.VideoPlayer.Interfaces.IPlayerStrategy;

public class ValvoroPlayerStrategy implements IPlayerStrategy {
    @Override
    public void init(Context context, String contentUrl) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setPlayWhenReady(boolean isPlayWhenReady) {

    }

    @Override
    public boolean getPlayWhenReady() {
        return false;
    }

    @Override
    public void addListener(Player.EventListener listener) {

    }

    @Override
    public void addAnalyticsListener() {

    }
}
