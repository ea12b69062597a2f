/*
 * Fills placeholders written with percent-encoded braces (%7B...%7D) in an already-encoded URL
 * template. Values that may contain reserved characters are UTF-8 URL-encoded before insertion. If
 * that encoding fails, the method returns null instead of a URL, so callers must handle null.
 */
package alnera.ru.ctv.Download.Data.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RuformUrlAdds {

    private static final String storeUrl = "https://play.google.com/store/apps/details?id=alnera.ru.ctvshka";

    public static String replaceUrlFromParams(String userAgent, String url) {

        if (url.contains("%7Bdevice.ua%7D")) {
            try {
                url = url.replace("%7Bdevice.ua%7D", URLEncoder.encode(userAgent, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (url.contains("%7Bdevice.ifa%7D")) {
            // Inserts the literal {gaid} token with raw braces, not an actual id.
            url = url.replace("%7Bdevice.ifa%7D", "{gaid}");
        }

        if (url.contains("%7Bbundle_id%7D")) {
            url = url.replace("%7Bbundle_id%7D", "alnera.ru.ctvshka");
        }

        if (url.contains("%7Bapp.storeurl%7D")) {
            try {
                url = url.replace("%7Bapp.storeurl%7D", URLEncoder.encode(storeUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return url;
    }
}
