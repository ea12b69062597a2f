package alnera.ru.common.domain.models.playlist

/**
 * What a playlist is asked for with; the demo playlist reads none of it.
 */
class RequestPlaylistData
