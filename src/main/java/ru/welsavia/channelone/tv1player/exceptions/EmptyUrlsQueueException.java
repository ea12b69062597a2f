package ru.welsavia.channelone.tv1player.exceptions;

/**
 * No stream URL is left to try. It is an IllegalArgumentException, so a mapper that finds no URL
 * at all is reported like any other bad stream info.
 */
public class EmptyUrlsQueueException extends IllegalArgumentException {

    public EmptyUrlsQueueException(String message) {
        super(message);
    }
}
