/*
 * Callback through which DialogEdit returns the URL text present in its field when OK is pressed.
 */
package alnera.ru.ctv.Dialogs.Interfaces;

public interface DialogEditUrlInterface {
    void onPositiveButtonClicked(String text);
}
