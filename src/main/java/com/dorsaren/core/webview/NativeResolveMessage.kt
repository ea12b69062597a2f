/*
 * Builds the script call androidBridgeResolve(id, json), which answers a JavaScript request by its
 * id. params are serialised with Moshi, and the result is written by writeJson before being
 * appended.
 */
package com.dorsaren.core.webview

import com.squareup.moshi.Moshi
import com.dorsaren.core.utils.appendEscaped
import com.dorsaren.core.utils.writeJson

class NativeResolveMessage(val requestId: String, val params: JsonRepresented) : NativeMessage {
    override fun toJS(moshi: Moshi): String = buildString {
        append("androidBridgeResolve(")
        appendEscaped(requestId)
        append(",")
        append(writeJson { value(params.toJson(moshi)) })
        append(")")
    }

    override fun toString(): String {
        return "NativeResolveMessage(requestId:$requestId, params:$params)"
    }
}
