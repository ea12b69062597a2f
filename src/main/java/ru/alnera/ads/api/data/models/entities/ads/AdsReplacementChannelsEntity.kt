package ru.alnera.ads.api.data.models.entities.ads

import androidx.room.Entity

/**
 * A channel whose ads a block replaces.
 */
@Entity(tableName = "ads_replacement_channels", primaryKeys = ["adsId", "channelId"])
data class AdsReplacementChannelsEntity(
    val adsId: Long,
    val channelId: Int
)
