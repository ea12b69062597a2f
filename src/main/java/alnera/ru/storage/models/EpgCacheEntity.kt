package alnera.ru.storage.models

/**
 * Equality covers channelId, tz and region together, so each combination differs.
 */
data class EpgCacheEntity(
    val channelId: Long,
    val tz: Int,
    val region: Int,
)
