/*
 * IPlayerStrategy whose methods all do nothing, so getPlayWhenReady always reports false.
 */
package alnera.ru.ctv.VideoPlayer.Players.Strategy;

import android.content.Context;

import com.google.android.exoplayer2.Player;

import alnera.ru.ctv.VideoPlayer.Interfaces.IPlayerStrategy;

public class ValvoroPlayerStrategy implements IPlayerStrategy {
    @Override
    public void init(Context context, String hlsVideoUri, String midrollVideoUri) {

    }

    /**
     * Always false, because this strategy never holds a player.
     */
    @Override
    public boolean getPlayWhenReady() {
        return false;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {

    }

    @Override
    public void release() {

    }

    @Override
    public void addAnalyticsListener() {

    }

    @Override
    public void addListener(Player.Listener eventListener) {

    }
}
