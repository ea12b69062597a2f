/*
 * Shows a list of playlist items in a RecyclerView, each row with a title, an optional
 * minutes:seconds duration and a poster image loaded with Glide. The adapter keeps its own list,
 * and swapData replaces its whole content before redrawing every row. A click on a row reaches the
 * Callback with the whole list and the clicked position, but only while a callback is set and the
 * click flag, set from outside through setClickable, is true.
 */
package ru.welsavia.channelone.tv1player.videoPanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class VideoPanelAdapter extends RecyclerView.Adapter<VideoPanelAdapter.ViewHolder> {

    private Callback callback;
    private Context context;
    private boolean itemsAreClickable = true;

    /**
     * Created once in the constructor; swapData copies elements into it instead of keeping the
     * caller's list, so later changes to the passed list don't show until the next swap.
     */
    private List<PlayListItem> items;

    public VideoPanelAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read only when a row is clicked, so a change takes effect on the next click without
     * rebinding any rows.
     */
    public void setClickable(boolean clickable) {
        itemsAreClickable = clickable;
    }

    @Override
    public VideoPanelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_panel, parent, false);
        return new VideoPanelAdapter.ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(VideoPanelAdapter.ViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());
        if (items.get(position).getDuration() > 0) {
            // Duration is in seconds. Minutes and seconds are taken from it directly, so 125
            // shows as 02:05 and minutes keep counting past 59.
            long seconds = items.get(position).getDuration();
            holder.durationText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            holder.durationText.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so items with zero or negative duration leave no empty
            // gap where the label would be.
            holder.durationText.setVisibility(View.GONE);
        }
        Glide.with(context).load(items.get(position).getPoster()).into(holder.previewImage);
        // The listener captures the bound position, while callback and the click flag are read at
        // click time. The callback gets the adapter's own list, which the next swapData clears and
        // refills.
        holder.itemRootView.setOnClickListener(view -> {
            if (callback != null && itemsAreClickable) {
                callback.onVideoClicked(items, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces all rows and redraws every one; an empty newItems leaves the panel with no rows.
     */
    public void swapData(List<PlayListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }


    /**
     * Looks up the four child views once per inflated row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView durationText;
        private ImageView previewImage;
        private FrameLayout itemRootView;


        public ViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView.findViewById(R.id.itemRootView);
            previewImage = itemView.findViewById(R.id.previewImage);
            titleText = itemView.findViewById(R.id.titleText);
            durationText = itemView.findViewById(R.id.durationText);
        }
    }

    public interface Callback{
        void onVideoClicked(List<PlayListItem> items, int position);
    }

}
