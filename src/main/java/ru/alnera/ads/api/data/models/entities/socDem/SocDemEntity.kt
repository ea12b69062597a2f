/*
 * Room table soc_dem, one row per channel id: viewer id, recheck flag and expiry.
 */
package ru.alnera.ads.api.data.models.entities.socDem

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "soc_dem")
data class SocDemEntity(
    @PrimaryKey
    val channelId: Int,
    val mhVtrId: String,
    val recheckOnChannelChange: Boolean,
    val expiryDateInMill: Long
)
