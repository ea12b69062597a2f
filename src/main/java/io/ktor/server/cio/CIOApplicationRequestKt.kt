/*
 * Wraps a Parameters instance in a view that forwards names, entries, emptiness and case handling
 * to it and derives get from getAll.
 */
package io.ktor.server.cio

import io.ktor.http.Parameters

private fun toQueryParameters(parameters: Parameters): Parameters {
    return object : Parameters {
        override val caseInsensitiveName: Boolean
            get() = parameters.caseInsensitiveName

        override fun get(name: String): String? {
            val values = getAll(name)
            // A missing name gives null, a name with no values gives "", and otherwise the first
            // value wins, so ["a", "b"] gives "a".
            return if (values == null) null else if (values.isEmpty()) "" else values.first()
        }

        override fun getAll(name: String): List<String>? {
            return parameters.getAll(name)
        }

        override fun names(): Set<String> = parameters.names()

        override fun entries(): Set<Map.Entry<String, List<String>>> = parameters.entries()

        override fun isEmpty(): Boolean = parameters.isEmpty()
    }
}
