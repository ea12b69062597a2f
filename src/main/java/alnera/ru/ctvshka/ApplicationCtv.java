/*
 * At application start, marks player data as clear through LogicSelectionPlayer whenever
 * FileManager.loadValid returns null for the application context.
 */
package alnera.ru.ctvshka;

import androidx.multidex.MultiDexApplication;

import alnera.ru.ctv.VideoPlayer.Players.LogicSelectionPlayer;
import alnera.ru.mathlibrary.FileManager;

public class ApplicationCtv extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if(FileManager.loadValid(getApplicationContext()) == null)
            LogicSelectionPlayer.setDataIsClear(getApplicationContext(),true);
    }
}
