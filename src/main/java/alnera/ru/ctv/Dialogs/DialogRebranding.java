/*
 * Shows a one-button notice dialog at the bottom of the screen, styled by isLightTheme for the
 * background and both texts. In dark mode the arrow image is also tinted with colorDialogDark, and
 * in light mode it keeps its own colours. Gravity is set on the created dialog's window before
 * show, and the OK button is wired in the show listener to cancel the dialog.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;

import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogCtvshkaRenamingBinding;

public class DialogRebranding {
    public void showDialog(Context context, boolean isLightTheme) {
        DialogCtvshkaRenamingBinding binding = DialogCtvshkaRenamingBinding.inflate(LayoutInflater.from(context));

        binding.getRoot().setBackground(context.getResources().getDrawable(isLightTheme ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));

        binding.titleTextView.setTextColor(context.getResources().getColor(isLightTheme ? R.color.colorDialog : R.color.colorDialogDark));
        binding.infoTextView.setTextColor(context.getResources().getColor(!isLightTheme ? R.color.colorDialogDark : R.color.colorDialog));

        if(!isLightTheme) {
            binding.arrowImageView.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorDialogDark), PorterDuff.Mode.SRC_ATOP);
        }

        // Unlike the other dialogs here, no cancel or dismiss listener is set on the builder.
        AlertDialog alertDialog = new AlertDialog.Builder(context, isLightTheme ? 3 : 2)
                .setView(binding.getRoot())
                .create();

        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        alertDialog.setOnShowListener(dialog -> binding.okButton.setOnClickListener(v -> dialog.cancel()));

        alertDialog.show();
    }
}
