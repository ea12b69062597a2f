/*
 * Shows a modal dialog for editing a playlist URL and hands the edited text to a
 * DialogEditUrlInterface. The shownDialog flag picks a light or dark look. The binding is
 * inflated, prefilled and coloured first, then built into an AlertDialog. The OK and cancel click
 * handlers are attached only in the show listener. OK passes the field's current text to the
 * listener and then cancels the dialog, while cancel only closes it.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import alnera.ru.ctv.Dialogs.Interfaces.DialogEditUrlInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogEditUrlPlaylistBinding;

public class DialogEdit {
    public void showDialog(Context context, String urlPlaylist, boolean shownDialog, DialogEditUrlInterface listener) {
        DialogEditUrlPlaylistBinding editUrlPlaylistBinding = DialogEditUrlPlaylistBinding.inflate(LayoutInflater.from(context));

        editUrlPlaylistBinding.urlEditText.setText(urlPlaylist);

        // When shownDialog is true the root, title, field and both buttons get the white
        // background and colorDialog text. When false they get the dark background and
        // colorDialogDark, and the builder's theme id follows the same flag.
        editUrlPlaylistBinding.getRoot().setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        editUrlPlaylistBinding.titleTextView.setTextColor(context.getResources().getColor(shownDialog ?
                R.color.colorDialog : R.color.colorDialogDark));
        editUrlPlaylistBinding.urlEditText.setTextColor(context.getResources().getColor(!shownDialog ?
                R.color.colorDialogDark : R.color.colorDialog));

        editUrlPlaylistBinding.cancelTextView.setBackground(context.getResources().getDrawable(shownDialog ?
                R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        editUrlPlaylistBinding.okTextView.setBackground(context.getResources().getDrawable(!shownDialog ?
                R.drawable.selector_bg_dialog_dark : R.drawable.selector_bg_dialog_white));

        AlertDialog alertDialog = new AlertDialog.Builder(context, shownDialog ? 3 : 2)
                .setView(editUrlPlaylistBinding.getRoot())
                .setOnCancelListener(DialogInterface::cancel)
                .setOnDismissListener(DialogInterface::cancel)
                .create();

        alertDialog.setOnShowListener((dialog) -> {
            editUrlPlaylistBinding.okTextView.setOnClickListener((v) -> {
                // The listener runs before cancel and reads the field at click time, so it gets
                // the text as edited, not the value the dialog opened with.
                listener.onPositiveButtonClicked(editUrlPlaylistBinding.urlEditText.getText().toString());
                dialog.cancel();
            });

            editUrlPlaylistBinding.cancelTextView.setOnClickListener((v) -> dialog.cancel());
        });
        alertDialog.show();
    }
}
