/*
 * Callback invoked with the Playlist the user picked from a list.
 */
package alnera.ru.ctv.Fragments.Interfaces;

import alnera.ru.m3utoolpro.Database.Playlist;

public interface PlaylistFragmentInterface {
    void onPlaylistClicked(Playlist playlist);
}
