package dat.sdk.library.common.logs;

import android.util.Log;

/**
 * The SDK's log: ad flow, SCTE-35 cues (public and detailed), each under its own logcat tag.
 */
public final class NLog {
    private NLog() {
    }

    public static void printAdsLog(String message) {
        Log.d("dat_ads", message);
    }

    public static void printSctePublic(String message) {
        Log.i("dat_scte", message);
    }

    public static void printScte(String message) {
        Log.d("dat_scte", message);
    }
}
