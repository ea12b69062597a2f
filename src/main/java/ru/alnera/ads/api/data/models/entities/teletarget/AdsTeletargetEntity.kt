/*
 * Room table ads_teletarget: one teletarget url per channel, keyed by channel id.
 */
package ru.alnera.ads.api.data.models.entities.teletarget

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ads_teletarget")
data class AdsTeletargetEntity(
    @PrimaryKey
    val channelId: Int,
    val url: String
)
