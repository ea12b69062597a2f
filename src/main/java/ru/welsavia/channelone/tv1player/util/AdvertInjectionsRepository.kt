package ru.welsavia.channelone.tv1player.util

import java.io.IOException
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.AdInjection

/**
 * The ad injection schedule of the stream. Blocking: call it off the main thread. When no URL
 * answers, the last schedule read stays in use.
 */
class AdvertInjectionsRepository private constructor(
    retrofit: Retrofit,
    private val urls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener?
) {
    private val api = retrofit.create(Api::class.java)
    @Volatile
    private var lastSchedule: List<AdInjection> = emptyList()

    fun getSchedule(): List<AdInjection> {
        firstAnswer(urls, "AD_INJECTIONS_SCHEDULE_ERROR", secondaryApiErrorListener) { api.getSchedule(it) }
            ?.let { lastSchedule = it }
        return lastSchedule
    }

    internal interface Api {
        @GET
        fun getSchedule(@Url url: String): Call<List<AdInjection>>
    }

    companion object {
        fun createInstance(retrofit: Retrofit, urls: List<String>, secondaryApiErrorListener: SecondaryApiErrorListener?) =
            AdvertInjectionsRepository(retrofit, urls, secondaryApiErrorListener)
    }
}

/**
 * Runs the request on each URL in turn and returns the first successful body. Every URL that
 * fails is reported as a secondary API error.
 */
internal fun <T> firstAnswer(
    urls: List<String>,
    errorType: String,
    listener: SecondaryApiErrorListener?,
    request: (String) -> Call<T>
): T? {
    for (url in urls) {
        try {
            val response = request(url).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) return body
        } catch (e: IOException) {
            Loggi.w("$errorType, url is: $url", e)
        } catch (e: RuntimeException) {
            // Gson reports a malformed body this way.
            Loggi.w("$errorType, url is: $url", e)
        }
        listener?.onSecondaryApiError(errorType, url)
    }
    return null
}
