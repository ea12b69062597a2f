package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

/**
 * A channel's guide: its EPG id and its programmes.
 */
data class EpgResponse(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("programmes")
    val programmes: List<Programme?>?
)
