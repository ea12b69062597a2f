package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * The proxy check: whether the viewer's address must be blocked.
 */
data class ProxyTypeItem(
    @SerializedName("result")
    val proxyTypeResult: ProxyTypeResult?
) {
    data class ProxyTypeResult(
        @SerializedName("block_user")
        val blockUser: Boolean?
    )
}
