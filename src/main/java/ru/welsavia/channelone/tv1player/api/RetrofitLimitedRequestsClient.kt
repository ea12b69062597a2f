/*
 * Builds one shared Retrofit instance on first access. Its OkHttp dispatcher runs only one
 * asynchronous request at a time, so further enqueued calls wait in its queue.
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitLimitedRequestsClient {

    private const val STAB_URL = "https://example.com/"

    private const val MAX_REQUESTS = 1

    // Client that runs at most MAX_REQUESTS requests at a time
    val client: Retrofit by lazy {
        val dispatcher = Dispatcher()
        // This cap applies only to enqueued calls; synchronous execute() calls are not limited by
        // it.
        dispatcher.maxRequests = MAX_REQUESTS
        Retrofit.Builder()
            .baseUrl(STAB_URL)
            .client(OkHttpClient.Builder().dispatcher(dispatcher).build())
            .build()
    }

}
