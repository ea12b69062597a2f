/*
 * Fills ad request URL templates: each brace placeholder present is replaced with a device, app or
 * player value, or with an empty string for the fields left blank, and the rewritten URL is
 * returned.
 */
package alnera.ru.ctv.Advert.UrlReplaces;

import android.content.Context;

import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.ctv.Analystic.Network;
import alnera.ru.ctv.R;

public class HyperAudienceUrlAdds {
    /**
     * Steps run in a fixed order, and String.replace swaps every occurrence, so a placeholder
     * appearing twice is filled in both places. A null url throws on the first contains call.
     * Example: "?os={device.os}&w={player.widht}" becomes "?os=android&w=480".
     */
    public static String replaceUrlFromParams(Context context, String url) {

        if (url.contains("{UA}")) {
            url = url.replace("{UA}", "alnera.ru.ctvshka");
        }

        if (url.contains("{IP}")) {
            url = url.replace("{IP}", Network.getIPAddress(true));
        }

        if (url.contains("{GAID}")) {
            // Uses the Play services advertising ID, or the saved random ID when tracking is
            // limited or the lookup fails, as AnalysticMonitRequest decides.
            url = url.replace("{GAID}", AnalysticMonitRequest.getAdvertastingId(context));
        }

        if (url.contains("{IDFA}")) {
            // IDFA, both geo fields, COPPA, GDPR and cb are always emptied, leaving their query
            // keys with no value.
            url = url.replace("{IDFA}", "");
        }

        if (url.contains("{app.bundle}")) {
            url = url.replace("{app.bundle}", "alnera.ru.ctvshka");
        }

        if (url.contains("{app.cat}")) {
            url = url.replace("{app.cat}", "intertainment");
        }

        if (url.contains("{app.name}")) {
            url = url.replace("{app.name}", context.getResources().getString(R.string.app_name));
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

        if (url.contains("{device.os}")) {
            url = url.replace("{device.os}", "android");
        }

        return url;
    }
}
