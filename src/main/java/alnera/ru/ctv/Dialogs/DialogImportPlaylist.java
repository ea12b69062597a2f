/*
 * Shows a dialog offering two ways to add a playlist, from the device or from a URL, and reports
 * the choice through a DialogImportPlaylistInterface. Every view is coloured from the shownDialog
 * flag: true gives white backgrounds with colorDialog text and icons, false gives dark backgrounds
 * with colorDialogDark. The two rows act as buttons, with click handlers set in the show listener.
 * Each handler calls its own listener method and then cancels the dialog, so a click reports one
 * choice and closes.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;

import alnera.ru.ctv.Dialogs.Interfaces.DialogImportPlaylistInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogImportPlaylistBinding;

public class DialogImportPlaylist {
    public void showDialog(Context context, boolean shownDialog, DialogImportPlaylistInterface listener) {
        DialogImportPlaylistBinding importPlaylistBinding = DialogImportPlaylistBinding.inflate(LayoutInflater.from(context));

        importPlaylistBinding.fromDeviceLinearLayout.setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        importPlaylistBinding.fromUrlLinearLayout.setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        importPlaylistBinding.containerLinearLayout.setBackground(context.getResources().getDrawable(!shownDialog ?
                R.drawable.selector_bg_dialog_dark : R.drawable.selector_bg_dialog_white));

        importPlaylistBinding.titleTextView.setTextColor(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark));

        importPlaylistBinding.fromDeviceTextView.setTextColor(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark));
        importPlaylistBinding.fromUrlTextView.setTextColor(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark));

        // SRC_ATOP keeps each icon's shape and replaces its colour with the tint. The filter is
        // set on the drawable object the ImageView holds, not on the view.
        importPlaylistBinding.fromDeviceImageView.getDrawable().setColorFilter(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark), PorterDuff.Mode.SRC_ATOP);

        importPlaylistBinding.fromUrlImageView.getDrawable().setColorFilter(context.getResources().getColor(!shownDialog ?
                R.color.colorDialogDark : R.color.colorDialog), PorterDuff.Mode.SRC_ATOP);

        // The theme id given to the builder follows the same flag, and both cancel and dismiss
        // route to cancel on the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context, shownDialog ? 3 : 2)
                .setView(importPlaylistBinding.getRoot())
                .setOnCancelListener(DialogInterface::cancel)
                .setOnDismissListener(DialogInterface::cancel)
                .create();

        alertDialog.setOnShowListener((dialog) -> {
            importPlaylistBinding.fromDeviceLinearLayout.setOnClickListener(v -> {
                // No data is passed to the listener, so the caller decides what importing from the
                // device does, and the dialog closes right after.
                listener.onImportFromDeviceButtonClicked();//from devices
                dialog.cancel();
            });

            importPlaylistBinding.fromUrlLinearLayout.setOnClickListener(v -> {
                listener.onDownloadFromUrlButtonClicked();//from url
                dialog.cancel();
            });
        });
        alertDialog.show();
    }
}
