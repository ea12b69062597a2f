/*
 * Picks the player type and tests whether the app was installed or first run after a given moment.
 * It keeps the first-run time and an ads flag in the app's private shared preferences.
 * getPlayerTypeBy returns ExoPlayer for every channel. The time test reads the install time from
 * the package manager and falls back to the stored first-run time; until setFirstRun has been
 * called, the stored first-run time reads as 0.
 */
package alnera.ru.ctvshka.VideoPlayer.Player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.Date;

import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.FileManager;

public class LogicSelectionPlayer {
    public PlayerType getPlayerTypeBy(Channel channel, Context context){
        return PlayerType.ExoPlayer;
    }

    public static boolean isAppInstalledAfterDayValvoroOrDeleteCache(Channel.ForeignPlayer foreignPlayer, Context context){
        return isAppInstalledAfterDayValvoroOrDeleteCache(foreignPlayer.getValidFrom(), context);
    }

    public static boolean isAppInstalledAfterDayValvoroOrDeleteCache(long installAfterDaySecond, Context context){
        long timeIsRun;
        long timeIsInstall;

        timeIsRun = Prefs.getFirstTimeAppRun(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            timeIsInstall = packageInfo.firstInstallTime;
        } catch (Exception e) {
            timeIsInstall = Prefs.getFirstTimeAppRun(context);
        }


        return isCorrectTimeInstallAndRun(timeIsInstall, timeIsRun, installAfterDaySecond);
    }

    /**
     * Both times are epoch milliseconds, while the threshold is in seconds, hence the multiply by
     * 1000. Example: a threshold of 1,000 s gives 1,000,000 ms. An install time of 2,000,000
     * returns true at once. An install time of 500,000 with a first run of 1,000,000 also returns
     * true, since the test is inclusive. A first run still stored as 0 returns false for any
     * positive threshold.
     */
    public static boolean isCorrectTimeInstallAndRun(long timeIsInstall, long timeIsRun, long installAfterDaySecond){
        long afterInstallAppTimeInMilliseconds =  installAfterDaySecond * 1000;

        if (timeIsInstall > afterInstallAppTimeInMilliseconds){
            return true;
        }
        else {
            return timeIsRun >= afterInstallAppTimeInMilliseconds;
        }
    }

    private boolean isHaveSubscriptionOrPremiumOrDisableAds(Context context){
        return Prefs.isShowAds(context);
    }

    public boolean isChannelDataCorrect(Channel.ForeignPlayer foreignPlayer){
        if (foreignPlayer == null) return false;
        String sdk = foreignPlayer.getSdk();
        String url = foreignPlayer.getUrl();

        // Valid only when the sdk matches one fixed value and the URL is non-null, non-empty and
        // not the literal text "null".
        if (sdk != null && sdk.equals("vitrinatv") && (url != null && !url.isEmpty()) && !foreignPlayer.getUrl().equals("null")){
            return true;
        }

        return false;
    }

    private boolean isСanUseForeignPlayer(Channel.ForeignPlayer foreignPlayer){
        return foreignPlayer.isCanUseForeignPlayer();
    }

    public static void setFirstRun(Context context){
        Prefs.setFirstTimeAppRun(new Date().getTime(), context);// записываем время первого запуска
    }

    public static class Prefs {
        private static final String FIRST_TIME_RUN = "FIRST_TIME_RUN";
        private static final String IS_SHOW_ADS = "IS_SHOW_ADS";

        /**
         * An unset flag reads as true.
         */
        public static boolean isShowAds(Context context){
            SharedPreferences prefs = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            return prefs.getBoolean(IS_SHOW_ADS, true);
        }

        public static void setShowAds(boolean isShowAds, Context context){
            SharedPreferences prefs = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(IS_SHOW_ADS, isShowAds);
            ed.apply();
            ed.commit();
        }

        public static long getFirstTimeAppRun(Context context){
            SharedPreferences prefs = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            return prefs.getLong(FIRST_TIME_RUN, 0);
        }

        /**
         * Writes only while the stored value is still 0, so the first recorded run time is kept
         * and later calls change nothing.
         */
        public static void setFirstTimeAppRun(long firstTimeRun, Context context){
            if (getFirstTimeAppRun(context) == 0 ){
                SharedPreferences prefs = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong(FIRST_TIME_RUN, firstTimeRun);
                ed.apply();
                ed.commit();
            }
        }
    }
}
