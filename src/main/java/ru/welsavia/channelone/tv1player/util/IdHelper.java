package ru.welsavia.channelone.tv1player.util;

import java.util.Locale;
import java.util.UUID;

public final class IdHelper {

    private IdHelper() {
    }

    /**
     * A short random code shown to the user and sent to statistics, so one failure can be found in
     * both. Eight upper-case hex digits.
     */
    public static String generateErrorCode() {
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
    }
}
