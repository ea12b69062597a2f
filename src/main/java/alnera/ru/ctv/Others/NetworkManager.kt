/*
 * Classifies the active network for reports. Wi-Fi or Ethernet count as WIFI, and cellular is
 * graded by the TelephonyManager data type. Anything else, or no active network, gives NONE.
 */
package alnera.ru.ctv.Others

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * The kind of network the device is on, for problem reports.
 */
class NetworkManager {
    companion object {
        fun getType(context: Context): NetworkType {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // This returns NONE both when there is no active network and when its capabilities are
            // unavailable.
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return NetworkType.NONE
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return NetworkType.WIFI
            }
            // Any other transport, such as Bluetooth, falls through to NONE.
            if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NetworkType.NONE
            // The generation needs the phone state permission; without it a mobile network counts as 4G.
            val generation = try {
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).dataNetworkType
            } catch (e: SecurityException) {
                TelephonyManager.NETWORK_TYPE_LTE
            }
            // The 2G types map to GSM, NR to IMT and LTE to LTE. Every other value, including 3G
            // types such as HSPA and NETWORK_TYPE_UNKNOWN, ends up as UMTS.
            return when (generation) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.GSM
                TelephonyManager.NETWORK_TYPE_NR -> NetworkType.IMT
                TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.LTE
                else -> NetworkType.UMTS
            }
        }
    }
}
