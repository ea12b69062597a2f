package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit

/**
 * Client for requests that need no timeouts of their own (remote config, EPG). Every request
 * passes its full URL, so the base URL is never used.
 */
object RetrofitSimpleClient {

    private const val STAB_URL = "https://example.com/"

    @JvmStatic
    val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(STAB_URL)
            .addConverterFactory(GsonResponseConverterFactory())
            .callbackExecutor(MainThreadExecutor)
            .build()
    }
}
