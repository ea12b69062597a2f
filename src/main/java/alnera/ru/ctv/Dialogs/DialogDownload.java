/*
 * Shows a dialog that asks for a playlist URL and a name, themed light or dark. Cancel closes it,
 * while OK passes both fields' text to onDownloadButtonClicked and then closes it. Button
 * listeners are attached only once the dialog is shown.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import alnera.ru.ctv.Dialogs.Interfaces.DialogDownloadInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogImportUrlPlaylistBinding;

public class DialogDownload {

    public void showDialog(Context context, boolean isThemeLight, DialogDownloadInterface ddi) {
        DialogImportUrlPlaylistBinding dialogImportUrlPlaylistBinding = DialogImportUrlPlaylistBinding.inflate(LayoutInflater.from(context));
        // The root, the button bar and each button get the theme's dialog background, and the
        // title and both inputs get the theme's text colour.
        dialogImportUrlPlaylistBinding.getRoot().setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dialogImportUrlPlaylistBinding.titleTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dialogImportUrlPlaylistBinding.urlEditText.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dialogImportUrlPlaylistBinding.nameEditText.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dialogImportUrlPlaylistBinding.buttonsLinearLayout.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dialogImportUrlPlaylistBinding.cancelTextView.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dialogImportUrlPlaylistBinding.okTextView.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        AlertDialog dialog = new AlertDialog.Builder(context, isThemeLight ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK)
                .setView(dialogImportUrlPlaylistBinding.getRoot())
                .setOnCancelListener(DialogInterface::cancel)
                .setOnDismissListener(DialogInterface::cancel)
                .create();
        dialog.setOnShowListener(dialogInterface -> {
            dialogImportUrlPlaylistBinding.cancelTextView.setOnClickListener(view -> dialogInterface.cancel());

            // Both values are passed as typed, with no trimming or check for empty text; the
            // callback runs before the dialog is cancelled.
            dialogImportUrlPlaylistBinding.okTextView.setOnClickListener(view -> {
                ddi.onDownloadButtonClicked(dialogImportUrlPlaylistBinding.urlEditText.getText().toString(), dialogImportUrlPlaylistBinding.nameEditText.getText().toString());
                dialogInterface.cancel();
            });
        });
        dialog.show();
    }
}
