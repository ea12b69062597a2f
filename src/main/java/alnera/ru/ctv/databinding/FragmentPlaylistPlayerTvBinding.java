/*
 * Gives typed access to the views of the fragment_playlist_player_tv layout. It has the same field
 * names, types and child IDs as the non-TV player binding; only the inflated layout resource
 * differs. inflate builds the tree and calls bind. bind takes the FrameLayout root as framePlayer,
 * then finds the player, control, progress and panel views by ID, and throws if any is missing.
 * The binding holds only the view references and does not connect them to a player.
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

public final class FragmentPlaylistPlayerTvBinding implements ViewBinding {
    /**
     * The root view is private and reached through getRoot as a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * This is the root itself rather than a child found by ID, so it is the same object as
     * getRoot().
     */
    @NonNull
    public final FrameLayout framePlayer;

    @NonNull
    public final LinearLayout layoutBrightness;

    @NonNull
    public final LinearLayout layoutSoundPanel;

    @NonNull
    public final PlayerControlView playerControlView;

    /**
     * The PlayerView and PlayerControlView are separate widgets here; both are found, but neither
     * is given a player.
     */
    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textBrightness;

    @NonNull
    public final TextView textSound;

    /**
     * The constructor is private, so a binding only comes from bind after every required view has
     * been checked.
     */
    private FragmentPlaylistPlayerTvBinding(@NonNull FrameLayout rootView,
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
    public static FragmentPlaylistPlayerTvBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root is returned detached, and its XML width and height take
        // effect only once it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlaylistPlayerTvBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // This loads the TV variant of the player layout. Nothing else in the flow differs from
        // the other player binding.
        View root = inflater.inflate(R.layout.fragment_playlist_player_tv, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlaylistPlayerTvBinding bind(@NonNull View rootView) {
        // The ID of each lookup is stored here first, so when a check breaks out, id still names
        // the missing view.
        int id;
        missingId: {
            // The root cast comes before any lookup and outside the ID path, so a root that is not
            // a FrameLayout throws ClassCastException immediately.
            FrameLayout framePlayer = (FrameLayout) rootView;

            // The order of lookups decides which ID is reported: if both layoutBrightness and
            // textSound are missing, only layoutBrightness is named.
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

            // rootView is cast again for the root argument, so both FrameLayout arguments are the
            // same object.
            return new FragmentPlaylistPlayerTvBinding((FrameLayout) rootView, framePlayer,
                    layoutBrightness, layoutSoundPanel, playerControlView, playerView, progressBar,
                    textBrightness, textSound);
        }
        // The failing ID is turned into its package:type/entry resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing child stops binding with an unchecked NullPointerException, so no TV player
        // binding exists with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
