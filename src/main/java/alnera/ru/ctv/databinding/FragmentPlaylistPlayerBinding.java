/*
 * Gives typed access to the views of the fragment_playlist_player layout: an ExoPlayer PlayerView
 * with a separate PlayerControlView, a progress bar, and brightness and sound panels, each with a
 * text view. inflate builds the tree and hands it to bind. bind takes the FrameLayout root itself
 * as framePlayer, then finds the other children by ID in a fixed order, throwing if one is absent.
 * The binding does not link the views to a player or set any state.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import alnera.ru.ctv.R;

public final class FragmentPlaylistPlayerBinding implements ViewBinding {
    /**
     * This is the FrameLayout root returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * This is the same object as rootView, because bind casts the root instead of looking up a
     * child.
     */
    @NonNull
    public final FrameLayout framePlayer;

    @NonNull
    public final LinearLayout layoutBrightness;

    @NonNull
    public final LinearLayout layoutSoundPanel;

    /**
     * The control view is a separate widget from the PlayerView; connecting either one to a player
     * is left to the caller.
     */
    @NonNull
    public final PlayerControlView playerControlView;

    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textBrightness;

    @NonNull
    public final TextView textSound;

    /**
     * The constructor is private, so a binding exists only once bind has found all required
     * children.
     */
    private FragmentPlaylistPlayerBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout framePlayer, @NonNull LinearLayout layoutBrightness,
            @NonNull LinearLayout layoutSoundPanel, @NonNull PlayerControlView playerControlView,
            @NonNull PlayerView playerView, @NonNull ProgressBar progressBar,
            @NonNull TextView textBrightness, @NonNull TextView textSound) {
        this.rootView = rootView;
        this.framePlayer = framePlayer;
        this.layoutBrightness = layoutBrightness;
        this.layoutSoundPanel = layoutSoundPanel;
        this.playerControlView = playerControlView;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.textBrightness = textBrightness;
        this.textSound = textSound;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlaylistPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves the root detached, so its XML layout params take
        // effect only once the caller adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlaylistPlayerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams; the false flag keeps the return value as the
        // layout root, and attaching happens below.
        View root = inflater.inflate(R.layout.fragment_playlist_player, parent, false);
        // If the flag is true and parent is null, addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlaylistPlayerBinding bind(@NonNull View rootView) {
        // id is updated before each null check, so a break leaves the missing view's ID in it for
        // the error below.
        int id;
        missingId: {
            // This cast has no ID check, so a root that is not a FrameLayout fails with
            // ClassCastException instead of the missing-view message.
            FrameLayout framePlayer = (FrameLayout) rootView;

            // Lookup order is layoutBrightness, layoutSoundPanel, playerControlView, player_view,
            // progress_bar, textBrightness, then textSound. The first missing ID in that order is
            // the one reported.
            id = R.id.layoutBrightness;
            LinearLayout layoutBrightness = ViewBindings.findChildViewById(rootView, id);
            if (layoutBrightness == null) {
                break missingId;
            }

            id = R.id.layoutSoundPanel;
            LinearLayout layoutSoundPanel = ViewBindings.findChildViewById(rootView, id);
            if (layoutSoundPanel == null) {
                break missingId;
            }

            id = R.id.playerControlView;
            PlayerControlView playerControlView = ViewBindings.findChildViewById(rootView, id);
            if (playerControlView == null) {
                break missingId;
            }

            id = R.id.player_view;
            PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.textBrightness;
            TextView textBrightness = ViewBindings.findChildViewById(rootView, id);
            if (textBrightness == null) {
                break missingId;
            }

            id = R.id.textSound;
            TextView textSound = ViewBindings.findChildViewById(rootView, id);
            if (textSound == null) {
                break missingId;
            }

            // Both root arguments come from the same cast of rootView, so getRoot() and
            // framePlayer are one view.
            return new FragmentPlaylistPlayerBinding((FrameLayout) rootView, framePlayer,
                    layoutBrightness, layoutSoundPanel, playerControlView, playerView, progressBar,
                    textBrightness, textSound);
        }
        // The int ID is resolved to its full resource name for the exception text. An ID unknown
        // to the resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
