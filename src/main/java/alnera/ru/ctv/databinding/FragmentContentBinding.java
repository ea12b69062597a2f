/*
 * Gives typed access to the views of the fragment_content layout: a RecyclerView and three message
 * text views inside a FrameLayout root. inflate builds the tree and hands it to bind. bind checks
 * the four children by ID in a fixed order and builds the binding only if all of them exist,
 * otherwise it throws naming the missing one. The binding only holds references and does not set
 * visibility, adapters or text.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class FragmentContentBinding implements ViewBinding {
    /**
     * This is the FrameLayout root, returned by getRoot with its narrowed type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView contentNoResultTextView;

    /**
     * The list view is handed over as-is, with no adapter or layout manager set by this class.
     */
    @NonNull
    public final RecyclerView contentRecyclerView;

    @NonNull
    public final TextView emptyFavouriteTextView;

    @NonNull
    public final TextView loadingMessageTextView;

    /**
     * The constructor is private, so it is only reached from bind once every view has been found.
     */
    private FragmentContentBinding(@NonNull FrameLayout rootView,
            @NonNull TextView contentNoResultTextView, @NonNull RecyclerView contentRecyclerView,
            @NonNull TextView emptyFavouriteTextView, @NonNull TextView loadingMessageTextView) {
        this.rootView = rootView;
        this.contentNoResultTextView = contentNoResultTextView;
        this.contentRecyclerView = contentRecyclerView;
        this.emptyFavouriteTextView = emptyFavouriteTextView;
        this.loadingMessageTextView = loadingMessageTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout params are not applied until the caller adds it to
        // a container, such as the one passed to a fragment's onCreateView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to create fitting LayoutParams. The false flag keeps the return
        // value as the root, and attachment is left to the addView below.
        View root = inflater.inflate(R.layout.fragment_content, parent, false);
        if (attachToParent) {
            // This runs only when attachToParent is true, and then parent must be non-null or
            // addView throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContentBinding bind(@NonNull View rootView) {
        // Before each null check, id is set to the ID being looked up, so a break leaves the
        // missing ID in it.
        int id;
        missingId: {
            // content_no_result_text_view is looked up first, so it is reported first when several
            // views are absent.
            id = R.id.content_no_result_text_view;
            TextView contentNoResultTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentNoResultTextView == null) {
                break missingId;
            }

            id = R.id.content_recycler_view;
            RecyclerView contentRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (contentRecyclerView == null) {
                break missingId;
            }

            id = R.id.empty_favourite_text_view;
            TextView emptyFavouriteTextView = ViewBindings.findChildViewById(rootView, id);
            if (emptyFavouriteTextView == null) {
                break missingId;
            }

            id = R.id.loading_message_text_view;
            TextView loadingMessageTextView = ViewBindings.findChildViewById(rootView, id);
            if (loadingMessageTextView == null) {
                break missingId;
            }

            // The FrameLayout cast comes after the lookups, so a root of another type fails here
            // with ClassCastException.
            return new FragmentContentBinding((FrameLayout) rootView, contentNoResultTextView,
                    contentRecyclerView, emptyFavouriteTextView, loadingMessageTextView);
        }
        // The missing ID is turned into its resource name so the thrown message identifies the
        // layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
