/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package ru.welsavia.channelone.tv1player.exceptions;

public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
