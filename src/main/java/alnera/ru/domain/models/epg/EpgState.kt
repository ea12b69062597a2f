package alnera.ru.domain.models.epg

/**
 * Whether a channel's programme on air is still being looked up or is known.
 */
enum class EpgState {
    LOADING,
    LOADED,
}
