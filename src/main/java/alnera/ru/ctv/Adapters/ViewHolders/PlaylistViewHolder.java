/*
 * Binds one RecyclerView row of the playlist list, either as a playlist item or as a header that
 * starts adding a playlist. The item Bind sets the name, a channel-count line and a cover image
 * taken from the first channel that has a logo, applies theme colours, and routes taps to a
 * PlaylistViewHolderInterface. In the favourites category the action button is hidden, and a long
 * press goes to the more-button callback instead. As in the content holder, the constructor used
 * decides which Bind overload is valid.
 */
package alnera.ru.ctv.Adapters.ViewHolders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.PlaylistViewHolderInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.PlaylistItemBinding;
import alnera.ru.ctv.databinding.PlaylistItemHeaderBinding;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    private PlaylistItemBinding playlistItemBinding;
    private PlaylistItemHeaderBinding playlistItemHeaderBinding;

    public PlaylistViewHolder(PlaylistItemBinding playlistItemBinding) {
        super(playlistItemBinding.getRoot());
        this.playlistItemBinding = playlistItemBinding;
    }

    public PlaylistViewHolder(PlaylistItemHeaderBinding playlistItemHeaderBinding) {
        super(playlistItemHeaderBinding.getRoot());
        this.playlistItemHeaderBinding = playlistItemHeaderBinding;
    }

    /**
     * Scans channels in order and takes the first non-empty logo. For example, logos [null, "",
     * "a", "b"] give "a", while an empty list or all-empty logos fall back to the placeholder
     * resource.
     */
    private void loadPlaylistImage(List<Channel> channels) {
        String url = null;
        for (Channel channel : channels) {
            if (channel.getLogo() != null && channel.getLogo().length() > 0) {
                url = channel.getLogo();
                break;
            }
        }
        Glide
                .with(playlistItemBinding.playlistImageView)
                .load(url == null ? R.drawable.playlist_ic_placeholder : url)
                .error(R.drawable.playlist_ic_placeholder)
                .into(playlistItemBinding.playlistImageView);
    }

    public void Bind(final Playlist playlist, boolean isFavouritesCategory, int itemPosition, boolean isThemeLight, PlaylistViewHolderInterface pvhi) {
        Context context = playlistItemBinding.getRoot().getContext();
        // The action button is hidden for favourites, and its listener is only set when it will be
        // visible.
        playlistItemBinding.actionImageButton.setVisibility(isFavouritesCategory ? View.GONE : View.VISIBLE);
        if (!isFavouritesCategory) {
            playlistItemBinding.actionImageButton.setOnClickListener(view -> pvhi.onItemMoreButtonClicked(playlist, view));
        }
        playlistItemBinding.getRoot().setOnClickListener(view -> pvhi.onItemClicked(playlist));
        // Favourites rows have no visible more button, so a long press there opens the same menu
        // through onItemMoreButtonClicked; other rows report a normal long click with their bound
        // position.
        playlistItemBinding.getRoot().setOnLongClickListener(view -> {
            if (!isFavouritesCategory) {
                pvhi.onItemLongClicked(playlist, view, itemPosition);
            } else {
                pvhi.onItemMoreButtonClicked(playlist, view);
            }
            return true;
        });
        playlistItemBinding.nameTextView.setText(playlist.getName());
        // The playlist_info string is a format that receives the channel count, for example 12 for
        // a playlist with twelve channels.
        playlistItemBinding.infoTextView.setText(String.format(context.getString(R.string.playlist_info), playlist.channels.size()));
        loadPlaylistImage(playlist.channels);
        int textColor = isThemeLight ? Color.BLACK : Color.WHITE;
        playlistItemBinding.nameTextView.setTextColor(textColor);
        // SRC_ATOP tints the button icon's opaque pixels with the text colour, so the icon matches
        // the theme.
        playlistItemBinding.actionImageButton.getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        playlistItemBinding.getRoot().setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_default_white : R.drawable.selector_bg_default_dark));
    }

    /**
     * Header holders only: a tap requests a new playlist through onPlaylistAddButtonClicked.
     */
    public void Bind(boolean isThemeLight, PlaylistViewHolderInterface pvhi) {
        Context context = playlistItemHeaderBinding.getRoot().getContext();
        playlistItemHeaderBinding.getRoot().setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_default_white : R.drawable.selector_bg_default_dark));
        playlistItemHeaderBinding.nameTextView.setTextColor(isThemeLight ? Color.BLACK : Color.WHITE);
        playlistItemHeaderBinding.getRoot().setOnClickListener(view -> pvhi.onPlaylistAddButtonClicked());
    }
}
