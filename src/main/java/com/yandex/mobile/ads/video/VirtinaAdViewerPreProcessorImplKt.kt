/*
 * Turns a URL's query string into a key-to-value map and yields an empty map when parsing throws.
 */
package com.yandex.mobile.ads.video

import android.net.Uri

fun String.parseParams(): Map<String, String> {
    return try {
        val uri = Uri.parse(this)
        buildMap {
            uri.queryParameterNames.forEach { key ->
                uri.getQueryParameter(key)?.also { put(key, it) }
            }
        }
    } catch (e: Exception) {
        emptyMap()
    }
}
