/*
 * Builds the native-to-JS message of type segment.abort, sent with an empty request id. Its params
 * carry only a segment id and serialize themselves through their Moshi adapter.
 */
package com.dorsaren.core.webview.messages.to_js

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeSendMessage

class AbortSegmentMessage(segmentId: SegmentId) :
  NativeSendMessage("segment.abort", AbortSegmentMessageParams(segmentId), "") {

  @JsonClass(generateAdapter = true)
  class AbortSegmentMessageParams(val segmentId: SegmentId) : JsonRepresented {
    override fun toJson(moshi: Moshi): String {
      return moshi.adapter(AbortSegmentMessageParams::class.java).toJson(this)
    }
  }
}
