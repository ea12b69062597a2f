/*
 * Builds the segment.bypass message whose params hold the original and cleaned URL. Unlike the
 * abort message, it forwards the caller's request id.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeSendMessage

class BypassMessage(url: String, cleanedUrl: String, requestId: String) :
  NativeSendMessage("segment.bypass", Params(url, cleanedUrl), requestId) {


  @JsonClass(generateAdapter = true)
  class Params(val url: String, val cleanedUrl: String) : JsonRepresented {
    override fun toJson(moshi: Moshi): String {
      return moshi.adapter(Params::class.java).toJson(this)
    }
  }
}
