/*
 * Callback for the start of a drag of a channel, given its view and two positions.
 */
package alnera.ru.ctvshka.Adapters.Interfaces;

import android.view.View;

import alnera.ru.datachannels.Channel;

public interface OnDragChannels {
    void setOnStartDrag(View v, Channel cn, int adapter_position, int channel_position);
}
