package com.ralvofen.kinolenta.data.api.client.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the host app's fixed headers (from its AppConfig) to every request of the mini app. */
class KinolentaLimeInterceptor(private val headers: Headers) : Interceptor {

    data class Headers(val values: Map<String, String>)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        headers.values.forEach { (name, value) -> request.header(name, value) }
        return chain.proceed(request.build())
    }
}
