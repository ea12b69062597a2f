package ru.alnera.ads.api.data.models.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A mid-roll pattern under its key: how the break starts and ends, its delay (seconds, as text),
 * the ad sequence and the unique program ids on which it is not shown.
 */
@Entity(tableName = "ads_midrolls_pattern")
data class AdsMidrollsPatternEntity(
    @PrimaryKey
    val adsMidPatternId: String,
    val typeFinish: Long,
    val typeStart: Long,
    val beatBeforeStart: Boolean,
    val confirmGoToSite: Boolean,
    val returnToChannelIfNoads: Boolean,
    val adsLgType: Int,
    val midToEndScte: Boolean,
    val delay: String,
    val adsAfterValvoro: Boolean,
    val adsSequenceMid: List<Int>,
    val disallowedUPID: List<Int>
)
