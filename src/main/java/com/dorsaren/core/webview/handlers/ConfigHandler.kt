/*
 * Handles a config message from the JavaScript side by storing its params in the remote config,
 * telling the launch state that a config arrived and whether segments may now be requested, and
 * replying at once with an empty JSON body.
 */
package com.dorsaren.core.webview.handlers

import com.dorsaren.core.webview.EmptyJson
import com.dorsaren.core.webview.RemoteConfig
import com.dorsaren.core.webview.WebViewLaunchState
import com.dorsaren.core.webview.messages.from_js.ConfigMessageParams

/**
 * Handler for messageType = "config".
 */
internal class ConfigHandler(
    private val readyState: WebViewLaunchState,
    private val remoteConfig: RemoteConfig
) : BaseHandler<ConfigMessageParams>(ConfigMessageParams::class) {
    override suspend fun doHandle(
        method: String,
        requestId: String,
        params: ConfigMessageParams
    ): HandlerResult {
        remoteConfig.update(params)
        // Runs after update, so canRequestSegments reflects the params just received.
        readyState.onConfigReceived(remoteConfig.canRequestSegments)
        return syncResult(requestId, EmptyJson)
    }
}
