package alnera.ru.ctv.Adapters.Interfaces;

import android.view.View;

import alnera.ru.datachannels.Channel;
import alnera.ru.m3utoolpro.Database.Playlist;

/**
 * Called when a channel drag starts, with the item's current and initial adapter positions.
 */
public interface OnDragChannels {
    void setOnStartDrag(View view, Channel item, int dragAdapterPosition, int dragInitAdapterPosition);

    /**
     * The own-playlist screens drag a playlist of the list or a favourite of a playlist; a host
     * that shows neither ignores them.
     */
    default void setOnStartDrag(View view, Playlist item, int dragAdapterPosition, int dragInitAdapterPosition) {
    }

    default void setOnStartDrag(View view, alnera.ru.m3utoolpro.Models.Channel item, int dragAdapterPosition, int dragInitAdapterPosition) {
    }
}
