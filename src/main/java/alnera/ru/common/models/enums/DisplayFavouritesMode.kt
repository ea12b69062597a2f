package alnera.ru.common.models.enums

/**
 * How favourite channels are shown: as a filter of the list or as a section of their own.
 */
enum class DisplayFavouritesMode {
    FILTER,
    SECTION,
}
