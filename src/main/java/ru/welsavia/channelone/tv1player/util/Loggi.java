/*
 * All methods are static and check the shared isEnabled flag before calling android.util.Log, and
 * setTag and setIsEnabled change that state for every later call.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The SDK's log. Messages go to logcat under one tag, and only while logging is enabled.
 */
public final class Loggi {

    private static String tag = "Tv1Player";
    /**
     * Off by default, so nothing is logged until setIsEnabled(true) is called.
     */
    private static boolean isEnabled = false;

    private Loggi() {
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static void d(String message) {
        // String.valueOf turns a null message into "null" for logcat.
        if (isEnabled) Log.d(tag, String.valueOf(message));
    }

    /**
     * The sub-tag variants prefix the message, so ("Ads", "start") logs "Ads: start" under the
     * tag.
     */
    public static void d(String subTag, String message) {
        if (isEnabled) Log.d(tag, subTag + ": " + message);
    }

    public static void w(String message) {
        if (isEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void w(String subTag, String message) {
        if (isEnabled) Log.w(tag, subTag + ": " + message);
    }

    public static void w(String message, Throwable throwable) {
        if (isEnabled) Log.w(tag, message, throwable);
    }

    public static void e(String message) {
        if (isEnabled) Log.e(tag, String.valueOf(message));
    }

    public static void e(String subTag, String message) {
        if (isEnabled) Log.e(tag, subTag + ": " + message);
    }

    public static void e(String message, Throwable throwable) {
        if (isEnabled) Log.e(tag, message, throwable);
    }
}
