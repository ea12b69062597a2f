/*
 * Receives the favourite item click from FavContentPopup.
 */
package alnera.ru.ctv.Menu.Popup.Interfaces;

public interface FavContentPopupInterface {
    void onFavouriteButtonClicked();
}
