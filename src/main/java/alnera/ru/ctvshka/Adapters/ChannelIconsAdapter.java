/*
 * Shows a row of channel logos loaded with Glide, and highlights the item whose index equals
 * currentPosition with a drawable background. Tapping a logo passes its position to the
 * ChangeTvInterface listener. updateCurrentPosition and updateFav only change state and then call
 * the listener's needToUpdate, so redrawing is left to the listener. setOnChangeTvInterface must
 * be called before any logo is tapped.
 */
package alnera.ru.ctvshka.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.Channel;

public class ChannelIconsAdapter extends RecyclerView.Adapter<ChannelIconsAdapter.ViewHolder> {

    private List<Channel> channelList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index of the highlighted item, compared against the bind position; it changes only through
     * updateCurrentPosition.
     */
    private int currentPosition;
    private ChangeTvInterface changeTvInterface;

    public ChannelIconsAdapter(Context context, LayoutInflater layoutInflater, List<Channel> channelList, int currentPosition) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.channelList = channelList;
        this.currentPosition = currentPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.l1I11Il11I, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final Channel channel = channelList.get(position);
            Glide.with(context)
                    .load(channel.getImage())
                    .into(holder.channelIcon);

            if(position == currentPosition){
                holder.rootLayout.setBackgroundResource(R.drawable.l1lllIlIl1);
            }else{
                // An alpha of 0 makes the background fully transparent. This also clears a
                // highlight left on a recycled holder that previously showed the current item.
                holder.rootLayout.setBackgroundColor(Color.argb(0,255,255,255));
            }

            // The star is hidden on every row, whatever the channel's favourite flag is.
            holder.channelStar.setVisibility(View.GONE);

        } catch (Exception ex) {

        }

        // The lambda captures the position at bind time, so the listener receives the adapter
        // index the holder had when it was last bound.
        holder.channelIcon.setOnClickListener(v -> changeTvInterface.onTvChange(position));
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public void setOnChangeTvInterface(ChangeTvInterface onChangeTvInterface){
        this.changeTvInterface = onChangeTvInterface;
    }

    /**
     * Nothing is redrawn here. The new highlight appears only once the listener's needToUpdate
     * triggers a rebind, or at the next bind if no listener is set.
     */
    public void updateCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
        if(changeTvInterface != null){
            changeTvInterface.needToUpdate();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView channelIcon;
        private ImageView channelStar;
        private LinearLayout rootLayout;
        private RelativeLayout relativeBackground;

        public ViewHolder(View itemView) {
            super(itemView);

            relativeBackground = itemView.findViewById(R.id.IIl1Il1ll1);
            channelIcon = itemView.findViewById(R.id.l11IIlIIII);
            channelStar = itemView.findViewById(R.id.lI1I1I1lII);
            rootLayout = itemView.findViewById(R.id.lIl1lI1lll);
        }
    }

    /**
     * Copies the favourite flag onto every list entry whose id matches, so duplicated ids are all
     * updated. Any exception, such as one from a channel with a null id, is printed and the
     * listener is then not notified.
     */
    public void updateFav(Channel channel) {
        try {
            for (int k = 0; k < channelList.size(); k++) {
                if (channel.getId().equals(channelList.get(k).getId())) {
                    channelList.get(k).setFav_flag(channel.getFav_flag());
                }
            }

            if(changeTvInterface != null){
                changeTvInterface.needToUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ChangeTvInterface{
        void onTvChange(int position);
        void needToUpdate();
    }

}
