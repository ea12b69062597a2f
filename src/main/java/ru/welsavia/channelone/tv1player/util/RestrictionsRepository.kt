/*
 * Each getRestrictions call asks the URLs in list order through firstAnswer with a Retrofit Api
 * and returns the first successful body. Nothing is kept between calls.
 */
package ru.welsavia.channelone.tv1player.util

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.model.Restriction

/**
 * The stream's restrictions (blackouts). Blocking: call it off the main thread. Null when no URL
 * answers.
 */
class RestrictionsRepository private constructor(
    retrofit: Retrofit,
    private val urls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener?
) {
    private val api = retrofit.create(Api::class.java)

    /**
     * Every failing URL is reported to the listener as RESTRICTIONS_API_ERROR, and an empty URL
     * list gives null without a request.
     */
    fun getRestrictions(): List<Restriction>? =
        firstAnswer(urls, "RESTRICTIONS_API_ERROR", secondaryApiErrorListener) { api.getRestrictions(it) }

    internal interface Api {
        @GET
        fun getRestrictions(@Url url: String): Call<List<Restriction>>
    }

    companion object {
        fun createInstance(retrofit: Retrofit, urls: List<String>, secondaryApiErrorListener: SecondaryApiErrorListener?) =
            RestrictionsRepository(retrofit, urls, secondaryApiErrorListener)
    }
}
