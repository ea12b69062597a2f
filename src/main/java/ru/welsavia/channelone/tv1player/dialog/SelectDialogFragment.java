/*
 * Shows a single-choice list of Quality values and reports the user's action to the target
 * fragment. The nested Builder puts every setting into an arguments Bundle, and onCreateDialog
 * reads them back from it. onCreateDialog labels each row with getQuality() and keeps the current
 * row in the checked field. onSaveInstanceState stores that field, so a recreated dialog shows the
 * user's last pick rather than the default. Only the positive button passes a value; the negative
 * button and cancelling report without one.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * A choice of one quality, the default one checked. The choice, the cancel button and cancelling
 * are reported to the target fragment, when it is a DialogActionsListener.
 */
public class SelectDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_DEFAULT = "default";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String STATE_CHECKED = "checked";

    /**
     * Index of the checked row. It changes on every row tap, is saved across recreation, and is
     * read when the positive button is pressed.
     */
    private int checked;

    public interface DialogActionsListener {
        void onPositive(Quality selectedValue, SelectDialogFragment dialogFragment);

        void onNegative(SelectDialogFragment dialogFragment);

        void onCancel(SelectDialogFragment dialogFragment);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // When Builder.content was never called, the dialog shows an empty list instead of
        // failing.
        ArrayList<Quality> qualities = (ArrayList<Quality>) args.getSerializable(ARG_CONTENT);
        if (qualities == null) {
            qualities = new ArrayList<>();
        }
        String[] labels = new String[qualities.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = qualities.get(i).getQuality();
        }
        // indexOf matches by equals and returns -1 for a missing or null default, which Math.max
        // turns into 0. For example, a default not found in a 3-item list checks row 0.
        checked = savedInstanceState != null ? savedInstanceState.getInt(STATE_CHECKED)
                                             : Math.max(qualities.indexOf((Quality) args.getSerializable(ARG_DEFAULT)), 0);
        // qualities may be reassigned above, so the lambdas capture this final copy.
        final ArrayList<Quality> choices = qualities;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(labels, checked, (dialog, which) -> checked = which)
                .setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                    // The bounds check covers an empty list, where checked is 0 but there is no
                    // element; pressing the button then reports nothing.
                    if (listener() != null && checked < choices.size()) listener().onPositive(choices.get(checked), this);
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> {
                    if (listener() != null) listener().onNegative(this);
                });
        Dialog dialog = builder.create();
        // Defaults to true when the Builder never set the flag.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHECKED, checked);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside comes here; the buttons only dismiss, so they never reach
        // onCancel.
        if (listener() != null) listener().onCancel(this);
    }

    /**
     * Looked up on every call instead of stored, so it follows the target fragment after
     * recreation. It returns null when there is no target or the target does not implement the
     * interface.
     */
    private DialogActionsListener listener() {
        Fragment target = getTargetFragment();
        return target instanceof DialogActionsListener ? (DialogActionsListener) target : null;
    }

    /**
     * Fills the Bundle that build() attaches as arguments, so the settings outlive recreation of
     * the fragment.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(ArrayList<Quality> qualities) {
            args.putSerializable(ARG_CONTENT, qualities);
            return this;
        }

        public Builder defaultValue(Quality quality) {
            args.putSerializable(ARG_DEFAULT, quality);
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

        public SelectDialogFragment build() {
            SelectDialogFragment fragment = new SelectDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
