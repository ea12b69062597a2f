package com.dorsaren.core.webview

import com.squareup.moshi.Moshi

/**
 * A value that the page receives as JSON text.
 */
interface JsonRepresented {
    fun toJson(moshi: Moshi): String
}

/**
 * A message to the page: the script that delivers it there.
 */
interface NativeMessage {
    fun toJS(moshi: Moshi): String
}
