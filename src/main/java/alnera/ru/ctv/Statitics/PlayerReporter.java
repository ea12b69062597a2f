/*
 * Sends player usage analytics to LimeMetrica through static methods that callers invoke when a
 * player feature is used. Most methods build a fresh property map with one feature key, let
 * CommonMethods.addPlatformOnMap add the platform entry chosen by isIptv, and report the map as a
 * "Плеер ТВ" event. reportShowedEpgEvent instead forwards a channel and list positions to
 * LimeMetrica.EpgEvents.reportEpg. No state is kept between calls, so they can be made in any
 * order. Each reporting method catches every Exception and prints its stack trace, so a failure
 * drops that one event without reaching the caller.
 */
package alnera.ru.ctv.Statitics;

import java.util.HashMap;
import java.util.List;

import alnera.ru.ctv.Constants.CommonStrings;
import alnera.ru.ctv.Statitics.Common.CommonEnums;
import alnera.ru.ctv.Statitics.Common.CommonMethods;
import alnera.ru.domain.models.playlist.ChannelData;

import tv.alnera.limemetrica.LimeMetrica;
import tv.alnera.limemetrica.base.EpgSource;
import tv.alnera.limemetrica.base.ShowEpgState;

public class PlayerReporter {

    public static void reportBlock(CommonEnums.Answer answer, boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            // Only Positive is reported as the enable name; any other answer, null included, is
            // reported as the disable name.
            if (answer == CommonEnums.Answer.Positive){
                props.put("блокировка", CommonStrings.enableEventName);
            } else {
                props.put("блокировка", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reports only the enable value for chromecast; no method in this class reports the matching
     * disable case.
     */
    public static void reportChromecast(boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            props.put("chromecast", CommonStrings.enableEventName);

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportCropMode(Crops cropMode, boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            // Only onHeight yields "по высоте"; onFull and a null cropMode both fall through to
            // "растянуть".
            if (cropMode == Crops.onHeight){
                props.put("кроп", "по высоте");
            } else {
                props.put("кроп", "растянуть");
            }

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportEpgEvent(boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            props.put("EPG", CommonStrings.openEventName);

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportPip(boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            props.put("PIP", CommonStrings.enableEventName);

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportProblem(CommonEnums.Answer answer, boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            // As in reportBlock, any answer other than Positive, null included, is reported as the
            // "no" value.
            if (answer == CommonEnums.Answer.Positive){
                props.put("сообщить о проблеме", CommonStrings.yesEventName);
            } else {
                props.put("сообщить о проблеме", CommonStrings.noEventName);
            }

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportQualityVideo(String qualityVideo, boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            // Strips both the Latin "p" and the Cyrillic "р" so that labels in either script
            // become a bare number, e.g. "720p" becomes "720". A null qualityVideo throws here and
            // is swallowed by the catch, so no event is sent.
            props.put(CommonStrings.qualityEventName, qualityVideo.replace("p", "").replace("р", ""));

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports that the EPG was shown from the channel list, passing the given state and item
     * positions together with the channel's numeric id and channel.getRuName().
     */
    public static void reportShowedEpgEvent(ChannelData channel, List<Integer> positionsItems, ShowEpgState epgState) {
        try {
            // A missing or non-numeric channel id becomes 0, so the report still goes out. A null
            // channel throws here and is caught below.
            int channelId = safeParseInt(channel.getId(), 0);

            LimeMetrica.EpgEvents.reportEpg(
                EpgSource.ChannelList,
                epgState,
                positionsItems,
                channelId,
                channel.getRuName(),
                true
            );
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void reportSoundMode(CommonEnums.Answer answer, boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            // Same mapping as reportBlock: Positive gives the enable value and anything else gives
            // the disable value.
            if (answer == CommonEnums.Answer.Positive){
                props.put("только звук", CommonStrings.enableEventName);
            } else {
                props.put("только звук", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportSwipeBrightness(boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            props.put(CommonStrings.swipeBrightness, "");

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void reportSwipeSound(boolean isIptv, String serverName){
        try {
            HashMap<String, Object> props = new HashMap<>();

            props.put(CommonStrings.swipeSound, "");

            CommonMethods.addPlatformOnMap(isIptv, props);

            LimeMetrica.reportEvent("Плеер ТВ", props);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultValue instead of throwing for null, empty, non-numeric or out-of-int-range
     * input. For example, "42" gives 42, while "abc" and "3000000000" both give defaultValue.
     */
    public static int safeParseInt(String value, int defaultValue) {
        if (value == null || value.isEmpty()) return defaultValue;

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Crop choices for reportCropMode. Only onHeight is tested there, so every other constant is
     * reported as "растянуть".
     */
    public enum  Crops {
        onHeight,
        onFull,
    }
}
