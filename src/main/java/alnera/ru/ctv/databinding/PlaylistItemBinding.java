/*
 * Holds typed references to the views of the playlist_item layout: a RelativeLayout root with an
 * action button, two text views and an image view. Both inflate methods end in bind, which looks
 * up each child by ID and throws if one is absent, so every instance holds all four views.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class PlaylistItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton actionImageButton;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView playlistImageView;

  private PlaylistItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton actionImageButton, @NonNull TextView infoTextView,
      @NonNull TextView nameTextView, @NonNull ImageView playlistImageView) {
    this.rootView = rootView;
    this.actionImageButton = actionImageButton;
    this.infoTextView = infoTextView;
    this.nameTextView = nameTextView;
    this.playlistImageView = playlistImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the inflated layout itself rather than
    // the parent; attaching is done by hand afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.playlist_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so breaking out of this block leaves it naming the first
    // missing view; lookups run in field order and stop at the first absent one.
    missingId: {
      id = R.id.action_image_button;
      ImageButton actionImageButton = ViewBindings.findChildViewById(rootView, id);
      if (actionImageButton == null) {
        break missingId;
      }

      id = R.id.info_text_view;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.name_text_view;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.playlist_image_view;
      ImageView playlistImageView = ViewBindings.findChildViewById(rootView, id);
      if (playlistImageView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new PlaylistItemBinding((RelativeLayout) rootView, actionImageButton, infoTextView,
          nameTextView, playlistImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
