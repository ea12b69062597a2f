package com.dorsaren.core.webview

import com.dorsaren.core.OkHttpProvider

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.Response

/**
 * Plain GET of a URL with the given headers, on the shared client; blocks until the headers
 * arrive.
 */
class HttpLoader(private val okHttpProvider: OkHttpProvider) {
    fun load(url: String, headers: Map<String, String>): Response =
        okHttpProvider.get()
            .newCall(Request.Builder().url(url).headers(headers.toHeaders()).build())
            .execute()
}
