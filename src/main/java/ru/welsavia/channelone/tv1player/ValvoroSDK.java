/*
 * Keeps the Application handed to init and runs one-time setup in a fixed order: logging first,
 * then the advertising-id string, then the MAC-address string. getInstance returns that
 * Application, or falls back to ValvoroTVPlayerApplication's static instance when init has not
 * been called.
 */
package ru.welsavia.channelone.tv1player;

import android.app.Application;

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.MacAddressHelper;

public class ValvoroSDK {

    private static Application instance;

    public static void init(Application application) {
        instance = application;
        initLoggi(instance);
        setUpAdvValue(instance);
        setUpMacValue();
    }

    public static Application getInstance() {
        return instance == null ? ValvoroTVPlayerApplication.getInstance() : instance;
    }

    static void initLoggi(Application application) {
        Loggi.setTag(application.getString(R.string.app_name));
        // Logging is on only when the build's DEBUG flag is true, and the tag comes from the
        // app_name string resource.
        Loggi.setIsEnabled(BuildConfig.DEBUG);
    }

    static void setUpMacValue() {
        MacAddressHelper.getInstance().setupMacAddressString();
    }

    static void setUpAdvValue(Application application) {
        AdvertisingIdHelper.getInstance().setupAdvertisingString(application);
    }
}
