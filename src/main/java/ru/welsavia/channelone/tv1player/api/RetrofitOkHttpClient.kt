package ru.welsavia.channelone.tv1player.api

import android.app.Application
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Clients with the remote config's timeouts, in milliseconds. With an application the responses
 * are cached in its cache directory, by one cache shared by all clients.
 */
object RetrofitOkHttpClient {

    private const val STAB_URL = "https://example.com/"
    private const val CACHE_SIZE = 5L * 1024 * 1024

    private var cache: Cache? = null

    @JvmStatic
    fun getClient(application: Application?, connectTimeout: Int, readTimeout: Int): Retrofit {
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
        if (application != null) {
            builder.cache(sharedCache(application))
        }
        return Retrofit.Builder()
            .baseUrl(STAB_URL)
            .client(builder.build())
            .addConverterFactory(GsonResponseConverterFactory())
            .callbackExecutor(MainThreadExecutor)
            .build()
    }

    @Synchronized
    private fun sharedCache(application: Application): Cache =
        cache ?: Cache(File(application.cacheDir, "tv1player_http"), CACHE_SIZE).also { cache = it }
}
