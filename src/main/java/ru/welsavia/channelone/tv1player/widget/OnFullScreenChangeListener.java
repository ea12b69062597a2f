/*
 * Receives the new full-screen state as a single boolean flag.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnFullScreenChangeListener {
    void onFullScreenChange(boolean isFullScreen);
}
