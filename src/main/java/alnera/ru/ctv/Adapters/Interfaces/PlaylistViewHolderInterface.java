/*
 * Callbacks that PlaylistViewHolder fires for playlist row taps, long presses and the more button,
 * and for the header's add-playlist tap.
 */
package alnera.ru.ctv.Adapters.Interfaces;

import android.view.View;

import alnera.ru.m3utoolpro.Database.Playlist;

public interface PlaylistViewHolderInterface {
    void onItemClicked(Playlist playlist);
    void onItemLongClicked(Playlist playlist, View view, int position);
    void onItemMoreButtonClicked(Playlist playlist, View view);
    void onPlaylistAddButtonClicked();
}
