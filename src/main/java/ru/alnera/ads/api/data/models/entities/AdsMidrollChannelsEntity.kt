package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A channel on which mid-rolls are shown.
 */
@Entity(tableName = "ads_midroll_channels")
data class AdsMidrollChannelsEntity(
    @PrimaryKey
    val channelId: Int
)
