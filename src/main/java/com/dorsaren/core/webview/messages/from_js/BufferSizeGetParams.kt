package com.dorsaren.core.webview.messages.from_js

import com.squareup.moshi.Moshi

import okio.BufferedSource

/**
 * The page asks for the player's buffer; the call has no params.
 */
class BufferSizeGetParams : MessageParams {
    companion object Factory : MessageParamsFactory<BufferSizeGetParams> {
        override fun create(moshi: Moshi, source: BufferedSource): BufferSizeGetParams = BufferSizeGetParams()
    }
}
