/*
 * Turns segment bytes into base64 or ISO-8859-1 text and back, picking the implementation by Type;
 * each converter is created lazily on first use.
 */
package com.dorsaren.core.webview

import okio.BufferedSource
import java.io.IOException

/**
 *
 * Helper class to transform [BufferedSource] to base64 or iso-8859-1 string and back
 *
 */
internal class SegmentDataConverter {

	enum class Type(val encoding: String) {
		BASE64("base64"), ISO_8859_1("iso-8859-1"), UNKNOWN("")
	}

	private val base64Converter by lazy {
		Base64DataConverter()
	}

	private val iso88591Converter by lazy {
		Iso88591DataConverter()
	}

	/**
	 * UNKNOWN has no converter, so passing it throws IllegalArgumentException.
	 */
	private fun getConverter(type: Type): DataConverter = when(type) {
			Type.BASE64 -> base64Converter
			Type.ISO_8859_1 -> iso88591Converter
			else -> throw IllegalArgumentException("Unknown type of converter")
		}


	fun convert(type: Type, data: String) = getConverter(type).convert(data)

	@Throws(IOException::class)
	fun convert(type: Type, data: BufferedSource) = getConverter(type).convert(data)

	/**
	 * Each implementation converts both ways: text into a readable source, and a source into text,
	 * which may throw IOException while reading.
	 */
	interface DataConverter {
		fun convert(data: String): BufferedSource

		@Throws(IOException::class)
		fun convert(data: BufferedSource): String
	}
}
