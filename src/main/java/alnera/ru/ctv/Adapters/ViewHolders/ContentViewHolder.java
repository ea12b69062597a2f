/*
 * Binds one RecyclerView row of a channel list in one of three layouts: list item, grid item, or a
 * settings header. Which constructor built the holder decides which binding is non-null and which
 * Bind overload may be called. The channel Bind loads the logo with Glide, shows the favourite
 * mark, colours text for the theme and forwards clicks to a ContentViewHolderInterface. The header
 * Bind only wires the settings click and applies theme colours.
 */
package alnera.ru.ctv.Adapters.ViewHolders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import alnera.ru.ctv.Adapters.Interfaces.ContentViewHolderInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.ContentItemBinding;
import alnera.ru.ctv.databinding.ContentItemGridBinding;
import alnera.ru.ctv.databinding.ContentItemHeaderBinding;
import alnera.ru.m3utoolpro.Models.Channel;

public class ContentViewHolder extends RecyclerView.ViewHolder {
    private ContentItemBinding contentItemBinding;
    private ContentItemGridBinding contentItemGridBinding;
    private ContentItemHeaderBinding contentItemHeaderBinding;

    /**
     * True only for grid-built holders, so Bind reads the grid binding; otherwise it reads the
     * list binding.
     */
    private boolean isGrid = false;

    public ContentViewHolder(ContentItemBinding binding) {
        super(binding.getRoot());
        this.contentItemBinding = binding;
    }

    public ContentViewHolder(ContentItemGridBinding gridBinding) {
        super(gridBinding.getRoot());
        this.contentItemGridBinding = gridBinding;
        this.isGrid = true;
    }

    /**
     * Header holders leave both item bindings null, so only the two-argument Bind may be used with
     * them.
     */
    public ContentViewHolder(ContentItemHeaderBinding headerBinding) {
        super(headerBinding.getRoot());
        this.contentItemHeaderBinding = headerBinding;
    }

    public void Bind(final Channel channel, boolean isThemeLight, boolean isFavourite, int itemPosition, ContentViewHolderInterface cvhi) {
        // A null logo is replaced by the placeholder resource id, so Glide always has something to
        // load; a failing URL also ends on the same placeholder.
        Glide.with(isGrid ? contentItemGridBinding.contentImageView : contentItemBinding.contentImageView)
                .load(channel.getLogo() != null ? channel.getLogo() : R.drawable.playlist_ic_content_placeholder)
                .placeholder(R.drawable.playlist_ic_content_placeholder)
                .error(R.drawable.playlist_ic_content_placeholder)
                .into(isGrid ? contentItemGridBinding.contentImageView : contentItemBinding.contentImageView);
        (isGrid ? contentItemGridBinding.favImageView : contentItemBinding.favImageView).setVisibility(isFavourite ? View.VISIBLE : View.GONE);
        TextView channelNameTextView = isGrid ? contentItemGridBinding.contentNameTextView : contentItemBinding.contentNameTextView;
        channelNameTextView.setText(channel.getName());
        channelNameTextView.setTextColor(isThemeLight ? Color.BLACK : Color.WHITE);
        final View root = isGrid ? contentItemGridBinding.getRoot() : contentItemBinding.getRoot();
        root.setOnClickListener(view -> cvhi.onItemClicked(channel));
        // Returning true consumes the long press, so the plain click listener does not also fire;
        // itemPosition is the position captured at this bind.
        root.setOnLongClickListener(view -> {
            cvhi.onItemLongClicked(channel, root, itemPosition);
            return true;
        });
        // The background is a selector drawable chosen per theme, so pressed and focused states
        // follow the light or dark palette.
        root.setBackground(root.getContext().getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_default_white : R.drawable.selector_bg_default_dark));
    }

    /**
     * Header row: a tap opens settings through onItemSettingsClicked, and the title and background
     * follow the theme.
     */
    public void Bind(boolean isThemeLight, ContentViewHolderInterface cvhi) {
        this.contentItemHeaderBinding.getRoot().setOnClickListener(view -> cvhi.onItemSettingsClicked());
        this.contentItemHeaderBinding.settingsTitleTextView.setTextColor(isThemeLight ? Color.BLACK : Color.WHITE);
        this.contentItemHeaderBinding.getRoot().setBackground(contentItemHeaderBinding.getRoot().getContext().getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_default_white : R.drawable.selector_bg_default_dark));
    }
}
