/*
 * Builds the segment.open message with an empty request id. Its params carry a URL, a cleaned URL,
 * a timeslot and a segment type.
 */
package com.dorsaren.core.webview.messages.to_js

import android.net.Uri
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeSendMessage

class ManifestRequestMessage(params: ManifestRequestParams) :
  NativeSendMessage("segment.open", params, "") {
  override fun toString(): String =
      "ManifestRequestMessage(" +
      "params=$params" +
      ")"

  @JsonClass(generateAdapter = true)
  data class ManifestRequestParams(
    val url: String,
    val cleanedUrl: String,
    val timeslot: Long,
    val segmentType: Int,
  ) : JsonRepresented {
    /**
     * Used by create, leaving timeslot and segmentType at 0.
     */
    constructor(url: String, cleanedUrl: String) : this(url, cleanedUrl, 0, 0)

    override fun toJson(moshi: Moshi): String {
      return moshi.adapter(ManifestRequestParams::class.java).toJson(this)
    }

    /**
     * Output only for toString text such as logs; the wire form comes from toJson through Moshi.
     */
    override fun toString(): String =
        "{\"url\":$url, \"cleanedUrl\":$cleanedUrl, \"timeslot\":$timeslot, \"segmentType:$segmentType }"
  }

  companion object {
    /**
     * Stores the Uri in its string form.
     */
    fun create(uri: Uri, cleanedUrl: String): ManifestRequestMessage {
      return ManifestRequestMessage(ManifestRequestParams(uri.toString(), cleanedUrl))
    }
  }
}
