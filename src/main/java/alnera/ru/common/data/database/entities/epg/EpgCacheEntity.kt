/*
 * Immutable value of channel id, tz and region; data class equality and hashing compare all three.
 */
package alnera.ru.common.data.database.entities.epg

data class EpgCacheEntity(
    val channelId: Long,
    val tz: Int,
    val region: Int,
)
