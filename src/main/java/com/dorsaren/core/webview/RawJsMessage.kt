package com.dorsaren.core.webview

import okio.Buffer
import okio.BufferedSource

/**
 * A message from the page as it arrived, its params not yet parsed.
 */
sealed class RawJsMessage(
  val requestId: String
) {
  abstract fun toParamsSource(): BufferedSource
}

/**
 * A call from the page: method, params and the request id handed back to it.
 */
class JsRawSendMessage(val method: String, private val params: JsonValue, requestId: String) : RawJsMessage(requestId) {
  override fun toParamsSource(): BufferedSource = Buffer().writeUtf8(params.rawJson)

  override fun toString(): String = "JsRawSendMessage(method:$method, requestId:$requestId, params:$params)"
}

/**
 * The page's answer to the native message with this request id.
 */
class JsRawResolveMessage(requestId: String, private val params: JsonValue) : RawJsMessage(requestId) {
  override fun toParamsSource(): BufferedSource = Buffer().writeUtf8(params.rawJson)

  override fun toString(): String = "JsRawResolveMessage(requestId:$requestId, params:$params)"
}
