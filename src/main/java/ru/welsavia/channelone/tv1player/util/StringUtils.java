package ru.welsavia.channelone.tv1player.util;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The statistics title of an error type, e.g. "LS error (6)".
     */
    public static String createErrorTitle(ErrorCodeType errorCodeType) {
        return errorCodeType.name() + " error (" + errorCodeType.getErrorCode() + ")";
    }
}
