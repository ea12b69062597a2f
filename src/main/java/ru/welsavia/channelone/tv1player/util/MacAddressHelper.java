/*
 * setupMacAddressString walks the system's network interfaces and stores the first hardware
 * address it finds. Through the singleton, getMacAddressString hands that value to every caller,
 * and it stays empty until a call succeeds.
 */
package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Holds the MAC address of the first network interface that has one, as "AA:BB:CC:DD:EE:FF", for
 * statistics. It stays empty when the system hides it.
 */
public final class MacAddressHelper {

    private static final MacAddressHelper INSTANCE = new MacAddressHelper();

    private String macAddressString = "";

    private MacAddressHelper() {
    }

    public static MacAddressHelper getInstance() {
        return INSTANCE;
    }

    public String getMacAddressString() {
        return macAddressString;
    }

    public void setupMacAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped.
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte part : address) {
                    if (mac.length() > 0) mac.append(':');
                    // %02X pads each byte to two upper-case hex digits and prints a negative byte
                    // as unsigned, so the bytes 2, 0 and -1 give "02:00:FF".
                    mac.append(String.format("%02X", part));
                }
                macAddressString = mac.toString();
                // The first interface with an address wins, and the rest are not looked at.
                return;
            }
        } catch (Exception e) {
            // On failure the stored value is left as it was.
            Loggi.w("MAC address is unavailable", e);
        }
    }
}
