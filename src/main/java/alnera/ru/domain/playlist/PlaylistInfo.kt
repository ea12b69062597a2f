package alnera.ru.domain.playlist

import alnera.ru.domain.ProfileType
import alnera.ru.domain.models.playlist.ChannelData

/**
 * The channels shown to a profile.
 */
data class PlaylistInfo(
    val channels: List<ChannelData>,
    val profileType: ProfileType,
)
