/*
 * Binds each channel's icon into a single row layout, highlights the row at currentPosition with a
 * selector background, shows a star only for favourite channels and reports clicks by position
 * through iChangeTvInterface.
 */
package alnera.ru.ctv.Adapters.IconAdapters.Normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseHolder;
import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseIconAdapter;
import alnera.ru.ctv.R;
import alnera.ru.ctv.ViewModels.VideoViewModel;
import alnera.ru.domain.models.playlist.ChannelData;

/**
 * <h1>
 * Адаптер присоединяет иконки каналов к View, с которыми в дальнейшем взаимодествует пользователь.
 * </h1>
 */
public class ChannelIconsAdapter extends BaseIconAdapter {

    public ChannelIconsAdapter(Context context,
                               LayoutInflater layoutInflater,
                               VideoViewModel videoViewModel,
                               List<ChannelData> channelData,
                               int current_channel_position) {
        super(context, layoutInflater, videoViewModel, channelData, current_channel_position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, as this adapter does not override
        // getItemViewType.
        return new ChannelHolder(videoViewModel, layoutInflater.inflate(R.layout.channel_icon_recycler_root, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, final int position) {
        try {
            final ChannelHolder holder = (ChannelHolder) baseHolder;
            ChannelData channelData1 = channelData.get(position);
            Glide.with(context).load(channelData1.getImage()).into(holder.channelIcon);
            // Each bind sets either the highlight or the transparent colour, so a recycled view
            // never keeps the highlight of a previous position.
            if (position == currentPosition) {
                holder.rootLayout.setBackgroundResource(R.drawable.player_selector_current_item);
            } else {
                holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.colorFullAlpha));
            }

            // The nested checks reduce to one rule: the star is visible for favourites and gone
            // otherwise, which also resets recycled views.
            if (channelData1.getFav()) {
                if (channelData1.getFav() == true)
                    holder.channelStar.setVisibility(View.VISIBLE);
                else
                    holder.channelStar.setVisibility(View.GONE);
            } else {
                holder.channelStar.setVisibility(View.GONE);
            }

            // The click reports the position captured when the row was bound.
            holder.rootLayout.setOnClickListener((v) -> iChangeTvInterface.onTvChange(position));

        } catch (Exception e) {
            // Any failure during binding is printed and the row keeps its earlier content.
            e.printStackTrace();
        }
    }
}
