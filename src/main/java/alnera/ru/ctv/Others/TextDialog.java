package alnera.ru.ctv.Others;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A text (an offer, an agreement) in a dialog with its title and one button that closes it.
 */
public class TextDialog {

    public void show(Context context, String text, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
