/*
 * Callback that receives the text and the name entered for a download.
 */
package alnera.ru.ctv.Dialogs.Interfaces;

public interface DialogDownloadInterface {
    void onDownloadButtonClicked(String text, String name);
}
