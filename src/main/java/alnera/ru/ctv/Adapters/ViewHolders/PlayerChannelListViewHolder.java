/*
 * Binds one row of the player's channel list from a plain item view, finding its child views by id
 * on each bind. The row background shows whether it is the selected channel, a tap reports the
 * row's position, and the favourite icon's visibility follows the flag. updateSelected repaints
 * only the background, so the selection can move without rebinding the logo and text.
 */
package alnera.ru.ctv.Adapters.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import alnera.ru.ctv.Adapters.Interfaces.PlayerChannelListViewHolderInterface;
import alnera.ru.ctv.R;
import alnera.ru.m3utoolpro.Models.Channel;

public class PlayerChannelListViewHolder extends RecyclerView.ViewHolder {

    public PlayerChannelListViewHolder(View itemView) {
        super(itemView);
    }

    public void Bind(Channel channel, boolean isFavourite, int itemPosition, boolean isSelected, PlayerChannelListViewHolderInterface pclvhi) {
        // The selected and unselected backgrounds are distinct drawables; this is the same choice
        // updateSelected makes later.
        itemView.setBackground(itemView.getContext().getResources().getDrawable(isSelected ? R.drawable.bg_player_list_item_selected : R.drawable.bg_player_list_item_unselected));
        ImageView contentImageView = itemView.findViewById(R.id.content_image_view);

        // With no logo, or when loading fails, the black placeholder is shown instead.
        Glide.with(contentImageView)
                .load(channel.getLogo() != null ? channel.getLogo() : R.drawable.playlist_ic_black_placeholder)
                .error(R.drawable.playlist_ic_black_placeholder)
                .into(contentImageView);
        TextView channelNameTextView = itemView.findViewById(R.id.content_text_view);
        channelNameTextView.setText(channel.getName());
        // The position is fixed at bind time, so the holder has to be rebound when rows shift.
        itemView.setOnClickListener(view -> pclvhi.onItemSelected(itemPosition));
        ImageView favoriteImageView = itemView.findViewById(R.id.favourite_image_view);
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not they
        // are favourites.
        favoriteImageView.setVisibility(isFavourite ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Call this on an already bound holder to switch the highlight without rebinding its content.
     */
    public void updateSelected(boolean isSelected) {
        itemView.setBackground(itemView.getContext().getResources().getDrawable(isSelected ? R.drawable.bg_player_list_item_selected : R.drawable.bg_player_list_item_unselected));
    }
}
