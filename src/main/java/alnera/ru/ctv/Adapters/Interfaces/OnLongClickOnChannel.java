/*
 * Callback that reports a long press on a channel row along with its adapter position.
 */
package alnera.ru.ctv.Adapters.Interfaces;

import android.view.View;

import alnera.ru.datachannels.Channel;

public interface OnLongClickOnChannel {
    void setOnLongClickOnChannel(View view, Channel item, int dragAdapterPosition);
}
