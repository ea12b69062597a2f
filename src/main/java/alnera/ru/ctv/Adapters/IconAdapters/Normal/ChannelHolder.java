package alnera.ru.ctv.Adapters.IconAdapters.Normal;

import android.view.View;

import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseHolder;
import alnera.ru.ctv.ViewModels.VideoViewModel;

/**
 * A channel tile of the player's channel strip: its logo and favourite star.
 */
public class ChannelHolder extends BaseHolder {
    public ChannelHolder(VideoViewModel videoViewModel, View view) {
        super(videoViewModel, view);
    }
}
