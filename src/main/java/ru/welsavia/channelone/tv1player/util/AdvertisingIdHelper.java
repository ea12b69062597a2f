package ru.welsavia.channelone.tv1player.util;

import android.app.Application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Holds the device's advertising id for statistics. It stays empty when the user limits ad
 * tracking or Play services cannot give one.
 */
public final class AdvertisingIdHelper {

    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private volatile String advertisingString = "";

    private AdvertisingIdHelper() {
    }

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    public String getAdvertisingString() {
        return advertisingString;
    }

    /**
     * Play services must not be asked on the main thread, so the id arrives a little later.
     */
    public void setupAdvertisingString(Application application) {
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                    advertisingString = info.getId();
                }
            } catch (Exception e) {
                Loggi.w("Advertising id is unavailable", e);
            }
        }).start();
    }
}
