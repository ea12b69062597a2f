/*
 * Receives the sort order picked in ContentMoreSortPopup.
 */
package alnera.ru.ctv.Menu.Popup.Interfaces;

import alnera.ru.m3utoolpro.PlaylistSort;

public interface ContentMoreSortPopupInterface {
    void onSortClicked(PlaylistSort playlistSort);
}
