/*
 * Supplies channel icons to the shared carousel base: the constructor forwards its arguments to
 * BaseCarouselAdapter in that class's order (currentChannel before isWhite), and views come from
 * ChannelsCarouselViewHolder.
 */
package alnera.ru.ctv.ui.adapters

import android.view.ViewGroup
import alnera.ru.common.usecases.epg.CurrentEpgUseCase
import alnera.ru.ctv.R
import alnera.ru.ctv.ui.viewholders.BaseCarouselViewHolder
import alnera.ru.ctv.ui.viewholders.ChannelsCarouselViewHolder
import alnera.ru.domain.models.playlist.ChannelData

class ChannelsCarouselAdapter(
    currentEpgUseCase: CurrentEpgUseCase,
    isWhite: Boolean,
    currentChannel: ChannelData?,
    channels: List<ChannelData>,
    tvMode: Boolean
) :
    BaseCarouselAdapter(currentEpgUseCase, currentChannel, isWhite, tvMode, channels) {
    override fun onBindViewHolder(holder: BaseCarouselViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    /**
     * Returns false, telling the base adapter that this carousel needs no programme guide data.
     */
    override fun isNeedEpg(): Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChannelsCarouselViewHolder(inflate(parent, R.layout.channel_icon_recycler_root), isWhiteTheme, tvMode)
}
