/*
 * Shows a non-cancelable notice dialog with an accept button and a privacy policy link, styled for
 * light or dark theme and for TV or touch devices. On TV the link is underlined only while it has
 * focus, which makes focus visible; on touch devices it is underlined at all times. Clicks are
 * wired once the dialog is shown: accept reports onAcceptButtonClicked and then closes the dialog,
 * while the link reports onPrivacyPolicyButtonClicked and leaves the dialog open.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Window;

import alnera.ru.ctv.Dialogs.Interfaces.DialogAttentionInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogAttentionPlaylistBinding;

public class DialogAttention {
    public void showDialog(Context context, boolean isTV, boolean isThemeLight, DialogAttentionInterface dai) {
        DialogAttentionPlaylistBinding dapb = DialogAttentionPlaylistBinding.inflate(LayoutInflater.from(context));
        dapb.getRoot().setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dapb.titleTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        // TV builds get a focus-aware button background for each theme; touch builds use a single
        // background.
        dapb.acceptButton.setBackground(context.getResources().getDrawable(isTV ? (isThemeLight ? R.drawable.bg_selector_dialog_info_tv : R.drawable.bg_selector_dialog_info_tv_dark) : R.drawable.bg_selector_dialog_info));
        if (isTV) {
            // The underline is added when focus arrives and removed when it leaves by resetting
            // the plain string resource.
            dapb.privacyPolicyTextView.setOnFocusChangeListener((view, isFocused) -> {
                if (isFocused) {
                    SpannableString privacyPolicyText = new SpannableString(context.getResources().getString(R.string.playlist_privacy_policy));
                    privacyPolicyText.setSpan(new UnderlineSpan(), 0, privacyPolicyText.length(), 0);
                    dapb.privacyPolicyTextView.setText(privacyPolicyText);
                } else {
                    dapb.privacyPolicyTextView.setText(R.string.playlist_privacy_policy);
                }
            });
        } else {
            // This reuses the text already in the layout and underlines all of it once.
            SpannableString privacyPolicyTextUnderlined = new SpannableString(dapb.privacyPolicyTextView.getText().toString());
            privacyPolicyTextUnderlined.setSpan(new UnderlineSpan(), 0, privacyPolicyTextUnderlined.length(), 0);
            dapb.privacyPolicyTextView.setText(privacyPolicyTextUnderlined);
        }
        // Because of setCancelable(false), back or an outside tap cannot close the dialog; accept
        // is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(context, isThemeLight ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK)
                .setView(dapb.getRoot())
                .setCancelable(false)
                .create();
        // Listeners are attached after show, and the accept callback runs before cancel closes the
        // dialog.
        dialog.setOnShowListener(dialogInterface -> {
            dapb.acceptButton.setOnClickListener(view -> {
                dai.onAcceptButtonClicked();
                dialogInterface.cancel();
            });
            dapb.privacyPolicyTextView.setOnClickListener(view -> dai.onPrivacyPolicyButtonClicked());
        });
        // The title feature has to be dropped before show, since the layout supplies its own title
        // view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
