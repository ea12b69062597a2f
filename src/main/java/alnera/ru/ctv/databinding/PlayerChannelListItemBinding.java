/*
 * Gives typed access to one row of the player's channel list: a LinearLayout root with a content
 * image, a content text and a favourite image. Both inflate overloads end in bind. bind looks up
 * the three children in a fixed order and builds the binding only when all three exist; otherwise
 * it throws a NullPointerException naming the first missing id.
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

public final class PlayerChannelListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentImageView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final ImageView favouriteImageView;

  private PlayerChannelListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView contentImageView, @NonNull TextView contentTextView,
      @NonNull ImageView favouriteImageView) {
    this.rootView = rootView;
    this.contentImageView = contentImageView;
    this.contentTextView = contentTextView;
    this.favouriteImageView = favouriteImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerChannelListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerChannelListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed to the inflater, the call returns the row view itself, with layout params
    // from parent when one is given. addView then attaches it only on request, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.player_channel_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerChannelListItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // The lookups run as content image, then content text, then favourite image. If the text and
    // the favourite view were both absent, the message would name only content_text_view, since
    // the block stops at the first null.
    missingId: {
      id = R.id.content_image_view;
      ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentImageView == null) {
        break missingId;
      }

      id = R.id.content_text_view;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.favourite_image_view;
      ImageView favouriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (favouriteImageView == null) {
        break missingId;
      }

      // The root is cast, not searched for, so a row layout whose root is not a LinearLayout fails
      // with ClassCastException here after all three lookups succeed.
      return new PlayerChannelListItemBinding((LinearLayout) rootView, contentImageView,
          contentTextView, favouriteImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
