/*
 * Shows a themed menu of the three sort orders with the current one checked, and passes the chosen
 * PlaylistSort to ContentMoreSortPopupInterface.onSortClicked.
 */
package alnera.ru.ctv.Menu.Popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import alnera.ru.ctv.Menu.Popup.Interfaces.ContentMoreSortPopupInterface;
import alnera.ru.ctv.R;
import alnera.ru.m3utoolpro.PlaylistSort;

public class ContentMoreSortPopup {

    public void showMenu(View view, boolean isDefaultTheme, PlaylistSort playlistSort, final ContentMoreSortPopupInterface contentMoreSortPopupInterface) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        int theme = isDefaultTheme ? R.style.popupDefaultStyle : R.style.popupDarkStyle;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(ctw, view);

        popup.inflate(R.menu.content_more_sort_popup);

        // Maps the current order to a menu index, so content_more_sort_popup must list default,
        // alphabet and reverse alphabet in that order. Any other value, null included, checks
        // index 2. Example: ALPHABET checks item 1.
        int itemPosition = playlistSort == PlaylistSort.DEFAULT ? 0 : (playlistSort == PlaylistSort.ALPHABET ? 1 : 2);
        popup.getMenu().getItem(itemPosition).setChecked(true);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case  R.id.sort_default:
                    contentMoreSortPopupInterface.onSortClicked(PlaylistSort.DEFAULT);
                    break;
                case R.id.sort_alphabet:
                    contentMoreSortPopupInterface.onSortClicked(PlaylistSort.ALPHABET);
                    break;
                case R.id.sort_reverse_alphabet:
                    contentMoreSortPopupInterface.onSortClicked(PlaylistSort.REVERSE_ALPHABET);
                    break;
                default:
                    break;
            }
            // Returning false leaves the click unconsumed; item ids other than the three sort
            // items are ignored.
            return false;
        });

        popup.show();
    }
}
