/*
 * Wraps the content_item_grid layout as a root LinearLayout plus an image, a name TextView and a
 * second ImageView, using the same three view ids as ContentItemBinding. Either inflate overload
 * ends in bind, and bind can also wrap a view inflated elsewhere. bind resolves each child in
 * declaration order and throws on the first one absent, so a binding that is returned has every
 * field set.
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

public final class ContentItemGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView contentImageView;

  @NonNull
  public final TextView contentNameTextView;

  @NonNull
  public final ImageView favImageView;

  private ContentItemGridBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView contentImageView, @NonNull TextView contentNameTextView,
      @NonNull ImageView favImageView) {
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
  public static ContentItemGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container: the root is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentItemGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root, which bind needs; when attachToParent
    // is true the root is added afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.content_item_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentItemGridBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run image, name, fav in that order; if both the name and fav views are missing,
      // the error names content_name_text_view because it is checked first.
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

      // Throws ClassCastException unless the layout's root element is a LinearLayout.
      return new ContentItemGridBinding((LinearLayout) rootView, contentImageView,
          contentNameTextView, favImageView);
    }
    // The int id is turned into its resource name so the message says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
