package alnera.ru.domain.models.epg

/**
 * A channel's programme on air (null when its guide has none now) and the state of the lookup.
 */
data class CurrentEpg(
    val currentEpg: EpgData?,
    val state: EpgState,
)
