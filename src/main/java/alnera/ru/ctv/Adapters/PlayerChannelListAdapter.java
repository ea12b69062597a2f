/*
 * Shows a player's channel list, highlighting the channel at currentPosition and steering focus to
 * a chosen row. A focus listener set at bind time ignores focus on other rows until the target row
 * first receives focus, and only then follows the user's focus moves. onViewAttachedToWindow
 * refreshes the highlight and gives focus back to the recorded row, and updateCurrentPosition
 * moves both the highlight and the focus target to a new channel.
 */
package alnera.ru.ctv.Adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.PlayerChannelListViewHolderInterface;
import alnera.ru.ctv.Adapters.ViewHolders.PlayerChannelListViewHolder;
import alnera.ru.ctv.R;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;

public class PlayerChannelListAdapter extends RecyclerView.Adapter<PlayerChannelListViewHolder> {
    private final List<Channel> channels;
    private final PlayerChannelListViewHolderInterface playerChannelListViewHolderInterface;
    /**
     * Index in channels of the channel marked as current.
     */
    private int currentPosition;
    /**
     * Row that should hold focus; it starts at the current channel.
     */
    private int currentFocusPosition;
    private final Playlist playlist;
    private boolean isFocusRequestedFirstTime = false;

    public PlayerChannelListAdapter(Playlist playlist, List<Channel> list, int currentPosition, PlayerChannelListViewHolderInterface playerChannelListViewHolderInterface) {
        this.channels = list;
        this.playlist = playlist;
        this.currentPosition = currentPosition;
        this.playerChannelListViewHolderInterface = playerChannelListViewHolderInterface;
        currentFocusPosition = currentPosition;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerChannelListViewHolder holder, int position) {
        holder.Bind(channels.get(position), playlist.isChannelFavourite(channels.get(position).getId()), position, currentPosition == position, playerChannelListViewHolderInterface);
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Until the target row itself gains focus, focus landing on other rows does not
                // move the target, so early focus changes during layout cannot pull the list away
                // from the current channel.
                if (currentFocusPosition == position && !isFocusRequestedFirstTime) {
                    isFocusRequestedFirstTime = true;
                } else if (isFocusRequestedFirstTime){
                    currentFocusPosition = position;
                }
            }
        });
    }

    @NonNull
    @Override
    public PlayerChannelListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayerChannelListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_channel_list_item, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(PlayerChannelListViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The highlight is refreshed on each attach, since the current position can change while a
        // view is detached.
        holder.updateSelected(holder.getAdapterPosition() == currentPosition);
        if (holder.getLayoutPosition() == currentFocusPosition) {
            holder.itemView.requestFocus();
        }
    }

    /**
     * Resets the focus target to the new channel and clears the flag, so the listener again waits
     * for that row to gain focus before following the user; the old focus row, old current row and
     * new row are all rebound.
     */
    public void updateCurrentPosition(int position) {
        int beforePosition = currentPosition;
        currentPosition = position;
        notifyItemChanged(currentFocusPosition);
        currentFocusPosition = position;
        isFocusRequestedFirstTime = false;
        notifyItemChanged(position);
        notifyItemChanged(beforePosition);
        notifyItemChanged(position);
    }
}
