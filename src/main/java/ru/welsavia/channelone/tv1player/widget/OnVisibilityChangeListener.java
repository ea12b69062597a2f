/*
 * Receives the new visibility state as a single boolean flag.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnVisibilityChangeListener {
    void onVisibilityChange(boolean isVisible);
}
