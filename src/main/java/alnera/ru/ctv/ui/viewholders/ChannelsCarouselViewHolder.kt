/*
 * Shows a channel in a carousel: its logo through Glide, a star when the channel is a favourite,
 * and a selector background while it is selected. Guide updates reach onChanged but change nothing
 * on screen.
 */
package alnera.ru.ctv.ui.viewholders

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import alnera.ru.common.models.epg.EpgData
import alnera.ru.common.domain.utils.DataState
import alnera.ru.ctv.Others.GlideManager
import alnera.ru.ctv.R
import alnera.ru.domain.models.playlist.ChannelData

class ChannelsCarouselViewHolder(
    itemView: View, isWhiteTheme: Boolean, tvMode: Boolean
) : BaseCarouselViewHolder(itemView, isWhiteTheme, tvMode) {

    private val cardView: CardView = itemView.findViewById(R.id.relativeBackground)
    private val channelIconImageView: ImageView = itemView.findViewById(R.id.channelIcon)
    private val favouriteIconImageView: ImageView = itemView.findViewById(R.id.channelStar)

    /**
     * Falls back to the update_icon drawable when the image is null or empty, or when GlideManager
     * returns no URL. DiskCacheStrategy.ALL stores both source and transformed images on disk.
     */
    private fun loadChannelLogotype(data: ChannelData) {
        val defaultAvatar = R.drawable.update_icon
        val image = data.image
        Glide.with(channelIconImageView)
            .load(if (!image.isNullOrEmpty()) GlideManager.getGlideUrl(itemView.context, image) ?: defaultAvatar else defaultAvatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(channelIconImageView)
    }

    override fun bind(item: ChannelData) {
        loadChannelLogotype(item)
        // GONE rather than INVISIBLE, so a non-favourite channel gives up the star's space in the
        // layout.
        favouriteIconImageView.visibility = if (item.fav) View.VISIBLE else View.GONE
    }

    override fun setSelected(isSelected: Boolean) {
        if (isSelected) {
            itemView.setBackgroundResource(R.drawable.player_selector_current_item)
        } else {
            itemView.setBackgroundColor(
                cardView.resources.getColor(R.color.colorFullAlpha)
            )
        }
    }

    override fun onChanged(value: DataState<EpgData>) {
    }
}
