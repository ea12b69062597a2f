/*
 * Static get and set helpers for string, boolean and int values kept in the MY_SETTINGS
 * preferences file, which is separate from FileManager's data file. Each getter takes the fallback
 * before the key and returns that fallback when the key was never stored. Each setter writes one
 * key, calling apply and then commit.
 */
package alnera.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultMethods {

    private static String MY_SETTINGS = "MY_SETTINGS";

    public static void setDefaultStringValue(Context context, String value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * The value argument is only the fallback; every helper here takes its arguments in the order
     * (context, value, key).
     */
    public static String getDefaultStringValue(Context context, String value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        return preferences.getString(key, value);
    }

    public static boolean getDefaultBooleanValue(Context context, boolean value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, value);
    }

    public static void setDefaultBooleanValue(Context context, boolean value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * If the key holds a string or boolean, getInt throws ClassCastException instead of returning
     * the fallback.
     */
    public static int getDefaultIntValue(Context context, int value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        return preferences.getInt(key, value);
    }

    public static void setDefaultIntValue(Context context, int value, String key) {
        SharedPreferences preferences = context.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

}
