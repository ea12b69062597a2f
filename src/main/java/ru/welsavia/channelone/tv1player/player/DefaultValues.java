/*
 * Shared constants for player timeouts, refresh periods, buffer sizes, retry limits and error
 * limits, plus one process-wide cookie manager.
 */
package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class DefaultValues {
    static final int DEFAULT_CONNECT_TIMEOUT = 10_000;
    static final int DEFAULT_READ_TIMEOUT = 15_000;
    /**
     * Sentinel passed as the stream cache number when no specific cache mark applies, as the ad
     * presenter does.
     */
    static final int DEFAULT_STREAM_CACHE_MARK = -1;

    static final int HIDE_PANEL_TIME_IN_MILLIS = 3_000;

    public static final long DEFAULT_RESTRICTIONS_SCHEDULE_PERIOD = 60_000;
    public static final long MIN_RESTRICTIONS_SCHEDULE_PERIOD = 10_000;
    static final int MIN_AD_SCHEDULE_REFRESH_PERIOD = 10_000;
    public static final int DEFAULT_AD_SCHEDULE_REFRESH_PERIOD = 20_000;

    static final int DEFAULT_VALVORO_MAX_BUFFER_TIME_SIZE = 5 * 1000;
    static final int DEFAULT_VALVORO_MIN_BUFFER_TIME_SIZE = 4 * 1000;
    /**
     * The int cast turns 1.5 * 1000 into 1500.
     */
    static final int DEFAULT_VALVORO_BUFFER_FOR_PLAYBACK = (int) (1.5 * 1000);
    static final int DEFAULT_VALVORO_BUFFER_AFTER_REBUFFER = 3 * 1000;
    static final int DEFAULT_URL_MAX_TRIES = 1;
    static final int ONE_TYPE_STREAM_MAX_ERRORS_COUNT = 5;

    /**
     * A single shared instance, configured once in the static initializer below before any code in
     * the class can use it.
     */
    static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();


    static {
        // Accepts cookies only when they come from the server that was actually contacted.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

}
