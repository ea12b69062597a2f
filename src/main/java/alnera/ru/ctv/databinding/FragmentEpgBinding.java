/*
 * Binds the views of the fragment_epg layout to typed fields, so callers can use them without
 * repeating id lookups. Both inflate methods build the view tree and hand it to bind, which finds
 * six child views by id and passes them to the private constructor. Because the constructor is
 * private, every instance comes from bind. The root view must be a ConstraintLayout, because bind
 * casts it to that type.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class FragmentEpgBinding implements ViewBinding {
    /**
     * The layout's top view, returned by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView backHint;

    @NonNull
    public final ImageView closeEpgButton;

    @NonNull
    public final RecyclerView datesRecyclerView;

    @NonNull
    public final ProgressBar progressBarLoader;

    @NonNull
    public final RecyclerView recyclerProgramList;

    @NonNull
    public final TextView titleView;

    private FragmentEpgBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull TextView backHint,
        @NonNull ImageView closeEpgButton,
        @NonNull RecyclerView datesRecyclerView,
        @NonNull ProgressBar progressBarLoader,
        @NonNull RecyclerView recyclerProgramList,
        @NonNull TextView titleView
    ) {
        this.rootView = rootView;
        this.backHint = backHint;
        this.closeEpgButton = closeEpgButton;
        this.datesRecyclerView = datesRecyclerView;
        this.progressBarLoader = progressBarLoader;
        this.recyclerProgramList = recyclerProgramList;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attach, so the layout is inflated without parent layout parameters
     * and is not added to any view group.
     */
    @NonNull
    public static FragmentEpgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentEpgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching and then adds the view by hand. When attachToParent is
        // true, parent must not be null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.fragment_epg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEpgBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that the first missing view can be reported.
        int id;
        // Any failed lookup breaks out of this labeled block and skips the return, leaving id set
        // to the view that was missing. For example, if closeEpgButton is absent, the break comes
        // with id equal to R.id.closeEpgButton, and that name goes into the exception.
        missingId: {
            id = R.id.back_hint;
            TextView backHint = ViewBindings.findChildViewById(rootView, id);
            if (backHint == null) {
                break missingId;
            }

            id = R.id.closeEpgButton;
            ImageView closeEpgButton = ViewBindings.findChildViewById(rootView, id);
            if (closeEpgButton == null) {
                break missingId;
            }

            id = R.id.datesRecyclerView;
            RecyclerView datesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (datesRecyclerView == null) {
                break missingId;
            }

            id = R.id.progressBarLoader;
            ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
            if (progressBarLoader == null) {
                break missingId;
            }

            id = R.id.recycler_program_list;
            RecyclerView recyclerProgramList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerProgramList == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // Throws ClassCastException if the root view is not a ConstraintLayout.
            return new FragmentEpgBinding((ConstraintLayout) rootView, backHint, closeEpgButton,
                    datesRecyclerView, progressBarLoader, recyclerProgramList, titleView);
        }
        // Turns the numeric id into its full resource name, so the message names the missing view
        // rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
