package com.dorsaren.core.webview.messages.to_js

import com.dorsaren.core.webview.EmptyJson
import com.dorsaren.core.webview.NativeSendMessage

/**
 * Asks the page for its peering mode: the same method without a mode; the page answers under
 * [requestId] with the mode it has.
 */
class RequestPeeringModeMessage(requestId: String) : NativeSendMessage("peeringMode.set", EmptyJson, requestId)
