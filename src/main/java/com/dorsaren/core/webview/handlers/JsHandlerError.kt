/*
 * Error payload sent to JavaScript and serialized by Moshi, with status defaulting to "fail"
 * beside a numeric code and reason text.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.JsonRepresented

@JsonClass(generateAdapter = true)
data class JsHandlerError(val status: String = "fail", val code: Int, val reason: String) : JsonRepresented {
    /**
     * Looks up the adapter from the given Moshi on each call.
     */
    override fun toJson(moshi: Moshi): String = moshi.adapter(JsHandlerError::class.java).toJson(this)
}
