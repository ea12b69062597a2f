/*
 * Keeps theme flags in the shared data preferences file: a theme boolean with a setter and a
 * getter that defaults to true, and an adaptive-theme getter that defaults to false.
 */
package alnera.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class TLoader {

    private static final String THEME= "theme";
    private static final String ADAPTIVE_THEME = "adaptive_theme";

    public static void setTheme(boolean theme, Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(THEME, theme);
        editor.apply();
        editor.commit();
    }

    public static boolean getTheme(Context mContext){
        boolean valid;
        try {
            SharedPreferences preferences = mContext.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);

            valid = preferences.getBoolean(THEME, true);
            return valid;
        }catch (Exception e){
            // If the read fails, true is written back so later reads find a stored value, and then
            // true is returned.
            setTheme(true, mContext);
            return true;
        }
    }

    /**
     * True when the theme follows the system's day and night; false when unset.
     */
    public static boolean getAdaptiveTheme(Context mContext){
        return mContext.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE).getBoolean(ADAPTIVE_THEME, false);
    }
}
