package com.dorsaren.core.internal

import android.net.Uri

import com.dorsaren.core.TeleportRequest

/**
 * Internal counterpart of [TeleportRequest].
 * Data type that flows through Teleport's pipeline.
 */
data class RequestInternal(
    val uri: Uri,
    val httpMethod: TeleportRequest.HttpMethod,
    val headers: Map<String, String>,
) {
    /**
     * Builds the pipeline form of a public request from its uri, method and headers.
     */
    constructor(request: TeleportRequest) : this(
        request.uri,
        request.httpMethod,
        request.headers,
    )
}
