/*
 * Sends analytics events when settings change: each public static method builds a new parameter
 * map with one setting key and a value chosen from its argument, then reports it to LimeMetrica
 * under one shared settings event name. Most methods also pass their auto flag and the map to
 * CommonMethods.addPlatformOnMap before reporting; the favourites-display, age and gender methods
 * skip that step. No state is kept between calls, so the methods can be called in any order. Any
 * Exception thrown while building or sending is caught and its stack trace printed, so it does not
 * reach the caller.
 */
package alnera.ru.ctv.Statitics;

import java.util.HashMap;

import alnera.ru.common.models.enums.DisplayFavouritesMode;
import alnera.ru.common.models.enums.UserGender;
import alnera.ru.ctv.Constants.CommonStrings;
import alnera.ru.ctv.Others.Utils;
import alnera.ru.ctv.Statitics.Common.CommonEnums;
import alnera.ru.ctv.Statitics.Common.CommonMethods;

import tv.alnera.limemetrica.LimeMetrica;

public class SettingsReporter {

    /**
     * Any mode other than FILTER, null included, falls to the else branch and is reported as the
     * section value; unlike most methods here, no platform entry is added.
     */
    public static void reportDisplayFavorites(DisplayFavouritesMode mode) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            if(mode == DisplayFavouritesMode.FILTER) {
                params.put("отображение избранных каналов", "фильтр");
            } else {
                params.put("отображение избранных каналов", "раздел");
            }

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportOpenLastChannel(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // The check is a reference comparison with Positive, so Negative and null both report
            // the disable value.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("включение последнего телеканала", CommonStrings.enableEventName);
            } else {
                params.put("включение последнего телеканала", CommonStrings.disableEventName);
            }

            // The map is handed to CommonMethods before reportEvent, so anything it adds to the
            // map is present when the event is sent.
            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportOpenLastChannelSound(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Same toggle pattern as the last-channel method, under its own key: only Positive
            // reports enable.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("выключение звука последнего телеканала", CommonStrings.enableEventName);
            } else {
                params.put("выключение звука последнего телеканала", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportQualityChange(CommonEnums.Quality quality, boolean auto, String quality2) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // Three-way choice: Low and High map to their own strings, and every other value,
            // including null, reports the auto quality string.
            if (quality == CommonEnums.Quality.Low) {
                params.put(CommonStrings.qualityEventName, CommonStrings.lowQuality);
            } else if (quality == CommonEnums.Quality.High) {
                params.put(CommonStrings.qualityEventName, CommonStrings.highQuality);
            } else {
                params.put(CommonStrings.qualityEventName, CommonStrings.autoQuality);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportRegion(String regionTitle, int category, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // -62425 marks a region without a category: only the title is reported
            if (category != -62425) {
                // Title and category are joined with a colon, e.g. regionTitle "North" and
                // category 7 give "North:7"; the category is appended as its decimal text.
                params.put(CommonStrings.regionEventName, regionTitle + ":" + category);
            } else {
                params.put(CommonStrings.regionEventName, regionTitle);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSaveQuality(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Only Positive reports enable for remembering quality; any other answer, null
            // included, reports disable.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("запоминать качество", CommonStrings.enableEventName);
            } else {
                params.put("запоминать качество", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSaveTraffic(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Same enable/disable toggle for the traffic-saving setting.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("экономия трафика", CommonStrings.enableEventName);
            } else {
                params.put("экономия трафика", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSleepTimer(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Same enable/disable toggle for the sleep timer.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("таймер сна", CommonStrings.enableEventName);
            } else {
                params.put("таймер сна", CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSwipeBrightness(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // The key comes from CommonStrings rather than a literal, as in the sound-swipe method
            // below.
            if (answer == CommonEnums.Answer.Positive) {
                params.put(CommonStrings.swipeBrightness, CommonStrings.enableEventName);
            } else {
                params.put(CommonStrings.swipeBrightness, CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportSwipeSound(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            if (answer == CommonEnums.Answer.Positive) {
                params.put(CommonStrings.swipeSound, CommonStrings.enableEventName);
            } else {
                params.put(CommonStrings.swipeSound, CommonStrings.disableEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportThemeChange(CommonEnums.UserTheme theme, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Only System maps to the system theme string; any other theme, or null, reports the
            // night theme string.
            if (theme == CommonEnums.UserTheme.System) {
                params.put(CommonStrings.themeEventName, CommonStrings.systemTheme);
            } else {
                params.put(CommonStrings.themeEventName, CommonStrings.nightTheme);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportTimeChange(CommonEnums.UserTime time, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Only Moscow maps to the Moscow time string; any other value, or null, reports local
            // time.
            if (time == CommonEnums.UserTime.Moscow) {
                params.put(CommonStrings.timeEventName, CommonStrings.moscowTime);
            } else {
                params.put(CommonStrings.timeEventName, CommonStrings.localTime);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUpdatePlaylist(CommonEnums.Answer answer, boolean auto, String channelTitle) {
        try {
            HashMap<String, Object> params = new HashMap<>();

            // Unlike the toggles, this reports success or failure strings: Positive selects
            // success and anything else, null included, selects failure.
            if (answer == CommonEnums.Answer.Positive) {
                params.put("обновить плейлист", CommonStrings.successEventName);
            } else {
                params.put("обновить плейлист", CommonStrings.failureEventName);
            }

            CommonMethods.addPlatformOnMap(auto, params);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUserAge(int age) {
        try {
            // The age is converted to its reported string by Utils.getResultAge before any map is
            // built; an exception there is caught below and nothing is sent.
            String resultAge = Utils.getResultAge(age);

            HashMap<String, Object> paramsSocdem = new HashMap<>();
            paramsSocdem.put("возраст", resultAge);

            HashMap<String, Object> params = new HashMap<>();
            // The social-demographic map is nested as the value of an outer key, so this event
            // carries a two-level map instead of the flat key/value pair the settings toggles
            // send.
            params.put("соц.дем", paramsSocdem);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportUserGender(UserGender gender) {
        try {
            HashMap<String, Object> paramsSocdem = new HashMap<>();
            // Gender is converted through Utils.getResultGender and nested the same way as age;
            // neither method adds a platform entry.
            paramsSocdem.put("пол", Utils.getResultGender(gender));

            HashMap<String, Object> params = new HashMap<>();
            params.put("соц.дем", paramsSocdem);

            LimeMetrica.reportEvent("Настройки", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
