/*
 * Stores and reads the app's playback, region, time zone, advertising and custom-playlist settings
 * in Android SharedPreferences, through static getters and setters that callers pair by key. Many
 * methods edit the private preferences file named by MY_SETTINGS directly, while the nested groups
 * and the last few methods go through DefaultMethods and pass their own fallback value. Object
 * settings such as region data, ad configurations and midroll channel lists are turned into JSON
 * with Gson on save and parsed back on load. A load returns null when nothing is stored or the
 * JSON cannot be parsed. This class caches nothing, so every getter here reads the preferences
 * again.
 */
package alnera.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import alnera.ru.datachannels.AdsBeat;
import alnera.ru.datachannels.DataAds;
import alnera.ru.datachannels.RegionData;

public class SettingsManager {
    /**
     * Two separate CDN question flags; getUseCDNFlagQUESTION and saveUseCDNFlagQUESTION choose
     * between these keys with their stateDialog argument.
     */
    private static String QUESTION_CDN_CHANGE_CHANNEL = "QUESTION_CDN_CHANGE_CHANNEL";
    private static String QUESTION_CDN_BACK_LIST = "QUESTION_CDN_BACK_LIST";

    /**
     * Name of the preferences file that every direct read and write in this class opens with
     * MODE_PRIVATE.
     */
    private static String MY_SETTINGS = "MY_SETTINGS";
    /**
     * Suffixes appended to a caller-supplied key, so each caller key gets its own quality and
     * screen entry.
     */
    private static String QUALITY_KEY = "QUALITY";
    private static String SCREEN_KEY = "SCREEN";

    private static String SOUND_SETTINGS = "SOUND_SETTINGS";
    private static String BRIGHTNESS_SETTINGS = "BRIGHTNESS_SETTINGS";
    private static String PROPORTION_SETTINGS = "PROPORTION_SETTINGS";
    /**
     * Holds the colon-separated string written by saveParametersSettings and parsed by
     * loadParametersSettings.
     */
    private static String PARAMETERS_SETTINGS = "PARAMETERS_SETTINGS_A";
    private static String PRIORITY_MOBILE_LOW_QUALITY = "PRIORITY_MOBILE_LOW_QUALITY_A";

    /**
     * Public keys of the map returned by loadParametersSettings, so callers can look up each video
     * option by the same constant.
     */
    public static String AUTO_VIDEO = "AUTO_VIDEO_A";
    public static String HIGH_VIDEO = "HIGH_VIDEO_A";
    public static String LOW_VIDEO = "LOW_VIDEO_A";
    public static String MANUAL_VIDEO = "MANUAL_VIDEO_A";

    /**
     * Region choice and the region dialog state; apart from the JSON region data, these settings
     * are read and written through DefaultMethods.
     */
    public static class UserRegion {
        private static String USER_REGION = "USER_REGION";
        private static String FIRST_DIALOG_REGION = "FIRST_DIALOG_REGION";
        private static String REGION_DATA = "REGION_DATA";
        private static String USER_IGNORE_REGION = "USER_IGNORE_REGION";
        private static String USER_AUTO_REGION = "USER_AUTO_REGION";

        /**
         * Parses the stored JSON back into RegionData with Gson. A missing entry and any parse
         * exception both return null, so a caller cannot tell an unset value from a corrupt one.
         */
        public static RegionData getRegionData(Context context) {
            String json = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(REGION_DATA, null);
            if (json != null) {
                try {
                    return new Gson().fromJson(json, new TypeToken<RegionData>(){}.getType());
                }
                catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Serializes the whole RegionData object to JSON under REGION_DATA. Gson turns a null
         * argument into the text "null", and getRegionData parses that text back as null.
         */
        public static void setRegionData(Context context, RegionData dataRegion) {
            SharedPreferences.Editor lSettings;
            lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
            String json = new Gson().toJson(dataRegion);
            lSettings.putString(REGION_DATA, json);
            // The same edit is handed to apply, which queues an asynchronous write, and then to
            // commit, which writes synchronously on the calling thread; the boolean commit returns
            // is not checked.
            lSettings.apply();
            lSettings.commit();
        }

        /**
         * Reads false until setRegionDialogShowing has run, and no method in this class writes
         * false back.
         */
        public static boolean isRegionDialogShowing(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, false, FIRST_DIALOG_REGION);
        }

        public static void setRegionDialogShowing(Context context) {
            DefaultMethods.setDefaultBooleanValue(context, true, FIRST_DIALOG_REGION);
        }

        /**
         * Returns 0 when no region has been stored.
         */
        public static int getUserRegion(Context context) {
            return DefaultMethods.getDefaultIntValue(context, 0, USER_REGION);
        }

        public static void setUserRegion(Context context, int userRegion) {
            DefaultMethods.setDefaultIntValue(context, userRegion, USER_REGION);
        }

        /**
         * Defaults to true, and setUserIsNotIgnoreRegion can only turn it to false; nothing in
         * this class sets it back to true.
         */
        public static boolean isUserIgnoreRegion(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, true, USER_IGNORE_REGION);
        }

        public static void setUserIsNotIgnoreRegion(Context context) {
            DefaultMethods.setDefaultBooleanValue(context, false, USER_IGNORE_REGION);
        }

        /**
         * Kept apart from getUserRegion under its own key, with the same fallback of 0 when unset.
         */
        public static int getUserDataAutoRegion(Context context) {
            return  DefaultMethods.getDefaultIntValue(context, 0, USER_AUTO_REGION);
        }

        public static void setUserDataAutoRegion(Context context, int userRegion) {
            DefaultMethods.setDefaultIntValue(context, userRegion, USER_AUTO_REGION);
        }
    }

    public static class PlayerWindowService {
        private static String PLAYER_WINDOW_FLAG = "PLAYER_WINDOW_FLAG";

        /**
         * A single flag, false until a caller stores true.
         */
        public static void setFlagPlayerWindow(Context context, boolean isGood) {
            DefaultMethods.setDefaultBooleanValue(context, isGood, PLAYER_WINDOW_FLAG);
        }

        public static boolean getFlagPlayerWindow(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, false, PLAYER_WINDOW_FLAG);
        }
    }

    public static class PlaylistHash {
        private static String HASH = "HASHSUM";

        /**
         * Passing a null hash is handed to DefaultMethods as is; getHash falls back to null when
         * nothing is stored.
         */
        public static void setHash(Context context, String hash) {
            DefaultMethods.setDefaultStringValue(context, hash, HASH);
        }

        public static String getHash(Context context) {
            return DefaultMethods.getDefaultStringValue(context, null, HASH);
        }
    }

    /**
     * Time zone offsets are kept as strings, so callers must parse them to numbers themselves.
     */
    public static class UserTimeZone {
        private static String FLAG_USER_TIME_ZONE = "FLAG_TZ";

        private static String TIME_ZONE = "TIME_ZONE_VALUE";
        private static String MINUTES_TIME_ZONE = "MINUTES_TIME_ZONE";

        private static String MOSCOW_FLAG = "MOSCOW_FLAG";

        private static String time_zone_default_value = "3";
        private static String minute_time_zone_default_value = "0";

        /**
         * This key holds the value passed as isGood to setClientSettingsGoodResponse, and reads
         * true when unset.
         */
        private static String CLIENT_SETTINGS_ISBAD = "CLIENT_SETTINGS_IS_BAD";

        public static void setUserTimeZone(Context context, String timeZone) {
            DefaultMethods.setDefaultStringValue(context,timeZone, TIME_ZONE);
        }

        //timeZone default "3"
        public static String getUserTimeZone(Context context) {
            return DefaultMethods.getDefaultStringValue(context, time_zone_default_value, TIME_ZONE);
        }

        public static void setUserMinutesTimeZone(Context context, String timeZone) {
            DefaultMethods.setDefaultStringValue(context,timeZone, MINUTES_TIME_ZONE);
        }

        //timeZone default "0"
        public static String getUserMinutesTimeZone(Context context) {
            return DefaultMethods.getDefaultStringValue(context, minute_time_zone_default_value, MINUTES_TIME_ZONE);
        }

        /**
         * A flag kept alongside the stored offsets; it reads false until a caller stores true.
         */
        public static void setFlagChangeUserTimeZone(Context context, boolean isChange) {
            DefaultMethods.setDefaultBooleanValue(context, isChange, FLAG_USER_TIME_ZONE);
        }

        public static boolean getFlagChangeUserTimeZone(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, false, FLAG_USER_TIME_ZONE);
        }

        public static void setClientSettingsGoodResponse(Context context, boolean isGood) {
            DefaultMethods.setDefaultBooleanValue(context, isGood, CLIENT_SETTINGS_ISBAD);
        }

        public static boolean getClientSettingsGoodResponse(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, true, CLIENT_SETTINGS_ISBAD);
        }

        /**
         * Stored independently of the offset strings; setting it does not change TIME_ZONE or
         * MINUTES_TIME_ZONE.
         */
        public static void setMoscowFlag(Context context, boolean isMoscow) {
            DefaultMethods.setDefaultBooleanValue(context, isMoscow, MOSCOW_FLAG);
        }

        public static boolean getMoscowFlag(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, false, MOSCOW_FLAG);
        }
    }

    /**
     * CDN use and a separate trigger flag, both false until set. The USE_CDN string is also used
     * as a map key by loadParametersSettings.
     */
    public static class Player {
        private static String USE_CDN = "USE_CDN_NEW";
        private static String USE_CDN_FLAG = "USE_CDN_FLAG";

        public static boolean getUserCdn(Context context) {
            return DefaultMethods.getDefaultBooleanValue(context, false, USE_CDN);
        }

        public static void setUserCdn(Context context, boolean flagUseCDN) {
            DefaultMethods.setDefaultBooleanValue(context,flagUseCDN, USE_CDN);
        }

        public static void setUseCDNTrigger(Context context, boolean flagChange) {
            DefaultMethods.setDefaultBooleanValue(context, flagChange, USE_CDN_FLAG);
        }

        public static boolean getUseCDNTrigger(Context context){
            return DefaultMethods.getDefaultBooleanValue(context, false, USE_CDN_FLAG);
        }
    }

    /**
     * Ad configuration records and the midroll channel list, each stored as JSON under its own key
     * in the MY_SETTINGS file.
     */
    public static class DataLoadAds {
        private static String DATA_ADS_BEAT = "DATA_ADS_BEAT";
        private static String DATA_MAIN_SDK = "DATA_MAIN_SDK";
        private static String DATA_TARGET_SDK = "DATA_TARGET_SDK";
        private static String MIDROLL_CHANNELS = "MIDROLL_CHANNELS";
        private static String DATA_MID35_SDK = "DATA_MID35_SDK";
        private static String DATA_MID35_TARGET_SDK = "DATA_MID35_TARGET_SDK";

        /**
         * A null list is stored as a null string, which SharedPreferences treats as removing the
         * key, so the next load returns null rather than an empty list.
         */
        public static void saveDataAdsMidrollChannels(Context context, List<String> midrollChannels) {
            SharedPreferences.Editor lSettings;
            lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
            if (midrollChannels != null) {
                String json = new Gson().toJson(midrollChannels);
                lSettings.putString(MIDROLL_CHANNELS, json);
            } else {
                lSettings.putString(MIDROLL_CHANNELS, null);
            }
            lSettings.apply();
            lSettings.commit();
        }

        /**
         * Parses the JSON array back into a list of strings using a TypeToken to keep the element
         * type; a parse exception returns null.
         */
        public static List<String> loadDataAdsMidrollChannels(Context context) {
            String json = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(MIDROLL_CHANNELS, null);
            if (json != null) {
                try {
                    return new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
                }
                catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Same pattern as the midroll list: the object becomes JSON, and null removes the entry.
         */
        public static void saveDataAdsBeat(Context context, AdsBeat adsBeat) {
            SharedPreferences.Editor lSettings;
            lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
            if (adsBeat != null) {
                String json = new Gson().toJson(adsBeat);
                lSettings.putString(DATA_ADS_BEAT, json);
            } else {
                lSettings.putString(DATA_ADS_BEAT, null);
            }
            lSettings.apply();
            lSettings.commit();
        }

        /**
         * Returns null both when the entry is absent and when Gson throws while parsing it.
         */
        public static AdsBeat loadDataAdsBeat(Context context) {
            String json = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(DATA_ADS_BEAT, null);
            if (json != null) {
                try {
                    return new Gson().fromJson(json, new TypeToken<AdsBeat>(){}.getType());
                }
                catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * The four DataAds pairs below differ only in the key they pass to saveAds and loadAds, so
         * each configuration slot is stored on its own and one never overwrites another.
         */
        public static void saveMid35DataAds(Context context, DataAds dataAds) {
            saveAds(context, dataAds, DATA_MID35_SDK);
        }

        public static DataAds loadMid35DataAds(Context context) {
            return loadAds(context, DATA_MID35_SDK);
        }

        public static void saveMid35TargetDataAds(Context context, DataAds dataAds) {
            saveAds(context, dataAds, DATA_MID35_TARGET_SDK);
        }

        public static DataAds loadMid35TargetDataAds(Context context) {
            return loadAds(context, DATA_MID35_TARGET_SDK);
        }

        public static void saveMainDataAds(Context context, DataAds dataAds) {
            saveAds(context, dataAds, DATA_MAIN_SDK);
        }

        public static DataAds loadMainDataAds(Context context) {
            return loadAds(context, DATA_MAIN_SDK);
        }

        public static void saveTargetDataAds(Context context, DataAds dataAds) {
            saveAds(context, dataAds, DATA_TARGET_SDK);
        }

        public static DataAds loadTargetDataAds(Context context) {
            return loadAds(context, DATA_TARGET_SDK);
        }

        /**
         * Shared writer for every DataAds slot. A null dataAds puts a null string, which removes
         * the key, so loadAds for that key then returns null.
         */
        private static void saveAds(Context context, DataAds dataAds, String key) {
            SharedPreferences.Editor lSettings;
            lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
            if (dataAds != null) {
                String json = new Gson().toJson(dataAds);
                lSettings.putString(key, json);
            } else {
                lSettings.putString(key, null);
            }
            lSettings.apply();
            lSettings.commit();
        }

        /**
         * Shared reader for every DataAds slot; a missing key or any exception from Gson yields
         * null.
         */
        private static DataAds loadAds(Context context, String key) {
            String json = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(key, null);
            if (json != null) {
                try {
                    return new Gson().fromJson(json, new TypeToken<DataAds>(){}.getType());
                }
                catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    private static String ADS_ORDER = "ADS_ORDER";
    private static String ADS_TIMEOUT = "ADS_TIMEOUT";
    private static String ADS_ENABLE_FIRST = "ADS_ENABLE_FIRST";
    private static String DIALOG_ESTIMATE_SHOW_FLAG = "DIALOG_ESTIMATE_SHOW_FLAG";
    private static String RATE_TIMEOUT = "RATE_TIMEOUT";
    private static String APPLICATION_START = "START_APP";
    private static String APPLICATION_START_BOOL = "START_APP_BOOL";
    private static String ADS_IS_SHOW_IN_BACK_OR_NOT = "ADS_IS_SHOW_OR_NOT";
    private static String VIDEO_IS_GOOD_BACK = "VIDEO_IS_GOOD_OR_NOT";
    private static String ADVERTISING_IDENTY = "ADVERTASING_IDENTY";

    private static String ADS_TIME= "ADS_TIME";

    private static String ADS_FIRST_AFTER_NEW_LOGIC = "ADS_FIRST_AFTER_NEW_LOGIC";

    private static String ADDITIONAL_VIDEO_PARAMETERS = "ADDITIONAL_VIDEO_PARAMETERS";

    /**
     * Only apply is called here, so the disk write is asynchronous, although later reads through
     * the same SharedPreferences object see the new value at once.
     */
    public static void setAdditionalVideoParameters(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(ADDITIONAL_VIDEO_PARAMETERS, flag);
        lSettings.apply();
    }

    public static boolean getAdditionalVideoParameters(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(ADDITIONAL_VIDEO_PARAMETERS, false);
    }

    /**
     * stateDialog picks the key: true writes QUESTION_CDN_BACK_LIST, false writes
     * QUESTION_CDN_CHANGE_CHANNEL, so the two flags never overwrite each other.
     */
    public static void saveUseCDNFlagQUESTION(Context context, boolean flagUseCDN, boolean stateDialog) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        if (stateDialog) lSettings.putBoolean(QUESTION_CDN_BACK_LIST, flagUseCDN);
        else lSettings.putBoolean(QUESTION_CDN_CHANGE_CHANNEL, flagUseCDN);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Must be called with the same stateDialog value used when saving, or it reads the other flag;
     * both default to false.
     */
    public static boolean getUseCDNFlagQUESTION(Context context, boolean stateDialog) {
        SharedPreferences lSettings = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        if (stateDialog) return lSettings.getBoolean(QUESTION_CDN_BACK_LIST, false);
        return lSettings.getBoolean(QUESTION_CDN_CHANGE_CHANNEL, false);
    }

    public static void saveSoundSettings(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(SOUND_SETTINGS, flag);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Written under a key separate from the parameter string, so it does not affect
     * loadParametersSettings.
     */
    public static void setMobilePriority(Context context, boolean flagMobile) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(PRIORITY_MOBILE_LOW_QUALITY, flagMobile);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Reads true when nothing has been stored yet.
     */
    public static boolean getMobilePriority(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(PRIORITY_MOBILE_LOW_QUALITY, true);
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public static boolean loadSoundSettings(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(SOUND_SETTINGS, true);
    }

    public static void saveBrightnessSettings(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(BRIGHTNESS_SETTINGS, flag);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public static boolean loadBrightnessSettings(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(BRIGHTNESS_SETTINGS, true);
    }

    public static void saveProportionSettings(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(PROPORTION_SETTINGS, flag);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public static boolean loadProportionSettings(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(PROPORTION_SETTINGS, true);
    }

    /**
     * Turns the colon-separated string from saveParametersSettings into named booleans. Each of
     * the first four parts is parsed as an int, and only the value 1 counts as true.
     */
    public static HashMap<String, Boolean> loadParametersSettings(Context context) {
        String parametersString = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(PARAMETERS_SETTINGS, null);
        HashMap<String, Boolean> parameters = new HashMap<>();
        if (parametersString != null) {
            // For example "1:0:0:1" gives AUTO true, HIGH false, LOW false and MANUAL true, while
            // "2:0:0:1" gives AUTO false. Parts after the fourth are ignored. Fewer than four
            // parts throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException; neither is caught here.
            String[] values = parametersString.split(":");
            if (Integer.parseInt(values[0]) == 1) parameters.put(AUTO_VIDEO, true);
            else parameters.put(AUTO_VIDEO, false);
            if (Integer.parseInt(values[1]) == 1) parameters.put(HIGH_VIDEO, true);
            else parameters.put(HIGH_VIDEO, false);
            if (Integer.parseInt(values[2]) == 1) parameters.put(LOW_VIDEO, true);
            else parameters.put(LOW_VIDEO, false);
            if (Integer.parseInt(values[3]) == 1) parameters.put(MANUAL_VIDEO, true);
            else parameters.put(MANUAL_VIDEO, false);
        }
        else {
            // With nothing stored, the defaults are AUTO and MANUAL on, HIGH and LOW off.
            parameters.put(AUTO_VIDEO, true);
            parameters.put(HIGH_VIDEO, false);
            parameters.put(LOW_VIDEO, false);
            parameters.put(MANUAL_VIDEO, true);
            // Only this default branch adds a fifth entry under Player.USE_CDN, so the map has
            // five keys before anything is saved and four afterwards.
            parameters.put(Player.USE_CDN, false);
        }
        return parameters;
    }

    /**
     * The stored key is the caller key followed by QUALITY; for example, key "news" is stored as
     * "newsQUALITY".
     */
    public static void saveQualityFromKey(Context context, String key, int quality) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putInt(key + QUALITY_KEY, quality);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Returns -1 when no quality is stored for this key; the value is boxed, so it is never null.
     */
    public static Integer loadQualityFromKey(Context context, String key) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getInt(key + QUALITY_KEY, -1);
    }

    /**
     * The string must have at least four colon-separated integer parts, or loadParametersSettings
     * will throw when it reads the value.
     */
    public static void saveParametersSettings(Context context, String parameters) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putString(PARAMETERS_SETTINGS, parameters);
        lSettings.apply();
        lSettings.commit();
    }

    private static String UPDATE_PLAYLIST_FLAG = "UPDATE_FLAG";

    public static void setUpdatePlaylist(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(UPDATE_PLAYLIST_FLAG, flag);
        lSettings.apply();
        lSettings.commit();
    }

    public static boolean getUpdatePlaylist(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(UPDATE_PLAYLIST_FLAG, false);
    }

    /**
     * The literal key "TIMER_TIME" must match the one in getTimerTime.
     */
    public static void setTimerTime(Context context, int flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putInt("TIMER_TIME", flag);
        lSettings.apply();
        lSettings.commit();
    }

    public static int getTimerTime(Context context) {
        // Falls back to 10 when no timer value has been stored.
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getInt("TIMER_TIME", 10);
    }

    public static void setTimerFlag(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean("TIMER_FLAG", flag);
        lSettings.apply();
        lSettings.commit();
    }

    public static boolean getTimerFlag(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean("TIMER_FLAG", false);
    }

    /**
     * The key is the caller key plus SCREEN; it returns 0 when unset, so a stored 0 and an absent
     * entry look the same.
     */
    public static Integer loadScreenFromKey(Context context, String key) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getInt(key + SCREEN_KEY, 0);
    }

    public static void saveScreenFromKey(Context context, String key, int screen) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putInt(key + SCREEN_KEY, screen);
        lSettings.apply();
        lSettings.commit();
    }

    public static int getAdsOrder(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getInt(ADS_ORDER, 0);
    }

    public static void setAdsOrder(Context context, int order) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putInt(ADS_ORDER, order);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Returns 0 until setAdsTime stores a value.
     */
    public static long getAdsTime(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getLong(ADS_TIME, 0);
    }

    public static void setAdsTime(Context context, long time) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putLong(ADS_TIME, time);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Can only set this flag to true; no method in this class clears it.
     */
    public static void setFirstCleanAds(Context context) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(ADS_FIRST_AFTER_NEW_LOGIC, true);
        lSettings.apply();
        lSettings.commit();
    }

    public static boolean getFirstCleanAds(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(ADS_FIRST_AFTER_NEW_LOGIC, false);
    }

    /**
     * Callers store the unscaled number; loadAdsTimeOut applies the factor of 1000 when reading.
     */
    public static void saveAdsTimeOut(Context context, int timeOut) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putInt(ADS_TIMEOUT, timeOut);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * The stored value is multiplied by 1000 on every read, so the default of 45 returns 45000.
     * Stored values above 2147483 overflow the int product and wrap around.
     */
    public static int loadAdsTimeOut(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getInt(ADS_TIMEOUT, 45) * 1000;
    }

    public static void saveAdsIsFirst(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(ADS_ENABLE_FIRST, flag);
        lSettings.apply();
        lSettings.commit();
    }

    public static boolean loadAdsIsFirst(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(ADS_ENABLE_FIRST, false);
    }

    public static boolean isDialogEstimateShowing(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(DIALOG_ESTIMATE_SHOW_FLAG, false);
    }

    public static void setDialogEstimateShowing(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(DIALOG_ESTIMATE_SHOW_FLAG, flag);
        lSettings.apply();
        lSettings.commit();
    }

    public static void setRateTimeOut(Context context, long seconds) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putLong(RATE_TIMEOUT, seconds);
        lSettings.apply();
        lSettings.commit();
    }

    public static long getRateTimeOut(Context context) {
        // Returns 259200 when setRateTimeOut has never stored a value.
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getLong(RATE_TIMEOUT, 259200);
    }

    /**
     * The time and its marker flag go into one edit, so they are written together and the flag
     * shows the time was stored.
     */
    public static void setFirstStartAppTime(Context context, long time) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putLong(APPLICATION_START, time);
        lSettings.putBoolean(APPLICATION_START_BOOL, true);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Returns 0 when no start time has been recorded.
     */
    public static long getFirstStartAppTime(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getLong(APPLICATION_START, 0);
    }

    /**
     * Tells apart a stored time of 0 from no stored time, which getFirstStartAppTime alone cannot
     * do.
     */
    public static boolean getFirstStartAppTimeFlag(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(APPLICATION_START_BOOL, false);
    }

    public static void setAdsIsShowBack(Context contex, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = contex.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(ADS_IS_SHOW_IN_BACK_OR_NOT, flag);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean getAdsIsShowBack(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(ADS_IS_SHOW_IN_BACK_OR_NOT, false);
    }

    public static void setVideoIsGoodOrNot(Context context, boolean flag) {
        SharedPreferences.Editor lSettings;
        lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putBoolean(VIDEO_IS_GOOD_BACK, flag);
        lSettings.apply();
        lSettings.commit();
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean getVideoIsGoodOrNot(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getBoolean(VIDEO_IS_GOOD_BACK, false);
    }

    /**
     * Returns null until setAdvId stores an identifier.
     */
    public static String getAdvId(Context context) {
        return context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE).getString(ADVERTISING_IDENTY, null);
    }

    public static void setAdvId(Context context, String advId) {
        SharedPreferences.Editor lSettings = context.getSharedPreferences(MY_SETTINGS, android.content.Context.MODE_PRIVATE).edit();
        lSettings.putString(ADVERTISING_IDENTY, advId);
        lSettings.apply();
        lSettings.commit();
    }

    // own M3U playlists: the attention dialog, the list or grid of channels, the first upload
    public static boolean isAttentionDialogWasShown(Context context) {
        // These flags use literal keys passed to DefaultMethods, so each setter and its getter
        // must spell the same string.
        return DefaultMethods.getDefaultBooleanValue(context, false, "ATTENTION_DIALOG_WAS_SHOWN");
    }

    public static void saveAttentionDialogWasShown(Context context) {
        DefaultMethods.setDefaultBooleanValue(context, true, "ATTENTION_DIALOG_WAS_SHOWN");
    }

    /**
     * false means the list layout, which is what callers get before setGridLayoutManager is first
     * called.
     */
    public static boolean isGridLayoutManager(Context context) {
        return DefaultMethods.getDefaultBooleanValue(context, false, "GRID_LAYOUT_MANAGER");
    }

    public static void setGridLayoutManager(Context context, boolean isGrid) {
        DefaultMethods.setDefaultBooleanValue(context, isGrid, "GRID_LAYOUT_MANAGER");
    }

    /**
     * Reads false until saveFirstPlaylistWasUploaded runs, and nothing in this class sets it back
     * to false.
     */
    public static boolean isFirstPlaylistWasUploaded(Context context) {
        return DefaultMethods.getDefaultBooleanValue(context, false, "FIRST_PLAYLIST_WAS_UPLOADED");
    }

    public static void saveFirstPlaylistWasUploaded(Context context) {
        DefaultMethods.setDefaultBooleanValue(context, true, "FIRST_PLAYLIST_WAS_UPLOADED");
    }
}
