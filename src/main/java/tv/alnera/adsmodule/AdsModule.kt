package tv.alnera.adsmodule

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import tv.alnera.adsmodule.netwoking.AdsModuleCallback
import tv.alnera.adsmodule.netwoking.ResponseData

/**
 * The partner's ("valvoro") ads of a channel, with the partner's programme guide they are placed
 * in: GET https://{domain}/api/v4/valvoro/ads for a channel and time zone, with the app's headers
 * and the programme on air. The callbacks hear the outcome (on a network thread).
 */
class AdsModule private constructor(
    private var headers: Map<String, String>,
    private var domain: String,
) {
    private val client = OkHttpClient()
    private val callbacks = CopyOnWriteArrayList<AdsModuleCallback>()
    @Volatile
    private var epg = JSONArray()
    @Volatile
    private var currentEpgId = 0L

    fun addAdsModuleCallback(callback: AdsModuleCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallback(callback: AdsModuleCallback) {
        callbacks.remove(callback)
    }

    /** The partner's programmes of the last channel loaded. */
    fun getEpg(): JSONArray = epg

    fun clearData() {
        epg = JSONArray()
        currentEpgId = 0L
    }

    fun updateCurrentEpgId(currentEpgId: Long) {
        this.currentEpgId = currentEpgId
    }

    fun loadAds(channelId: Int, channelTimeZone: Int) {
        val url: HttpUrl = "https://$domain/api/v4/valvoro/ads".toHttpUrl().newBuilder()
            .addQueryParameter("channel_id", channelId.toString())
            .addQueryParameter("tz", channelTimeZone.toString())
            .addQueryParameter("epg_id", currentEpgId.toString())
            .build()
        val request = Request.Builder().url(url).apply { headers.forEach { (name, value) -> header(name, value) } }.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callbacks.forEach { it.adsError(channelId, channelTimeZone, e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body?.string().orEmpty()
                    if (!it.isSuccessful) {
                        callbacks.forEach { callback -> callback.adsNotLoaded(channelId, channelTimeZone, ResponseData(it.code, body)) }
                        return
                    }
                    try {
                        epg = JSONObject(body).optJSONArray("epg") ?: JSONArray()
                    } catch (e: Exception) {
                        callbacks.forEach { callback -> callback.adsError(channelId, channelTimeZone, e.toString()) }
                        return
                    }
                    callbacks.forEach { callback -> callback.adsLoaded(channelId, channelTimeZone) }
                }
            }
        })
    }

    companion object {
        @Volatile
        private var instance: AdsModule? = null

        /**
         * The one module of the app; a later call hands it the given headers and domain.
         */
        @JvmStatic
        fun getInstance(headers: MutableMap<String, String>, domain: String): AdsModule = synchronized(this) {
            instance?.also {
                it.headers = headers
                it.domain = domain
            } ?: AdsModule(headers, domain).also { instance = it }
        }
    }
}
