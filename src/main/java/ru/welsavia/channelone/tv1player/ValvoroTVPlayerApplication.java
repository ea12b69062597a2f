package ru.welsavia.channelone.tv1player;

import androidx.multidex.MultiDexApplication;

public class ValvoroTVPlayerApplication extends MultiDexApplication {

    private static ValvoroTVPlayerApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers run, so ValvoroSDK.getInstance can fall back to this instance.
        INSTANCE = this;
        ValvoroSDK.initLoggi(this);
        ValvoroSDK.setUpAdvValue(this);
        ValvoroSDK.setUpMacValue();
    }

    public static ValvoroTVPlayerApplication getInstance() {
        return INSTANCE;
    }

}
