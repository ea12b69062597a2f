package alnera.ru.domain.utils

/**
 * How the channel list is laid out: as a list or as tiles.
 */
enum class ChannelsDisplayMods {
    LINE,
    GRID,
}
