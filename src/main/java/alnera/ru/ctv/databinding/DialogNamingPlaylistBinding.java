/*
 * Gives typed access to the views of the dialog_naming_playlist layout: a title, one name input
 * and OK and cancel controls. inflate creates the tree and hands its root to bind, which finds the
 * four children by ID. bind throws on the first child it cannot find, so a built binding always
 * has every field set.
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

public final class DialogNamingPlaylistBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancelTextView;

    @NonNull
    public final EditText nameEditText;

    @NonNull
    public final TextView okTextView;

    @NonNull
    public final TextView titleTextView;

    /**
     * The constructor is private, so construction always goes through bind.
     */
    private DialogNamingPlaylistBinding(@NonNull LinearLayout rootView,
            @NonNull TextView cancelTextView, @NonNull EditText nameEditText,
            @NonNull TextView okTextView, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.cancelTextView = cancelTextView;
        this.nameEditText = nameEditText;
        this.okTextView = okTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNamingPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is created with no parent and left unattached, so the caller decides where it
        // is shown.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNamingPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is always false here so that the returned view is the layout root; attaching,
        // if asked for, is done by the following addView.
        View root = inflater.inflate(R.layout.dialog_naming_playlist, parent, false);
        // A true flag together with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNamingPlaylistBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress; when a lookup returns null, the break
        // leaves it pointing at that view.
        int id;
        missingId: {
            // Lookup order is cancel, name, OK, title. If several views are missing, the earliest
            // one in this order is reported.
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

            id = R.id.title_text_view;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, so a root of another type throws
            // ClassCastException after the lookups pass.
            return new DialogNamingPlaylistBinding((LinearLayout) rootView, cancelTextView,
                    nameEditText, okTextView, titleTextView);
        }
        // The int ID is turned back into its resource name so the exception text shows which
        // layout entry is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
