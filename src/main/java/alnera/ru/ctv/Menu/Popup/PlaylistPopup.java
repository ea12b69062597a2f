/*
 * Shows the themed popup for a playlist, with rename, URL edit and delete routed to
 * PlaylistPopupInterface, and returns the shown PopupMenu.
 */
package alnera.ru.ctv.Menu.Popup;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import alnera.ru.ctv.Menu.Popup.Interfaces.PlaylistPopupInterface;
import alnera.ru.ctv.R;

public class PlaylistPopup {

    /**
     * Returns null and shows nothing when the view has no context.
     */
    public PopupMenu showMenu(View view, boolean isDefaultTheme, boolean isEditVisible, final PlaylistPopupInterface playlistPopupInterface) {
        Context context = view.getContext();
        if (context == null) {
            return null;
        }
        int theme = isDefaultTheme ? R.style.popupDefaultStyle : R.style.popupDarkStyle;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        PopupMenu popup = new PopupMenu(ctw, view);

        popup.inflate(R.menu.playlist_popup);
        // Item 1 of playlist_popup is shown only when isEditVisible is true.
        popup.getMenu().getItem(1).setVisible(isEditVisible);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.rename_item:
                    playlistPopupInterface.onRenameButtonClicked();
                    break;
                case R.id.edit_item:
                    playlistPopupInterface.onEditUrlButtonClicked();
                    break;
                case R.id.delete_item:
                    playlistPopupInterface.onDeleteButtonClicked();
                    break;
                default:
                    break;
            }
            // Returning false reports the click as not consumed; unknown ids are ignored.
            return false;
        });

        popup.show();

        return popup;
    }
}
