// Part of the stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads), not the real SDK:
// the plain HTTP(S) GET that its loaders use. Not an SDK class.
package com.yandex.mobile.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class StandInHttp {

    private static final int MAX_BYTES = 2 * 1024 * 1024;

    private StandInHttp() {
    }

    public static boolean isHttpUrl(String s) {
        if (s == null) return false;
        String t = s.trim().toLowerCase();
        return t.startsWith("http://") || t.startsWith("https://");
    }

    /** GET with redirects followed; a non-2xx answer is an IOException. Runs on the caller's thread. */
    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setInstanceFollowRedirects(true);
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    if (out.size() > MAX_BYTES) throw new IOException("answer too large: " + url);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
