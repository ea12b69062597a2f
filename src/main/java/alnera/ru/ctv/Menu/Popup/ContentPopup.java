/*
 * Shows the themed popup for a channel in a content list, with favourite toggling and renaming
 * routed to ContentPopupInterface, and returns the shown PopupMenu so the caller can keep or
 * dismiss it.
 */
package alnera.ru.ctv.Menu.Popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import alnera.ru.ctv.Menu.Popup.Interfaces.ContentPopupInterface;
import alnera.ru.ctv.R;

public class ContentPopup {

    /**
     * Returns null and shows nothing when the view has no context.
     */
    public PopupMenu showMenu(View view, boolean isDefaultTheme, boolean isFavourite, final ContentPopupInterface contentPopupInterface) {
        Context context = view.getContext();
        if (context == null) {
            return null;
        }
        int theme = isDefaultTheme ? R.style.popupDefaultStyle : R.style.popupDarkStyle;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(ctw, view);

        popup.inflate(R.menu.content_popup);
        // Item 1 of content_popup gets the remove-from-favourites title when isFavourite is true,
        // and the add title otherwise.
        popup.getMenu().getItem(1).setTitle(context.getResources().getString(isFavourite ? R.string.content_popup_del_fav : R.string.content_popup_add_fav));

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.fav_item:
                    contentPopupInterface.onFavouriteButtonClicked();
                    break;
                case R.id.rename_item:
                    contentPopupInterface.onRenameButtonClicked();
                    break;
                default:
                    break;
            }
            return false;
        });

        popup.show();

        return popup;
    }
}
