/*
 * Two reversible ways to carry segment bytes as text between the native side and the page.
 */
package com.dorsaren.core.webview

import okio.Buffer
import okio.BufferedSource
import okio.ByteString.Companion.decodeBase64

/**
 * Segment bytes as base64 text.
 */
internal class Base64DataConverter : SegmentDataConverter.DataConverter {
    override fun convert(data: String): BufferedSource =
        Buffer().write(data.decodeBase64() ?: throw IllegalArgumentException("Payload is no base64"))

    /**
     * Reads the source to its end and encodes every byte.
     */
    override fun convert(data: BufferedSource): String = data.readByteString().base64()
}

/**
 * Segment bytes as ISO-8859-1 text: one character a byte.
 */
internal class Iso88591DataConverter : SegmentDataConverter.DataConverter {
    override fun convert(data: String): BufferedSource = Buffer().writeString(data, Charsets.ISO_8859_1)

    override fun convert(data: BufferedSource): String = data.readString(Charsets.ISO_8859_1)
}
