/*
 * Callbacks that ContentViewHolder fires when a channel row is clicked or long-clicked, or when
 * the settings header is clicked.
 */
package alnera.ru.ctv.Adapters.Interfaces;

import android.view.View;

import alnera.ru.m3utoolpro.Models.Channel;

public interface ContentViewHolderInterface {
    void onItemClicked(Channel channel);
    void onItemLongClicked(Channel channel, View view, int position);
    void onItemSettingsClicked();
}
