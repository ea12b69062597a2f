package alnera.ru.ctv.Statitics.Common;

import java.util.Map;

import alnera.ru.ctv.Constants.CommonStrings;
import alnera.ru.ctv.Others.UserAgent;

/**
 * Parts that several statistics reporters put into their events.
 */
public class CommonMethods {

    /**
     * Puts the platform of the event: android, android.tv, huawei or huawei.tv.
     */
    public static void addPlatformOnMap(boolean isTv, boolean isHuawei, Map<String, Object> params) {
        String platform;
        if (isHuawei) {
            platform = isTv ? CommonStrings.platformHuaweiTv : CommonStrings.platformHuawei;
        } else {
            platform = isTv ? CommonStrings.platformAndroidTv : CommonStrings.platformAndroid;
        }
        params.put(CommonStrings.platform, platform);
    }

    /**
     * Puts the platform of the event for this build (Huawei builds carry "huawei" in their version
     * name).
     */
    public static void addPlatformOnMap(boolean isTv, Map<String, Object> params) {
        addPlatformOnMap(isTv, isHuawei(UserAgent.getVersionName()), params);
    }

    /**
     * Builds for the Huawei store carry "huawei" in their version name.
     */
    public static boolean isHuawei(String versionName) {
        return versionName != null && versionName.toLowerCase().contains("huawei");
    }
}
