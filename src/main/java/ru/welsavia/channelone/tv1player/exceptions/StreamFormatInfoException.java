package ru.welsavia.channelone.tv1player.exceptions;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

/**
 * Stream info that cannot be used, with the error type to report for it.
 */
public class StreamFormatInfoException extends IllegalArgumentException {

    private final ErrorCodeType errorCodeType;

    public StreamFormatInfoException(ErrorCodeType errorCodeType, String message) {
        super(message);
        this.errorCodeType = errorCodeType;
    }

    public ErrorCodeType getErrorCodeType() {
        return errorCodeType;
    }
}
