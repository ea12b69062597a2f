/*
 * Callbacks for the rename, URL edit and delete items of PlaylistPopup.
 */
package alnera.ru.ctv.Menu.Popup.Interfaces;

public interface PlaylistPopupInterface {
    void onRenameButtonClicked();

    void onEditUrlButtonClicked();

    void onDeleteButtonClicked();
}
