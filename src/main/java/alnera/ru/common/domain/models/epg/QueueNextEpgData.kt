package alnera.ru.common.domain.models.epg

/**
 * A channel whose programmes from timeStartNextEpg on are asked for.
 */
data class QueueNextEpgData(
    val id: Long,
    val tz: Int,
    val name: String,
    val dayArchive: Int,
    val hasArchive: Boolean,
    val hasEpg: Boolean,
    val timeStartNextEpg: Long,
) {
    fun toQueueData() = QueueChannelData(id, tz, name, dayArchive, hasArchive, hasEpg)
}
