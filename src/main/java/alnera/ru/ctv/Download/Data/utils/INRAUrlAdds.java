/*
 * Fills the double-square-bracket placeholders of an ad URL with the bundle name, the IP, an MD5
 * of a device id, the encoded user agent and the advertising id. replaceUrlFromParams chains the
 * replacements and calls getMD5fromDeviceId for the hashed value.
 */
package alnera.ru.ctv.Download.Data.utils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class INRAUrlAdds {

    private static String UA = "[[ua]]";
    private static String IP = "[[ip]]";
    private static String DPIDMD5 = "[[dpidmd5]]";
    private static String BUNDLE = "[[bundle]]";
    private static String IFA = "[[ifa]]";

    public static String replaceUrlFromParams(String url, String ip, String aaId, String userAgent, String advertisingId) {
        // Every argument must be non-null, even when its placeholder is absent, because
        // String.replace, URLEncoder.encode and getBytes all throw on null.
        return url.replace(BUNDLE, "alnera.ru.ctvshka")
                .replace(IP, ip)
                .replace(DPIDMD5, getMD5fromDeviceId(aaId))
                .replace(UA, URLEncoder.encode(userAgent))
                .replace(IFA, advertisingId);
    }

    private static String getMD5fromDeviceId(String aaId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(aaId.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0–255, and the loop pads it to two
                // digits. For example, byte -1 gives ff and 10 gives 0a, so the 16-byte digest
                // becomes 32 hex characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns the unhashed id when MD5 is unavailable.
        return aaId;
    }
}
