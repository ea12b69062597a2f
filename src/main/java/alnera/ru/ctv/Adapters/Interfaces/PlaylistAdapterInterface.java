/*
 * Callback contract for reporting a re-sorted playlist list and a search outcome with its message.
 */
package alnera.ru.ctv.Adapters.Interfaces;

import java.util.List;

import alnera.ru.m3utoolpro.Database.Playlist;

public interface PlaylistAdapterInterface {
    void onPlaylistsUpdatedAfterSorting(List<Playlist> playlists);
    void onSearchResult(boolean isCorrect, String message);
}
