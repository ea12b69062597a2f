package ru.welsavia.channelone.tv1player.player.model

/**
 * Where the stream balancer placed the viewer: country code and region.
 */
data class GeoInfo(val country: String, val geo: String) {
    companion object {
        @JvmStatic
        fun createEmptyGeoInfo() = GeoInfo("", "")
    }
}
