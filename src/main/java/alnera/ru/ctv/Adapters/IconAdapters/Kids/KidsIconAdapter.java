/*
 * Shows kids channels in a RecyclerView, giving the current channel a larger layout and every
 * other channel the normal one. A Handler reposts a runnable every 10 seconds that asks each
 * visible holder to refresh its EPG; the loop starts in the constructor, is restarted on attach
 * and stopped on detach. Holders begin observing their channel's EPG when their view is attached
 * to the window and release it when recycled. Clicks report the row position through
 * iChangeTvInterface.
 */
package alnera.ru.ctv.Adapters.IconAdapters.Kids;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseHolder;
import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseIconAdapter;
import alnera.ru.ctv.R;
import alnera.ru.ctv.ViewModels.VideoViewModel;
import alnera.ru.domain.models.playlist.ChannelData;

public class KidsIconAdapter extends BaseIconAdapter {

    private boolean tvMode = false;
    private RecyclerView recyclerView;

    /**
     * Poll interval in milliseconds: 10000 ms is 10 seconds.
     */
    private static final int UPDATE_EPG_TIMER = 10000;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter has to be
     * created on a Looper thread such as the main thread.
     */
    private final Handler handlerUpdate = new Handler();
    private final Runnable runnableUpdate = new Runnable() {
        @Override
        public void run() {
            // recyclerView is null until onAttachedToRecyclerView; while it is null the tick does
            // nothing but still reposts itself.
            if (recyclerView != null) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    // The cast holds because onCreateViewHolder only ever creates KidsHolder
                    // instances.
                    KidsHolder holder = (KidsHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    holder.updateEpg();
                }
            }
            // Self-reposting makes this a loop; only removeCallbacks in the attach and detach
            // callbacks stops it.
            handlerUpdate.postDelayed(this, UPDATE_EPG_TIMER);
        }
    };

    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder.
     */
    private static int BIG_HOLDER = 1;
    private static int NORMAL_HOLDER = 0;

    public KidsIconAdapter(Context context,
                           LayoutInflater layoutInflater,
                           VideoViewModel videoViewModel,
                           List<ChannelData> channelModel,
                           int current_channel_position,
                           boolean tvMode) {
        super(context, layoutInflater, videoViewModel, channelModel, current_channel_position);
        this.tvMode = tvMode;

        // Polling starts before the adapter is attached; until then ticks only repost.
        handlerUpdate.postDelayed(runnableUpdate, UPDATE_EPG_TIMER);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Removing the pending tick first leaves exactly one loop queued, so re-attaching does not
        // double the refresh rate.
        handlerUpdate.removeCallbacks(runnableUpdate);
        handlerUpdate.postDelayed(runnableUpdate, UPDATE_EPG_TIMER);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (handlerUpdate != null && runnableUpdate != null) {
            handlerUpdate.removeCallbacks(runnableUpdate);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_HOLDER) {
            return new KidsHolder(videoViewModel, layoutInflater.inflate(R.layout.kids_layout, parent, false));
        } else {
            // The enlarged current-channel row picks its TV or phone layout from tvMode.
            return new KidsHolder(videoViewModel, layoutInflater.inflate(tvMode ? R.layout.kids_layout_big_tv : R.layout.kids_layout_big, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, final int position) {
        try {
            final KidsHolder holder = (KidsHolder) baseHolder;
            final ChannelData channelModel = channelData.get(position);
            holder.onBindHolder(context, channelModel);

            // The click reports the position captured at bind time.
            holder.rootLayout.setOnClickListener((v) -> iChangeTvInterface.onTvChange(position));
        } catch (Exception e) {
            // A failed bind is printed and the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseHolder holder) {
        KidsHolder kidsHolder = (KidsHolder) holder;
        // The channel is looked up by layout position, so observation starts when the row becomes
        // visible rather than when it is bound.
        kidsHolder.observeEpg(channelData.get(holder.getLayoutPosition()));
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(BaseHolder holder) {
        KidsHolder kidsHolder = (KidsHolder) holder;
        // Releases the EPG flow so a reused view stops receiving updates for its previous channel.
        kidsHolder.unBindHolder();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with currentPosition 3, row 3 gets BIG_HOLDER (1) and the big layout, while
        // rows 2 and 4 get NORMAL_HOLDER (0).
        return (currentPosition == position) ? BIG_HOLDER : NORMAL_HOLDER;
    }
}
