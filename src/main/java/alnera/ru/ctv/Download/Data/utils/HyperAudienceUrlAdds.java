/*
 * Fills the curly-brace placeholders of a URL template with device, app and player values. The
 * single static method checks each known token in turn and substitutes it with String.replace, so
 * every occurrence of that token is replaced and unknown tokens stay as they are. Some tokens get
 * fixed constants and some are blanked to an empty string. Only the user agent, the app name and
 * the IP come from outside this class.
 */
package alnera.ru.ctv.Download.Data.utils;

import alnera.ru.ctv.Analystic.Network;

public class HyperAudienceUrlAdds {

    public static String replaceUrlFromParams(String userAgent, String appName, String url) {

        // A null user agent leaves {UA} in the URL unchanged instead of failing.
        if (url.contains("{UA}") && userAgent != null) {
            url = url.replace("{UA}", userAgent);
        }

        // The IP lookup runs only when the token is present.
        if (url.contains("{IP}")) {
            url = url.replace("{IP}", Network.getIPAddress(true));
        }

        if (url.contains("{GAID}")) {
            // No advertising id is inserted here; the token is only rewritten to the lowercase
            // {gaid} token.
            url = url.replace("{GAID}", "{gaid}");
        }

        if (url.contains("{IDFA}")) {
            url = url.replace("{IDFA}", "");
        }

        if (url.contains("{app.bundle}")) {
            url = url.replace("{app.bundle}", "alnera.ru.ctvshka");
        }

        if (url.contains("{app.cat}")) {
            url = url.replace("{app.cat}", "intertainment");
        }

        if (url.contains("{app.name}")) {
            // appName must be non-null whenever {app.name} appears, because String.replace throws
            // on a null replacement.
            url = url.replace("{app.name}", appName);
        }

        if (url.contains("{app.storeurl}")) {
            url = url.replace("{app.storeurl}", "https://play.google.com/store/apps/details?id=alnera.ru.ctvshka");
        }

        if (url.contains("{player.widht}")) {
            url = url.replace("{player.widht}", "480");
        }

        if (url.contains("{player.height}")) {
            url = url.replace("{player.height}", "640");
        }

        if (url.contains("{device.geo.lat}")) {
            url = url.replace("{device.geo.lat}", "");
        }

        if (url.contains("{device.geo.lon}")) {
            url = url.replace("{device.geo.lon}", "");
        }

        if (url.contains("{COPPA}")) {
            url = url.replace("{COPPA}", "");
        }

        if (url.contains("{GDPR}")) {
            url = url.replace("{GDPR}", "");
        }

        if (url.contains("{ConnectionType}")) {
            url = url.replace("{ConnectionType}", "mobile");
        }

        if (url.contains("{cb}")) {
            url = url.replace("{cb}", "");
        }

        if (url.contains("(device.os}")) {
            url = url.replace("(device.os}", "android");
        }
        return url;
    }
}
