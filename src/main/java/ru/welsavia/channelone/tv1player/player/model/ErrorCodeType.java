package ru.welsavia.channelone.tv1player.player.model;

/**
 * Why the player could not start, with the number shown to the user in the error dialog.
 * API0: the remote config (bad data, network). API1: the stream list (network, no URLs, empty
 * list). LS: no playable live stream. PTB: the proxy check blocked the user.
 */
public enum ErrorCodeType {
    API0DE(1),
    API0NW(2),
    API1NW(3),
    API1UN(4),
    API1EM(5),
    LS(6),
    PTB(7);

    private final int errorCode;

    ErrorCodeType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
