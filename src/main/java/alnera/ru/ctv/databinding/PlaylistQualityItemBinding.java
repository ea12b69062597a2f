/*
 * Holds the single text view of the playlist_quality_item layout, whose root is a FrameLayout.
 * Both inflate methods end in bind, which throws a NullPointerException naming the ID when
 * quality_textview is not found under the root.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class PlaylistQualityItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView qualityTextview;

  private PlaylistQualityItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView qualityTextview) {
    this.rootView = rootView;
    this.qualityTextview = qualityTextview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistQualityItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistQualityItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that bind receives the layout root, not the parent;
    // attachToParent then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.playlist_quality_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistQualityItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With one required view, a break here can only mean quality_textview was missing.
    missingId: {
      id = R.id.quality_textview;
      TextView qualityTextview = ViewBindings.findChildViewById(rootView, id);
      if (qualityTextview == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new PlaylistQualityItemBinding((FrameLayout) rootView, qualityTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
