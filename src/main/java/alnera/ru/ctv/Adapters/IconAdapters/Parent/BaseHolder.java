package alnera.ru.ctv.Adapters.IconAdapters.Parent;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import alnera.ru.ctv.R;
import alnera.ru.ctv.ViewModels.VideoViewModel;

/**
 * A channel tile of the player's channel strips: its logo, its favourite star and the view that is
 * highlighted and clicked.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    public ImageView channelIcon;
    public ImageView channelStar;
    public View rootLayout;
    protected VideoViewModel videoViewModel;

    public BaseHolder(VideoViewModel videoViewModel, View view) {
        super(view);
        this.videoViewModel = videoViewModel;
        channelIcon = view.findViewById(R.id.channelIcon);
        channelStar = view.findViewById(R.id.channelStar);
        rootLayout = view.findViewById(R.id.rootLayout);
    }
}
