package ru.welsavia.channelone.tv1player.util;

import java.io.Serializable;

/**
 * Where playback stood: the window index and the position in it, in milliseconds. A position below
 * zero means none was saved.
 */
public class PlaybackPosition implements Serializable {

    private static final long NO_POSITION = -1;

    private int windowIndex;
    private long position;

    public PlaybackPosition(int windowIndex, long position) {
        this.windowIndex = windowIndex;
        this.position = position;
    }

    public static PlaybackPosition getEmptyPlaybackPosition() {
        return new PlaybackPosition(0, NO_POSITION);
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public long getPosition() {
        return position;
    }

    public boolean isEmpty() {
        return position < 0;
    }

    public void clearPosition() {
        windowIndex = 0;
        position = NO_POSITION;
    }

    @Override
    public String toString() {
        return "PlaybackPosition{windowIndex=" + windowIndex + ", position=" + position + '}';
    }
}
