/*
 * Host callbacks a channel list calls to open a channel's video, hide the channel fragment and
 * gate EPG refreshes, plus inherited drag callbacks.
 */
package alnera.ru.ctv.Fragments.Interfaces

import alnera.ru.ctv.Adapters.Interfaces.OnDragChannels
import alnera.ru.domain.models.playlist.ChannelData

interface ChannelsFragmentInterface : OnDragChannels {
    fun openVideo(
        channel: ChannelData,
        focusPosition: Int,
        position: Int,
        isNeedMuteVideo: Boolean,
        favouriteTab: Boolean,
    )
    fun hideChannelFragment()
    fun allowUpdateEpg(key: String?): Boolean
}
