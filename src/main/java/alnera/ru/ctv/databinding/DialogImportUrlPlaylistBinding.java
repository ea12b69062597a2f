/*
 * Gives typed access to the views of the dialog_import_url_playlist layout: a title, two text
 * inputs and a row holding the OK and cancel controls. inflate builds the tree and hands it to
 * bind, which finds six required children by ID in a fixed order. bind either builds the binding
 * or throws an error naming the first missing ID. The root has no field of its own and is reached
 * only through getRoot.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogImportUrlPlaylistBinding implements ViewBinding {
    /**
     * This is the root of the tree, returned by getRoot as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout buttonsLinearLayout;

    @NonNull
    public final TextView cancelTextView;

    /**
     * The binding only holds the input views, so reading, checking or clearing their text is up to
     * the caller.
     */
    @NonNull
    public final EditText nameEditText;

    @NonNull
    public final TextView okTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final EditText urlEditText;

    /**
     * The constructor is private, so a binding only exists once bind has found all six children.
     */
    private DialogImportUrlPlaylistBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout buttonsLinearLayout, @NonNull TextView cancelTextView,
            @NonNull EditText nameEditText, @NonNull TextView okTextView,
            @NonNull TextView titleTextView, @NonNull EditText urlEditText) {
        this.rootView = rootView;
        this.buttonsLinearLayout = buttonsLinearLayout;
        this.cancelTextView = cancelTextView;
        this.nameEditText = nameEditText;
        this.okTextView = okTextView;
        this.titleTextView = titleTextView;
        this.urlEditText = urlEditText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogImportUrlPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        // This overload uses a null parent with no attachment, so the root stays detached until
        // the caller places it, for example as a dialog's content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogImportUrlPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; any attachment happens in addView below, so
        // the returned view is always the layout root.
        View root = inflater.inflate(R.layout.dialog_import_url_playlist, parent, false);
        // When this flag is true, parent must not be null, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogImportUrlPlaylistBinding bind(@NonNull View rootView) {
        // Each step writes its ID here before testing the result, so the error path knows which
        // view was missing.
        int id;
        missingId: {
            // buttons_linear_layout is checked first, so it is the ID reported when several views
            // are absent at once.
            id = R.id.buttons_linear_layout;
            LinearLayout buttonsLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLinearLayout == null) {
                break missingId;
            }

            id = R.id.cancel_text_view;
            TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
            if (cancelTextView == null) {
                break missingId;
            }

            id = R.id.name_edit_text;
            EditText nameEditText = ViewBindings.findChildViewById(rootView, id);
            if (nameEditText == null) {
                break missingId;
            }

            id = R.id.ok_text_view;
            TextView okTextView = ViewBindings.findChildViewById(rootView, id);
            if (okTextView == null) {
                break missingId;
            }

            // title_text_view is searched for only under this root, so the same ID in other
            // layouts does not interfere.
            id = R.id.title_text_view;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.url_edit_text;
            EditText urlEditText = ViewBindings.findChildViewById(rootView, id);
            if (urlEditText == null) {
                break missingId;
            }

            // The root is cast only after all six lookups succeed. A root that is not a
            // LinearLayout fails here with ClassCastException instead of the missing-view message.
            return new DialogImportUrlPlaylistBinding((LinearLayout) rootView,
                    buttonsLinearLayout, cancelTextView, nameEditText, okTextView, titleTextView,
                    urlEditText);
        }
        // The error message carries the full resource name of the first ID that could not be
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
