/*
 * Stores and reads one boolean under the adv_is_common key in the same data preferences file that
 * FileManager uses; a value never written reads as true.
 */
package alnera.ru.mathlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class Advertasing {

    private static final String ADV= "adv_is_common";

    public static void setAdv(boolean advId, Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ADV, advId);
        editor.apply();
        editor.commit();
    }

    public static boolean getAdv(Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(ADV, true); // by default advertasing is common
    }

}
