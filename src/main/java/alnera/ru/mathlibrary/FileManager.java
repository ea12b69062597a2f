/*
 * Persists app data in the data preferences file as Gson JSON strings. This covers the channel
 * list, the favourites list, per-channel guide entries, an index of guide keys and a validity
 * string; last-watched values go through DefaultMethods. saveEpg works in a fixed order: it loads
 * the index, drops the id's old entries, appends a new one, writes the index, and then writes the
 * programmes under the id. Favourites are rewritten whole on every add or remove.
 */
package alnera.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;

public class FileManager {

    /**
     * Public so other helpers open this same file; its value equals DATA, so the file and the
     * channel-list key have the same name.
     */
    public static String MY_PREF = "data";
    private static String DATA = "data";
    private static String FAV_LIST = "fav";
    private static String EPG_LIST = "epg_list";
    private static String VALID = "valid";


    public static void saveEpgList(Context context, List<String> epgs) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(epgs);
        editor.putString(EPG_LIST, json);
        editor.apply();
        editor.commit();
    }

    public static void saveEpg(Context context, String id, List<EpgProgramm> programms) {
        List<String> programmsList = loadEpgList(context);

        if (programmsList == null) {
            programmsList = new ArrayList<>();
        }

        // Walks backwards so that removals do not shift indexes still to be checked; every entry
        // whose part before the first colon equals id is dropped.
        for (int i = programmsList.size() - 1; i >= 0; i--) {
            if (programmsList.get(i).split(":")[0].equals(id)) {
                programmsList.remove(i);
            }
        }

        // Each index entry is "id:expiry", where expiry is now in seconds plus 86400; at 1000 s,
        // id 5 gives "5:87400".
        String key = id + ":" + (((System.currentTimeMillis() / 1000) + 86400));
        programmsList.add(key);
        saveEpgList(context, programmsList);
        // Programmes are stored under the raw id as key in the same file, so an id must not equal
        // data, fav, epg_list or valid.
        saveEpgFromId(context, id, programms);
    }

    public static List<String> loadEpgList(Context context) {
        List<String> epgs;
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        // Returns null, not an empty list, when no index was ever saved; saveEpg replaces that
        // null with a new list.
        String listStr = preferences.getString(EPG_LIST, null);
        if (listStr != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            epgs = gson.fromJson(listStr, type);
            return epgs;
        }
        return null;
    }

    private static void saveEpgFromId(Context context, String id, List<EpgProgramm> programms) {
        try {

            SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();

            editor.putString(id, gson.toJson(programms));
            editor.apply();
            editor.commit();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void clearEpgFromId(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores an empty string instead of removing the key; Gson parses "" to null, so
        // loadEpgFromId then returns null.
        editor.putString(id, "");
        editor.apply();
        editor.commit();
    }

    public static List<EpgProgramm> loadEpgFromId(Context context, String id) {
        List<EpgProgramm> epgPrograms;
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        String listStr = preferences.getString(id, null);
        Gson gson = new Gson();
        Type type = new TypeToken<List<EpgProgramm>>() {
        }.getType();
        // There is no try here: malformed stored JSON makes Gson throw to the caller, while a
        // missing or cleared key yields null.
        epgPrograms = gson.fromJson(listStr, type);
        return epgPrograms;
    }

    public static void saveValid(Context context, String epgs) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VALID, epgs);
        editor.apply();
        editor.commit();
    }

    public static String loadValid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        String listStr = preferences.getString(VALID, null);
        return listStr;
    }

    public static void saveResponse(Context context, ChannelList data) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(DATA, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Takes the preferences object instead of a Context; returns null when nothing was saved or
     * parsing throws.
     */
    public static ChannelList loadResponse(SharedPreferences preferences) {
        try {
            ChannelList channelList;
            String listStr = preferences.getString(DATA, null);
            Gson gson = new Gson();
            if (listStr != null) {
                Type type = new TypeToken<ChannelList>() {
                }.getType();
                channelList = gson.fromJson(listStr, type);
                return channelList;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<alnera.ru.datachannels.Channel> loadFavChannels(Context context) {
        List<alnera.ru.datachannels.Channel> channels = new ArrayList<>();
        List<alnera.ru.datachannels.Channel> channelList;
        SharedPreferences preferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        try {
            String listStr = preferences.getString(FAV_LIST, null);
            Gson gson = new Gson();
            Type type = new TypeToken<List<alnera.ru.datachannels.Channel>>() {
            }.getType();
            // Returns an empty list when nothing is stored or parsing throws, but a stored JSON
            // null, from saving a null list, parses to null, so the callers below check for null.
            if (listStr != null) {
                channelList = gson.fromJson(listStr, type);
                return channelList;
            }
            return channels;
        } catch (Exception e) {
            e.printStackTrace();
            return channels;
        }
    }

    /**
     * Replaces the whole favourites list; prefa must be the data file for loadFavChannels to see
     * the result.
     */
    public static void saveFavChannels(SharedPreferences prefa, List<alnera.ru.datachannels.Channel> data) {
        SharedPreferences.Editor editor = prefa.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(FAV_LIST, json);
        editor.apply();
        editor.commit();
    }

    public static void delFavChannel(Context context, alnera.ru.datachannels.Channel delChannel) {
        SharedPreferences prefa = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefa.edit();
        List<alnera.ru.datachannels.Channel> favChannels = loadFavChannels(context);
        // Writes nothing when the list is null or empty; otherwise removes every entry whose id
        // matches, walking backwards so indexes stay valid.
        if (favChannels != null && favChannels.size() > 0) {
            for (int i = favChannels.size() - 1; i >= 0; i--) {
                if (favChannels.get(i).getId().equals(delChannel.getId())) {
                    favChannels.remove(i);
                }
            }
            Gson gson = new Gson();
            String json = gson.toJson(favChannels);
            editor.putString(FAV_LIST, json);
            editor.apply();
            editor.commit();
        }
    }

    public static void addFavChannel(Context context, alnera.ru.datachannels.Channel newChannel) {
        SharedPreferences prefa = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefa.edit();
        List<alnera.ru.datachannels.Channel> favChannels = loadFavChannels(context);
        if (favChannels == null) {
            favChannels = new ArrayList<>();
        }
        // There is no duplicate check, so adding a channel already present stores it twice;
        // delFavChannel later removes every copy.
        favChannels.add(newChannel);
        Gson gson = new Gson();
        String json = gson.toJson(favChannels);
        editor.putString(FAV_LIST, json);
        editor.apply();
        editor.commit();
    }

    // Last watched channel settings

    public static class Channel {

        private static String LAST_CHANNEL = "LAST_CHANNEL_KEY";

        private static String IS_FOREIGN = "IS_FOREIGN";

        public static void setLastChannelId(Context context, String isForeign, String value) {
            // Stored in MY_SETTINGS as isForeign and value joined by a colon: "true" and "42" give
            // "true:42".
            DefaultMethods.setDefaultStringValue(context, isForeign + ":" + value, LAST_CHANNEL);
        }

        public static String getLastChannelId(Context context) {
            // Falls back to " : " when unset, so splitting on the colon gives two single-space
            // parts.
            return DefaultMethods.getDefaultStringValue(context, " : ", LAST_CHANNEL);
        }

        public static void setLastChannelIsForeign(Context context, boolean value) {
            DefaultMethods.setDefaultStringValue(context, String.valueOf(value), IS_FOREIGN);
        }

        public static String getLastChannelIsForeign(Context context) {
            // Returns null if setLastChannelIsForeign was never called; otherwise "true" or
            // "false".
            return DefaultMethods.getDefaultStringValue(context, null, IS_FOREIGN);
        }

    }
}
