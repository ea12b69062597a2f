package tv.alnera.banners.data.dto.infoBanner

/**
 * One entry of a banner's "playlists" list. Nothing reads its fields, so none are mapped.
 */
internal class PlaylistsDto
