/*
 * Base adapter for the player's channel strips. It holds the inflater, view model and channel list
 * that subclasses bind into BaseHolder tiles, and sizes the strip by the channel list.
 */
package alnera.ru.ctv.Adapters.IconAdapters.Parent;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import alnera.ru.ctv.Adapters.IconAdapters.Interfaces.IChangeTvInterface;
import alnera.ru.ctv.ViewModels.VideoViewModel;
import alnera.ru.domain.models.playlist.ChannelData;

/**
 * The player's channel strips: the channels, the one playing (currentPosition), and the screen
 * told which one is tapped (iChangeTvInterface, set by the screen).
 */
public abstract class BaseIconAdapter extends RecyclerView.Adapter<BaseHolder> {
    protected final Context context;
    protected final LayoutInflater layoutInflater;
    protected final VideoViewModel videoViewModel;
    protected final List<ChannelData> channelData;
    /**
     * Final, so a different playing channel needs a new adapter.
     */
    protected final int currentPosition;
    public IChangeTvInterface iChangeTvInterface;

    public BaseIconAdapter(Context context, LayoutInflater layoutInflater, VideoViewModel videoViewModel,
                           List<ChannelData> channelData, int currentPosition) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.videoViewModel = videoViewModel;
        // The list is stored as given, so the caller's later changes to it show in getItemCount
        // and the adapter must be notified of them.
        this.channelData = channelData;
        this.currentPosition = currentPosition;
    }

    @Override
    public int getItemCount() {
        return channelData.size();
    }
}
