package ru.alnera.ads.api.data.models.entities.teletarget

import androidx.room.Entity

/**
 * A time zone in which a channel's teletarget is shown.
 */
@Entity(tableName = "teletarget_tz", primaryKeys = ["channelId", "tz"])
data class TeletargetTz(
    val channelId: Int,
    val tz: Int
)
