package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The pre-roll timers of the ads response (EPG timer and pre-roll counter timer).
 */
@Entity(tableName = "ads_global")
data class AdsGlobalEntity(
    val epgTimer: Int,
    val prerollCounterTimer: Int,
    @PrimaryKey
    val id: Int = 0
)
