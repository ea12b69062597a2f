/*
 * Carries a download request's fields as read from JSON and turns them into SegmentRequestData,
 * using bounded enum lookups and a default timeout.
 */
package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.JsonClass
import com.dorsaren.core.SegmentQuality
import com.dorsaren.core.SegmentRequestData
import com.dorsaren.core.SegmentType

@JsonClass(generateAdapter = true)
data class DownloadRequestDataDto(
  val url: String,
  val uri: String,
  val quality: Int,
  val type: Int,
  val duration: Long,
  val bufferSize: Float,
  val timeout: Long?
) {

  /**
   * quality is clamped to a valid SegmentQuality index, so -3 gives the first value and 99 the
   * last. A type code with no match yields UNKNOWN, and a null timeout becomes -1.
   */
  fun toSegmentRequestData(): SegmentRequestData {
    return SegmentRequestData(
        url = url,
        uri = uri,
        quality = SegmentQuality.values()[quality.coerceIn(0 until SegmentQuality.values().size)],
        type = SegmentType
            .values()
            .find { it.code == type } ?: SegmentType.UNKNOWN,
        timeout = timeout ?: -1,
        duration = duration,
        bufferSize = bufferSize
    )
  }
}
