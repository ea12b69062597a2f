/*
 * Builds identification strings for network requests from build values, the Android ID and fixed
 * app constants. getUserAgent assembles a JSON object by string concatenation, and getXLHDAgent
 * returns the same text. getDevInfo builds a separate summary, wrapped in braces and separated by
 * colons. Lookups that read the system are wrapped, so a failure yields fallback text or 0 instead
 * of an exception.
 */
package alnera.ru.ctv.Others;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UserAgent {

    public static String getUserAgent(Context context) {
        String versionName = getVersionName();
        int versionCode = getVersionCode();
        String packageName = getPackageName();
        // Every value, including the numeric version code and SDK level, is written as a JSON
        // string; for example, version_code becomes "999".
        String dataUserAgent = "{"
                + "\"platform\":\"android\""
                + ",\"app\":\"" + packageName + "\""
                + ",\"version_name\":\"" + versionName + "\""
                + ",\"version_code\":\"" + versionCode + "\""
                + ",\"sdk\":\"" + getBuildVersion() + "\""
                + ",\"name\":\"" + getDeviceName() + "\""
                + ",\"device_id\":\"" + getDeviceId(context) + "\""
                + "}";

        return dataUserAgent;
    }

    /**
     * The value of the X-LHD-Agent header: the same JSON as getUserAgent.
     */
    public static String getXLHDAgent(Context context) {
        return getUserAgent(context);
    }

    /**
     * The device's product and model as the User-Agent carries them.
     */
    public static String getDeviceName(Context context) {
        return getDeviceName();
    }

    private static String getDeviceName() {
        String manufacturer, model;

        try {
            manufacturer = Build.PRODUCT;
            model = Build.MODEL;
            // Product and model are joined with a plus sign; for example, PRODUCT "foo" and MODEL
            // "Bar 5" give "foo+Bar 5".
            String deviceName = manufacturer + "+" + model;
            return deviceName;
        } catch (Exception e) {
            return "undefinded";
        }
    }

    private static  int getBuildVersion() {
        int version;

        try {
            version = Build.VERSION.SDK_INT;
            return version;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        String deviceId;

        try {
            // Returns the Android ID as the settings provider gives it; only an exception, such as
            // one from a null context, leads to the fallback text.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return deviceId;
        } catch (Exception e) {
            return "device_id_null";
        }
    }

    /**
     * Package name, version name, version code and flavor are fixed constants, not values read
     * from the installed package.
     */
    public static String getPackageName() {
        return "alnera.ru.ctvshka";
    }

    public static String getVersionName() {
        return "9.9.9";
    }

    public static int getVersionCode() {
        return 999;
    }

    public static String getDevInfo(Context context) {
        String data = "";

        try {
            // Uses the string form of the SDK level, whereas getUserAgent uses the integer
            // SDK_INT.
            data = " {os:" + System.getProperty("os.version")
                    + ":sdk:" + android.os.Build.VERSION.SDK
                    + ":device:" + Build.DEVICE
                    + ":model:" + Build.MODEL
                    + ":product:" + Build.PRODUCT
                    + ":vc:" + getVersionCode()
                    + ":vn:" + getVersionName()
                    + ":" + getFlavorName() + "} ";
        } catch (Exception e) {
            data = " {error:error_dev_info} ";
        }

        return data;
    }

    private static String getFlavorName() {
        return "ctvshka";
    }
}
