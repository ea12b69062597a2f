/*
 * Supplies a constant empty JSON object and ignores the Moshi it is given.
 */
package com.dorsaren.core.webview

import com.squareup.moshi.Moshi

object EmptyJson: JsonRepresented {
    override fun toJson(moshi: Moshi): String {
        return "{}"
    }

    override fun toString(): String = "{}"
}
