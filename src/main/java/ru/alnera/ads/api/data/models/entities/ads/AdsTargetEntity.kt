package ru.alnera.ads.api.data.models.entities.ads

import androidx.room.Entity

/**
 * A channel a block is targeted at.
 */
@Entity(tableName = "ads_target", primaryKeys = ["adsId", "channelId"])
data class AdsTargetEntity(
    val adsId: Int,
    val channelId: Int
)
