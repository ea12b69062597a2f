package com.dorsaren.core.webview.messages.to_js

import com.dorsaren.core.webview.EmptyJson
import com.dorsaren.core.webview.NativeSendMessage

/**
 * Tells the page that the player is buffering.
 */
class BufferingMessage : NativeSendMessage("buffering", EmptyJson, "")
