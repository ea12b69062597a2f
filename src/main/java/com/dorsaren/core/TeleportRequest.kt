/*
 * Describes one request as a target uri, headers and a method, where only Post carries a body.
 */
package com.dorsaren.core

import android.net.Uri

data class TeleportRequest(
    val uri: Uri,
    val httpMethod: HttpMethod,
    val headers: Map<String, String>
) {

    sealed class HttpMethod {
        class Post(val body: ByteArray) : HttpMethod()
        object Get : HttpMethod()
        object Head : HttpMethod()
    }
}
