/*
 * Classifies the active network for the player and its reports, and finds a device IP address.
 * getConnectivityStatus asks ConnectivityManager for the active network and maps it to one of
 * three codes, which getConnectivityStatusString turns into a label. getIPAddress walks every
 * network interface on its own, apart from the connectivity check.
 */
package alnera.ru.ctv.Analystic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state for the player and the reports: 0 no network, 1 Wi-Fi (or other), 2 mobile.
 */
public class Network {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of failing.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        // Any connected network that is not mobile, e.g. Ethernet on a TV box, is reported as
        // Wi-Fi.
        return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
    }

    public static String getConnectivityStatusString(Context context) {
        switch (getConnectivityStatus(context)) {
            case TYPE_WIFI: return "wifi";
            case TYPE_MOBILE: return "mobile";
            // Not connected gives the text "null", not a null reference.
            default: return "null";
        }
    }

    /** The first non-loopback address of the device (IPv4 or IPv6), or "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The comparison picks the family: useIPv4 true takes only IPv4 addresses,
                    // false only the others (IPv6).
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        // IPv6 link-local text carries a zone after '%', e.g. fe80::1%wlan0
                        // becomes fe80::1.
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }
}
