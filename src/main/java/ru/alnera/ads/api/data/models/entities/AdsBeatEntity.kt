package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A channel's beat (the jingle before its ads): link, sound link, delays and text.
 */
@Entity(tableName = "ads_beat")
data class AdsBeatEntity(
    @PrimaryKey
    val channelId: Int,
    val enabled: Boolean,
    val link: String,
    val linkSound: String,
    val delay: Int,
    val delayOld: Int,
    val text: String
)
