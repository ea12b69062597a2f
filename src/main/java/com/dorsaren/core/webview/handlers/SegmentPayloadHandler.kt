/*
 * Takes an encoded segment payload from JavaScript, decodes it with SegmentDataConverter, and
 * appends the bytes to the request buffer that RequestsHolder keeps for that segment id. The
 * handler replies with two wall-clock timestamps taken around the decode. It returns an error
 * result instead when the encoding is unknown or when no buffer exists for the id.
 */
package com.dorsaren.core.webview.handlers

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.SegmentId
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.RequestsHolder
import com.dorsaren.core.webview.SegmentDataConverter
import com.dorsaren.core.webview.messages.from_js.SegmentPayloadParams
import com.dorsaren.core.webview.segment_buffer.ReadAbortException

internal class SegmentPayloadHandler(
    private val requestsHolder: RequestsHolder,
    private val segmentDataConverter: SegmentDataConverter
) : BaseHandler<SegmentPayloadParams>(SegmentPayloadParams::class) {

    /**
     * Decoding happens before the buffer lookup, so a payload for an id with no buffer is still
     * converted before the error is returned; ReadAbortException is declared as able to leave this
     * method.
     */
    @Throws(ReadAbortException::class)
    override suspend fun doHandle(func: String, requestID: String, args: SegmentPayloadParams): HandlerResult {
        val id: SegmentId = args.segmentId
        val data = args.payload

        // Matching ignores letter case, so an encoding that differs from a Type's encoding only in
        // case still selects that Type.
        val type = SegmentDataConverter.Type.values().find { it.encoding.equals(args.encoding, ignoreCase = true) }
            ?: return errorResult(
                requestID,
                unknownError("SegmentPayloadHandler:$id:Unknown encoding type ${args.encoding}")
            )

        // If before is 1000 and after is 1040, the two values in the result give a 40 ms decode
        // time.
        val before = System.currentTimeMillis()
        val buffer = segmentDataConverter.convert(type, data)
        val after = System.currentTimeMillis()

        val requestBuffer = requestsHolder.getRequestBuffer(id)

        if (requestBuffer == null) {
            return errorResult(
                requestID,
                unknownSegmentIdRequest(id, "SegmentPayloadHandler:$id:No data buffer")
            )
        }

        requestBuffer.write(buffer)

        return syncResult(requestID, SegmentPayloadResult(before, after))
    }

    @JsonClass(generateAdapter = true)
    data class SegmentPayloadResult(
        /** Time milestone right before [convert] */
        val ttreceive: Long,
        val ttdecode: Long
    ) : JsonRepresented {

        /**
         * Serializes through the Moshi adapter that the given instance provides for this class.
         */
        override fun toJson(moshi: Moshi): String = moshi.adapter(SegmentPayloadResult::class.java).toJson(this)
    }
}
