/*
 * Builds the "segment.open" message that asks the JavaScript side for one media segment, tagged
 * with a requestId. create turns a Uri, a SegmentType and a SegmentQuality into plain values: the
 * Uri's string form, the type's code and the quality's ordinal. It packs these into
 * SegmentRequestParams along with the timeslot and buffer size. The params serialize themselves
 * through the Moshi adapter for their own class.
 */
package com.dorsaren.core.webview.messages.to_js

import android.net.Uri

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentQuality
import com.dorsaren.core.SegmentType
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeSendMessage

/**
 * Used to request a Media segment.
 */
internal class SegmentRequestMessage(
    requestId: String,
    params: SegmentRequestParams
) : NativeSendMessage("segment.open", params, requestId) {
    /** Parameters */
    @JsonClass(generateAdapter = true)
    data class SegmentRequestParams(
        val url: String,
        val cleanedUrl: String,
        val segmentType: Int,
        val timeslot: Long,
        val quality: Int,
        val bufferSize: Long
    ) : JsonRepresented {

        /**
         * Looks up the adapter from the given Moshi on every call and returns the JSON object as a
         * string.
         */
        override fun toJson(moshi: Moshi): String = moshi
            .adapter(SegmentRequestParams::class.java)
            .toJson(this)

        override fun toString(): String {
            // A short summary that leaves out quality and bufferSize. The closing brace comes
            // before the timeslot part.
            return "{url:${this.url}, cleanUrl:${this.cleanedUrl}, type:${this.segmentType}}, timeslot:${this.timeslot}"
        }
    }

    override fun toString(): String {
        return "SegmentRequestMessage(requestId:$requestId params=$params)"
    }

    companion object {
        /**
         * quality is sent as the enum's ordinal, so reordering SegmentQuality's entries changes
         * the number the receiver gets for the same quality.
         */
        fun create(
            requestId: String,
            uri: Uri,
            cleanedUri: String,
            segmentType: SegmentType,
            timeslot: Long,
            segmentQuality: SegmentQuality,
            bufferSize: Long
        ) = SegmentRequestMessage(
            requestId = requestId,
            params = SegmentRequestParams(
                uri.toString(),
                cleanedUri,
                segmentType.code,
                timeslot,
                segmentQuality.ordinal,
                bufferSize
            )
        )
    }
}
