/*
 * Gives typed access to the views of the fragment_playlist layout: a Material
 * FloatingActionButton, a RecyclerView and three text views under a RelativeLayout root. inflate
 * builds the tree and passes it to bind. bind finds each of the five required children in turn and
 * either builds the binding or throws, naming the first one missing. A built binding holds only
 * final view references, so it can be reused for as long as its views are.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import alnera.ru.ctv.R;

public final class FragmentPlaylistBinding implements ViewBinding {
    /**
     * This is the RelativeLayout root, exposed through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * This is a Material FloatingActionButton; no click handling is attached here.
     */
    @NonNull
    public final FloatingActionButton addPlaylistButton;

    @NonNull
    public final TextView loadingMessageTextView;

    @NonNull
    public final TextView playlistHintTextView;

    @NonNull
    public final TextView playlistNoResultTextView;

    @NonNull
    public final RecyclerView playlistRecyclerView;

    /**
     * The constructor is private; bind guarantees that every parameter is non-null before it is
     * called.
     */
    private FragmentPlaylistBinding(@NonNull RelativeLayout rootView,
            @NonNull FloatingActionButton addPlaylistButton,
            @NonNull TextView loadingMessageTextView, @NonNull TextView playlistHintTextView,
            @NonNull TextView playlistNoResultTextView, @NonNull RecyclerView playlistRecyclerView) {
        this.rootView = rootView;
        this.addPlaylistButton = addPlaylistButton;
        this.loadingMessageTextView = loadingMessageTextView;
        this.playlistHintTextView = playlistHintTextView;
        this.playlistNoResultTextView = playlistNoResultTextView;
        this.playlistRecyclerView = playlistRecyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, which leaves adding getRoot() to a container
        // to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so LayoutInflater returns the layout root and does not
        // attach it. Attaching, if requested, happens in the next step.
        View root = inflater.inflate(R.layout.fragment_playlist, parent, false);
        // A true flag needs a non-null parent, otherwise addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlaylistBinding bind(@NonNull View rootView) {
        // Each ID is stored before its lookup is tested, so the error path below knows which view
        // failed.
        int id;
        missingId: {
            // add_playlist_button is checked first, so it is the ID reported when several views
            // are missing.
            id = R.id.add_playlist_button;
            FloatingActionButton addPlaylistButton = ViewBindings.findChildViewById(rootView, id);
            if (addPlaylistButton == null) {
                break missingId;
            }

            // loading_message_text_view is searched for only inside this root, so the same ID in
            // the content layout does not clash.
            id = R.id.loading_message_text_view;
            TextView loadingMessageTextView = ViewBindings.findChildViewById(rootView, id);
            if (loadingMessageTextView == null) {
                break missingId;
            }

            id = R.id.playlist_hint_text_view;
            TextView playlistHintTextView = ViewBindings.findChildViewById(rootView, id);
            if (playlistHintTextView == null) {
                break missingId;
            }

            id = R.id.playlist_no_result_text_view;
            TextView playlistNoResultTextView = ViewBindings.findChildViewById(rootView, id);
            if (playlistNoResultTextView == null) {
                break missingId;
            }

            id = R.id.playlist_recycler_view;
            RecyclerView playlistRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (playlistRecyclerView == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only after all five lookups succeed, so a root of
            // another type throws ClassCastException here.
            return new FragmentPlaylistBinding((RelativeLayout) rootView, addPlaylistButton,
                    loadingMessageTextView, playlistHintTextView, playlistNoResultTextView,
                    playlistRecyclerView);
        }
        // The ID is resolved to its full resource name so the exception message says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
