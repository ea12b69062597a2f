package alnera.ru.common.domain.models.epg

/**
 * A channel whose programme guide is asked for: its id, time zone and name, its archive depth in
 * days, and whether it has an archive and a programme guide at all.
 */
data class QueueChannelData(
    val id: Long,
    val tz: Int,
    val name: String,
    val dayArchive: Int,
    val hasArchive: Boolean,
    val hasEpg: Boolean,
)
