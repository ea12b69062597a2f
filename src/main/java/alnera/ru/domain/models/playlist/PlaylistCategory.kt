package alnera.ru.domain.models.playlist

/**
 * The list a channel was shown in (all, favourites or a category): the same type as the M3U
 * playlists' own.
 */
typealias PlaylistCategory = alnera.ru.m3utoolpro.PlaylistCategory
