/*
 * Callbacks for the favourite and rename items of ContentPopup.
 */
package alnera.ru.ctv.Menu.Popup.Interfaces;

public interface ContentPopupInterface {
    void onFavouriteButtonClicked();
    void onRenameButtonClicked();
}
