/*
 * Parses the page's answer to a peering mode request into a mode, through the Moshi adapter
 * generated for this class.
 */
package com.dorsaren.core.webview.messages.from_js

import com.dorsaren.core.PeeringMode

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import okio.BufferedSource

/**
 * The page's answer with its peering mode.
 */
@JsonClass(generateAdapter = true)
data class PeeringModeResolveParams(val mode: PeeringMode) : MessageParams {
    companion object Factory : MessageParamsFactory<PeeringModeResolveParams> {
        /**
         * Gives null only for a JSON null. A missing mode makes the generated adapter throw
         * instead.
         */
        override fun create(moshi: Moshi, source: BufferedSource): PeeringModeResolveParams? =
            moshi.adapter(PeeringModeResolveParams::class.java).fromJson(source)
    }
}
