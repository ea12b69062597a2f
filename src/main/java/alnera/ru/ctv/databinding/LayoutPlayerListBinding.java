/*
 * Gives typed access to the player-list layout: a LinearLayout root holding a close ImageView and
 * a RecyclerView. Both inflate overloads end in bind, and bind can also take a view inflated
 * elsewhere. bind throws a NullPointerException naming the first id it cannot find, so a returned
 * binding has every field set.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class LayoutPlayerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeListImageView;

  /**
   * Refers to the same object as rootView, because bind casts the root itself instead of looking
   * up a child for it.
   */
  @NonNull
  public final LinearLayout playlistItemLayout;

  @NonNull
  public final RecyclerView playlistItemRecyclerView;

  private LayoutPlayerListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeListImageView, @NonNull LinearLayout playlistItemLayout,
      @NonNull RecyclerView playlistItemRecyclerView) {
    this.rootView = rootView;
    this.closeListImageView = closeListImageView;
    this.playlistItemLayout = playlistItemLayout;
    this.playlistItemRecyclerView = playlistItemRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false so that it returns the new root view rather than the
    // parent, while parent still supplies layout params. Attaching is done by hand below, so
    // passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_player_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerListBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    missingId: {
      id = R.id.close_list_image_view;
      ImageView closeListImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeListImageView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, not the missing-view
      // exception.
      LinearLayout playlistItemLayout = (LinearLayout) rootView;

      id = R.id.playlist_item_recycler_view;
      RecyclerView playlistItemRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (playlistItemRecyclerView == null) {
        break missingId;
      }

      return new LayoutPlayerListBinding((LinearLayout) rootView, closeListImageView,
          playlistItemLayout, playlistItemRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
