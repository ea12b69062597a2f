/*
 * Parses the page's record of one segment's delivery and turns it into the SDK's SegmentStat. Each
 * of the three DTO parts converts itself, so SegmentStat receives only domain types.
 */
package com.dorsaren.core.webview.messages.from_js

import com.dorsaren.core.SegmentStat

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import okio.BufferedSource

/**
 * The page's record of how one segment was delivered.
 */
@JsonClass(generateAdapter = true)
class SegmentStatParams(
    val timestamp: Long,
    val result: SegmentStatResultDto,
    val request: DownloadRequestDataDto,
    val timings: RequestTimingDto,
) : MessageParams {

    /**
     * The timestamp is passed on as it is, and the result, request and timings go through their
     * own converters.
     */
    fun toSegmentStat() = SegmentStat(
        timestamp = timestamp,
        result = result.toSegmentStatResult(),
        request = request.toSegmentRequestData(),
        timings = timings.toRequestTimings(),
    )

    companion object Factory : MessageParamsFactory<SegmentStatParams> {
        // Gives null only for a JSON null. Missing fields make the generated adapter throw.
        override fun create(moshi: Moshi, source: BufferedSource): SegmentStatParams? =
            moshi.adapter(SegmentStatParams::class.java).fromJson(source)
    }
}
