/*
 * Decides from the app's first install time whether the app was installed at or after a given
 * moment, and reports ExoPlayer as the player type. The Context overload reads firstInstallTime
 * from the package manager and passes it to the Long overload, which compares it with the
 * threshold.
 */
package alnera.ru.ctv.Download.Domain.utils.player;

import android.content.Context;

import alnera.ru.ctv.Download.Domain.models.playlist.ChannelData;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;

public class LogicSelectionPlayer {

    public static boolean checkDataInstallValvoroPlayer(long targetMillis, Context context) {
        Long dayInstall = null;
        try {
            dayInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // Any lookup failure leads to a false result through the null check in the other
            // overload.
            dayInstall = null;
        }

        return checkDataInstallValvoroPlayer(targetMillis, dayInstall);
    }

    public static boolean checkDataInstallValvoroPlayer(Long targetMillis, Long dayInstall) {

        boolean isReleaseValvoroForDateInstall = false;

        try {
            if (dayInstall != null && targetMillis != null) {
                long dateInstallApp = dayInstall;
                // the threshold arrives in seconds, the install time is in milliseconds
                long nowDate = targetMillis * 1000L;

                // For example, a threshold of 1700000000 becomes 1700000000000 ms, and an install
                // at exactly that millisecond counts as true.
                isReleaseValvoroForDateInstall = (dateInstallApp >= nowDate);
            }
        } catch (Exception e) {

        }

        return isReleaseValvoroForDateInstall;
    }

    /**
     * Returns ExoPlayer whatever the channel or context.
     */
    public PlayerType getPlayerTypeForStatistic(ChannelData auto, Context context) {
        try {
            return PlayerType.ExoPlayer;

        } catch (Exception ex) {
            return PlayerType.ExoPlayer;
        }
    }

    public PlayerType getPlayerTypeBy() {
        return PlayerType.ExoPlayer;
    }

}
