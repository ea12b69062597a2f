/*
 * Renders a native-to-page call as a JavaScript statement that calls androidBridgeSend with the
 * escaped method, the params serialized through Moshi, and the escaped request id.
 */
package com.dorsaren.core.webview

import com.squareup.moshi.Moshi
import com.dorsaren.core.utils.appendEscaped
import com.dorsaren.core.utils.writeJson

open class NativeSendMessage(
  val method: String,
  val params: JsonRepresented,
  val requestId: String
) : NativeMessage {
  override fun toJS(moshi: Moshi) = buildString {
    append("androidBridgeSend(")
    appendEscaped(method)
    append(",")
    append(
      writeJson {
        value(params.toJson(moshi))
      }
    )
    append(",")
    appendEscaped(requestId)
    append(")")
  }
}
