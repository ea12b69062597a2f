/*
 * Shows a title and a message with optional positive and negative buttons, and forwards presses
 * and cancelling to the target fragment. The nested Builder stores every setting in the arguments
 * Bundle, and onCreateDialog rebuilds the dialog from that Bundle alone. No other state is kept,
 * so a recreated dialog looks the same. A dialog built without any button text has no buttons, and
 * it can then only be closed by cancelling, which reaches the listener through onCancel.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A message with up to two buttons. The buttons and cancelling are reported to the target
 * fragment, when it is a DialogActionsListener.
 */
public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment dialogFragment);

        void onNegative(SimpleDialogFragment dialogFragment);

        void onNeutral(SimpleDialogFragment dialogFragment);

        void onCancel(SimpleDialogFragment dialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT));
        // getString returns null for an unset key, so a button appears only when its text was
        // given.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                if (listener() != null) listener().onPositive(this);
            });
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> {
                if (listener() != null) listener().onNegative(this);
            });
        }
        Dialog dialog = builder.create();
        // Defaults to true when the Builder never set the flag.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    /**
     * Called for back press or a touch outside; a button press dismisses without calling it.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener() != null) listener().onCancel(this);
    }

    /**
     * Resolved on each call, so it follows the target after recreation. It returns null when there
     * is no target or the target does not implement the interface.
     */
    private DialogActionsListener listener() {
        Fragment target = getTargetFragment();
        return target instanceof DialogActionsListener ? (DialogActionsListener) target : null;
    }

    /**
     * Each setter writes one argument key and returns the builder for chaining; build() attaches
     * the Bundle.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(String content) {
            args.putString(ARG_CONTENT, content);
            return this;
        }

        public Builder positiveText(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder negativeText(String text) {
            args.putString(ARG_NEGATIVE, text);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
