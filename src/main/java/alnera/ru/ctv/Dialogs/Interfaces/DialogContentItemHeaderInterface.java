/*
 * Callbacks for a content header dialog: a sort change, a playlist update request, a category
 * chosen by index, and a format change.
 */
package alnera.ru.ctv.Dialogs.Interfaces;

import alnera.ru.m3utoolpro.PlaylistSort;

public interface DialogContentItemHeaderInterface {
    void onSortChanged(PlaylistSort playlistSort);

    void onUpdatePlaylistClicked();

    void onCategorySelected(int index);

    void onFormatChangeClicked();
}
