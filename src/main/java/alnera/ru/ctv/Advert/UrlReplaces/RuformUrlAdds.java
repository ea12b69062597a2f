/*
 * Fills percent-encoded brace placeholders (%7B...%7D) in ad request URLs with the user agent,
 * advertising ID, bundle and store URL, and returns null if URL encoding fails.
 */
package alnera.ru.ctv.Advert.UrlReplaces;

import android.content.Context;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import alnera.ru.ctv.Analystic.AnalysticMonitRequest;

public class RuformUrlAdds {

    private static final String storeUrl = "https://play.google.com/store/apps/details?id=alnera.ru.ctvshka";

    public static String replaceUrlFromParams(Context context, String url) {

        // userAgent
        if (url.contains("%7Bdevice.ua%7D")) {
            try {
                // Builds a WebView only to read its default user agent, then encodes it so spaces
                // and slashes stay valid inside a query value.
                url = url.replace("%7Bdevice.ua%7D", URLEncoder.encode(new WebView(context).getSettings().getUserAgentString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // A null return tells the caller encoding failed; Java guarantees UTF-8 support,
                // so this is not expected in practice.
                return null;
            }
        }

        // advertising id
        if (url.contains("%7Bdevice.ifa%7D")) {
            url = url.replace("%7Bdevice.ifa%7D", AnalysticMonitRequest.getAdvertastingId(context));
        }

        // bundle
        if (url.contains("%7Bbundle_id%7D")) {
            url = url.replace("%7Bbundle_id%7D", "alnera.ru.ctvshka");
        }

        // store url
        if (url.contains("%7Bapp.storeurl%7D")) {
            try {
                // Encoded so the store URL's ':', '/' and '?' do not break the outer query.
                url = url.replace("%7Bapp.storeurl%7D", URLEncoder.encode(storeUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return url;
    }

}
