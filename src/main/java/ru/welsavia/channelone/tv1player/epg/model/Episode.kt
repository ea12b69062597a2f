/*
 * Gson model with id and title, both null when absent.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class Episode(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String?
)
