// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// getData GETs the URL (https instead of http when forced) and gives the body; an HTTP error or a
// network failure throws IOException.
package ru.valvoro.ctc_android_adsdk.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkManagerImpl {

    suspend fun getData(url: String, forceHttps: Boolean): ByteArray = withContext(Dispatchers.IO) {
        val address = if (forceHttps && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $address")
            connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
