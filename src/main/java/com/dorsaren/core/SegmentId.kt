package com.dorsaren.core

/**
 * Segment identifier kept as a hex string of [SEGMENT_ID_BYTES_COUNT] bytes.
 */
class SegmentId internal constructor(
    inputValue: String,
) {
    private val value: String = inputValue

    /**
     * @return hex string representation of this value.
     */
    fun getHexString(): String = value

    override fun equals(other: Any?): Boolean {
        return this === other || other is SegmentId && this.value == other.value
    }

    override fun hashCode(): Int = this.value.hashCode()

    /**
     * Needs eight hex digits: "0a1bff00" gives 0x0a, 0x1b, 0xff (stored as -1), 0x00.
     */
    fun toByteArray(): ByteArray {
        val values = ByteArray(SEGMENT_ID_BYTES_COUNT)
        for (i in 0 until SEGMENT_ID_BYTES_COUNT) {
            val idx = i * 2
            // Short or non-hex values throw instead of returning a partial array.
            val upper = value[idx].digitToInt(16)
            val lower = value[idx + 1].digitToInt(16)
            values[i] = (upper shl 4 or lower).toByte()
        }

        return values
    }

    override fun toString(): String = value

    companion object {
        const val SEGMENT_ID_BYTES_COUNT = 4

        private fun byteArrayToHexString(array: ByteArray, limit: Int): String {
            // Each byte becomes two hex digits; only the first `limit` bytes are used.
            val values = array.joinToString("", limit = limit, truncated = "", transform = { byte ->
                byte.toUByte().toString(16).padStart(length = 2, padChar = '0')
            })
            // equals compares the raw string, so the letter case must stay consistent.
            return values.lowercase()
        }

        /**
         * Reads only the first four bytes; a shorter array gives fewer digits.
         */
        fun createFromBigArray(bytes: ByteArray): SegmentId {
            return SegmentId(byteArrayToHexString(bytes, SEGMENT_ID_BYTES_COUNT))
        }
    }
}
