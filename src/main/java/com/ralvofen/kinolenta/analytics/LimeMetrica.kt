/*
 * Sends analytics events as JSON POST requests to a server whose host comes from a Domain, doing
 * the work on a background dispatcher. init must run first, because until then the companion's
 * reportEvent drops every event. Each event map is serialized, wrapped in an envelope of device
 * and app fields, and posted through a Retrofit service. The result is only logged and never
 * returned to the caller. reportWatchSuperSet flattens watch data into a map and remembers the
 * last content and episode ids, so the next watch report can carry them as the previous episode.
 */
package com.ralvofen.kinolenta.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.ralvofen.kinolenta.ads.GaidManager
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.superset.WatchSuperSetData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create

class LimeMetrica private constructor(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val domain: Domain,
) {
    companion object {
        @Volatile
        private var INSTANCE: LimeMetrica? = null
        /**
         * Shared across all watch reports and not volatile. It is written only at the end of
         * reportWatchSuperSet, so the first report after launch has no previous fields.
         */
        private var prevEpisode: PrevEpisodeData? = null

        /**
         * Replaces any earlier instance. Only the application context is kept, so no Activity is
         * held.
         */
        fun init(context: Context, domain: Domain) {
            INSTANCE = LimeMetrica(context.applicationContext, domain = domain)
        }

        fun reportEvent(eventName: String, eventMap: Map<String, Any>) {
            INSTANCE?.reportEvent(eventName, eventMap)
        }

        fun reportWatchSuperSet(watchSuperSetData: WatchSuperSetData) {
            reportEvent(
                "watch-superset",
                mutableMapOf<String, Any>().apply {
                    // Nullable fields are added only when they are non-null, so the payload omits
                    // the key instead of sending a null value.
                    watchSuperSetData.hasSubscription?.let { put("has_subscription", it) }
                    watchSuperSetData.isEditor?.let { put("is_editor", it) }
                    put("episode_number", watchSuperSetData.episodeNumber)
                    watchSuperSetData.country?.let { put("country", it) }
                    put("session_id", watchSuperSetData.sessionId)
                    watchSuperSetData.appUserId?.let { put("app_user_id", it) }
                    put("episode_id", watchSuperSetData.episodeId)
                    watchSuperSetData.deviceUid?.let { put("device_uid", it) }
                    put("application_code", watchSuperSetData.applicationCode)
                    put("content_id", watchSuperSetData.contentId)
                    put("episode_is_paid", watchSuperSetData.episodeIsPaid)
                    watchSuperSetData.hasPurchasedCoins?.let { put("has_purchased_coins", it) }
                    put("episode_duration_sec", watchSuperSetData.episodeDurationSec)
                    put("watch_time_sec", watchSuperSetData.watchTimeSec)
                    put("app_language", watchSuperSetData.appLanguage)
                    // A Named source becomes a one-entry map from key to metrica, so it serializes
                    // as a nested JSON object. Every other source sends only its key string.
                    put(
                        "source",
                        when (watchSuperSetData.source) {
                            is StartWatchEvent.Source.Named -> {
                                mapOf(
                                    watchSuperSetData.source.key to (watchSuperSetData.source as StartWatchEvent.Source.Named).metrica
                                )
                            }
                            else -> {
                                watchSuperSetData.source.key
                            }
                        }
                    )
                    // Reads the ids stored by the previous call. This must happen before the
                    // update below overwrites them.
                    if (prevEpisode != null) {
                        put("previous_content_id", prevEpisode!!.contentId)
                        put("previous_episode_id", prevEpisode!!.episodeId)
                    }
                }
            )
            // Runs even when INSTANCE is null, so the stored ids still advance while events are
            // being dropped.
            prevEpisode = PrevEpisodeData(watchSuperSetData.contentId, watchSuperSetData.episodeId)
        }

        /**
         * Selects the host used for the Retrofit base URL.
         */
        interface Domain {
            data object ShortDrama : Domain {
                override val url = "ms.reelpix.show"
            }

            data object Lime : Domain {
                override val url = "lm.alnera.tv"
            }

            val url: String
        }

        private data class PrevEpisodeData(val contentId: Int, val episodeId: Int)
    }

    fun reportEvent(eventName: String, eventMap: Map<String, Any>) {
        // Each call starts a new scope that nothing cancels. Calls are fire-and-forget, and the
        // order in which events arrive is not guaranteed.
        CoroutineScope(dispatcher).launch {
            val eventData = createEventData(eventName, eventMap)
            val body = eventData.toRequestBody(
                "application/json; charset=utf-8".toMediaType()
            )

            val service: LimeMetricaService = retrofit.create()
            // Exceptions thrown by the call are logged and end this coroutine. HTTP error
            // responses do not throw here, so they are handled by the check below.
            val response: Response<Void?> = try {
                service.reportEvent(body)
            } catch (e: Exception) {
                Log.d("LimeMetrica", "Exception event: $eventData, exception: ${e.message}")
                return@launch
            }

            try {
                when (response.isSuccessful) {
                    true -> Log.d("LimeMetrica", "Success event: $eventData")
                    false -> Log.d("LimeMetrica", "Failure event: $eventData")
                }
            } catch (e: Exception) {
                Log.d("LimeMetrica", "Exception event: $eventData, exception: ${e.message}")
            }
        }
    }

    /**
     * The event map is encoded twice. Its JSON text becomes a string value, so a map {"k":"v"}
     * arrives as "event_json":"{\"k\":\"v\"}" instead of as a nested object.
     */
    private suspend fun createEventData(eventName: String, eventMap: Map<String, Any>): String {
        return mapAdapter.toJson(
            mapOf(
                "event_json" to mapAdapter.toJson(eventMap),
                "device_locale" to getDeviceLocale(),
                "device_model" to getDeviceModel(),
                "device_type" to "phone",
                "event_timestamp" to getCurrentTimestamp(),
                "os_name" to "Android",
                "event_name" to eventName,
                "app_version_name" to getAppVersionName(),
                "device_manufacturer" to Build.MANUFACTURER,
                "event_datetime" to getCurrentDateTime(),
                "app_package_name" to context.packageName,
                "os_version" to (Build.VERSION.RELEASE ?: ""),
                "android_id" to getAndroidId(),
                "google_aid" to GaidManager.getGAID(context)
            )
        )
    }

    /**
     * Property initializers run in declaration order, so moshi must stay above mapAdapter and
     * retrofit, which read it.
     */
    private val moshi = Moshi.Builder()
        .add(UUID::class.java, object : JsonAdapter<UUID>() {
            override fun fromJson(reader: JsonReader): UUID? = UUID.fromString(reader.nextString())

            override fun toJson(writer: JsonWriter, value: UUID?) {
                writer.value(value?.toString())
            }
        })
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * One adapter serves both the inner event map and the outer envelope.
     */
    private val mapAdapter =
        moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    /**
     * A single Retrofit instance is shared, while reportEvent creates a new service proxy from it
     * on every call.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl("https://${domain.url}/")
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    private fun getDeviceModel(): String = Build.MODEL

    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String {
        return try {
            // Falls back to an empty string when the id is null or the lookup throws.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun getDeviceLocale(): String {
        // Takes the first configured locale. For example, English (US) gives en_US, and a locale
        // with no country gives "en_".
        val locale = context.resources.configuration.locales[0]
        return "${locale.language}_${locale.country}"
    }

    private fun getCurrentTimestamp(): Long {
        // Whole seconds since the epoch, truncated. For example, 12345678 ms becomes 12345.
        return System.currentTimeMillis() / 1000
    }

    private fun getAppVersionName(): String {
        return try {
            // Reports "1.0.0" when the version name is null or the lookup fails.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    /**
     * The XXX pattern gives a zone offset such as +03:00. The English locale keeps the digits
     * ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH)

    private fun getCurrentDateTime(): String {
        // SimpleDateFormat is not thread-safe, and events from concurrent IO coroutines share this
        // instance, so formatting is locked.
        return synchronized(dateFormat) { dateFormat.format(Date()) }
    }
}
