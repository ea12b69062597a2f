/*
 * A channel whose older-style guide is asked for: id, time zone, name, archive days and guide
 * flag.
 */
package alnera.ru.common.models.epg

data class QueueChannelData(
    val id: Long,
    val tz: Int,
    val name: String,
    val dayArchive: Int,
    val hasEpg: Boolean
)
