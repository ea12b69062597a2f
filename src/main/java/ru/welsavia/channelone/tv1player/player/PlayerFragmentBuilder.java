/*
 * Collects fragment arguments in a Bundle and hands that Bundle to
 * ValvoroTVPlayerFragment.createNewInstance in getResult. The setters can be called in any order,
 * and newBuilder discards every value set so far.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

class PlayerFragmentBuilder {
    /**
     * Kept across getResult calls: without newBuilder, the next fragment receives the same Bundle
     * object with all earlier values.
     */
    protected Bundle bundle = new Bundle();

    public void newBuilder() {
        bundle = new Bundle();
    }

    //setters
    public void setCloseFragmentWhenExitPressed(boolean isCloseWhenExitPressed) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, isCloseWhenExitPressed);
    }

    public void addCustomAdControlsResource(Integer adControlsResource) {
        // The Integer is auto-unboxed for putInt, so passing null throws NullPointerException.
        bundle.putInt(PlayerFragmentArguments.ARG_RES_AD_CONTROLS, adControlsResource);
    }

    public void setIsTvPlayer(final boolean isTvPlayer) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_IS_TV, isTvPlayer);
    }

    public void setBackgroundColor(final int color) {
        bundle.putInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, color);
    }

    public ValvoroTVPlayerFragment getResult() {
        return ValvoroTVPlayerFragment.createNewInstance(bundle);
    }
}
