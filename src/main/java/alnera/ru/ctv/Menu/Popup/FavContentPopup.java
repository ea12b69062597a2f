/*
 * Shows content_popup for a favourites entry with item 0 hidden and item 1 titled as remove from
 * favourites, and reports that item's click through FavContentPopupInterface.
 */
package alnera.ru.ctv.Menu.Popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import alnera.ru.ctv.Menu.Popup.Interfaces.FavContentPopupInterface;
import alnera.ru.ctv.R;

public class FavContentPopup {

    public void showMenu(View view, boolean isDefaultTheme, final FavContentPopupInterface favContentPopupInterface) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        int theme = isDefaultTheme ? R.style.popupDefaultStyle : R.style.popupDarkStyle;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(ctw, view);

        popup.inflate(R.menu.content_popup);
        // The title is always the remove text here, whatever the channel's state; with item 0
        // hidden, only fav_item reaches the callback.
        popup.getMenu().getItem(1).setTitle(context.getResources().getString(R.string.content_popup_del_fav));
        popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.fav_item:
                    favContentPopupInterface.onFavouriteButtonClicked();
                    break;
                default:
                    break;
            }
            // Returning false reports the click as not consumed; any other id is ignored.
            return false;
        });

        popup.show();
    }
}
