/*
 * Sends the page a new peering mode, with the mode as params and an empty request id.
 * RequestPeeringModeMessage, by contrast, passes an id so that the page's answer can be matched.
 */
package com.dorsaren.core.webview.messages.to_js

import com.dorsaren.core.PeeringMode
import com.dorsaren.core.webview.JsonRepresented
import com.dorsaren.core.webview.NativeSendMessage

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * Sets the page's peering mode.
 */
class PeeringModeMessage(mode: PeeringMode) :
  NativeSendMessage("peeringMode.set", PeeringRequestModeParams(mode), "") {

  @JsonClass(generateAdapter = true)
  class PeeringRequestModeParams(val mode: PeeringMode) : JsonRepresented {
    /**
     * Serialises the params as a JSON object with a single mode field, through the generated
     * adapter.
     */
    override fun toJson(moshi: Moshi): String = moshi.adapter(PeeringRequestModeParams::class.java).toJson(this)
  }
}
