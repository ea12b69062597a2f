/*
 * Decides which player type a channel uses, validates foreign-player data, and checks the app's
 * first install time against a minimum. Flags are stored in the private shared-preferences file
 * FileManager.MY_PREF through the nested Prefs helper.
 */
package alnera.ru.ctv.VideoPlayer.Players;

import android.content.Context;
import android.content.SharedPreferences;

import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.Advertasing;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;

public class LogicSelectionPlayer {

    /**
     * Returns ExoPlayer for every input; none of the arguments is read.
     */
    public PlayerType getPlayerTypeBy(Channel channel, Context context, boolean is_sound_mode){
        return PlayerType.ExoPlayer;
    }

    private boolean isHaveSubscriptionOrPremiumOrDisableAds(Context context){
        return Advertasing.getAdv(context);
    }

    private boolean isСanUseForeignPlayer(Channel.ForeignPlayer foreignPlayer){
        return foreignPlayer.isCanUseForeignPlayer();
    }

    /**
     * Valid only when the sdk equals the expected literal and the URL is non-null, non-empty and
     * not the literal text "null"; a URL of "null" gives false.
     */
    public boolean isChannelDataCorrect(Channel.ForeignPlayer foreignPlayer){
        if (foreignPlayer == null){
            return false;
        }
        String sdk = foreignPlayer.getSdk();
        String url = foreignPlayer.getUrl();
        if (sdk == null || !sdk.equals("vitrinatv") ||
                url == null || url.length() <= 0 || foreignPlayer.getUrl().equals("null")){
            return  false;
        }
        return true;
    }


    /**
     * Compares firstInstallTime, in epoch milliseconds, with the minimum given in seconds. With a
     * minimum of 1600000000 s, an install earlier than 1600000000000 ms clears the flag and
     * returns false, and a later one returns true.
     */
    public static boolean checkDataInstallValvoroPlayer(long DATE_INSTALL_MINIMUM_SECONDS, Context context){
        boolean installViewIsOk = false;
        try {
            long checkDate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Converts seconds to milliseconds so that both sides use the same unit as
            // firstInstallTime.
            long checkCorrectInstallDate = DATE_INSTALL_MINIMUM_SECONDS * 1000;
            // installed before the allowed date: reset the flag and reject
            if (checkDate < checkCorrectInstallDate){
                Prefs.setIsClearAppData(context, false);
                return false;
            } else if (checkDate < checkCorrectInstallDate &&
                    !Prefs.getIsClearAppData(context)){
                return installViewIsOk;
            }else {
                installViewIsOk = true;
            }
        } catch (Exception e) { }

        // Still false here only when an exception was thrown, for example for a null context or an
        // unknown package.
        return installViewIsOk;
    }

    /**
     * Boolean flags kept under fixed keys in the FileManager.MY_PREF preferences file.
     */
    public static class Prefs {
        private static final String CLEAR_APP_DATA = "CLEAR_APP_DATA";
        private static final String IS_SHOW_ADS = "IS_SHOW_ADS";

        /**
         * apply queues an asynchronous write and commit then writes the same edit synchronously.
         */
        public static void setShowAds(boolean isShowAds, Context context){
            SharedPreferences prefs = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(IS_SHOW_ADS, isShowAds);
            ed.apply();
            ed.commit();
        }

        /**
         * A null context makes this a no-op.
         */
        public static void setIsClearAppData(Context context, boolean b) {
            if (context == null) return;
            SharedPreferences preferences = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putBoolean(CLEAR_APP_DATA, b);
            prefEditor.apply();
            prefEditor.commit();
        }

        /**
         * Gives false for a null context or when the key has never been written.
         */
        public static boolean getIsClearAppData(Context context) {
            if (context == null) return false;
            return context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE).getBoolean(CLEAR_APP_DATA, false);
        }

    }
    /**
     * Static shortcut to Prefs.setIsClearAppData.
     */
    public static void setDataIsClear(Context context, boolean dataIsClear) {
        LogicSelectionPlayer.Prefs.setIsClearAppData(context, dataIsClear);
    }

    /**
     * The foreign player is allowed only while the additional-video-parameters setting is off.
     */
    public boolean isCanUseForeignPlayer(Context context){
        return !SettingsManager.getAdditionalVideoParameters(context);
    }
}
