/*
 * Builds the JSON configuration string for the web view script from the SDK configuration and the
 * socket facade, serialized with Moshi. The API key comes from the configuration and the socket
 * URL from the facade. Each isNeed* flag records whether the matching listener is registered,
 * which tells the script which events to report back. Both config classes implement BaseConfig and
 * so share its fields; the debug shape adds one extra field. If serialization throws, the error is
 * logged and an empty string is returned instead.
 */
package com.dorsaren.core.webview

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.server.WebSocketFacade
import com.dorsaren.core.utils.Log
import com.dorsaren.core.utils.detailedMessage

class JsConfigProvider internal constructor(
    private val configuration: TeleportConfiguration,
    private val webSocketFacade: WebSocketFacade,
    private val moshi: Moshi
) {
    /**
     * Shared field set, so both config classes serialize the same keys apart from any extras a
     * class declares.
     */
    interface BaseConfig {
        val apiKey: String
        val webSocketUrl: String
        val isNeedSegmentStats: Boolean
        val features: Array<String>
        val version: String
        val isNeedSegmentUploadStat: Boolean
        val isNeedPeerOpen: Boolean
        val isNeedPeerClose: Boolean
    }

    /**
     * Moshi codegen generates an adapter at compile time, and moshi.adapter(...) uses it when
     * serializing.
     */
    @JsonClass(
        generateAdapter = true
    )
    /**
     * Same keys as ProdConfigs plus the integer useFakeP2PForAndroid; the three trailing flags
     * default to false when not passed.
     */
    class DebugConfigs(
        override val apiKey: String,
        override val webSocketUrl: String,
        override val isNeedSegmentStats: Boolean,
        val useFakeP2PForAndroid: Int,
        override val features: Array<String>,
        override val version: String,
        override val isNeedSegmentUploadStat: Boolean = false,
        override val isNeedPeerOpen: Boolean = false,
        override val isNeedPeerClose: Boolean = false
    ) : BaseConfig

    @JsonClass(
        generateAdapter = true
    )
    class ProdConfigs(
        override val apiKey: String,
        override val webSocketUrl: String,
        override val isNeedSegmentStats: Boolean,
        override val features: Array<String>,
        override val version: String,
        override val isNeedSegmentUploadStat: Boolean = false,
        override val isNeedPeerOpen: Boolean = false,
        override val isNeedPeerClose: Boolean = false
    ) : BaseConfig

    /**
     * This is a getter, so every read builds and serializes a fresh ProdConfigs and picks up
     * whichever listeners are set at that moment.
     */
    val jsonConfig get() = getProdConfigs()

    private fun getDebugConfigs(): String {
        // Each flag is a null check on its listener: if segmentStatListener is null,
        // isNeedSegmentStats is false.
        val configs = DebugConfigs(
            apiKey = configuration.apiKey,
            webSocketUrl = webSocketFacade.webSocketUrl,
            isNeedSegmentStats = configuration.segmentStatListener != null,
            useFakeP2PForAndroid = 0,
            features = getSupportFeatures(),
            version = "0.8.4",
            isNeedSegmentUploadStat = configuration.segmentUploadStatListener != null,
            isNeedPeerOpen = configuration.peerConnectionOpenedListener != null,
            isNeedPeerClose = configuration.peerConnectionClosedListener != null
        )

        // Any Exception from toJson is logged with the caller's name, and an empty string is
        // returned instead of propagating the exception.
        return try {
            moshi.adapter(DebugConfigs::class.java).toJson(configs)
        } catch (e: Exception) {
            android.util.Log.e("TLPRT_ANDRD", "${Log.getName(Throwable())} ${e.detailedMessage()}")
            ""
        }
    }

    private fun getProdConfigs(): String {
        // Built the same way as the debug configs, without useFakeP2PForAndroid.
        val configs = ProdConfigs(
            apiKey = configuration.apiKey,
            webSocketUrl = webSocketFacade.webSocketUrl,
            isNeedSegmentStats = configuration.segmentStatListener != null,
            features = getSupportFeatures(),
            version = "0.8.4",
            isNeedSegmentUploadStat = configuration.segmentUploadStatListener != null,
            isNeedPeerOpen = configuration.peerConnectionOpenedListener != null,
            isNeedPeerClose = configuration.peerConnectionClosedListener != null
        )

        return try {
            moshi.adapter(ProdConfigs::class.java).toJson(configs)
        } catch (e: Exception) {
            android.util.Log.e("TLPRT_ANDRD", "${Log.getName(Throwable())} ${e.detailedMessage()}")
            ""
        }
    }

    private companion object {
        /**
         * Returns a new three-element array on each call.
         */
        fun getSupportFeatures() = arrayOf("ws", "ws.chunks", "send.requiredResponse")
    }
}
