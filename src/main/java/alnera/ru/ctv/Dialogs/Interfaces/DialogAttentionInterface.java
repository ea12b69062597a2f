/*
 * Callbacks for a dialog's accept button and its privacy-policy button.
 */
package alnera.ru.ctv.Dialogs.Interfaces;

public interface DialogAttentionInterface {
    void onAcceptButtonClicked();
    void onPrivacyPolicyButtonClicked();
}
