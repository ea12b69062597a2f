/*
 * Sends the user's current settings as one "Профиль" event. sendProfile turns each setting into a
 * readable Russian value under its own key, adds the platform entry from isIptv, logs the map and
 * then reports it to LimeMetrica. Any exception is caught and printed, so no profile event is sent
 * when one occurs.
 */
package alnera.ru.ctv.Statitics;

import androidx.annotation.NonNull;

import java.util.HashMap;

import alnera.ru.common.models.enums.DisplayFavouritesMode;
import alnera.ru.ctv.Constants.CommonStrings;
import alnera.ru.ctv.Statitics.Common.CommonMethods;
import alnera.ru.domain.ProfileType;
import alnera.ru.domain.VideoQuality;
import alnera.ru.domain.utils.ChannelsDisplayMods;
import alnera.ru.domain.utils.LogD;

import tv.alnera.limemetrica.LimeMetrica;

public class ProfileReporter {

    public static void sendProfile(boolean isSubscribed, String serverName, String region, boolean isMoscowTime, boolean isSystemTheme, VideoQuality videoQuality, boolean isSaveTraffic, String userTimeZone, String timeZone, boolean isIptv, boolean isUserAllowLocation, ProfileType profileType, @NonNull String language, ChannelsDisplayMods channelsDisplayMods, DisplayFavouritesMode favouritesMode, boolean isEnabledVpn){
        try {
            HashMap<String, Object> props = new HashMap<>();

            if (isSubscribed){
                // A subscriber with a null or empty serverName is reported as "отключить рекламу".
                // Otherwise the server name is sent in lower case, e.g. "Premium" becomes
                // "premium".
                if (serverName == null || serverName.equals("")){
                    props.put("подписка", "отключить рекламу");
                }else {
                    props.put("подписка", serverName.toLowerCase());
                }
            } else {
                props.put("подписка", CommonStrings.noEventName);
            }

            // Region and language go into the map unchanged. HashMap accepts null values, so a
            // null here is stored as a null entry and is not rejected.
            props.put(CommonStrings.regionEventName, region);

            if (isMoscowTime){
                props.put(CommonStrings.timeEventName, CommonStrings.moscowTime);
            } else {
                props.put(CommonStrings.timeEventName, CommonStrings.localTime);
            }

            props.put(CommonStrings.languageEventName, language);

            // The theme value is inverted from the flag: false reports the night theme and true
            // reports the system theme.
            if (!isSystemTheme){
                props.put(CommonStrings.themeEventName, CommonStrings.nightTheme);
            } else {
                props.put(CommonStrings.themeEventName, CommonStrings.systemTheme);
            }

            // Anything other than AUTO or HIGH, a null quality included, is reported as the low
            // quality name.
            if (videoQuality == VideoQuality.AUTO) {
                props.put("качество", CommonStrings.autoQuality);
            } else if (videoQuality == VideoQuality.HIGH){
                props.put("качество", CommonStrings.highQuality);
            } else {
                props.put("качество", CommonStrings.lowQuality);
            }

            if (isSaveTraffic){
                props.put("экономия трафика", CommonStrings.yesEventName);
            } else {
                props.put("экономия трафика", CommonStrings.noEventName);
            }

            props.put("таймзона пользователя", userTimeZone);


            if (isEnabledVpn){
                props.put("VPN", CommonStrings.enableEventName);
            } else {
                props.put("VPN", CommonStrings.disableEventName);
            }

            if (isUserAllowLocation){
                props.put("доступ к местоположению", "разрешить");
            } else {
                props.put("доступ к местоположению", "запретить");
            }

            // Every profile type other than KIDS, null included, is reported as "взрослый".
            if (profileType == ProfileType.KIDS){
                props.put("Профиль", "детский");
            } else {
                props.put("Профиль", "взрослый");
            }

            // Only FILTER and SECTION add this key. Any other mode, or null, leaves the key out of
            // the event entirely.
            if (favouritesMode == DisplayFavouritesMode.FILTER){
                props.put("отображение избранных каналов", "фильтр");
            } else if (favouritesMode == DisplayFavouritesMode.SECTION){
                props.put("отображение избранных каналов", "раздел");
            }

            // Any value other than LINE, null included, is reported as "плитка".
            props.put("отображение каналов", channelsDisplayMods == ChannelsDisplayMods.LINE ? "список" : "плитка");

            CommonMethods.addPlatformOnMap(isIptv, props);

            LogD.d("ProfileReporter", "Профиль -> " + props);
            LimeMetrica.reportEvent("Профиль", props);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
