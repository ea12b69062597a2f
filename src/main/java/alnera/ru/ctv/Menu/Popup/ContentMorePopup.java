/*
 * Shows the themed overflow menu for content lists and passes a tap on its sort or update item to
 * the given ContentMorePopupInterface.
 */
package alnera.ru.ctv.Menu.Popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import alnera.ru.ctv.Menu.Popup.Interfaces.ContentMorePopupInterface;
import alnera.ru.ctv.R;

public class ContentMorePopup {

    /**
     * Nothing is shown when the view has no context; otherwise the popup uses the default or dark
     * popup style, depending on isDefaultTheme.
     */
    public void showMenu(View view, boolean isDefaultTheme, final ContentMorePopupInterface contentMorePopupInterface) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        int theme = isDefaultTheme ? R.style.popupDefaultStyle : R.style.popupDarkStyle;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(ctw, view);

        popup.inflate(R.menu.content_more_popup);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.sort_item:
                    contentMorePopupInterface.onSortButtonClicked();
                    break;
                case R.id.update_item:
                    contentMorePopupInterface.onUpdateButtonClicked();
                    break;
                default:
                    break;
            }
            // Returning false reports the click as not consumed; the matching callback has already
            // run by then, and unknown ids are ignored.
            return false;
        });

        popup.show();
    }
}
