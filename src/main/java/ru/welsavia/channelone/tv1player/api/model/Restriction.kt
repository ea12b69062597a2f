package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * A blackout: from start to end (Unix seconds, air time) in the listed regions, or everywhere when
 * none are listed.
 */
data class Restriction(
    @SerializedName("start")
    val start: Long,
    @SerializedName("end")
    val end: Long,
    @SerializedName("regions")
    val regions: List<String>?
) {
    fun isActive(timestampSec: Long, country: String, geo: String) =
        timestampSec in start until end && (regions.isNullOrEmpty() || country in regions || geo in regions)
}
