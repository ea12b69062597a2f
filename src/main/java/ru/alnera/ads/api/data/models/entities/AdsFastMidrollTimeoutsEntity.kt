package ru.alnera.ads.api.data.models.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A channel's fast mid-roll timeout: the channel id as key, the timeout as value.
 */
@Entity(tableName = "fast_midroll_timeouts")
data class AdsFastMidrollTimeoutsEntity(
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: String,

    @ColumnInfo(name = "value")
    val value: Long
)
