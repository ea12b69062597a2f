/*
 * Builds strings that identify the app and device. getUserAgent writes a JSON object, and
 * getDevInfo writes a shorter colon-separated text. Package name, version name and version code
 * are fixed constants, not read from the installed package. Each device lookup catches exceptions
 * and returns a fixed text or 0 instead.
 */
package alnera.ru.ctvshka.Others;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UserAgent
{

    /**
     * Builds a JSON object by concatenation, with every value written as a string, sdk and
     * version_code included. Example:
     * {"platform":"android","app":"alnera.ru.ctvshka","version_name":"2.2.1","version_code":"215",...}.
     */
    public static String getUserAgent(Context context)
    {

        // Values are joined into the text as they are, without escaping.
        String userAgent= "";

        String versionCode = String.valueOf( getVersionCode() );
        String versionName = getVersionName();

        String packName = getPackageName();
        String deviceName = getDeviceName();
        String deviceId = getDeviceId( context );
        int sdk = getBuildVersion();

        userAgent+="{";
        userAgent+="\"" + "platform" + "\":\"" + "android" + "\",";
        userAgent+="\"" + "app" + "\":\"" + packName + "\",";
        userAgent+="\"" + "version_name" + "\":\"" + versionName + "\",";
        userAgent+="\"" + "version_code" + "\":\"" + versionCode +"\",";
        userAgent+="\"" + "sdk" + "\":\"" + sdk + "\",";
        userAgent+="\"" + "name" + "\":\"" + deviceName + "\",";
        userAgent+="\"" + "device_id" + "\":\"" + deviceId +"\"";
        userAgent+="}";

        return userAgent;

    }

    public static String getDeviceId(Context context)
    {

        String deviceId = "";

        try{
            // Reads the ANDROID_ID secure setting through the context's content resolver. Any
            // exception gives the literal "device_id_null" instead.
            deviceId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID); //алгоритм получения идентификатора устройства
        }
        catch(Exception ex)
        {
            deviceId = "device_id_null";
        }

        return deviceId;

    }

    private static int getBuildVersion()
    {

        int sdk = 0;

        try{
            sdk = Build.VERSION.SDK_INT; //получение SDK версии
        }
        catch(Exception ex)
        {
            // Falls back to 0 if reading the SDK level throws.
            sdk = 0;
        }

        return sdk;

    }

    private static String getDeviceName()
    {

        String deviceName = "";

        try{
            // Joins PRODUCT and MODEL with "+": PRODUCT "abc" and MODEL "X1" give "abc+X1".
            deviceName = Build.PRODUCT + "+" + Build.MODEL; //получение PRODUCT+MODEL (для пользователей - это русское звучание модели телефона)
        }
        catch(Exception ex)
        {
            deviceName = "undefinded";
        }

        return deviceName;

    }

    private static String getFlavorName()
    {
        return "ctv";
    }

    public static String getDevInfo(Context context)
    {

        // Starts as a single space, so the result is never empty.
        String devInfo = " ";
        try
        {
            int versionCode = getVersionCode();
            String versionName = getVersionName();
            String os = System.getProperty("os.version");
            String device = Build.DEVICE;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            // Gives one space-padded text such as "
            // {os:…:sdk:…:device:…:model:…:product:…:vc:215:vn:2.2.1:ctv} ". It uses the string
            // field Build.VERSION.SDK, not the integer used in getUserAgent.
            devInfo = " {os:"+os+":sdk:"+Build.VERSION.SDK+":device:"+device+":model:"+model+":product:"+product+":vc:" + versionCode + ":vn:" + versionName + ":" + UserAgent.getFlavorName() +"} ";
        } catch( Exception ex ) {
            // Any failure above yields this fixed text instead.
            devInfo = " {error:error_dev_info} ";
        }
        return devInfo;
    }

    public static String getPackageName()
    {
        return "alnera.ru.ctvshka";
    }

    public static String getVersionName()
    {
        return "2.2.1"; //название версии
    }

    public static int getVersionCode()
    {
        // These constants also appear in the menu's info dialog, so changing them changes both the
        // user agent and that dialog.
        return 215;
    }

}
