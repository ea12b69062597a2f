/*
 * View binding for item_quality, one row of the quality list. inflate() inflates the row and hands
 * it to bind(). bind() requires an ImageView and two TextViews under a LinearLayout root. It
 * throws NullPointerException naming the first missing id.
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

/**
 * Binding for item_quality, one row of the quality dialog.
 */
public final class ItemQualityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewQuality;

  @NonNull
  public final TextView textViewAvailableBySubscription;

  @NonNull
  public final TextView textViewQuality;

  private ItemQualityBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewQuality,
      @NonNull TextView textViewAvailableBySubscription, @NonNull TextView textViewQuality) {
    this.rootView = rootView;
    this.imageViewQuality = imageViewQuality;
    this.textViewAvailableBySubscription = textViewAvailableBySubscription;
    this.textViewQuality = textViewQuality;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so the parent never receives the root twice. The
    // parent's layout params still apply.
    View root = inflater.inflate(R.layout.item_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQualityBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order: image_view_quality, then text_view_available_by_subscription, then
    // text_view_quality. Each sets id before it runs, so a break leaves id on the view that was
    // missing.
    missingId: {
      id = R.id.image_view_quality;
      ImageView imageViewQuality = ViewBindings.findChildViewById(rootView, id);
      if (imageViewQuality == null) {
        break missingId;
      }

      id = R.id.text_view_available_by_subscription;
      TextView textViewAvailableBySubscription = ViewBindings.findChildViewById(rootView, id);
      if (textViewAvailableBySubscription == null) {
        break missingId;
      }

      id = R.id.text_view_quality;
      TextView textViewQuality = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuality == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. A different root type throws
      // ClassCastException rather than NullPointerException.
      return new ItemQualityBinding((LinearLayout) rootView, imageViewQuality,
          textViewAvailableBySubscription, textViewQuality);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
