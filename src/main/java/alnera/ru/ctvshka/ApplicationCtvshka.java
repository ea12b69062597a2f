/*
 * Application class that creates the one ControllerChannels returned by getControllerChannels,
 * then at startup calls LogicSelectionPlayer.setFirstRun with the application context and
 * initializes ValvoroSDK.
 */
package alnera.ru.ctvshka;

import androidx.multidex.MultiDexApplication;

import alnera.ru.ctvshka.VideoPlayer.Player.LogicSelectionPlayer;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class ApplicationCtvshka extends MultiDexApplication{
    private ControllerChannels controllerChannels;

    public ControllerChannels getControllerChannels() {
        return controllerChannels;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controllerChannels = new ControllerChannels();

        LogicSelectionPlayer.setFirstRun(getApplicationContext());
        ValvoroSDK.init(this);
    }
}
