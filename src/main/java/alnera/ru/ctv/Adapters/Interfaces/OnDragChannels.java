package alnera.ru.ctv.Adapters.Interfaces;

import android.view.View;

import alnera.ru.datachannels.Channel;

/**
 * Called when a channel drag starts, with the item's current and initial adapter positions.
 */
public interface OnDragChannels {
    void setOnStartDrag(View view, Channel item, int dragAdapterPosition, int dragInitAdapterPosition);
}
