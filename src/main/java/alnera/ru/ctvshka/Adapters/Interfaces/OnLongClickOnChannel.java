/*
 * Callback that receives a long-pressed channel along with its view and adapter position.
 */
package alnera.ru.ctvshka.Adapters.Interfaces;

import android.view.View;

import alnera.ru.datachannels.Channel;

public interface OnLongClickOnChannel {
    void setOnLongClickOnChannel(View v, Channel cn, int adapter_position);
}
