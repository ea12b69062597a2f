package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The beat of channels without one of their own.
 */
@Entity(tableName = "ads_beat_global")
data class AdsBeatGlobalEntity(
    @PrimaryKey
    val id: Int = 0,
    val enabled: Boolean,
    val link: String,
    val linkSound: String
)
