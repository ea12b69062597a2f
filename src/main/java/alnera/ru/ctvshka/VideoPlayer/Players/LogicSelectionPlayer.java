/*
 * Stores a boolean flag in the app's shared preferences and decides which player and
 * foreign-player data apply to a channel. The player choice ignores its arguments and always
 * yields ExoPlayer; the remaining checks read a setting or validate a channel's foreign-player
 * entry.
 */
package alnera.ru.ctvshka.VideoPlayer.Players;

import android.content.Context;
import android.content.SharedPreferences;

import alnera.ru.ctvshka.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;

public class LogicSelectionPlayer {

    public static class Prefs {

        private final static String CLEAR_APP_DATA = "CLEAR_APP_DATA";

        public static boolean getIsClearAppData(Context context) {
            boolean result = false;
            if (context != null) {
                // Mode 0 is Context.MODE_PRIVATE, and the file name comes from
                // FileManager.MY_PREF. A null context yields false.
                SharedPreferences mPrefs = context.getSharedPreferences(FileManager.MY_PREF, 0);
                result = mPrefs.getBoolean(CLEAR_APP_DATA, false);
            }

            return result;
        }

        public static void setIsClearAppData(Context context, boolean result) {
            if (context != null) {
                SharedPreferences mPrefs = context.getSharedPreferences(FileManager.MY_PREF, 0);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(CLEAR_APP_DATA, result);
                // apply queues an asynchronous write, and commit then writes synchronously, so the
                // value is on disk when this method returns.
                editor.apply();
                editor.commit();
            }
        }
    }

    public static void setDataIsClear(Context context, boolean result) {
        Prefs.setIsClearAppData(context, result);
    }

    /////////
    // logic block
    /////////

    public PlayerType getPlayerTypeBy(Channel channel,  Context context, boolean is_sound_mode) {

        // всегда используется ExoPlayer
        PlayerType playerType = PlayerType.ExoPlayer;

        return playerType;
    }

    public boolean isCanUseForeignPlayer(Context context) {
        // True when the additional-video-parameters setting is off.
        return !SettingsManager.getAdditionalVideoParameters(context);
    }

    private boolean isHaveSubscriptionOrPremiumOrDisableAds(Context context) {
        return true;
    }

    private boolean isСanUseForeignPlayer(Channel.ForeignPlayer foreignPlayer) {
        return foreignPlayer.isCanUseForeignPlayer();
    }

    public boolean isChannelDataCorrect(Channel.ForeignPlayer foreignPlayer) {
        if (foreignPlayer == null)
            return false;

        String sdk = foreignPlayer.getSdk();
        String zoneId = foreignPlayer.getUrl();

        // Requires a non-null sdk and a non-empty URL that is not the literal text "null"; for
        // example, sdk "x" with URL "null" gives false.
        boolean result = (sdk != null && zoneId != null && zoneId.length() > 0 && !foreignPlayer.getUrl().equals("null"))? true : false;
        return result;
    }

}
