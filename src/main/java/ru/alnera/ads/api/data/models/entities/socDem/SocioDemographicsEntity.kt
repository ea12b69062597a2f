package ru.alnera.ads.api.data.models.entities.socDem

import androidx.room.Entity

/**
 * One socio-demographic value of a channel under its (renamed) key.
 */
@Entity(tableName = "socio_demographics", primaryKeys = ["channelId", "key"])
data class SocioDemographicsEntity(
    val channelId: Int,
    val key: String,
    val value: String
)
