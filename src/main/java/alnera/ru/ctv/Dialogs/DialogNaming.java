/*
 * Shows a dialog asking for a playlist name, optionally prefilled, and returns the entered text
 * through a DialogNamingInterface when OK is pressed. Styling follows the shownDialog flag for the
 * root, title, field and both buttons. Handlers are wired in the show listener. OK reports the
 * text and then cancels, while cancel closes without calling the listener.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import alnera.ru.ctv.Dialogs.Interfaces.DialogNamingInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogNamingPlaylistBinding;

public class DialogNaming {
    public void showDialog(Context context, String namePlaylist, boolean shownDialog, DialogNamingInterface listener) {
        DialogNamingPlaylistBinding namingPlaylistBinding = DialogNamingPlaylistBinding.inflate(LayoutInflater.from(context));

        namingPlaylistBinding.getRoot().setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        namingPlaylistBinding.titleTextView.setTextColor(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark));
        namingPlaylistBinding.nameEditText.setTextColor(context.getResources().getColor(!shownDialog ?
                R.color.colorDialogDark : R.color.colorDialog));

        namingPlaylistBinding.cancelTextView.setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        namingPlaylistBinding.okTextView.setBackground(context.getResources().getDrawable(!shownDialog ?
                R.drawable.selector_bg_dialog_dark : R.drawable.selector_bg_dialog_white));

        // A null name leaves the field's inflated content untouched. A non-null name is put in the
        // field so it can be edited in place.
        if(namePlaylist != null)
            namingPlaylistBinding.nameEditText.setText(namePlaylist);

        AlertDialog alertDialog = new AlertDialog.Builder(context, shownDialog ? 3 : 2)
                .setView(namingPlaylistBinding.getRoot())
                .setOnCancelListener(DialogInterface::cancel)
                .setOnDismissListener(DialogInterface::cancel)
                .create();

        alertDialog.setOnShowListener((dialog) -> {
            namingPlaylistBinding.cancelTextView.setOnClickListener((v) -> dialog.cancel());

            namingPlaylistBinding.okTextView.setOnClickListener((v) -> {//ok listener

                // A null Editable is reported as an empty string, so the listener always receives
                // a non-null value. An empty field also gives "", and no trimming or validation
                // happens here.
                listener.onPositiveButtonClicked(namingPlaylistBinding.nameEditText.getText() != null ?
                        namingPlaylistBinding.nameEditText.getText().toString() : "");

                dialog.cancel();
            });
        });

        alertDialog.show();
    }
}
