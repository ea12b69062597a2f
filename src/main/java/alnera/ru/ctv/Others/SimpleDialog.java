package alnera.ru.ctv.Others;

import android.app.AlertDialog;
import android.content.Context;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * A plain message with an OK button; its web links open in the browser when there is one.
 */
public class SimpleDialog {

    public static void show(Context context, String title, String message, boolean isBrowserAvailable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        if (isBrowserAvailable) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            Linkify.addLinks(messageView, Linkify.WEB_URLS);
        }
    }
}
