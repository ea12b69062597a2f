/*
 * Holds typed references to the views of the playlist_item_header layout: a RelativeLayout root
 * with two text views and an image view, using the same IDs as the playlist item minus the action
 * button. Both inflate methods end in bind, which resolves each child by ID and throws if one is
 * absent, so every instance holds all three.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class PlaylistItemHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView playlistImageView;

  private PlaylistItemHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView infoTextView, @NonNull TextView nameTextView,
      @NonNull ImageView playlistImageView) {
    this.rootView = rootView;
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
  public static PlaylistItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent inflates the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the layout root itself reaches bind; attaching by hand
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.playlist_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistItemHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is assigned before each lookup, a break leaves it holding the first missing
    // view's ID, which the exception message turns into a resource name.
    missingId: {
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

      // The root must be a RelativeLayout or this cast throws.
      return new PlaylistItemHeaderBinding((RelativeLayout) rootView, infoTextView, nameTextView,
          playlistImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
