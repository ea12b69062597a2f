/*
 * Shows channel logos in a RecyclerView, loading each image with Glide, highlighting the row at
 * currentPosition and hiding every star. Taps report the bound position through
 * ChangeTvInterface.onTvChange. updateCurrentPosition and updateFav change state but do not notify
 * the adapter themselves; instead they ask the listener to redraw through needToUpdate.
 */
package alnera.ru.ctv.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnera.ru.ctv.R;
import alnera.ru.datachannels.Channel;

public class ChannelIconsAdapter extends RecyclerView.Adapter<ChannelIconsAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index of the highlighted icon; only the row bound at this position gets the highlight
     * drawable.
     */
    private int currentPosition;
    private List<Channel> channelList;

    /**
     * The click listener calls this without a null check, so it must be set before the user can
     * tap; the update methods skip it when it is null.
     */
    private ChangeTvInterface changeTvInterface;

    public ChannelIconsAdapter(Context context, LayoutInflater layoutInflater, List<Channel> channelList, int currentPosition) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.channelList = channelList;
        this.currentPosition = currentPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.channel_icon_recycler_root,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Any exception in this block is ignored, so the click listener below is still attached.
        try {
            Channel channel = channelList.get(position);

            Glide.with(context)
                    .load(channel.getImage())
                    .into(holder.channelIcon);

            // Holders are reused, so both branches set a background: the fully transparent argb(0,
            // 255, 255, 255) clears a highlight left from the row this holder showed before.
            if (position == currentPosition){
                holder.rootLayout.setBackgroundResource(R.drawable.background_current_layout_epg);
            } else {
                holder.rootLayout.setBackgroundColor(Color.argb(0,255,255,255));
            }

            // Hidden for every row, whatever the channel's favourite flag.
            holder.channelStar.setVisibility(View.GONE);
        }catch (Exception ex){

        }

        holder.channelIcon.setOnClickListener(view -> {
            // The position is the one captured at bind time.
            changeTvInterface.onTvChange(position);
        });
    }

    /**
     * Only stores the index; the redraw is left to the listener's needToUpdate.
     */
    public void updateCurrentPosition(int position){
        currentPosition = position;
        if (changeTvInterface != null)
            changeTvInterface.needToUpdate();
    }

    /**
     * Copies the flag onto every entry with the same id. A channel with a null id throws on
     * equals, and that exception is caught and printed.
     */
    public void updateFav(Channel channel){
        try {
            for (int i = 0; i < channelList.size(); i++) {
                if (channel.getId().equals(channelList.get(i).getId())) {
                    channelList.get(i).setFav_flag(channel.getFav_flag());
                }
            }
            if (changeTvInterface != null)
                changeTvInterface.needToUpdate();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relativeBackground;

        private ImageView channelIcon, channelStar;
        private LinearLayout rootLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            relativeBackground = itemView.findViewById(R.id.relativeBackground);

            channelIcon = itemView.findViewById(R.id.channelIcon);
            channelStar = itemView.findViewById(R.id.channelStar);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    public interface ChangeTvInterface {
        void onTvChange(int position);

        void needToUpdate();
    }

    public void setOnChangeTvInterface(@NonNull ChangeTvInterface changeTvInterface) {
        this.changeTvInterface = changeTvInterface;
    }
}
