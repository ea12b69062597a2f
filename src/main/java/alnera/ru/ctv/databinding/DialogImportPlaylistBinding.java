/*
 * Gives typed access to the views of the dialog_import_playlist layout, so callers do not need
 * their own findViewById calls. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each required child by ID, then either builds the binding or throws, naming the
 * first ID it could not find. The root LinearLayout is held twice: once as the private root
 * returned by getRoot and once as the public containerLinearLayout, and both point to the same
 * object. A built binding holds only final view references and keeps no other state.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogImportPlaylistBinding implements ViewBinding {
    /**
     * This is the root of the inflated tree. It stays private and is reached through getRoot,
     * whose return type narrows ViewBinding's View to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object as rootView, because bind casts the root instead of searching for a
     * child with this ID.
     */
    @NonNull
    public final LinearLayout containerLinearLayout;

    @NonNull
    public final ImageView fromDeviceImageView;

    @NonNull
    public final LinearLayout fromDeviceLinearLayout;

    @NonNull
    public final TextView fromDeviceTextView;

    @NonNull
    public final ImageView fromUrlImageView;

    @NonNull
    public final LinearLayout fromUrlLinearLayout;

    @NonNull
    public final TextView fromUrlTextView;

    @NonNull
    public final TextView titleTextView;

    /**
     * The constructor is private, so instances come only from bind, which has already checked that
     * every argument is non-null.
     */
    private DialogImportPlaylistBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout containerLinearLayout, @NonNull ImageView fromDeviceImageView,
            @NonNull LinearLayout fromDeviceLinearLayout, @NonNull TextView fromDeviceTextView,
            @NonNull ImageView fromUrlImageView, @NonNull LinearLayout fromUrlLinearLayout,
            @NonNull TextView fromUrlTextView, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.containerLinearLayout = containerLinearLayout;
        this.fromDeviceImageView = fromDeviceImageView;
        this.fromDeviceLinearLayout = fromDeviceLinearLayout;
        this.fromDeviceTextView = fromDeviceTextView;
        this.fromUrlImageView = fromUrlImageView;
        this.fromUrlLinearLayout = fromUrlLinearLayout;
        this.fromUrlTextView = fromUrlTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, LayoutInflater cannot create layout params for the root, so the XML
     * width and height of the root take effect only once the caller adds getRoot() to a container.
     */
    @NonNull
    public static DialogImportPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogImportPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets LayoutParams of the matching type. Attachment
        // is always false here and done by addView below, so this call returns the layout root
        // rather than the parent.
        View root = inflater.inflate(R.layout.dialog_import_playlist, parent, false);
        // If attachToParent is true, parent must be non-null, or the addView call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogImportPlaylistBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID here before the null check, so after a break, id names the
        // view that was not found.
        int id;
        // Any break in this labelled block skips the constructor and falls through to the error
        // path below; the only normal way out is the return statement.
        missingId: {
            // The cast throws ClassCastException if the root is not a LinearLayout. That failure
            // has no ID and does not reach the missing-ID message.
            LinearLayout containerLinearLayout = (LinearLayout) rootView;

            // Lookups run in a fixed order. If both from_device_image_view and title_text_view are
            // absent, only from_device_image_view appears in the error.
            id = R.id.from_device_image_view;
            ImageView fromDeviceImageView = ViewBindings.findChildViewById(rootView, id);
            if (fromDeviceImageView == null) {
                break missingId;
            }

            id = R.id.from_device_linear_layout;
            LinearLayout fromDeviceLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (fromDeviceLinearLayout == null) {
                break missingId;
            }

            id = R.id.from_device_text_view;
            TextView fromDeviceTextView = ViewBindings.findChildViewById(rootView, id);
            if (fromDeviceTextView == null) {
                break missingId;
            }

            id = R.id.from_url_image_view;
            ImageView fromUrlImageView = ViewBindings.findChildViewById(rootView, id);
            if (fromUrlImageView == null) {
                break missingId;
            }

            id = R.id.from_url_linear_layout;
            LinearLayout fromUrlLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (fromUrlLinearLayout == null) {
                break missingId;
            }

            id = R.id.from_url_text_view;
            TextView fromUrlTextView = ViewBindings.findChildViewById(rootView, id);
            if (fromUrlTextView == null) {
                break missingId;
            }

            id = R.id.title_text_view;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // rootView is cast a second time here, so the root and the container arguments are the
            // same object.
            return new DialogImportPlaylistBinding((LinearLayout) rootView, containerLinearLayout,
                    fromDeviceImageView, fromDeviceLinearLayout, fromDeviceTextView,
                    fromUrlImageView, fromUrlLinearLayout, fromUrlTextView, titleTextView);
        }
        // getResourceName turns the int ID into its full package:type/entry name for the message.
        // If the ID is unknown to these resources, it throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as an unchecked NullPointerException at bind time, so a
        // layout that lacks an ID fails immediately instead of leaving a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
