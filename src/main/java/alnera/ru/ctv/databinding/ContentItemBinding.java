/*
 * Wraps the content_item layout in typed references to its root LinearLayout, one TextView and two
 * ImageViews. Both inflate overloads end in bind, and bind can also wrap a view inflated
 * elsewhere. bind looks up each required child once and either returns a binding with every field
 * set or throws, so no caller receives a binding with a null view.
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

public final class ContentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentImageView;

  @NonNull
  public final TextView contentNameTextView;

  @NonNull
  public final ImageView favImageView;

  private ContentItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView contentImageView,
      @NonNull TextView contentNameTextView, @NonNull ImageView favImageView) {
    this.rootView = rootView;
    this.contentImageView = contentImageView;
    this.contentNameTextView = contentNameTextView;
    this.favImageView = favImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so bind runs on the layout's own root rather than
    // on a parent; attaching happens by hand afterwards, and only then must parent be non-null.
    View root = inflater.inflate(R.layout.content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentItemBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.content_image_view;
      ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentImageView == null) {
        break missingId;
      }

      id = R.id.content_name_text_view;
      TextView contentNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentNameTextView == null) {
        break missingId;
      }

      id = R.id.fav_image_view;
      ImageView favImageView = ViewBindings.findChildViewById(rootView, id);
      if (favImageView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new ContentItemBinding((LinearLayout) rootView, contentImageView, contentNameTextView,
          favImageView);
    }
    // getResourceName turns the int id into its full name, so a layout lacking fav_image_view
    // produces a message ending in id/fav_image_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
