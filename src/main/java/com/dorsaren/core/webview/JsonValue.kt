/*
 * Wraps an already serialised JSON string unchanged; EMPTY holds an empty object.
 */
package com.dorsaren.core.webview

class JsonValue(private val jsonString: String) {
    val rawJson: String
        get() = jsonString

    override fun toString(): String {
        return "JsonValue(value = $jsonString)"
    }

    companion object {
        val EMPTY = JsonValue("{}")
    }
}
