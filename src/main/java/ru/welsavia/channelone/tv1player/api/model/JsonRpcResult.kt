package ru.welsavia.channelone.tv1player.api.model

/**
 * A JSON-RPC 2.0 response: the result, or null when the server answered with an error.
 */
data class JsonRpcResult<T>(val id: String?, val result: T?)
