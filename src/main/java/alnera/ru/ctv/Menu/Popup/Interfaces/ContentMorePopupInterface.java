/*
 * Callbacks for the sort and update items of ContentMorePopup.
 */
package alnera.ru.ctv.Menu.Popup.Interfaces;

public interface ContentMorePopupInterface {
    void onSortButtonClicked();
    void onUpdateButtonClicked();
}
