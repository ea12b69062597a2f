/*
 * Wraps the spinner_playlist_top layout, whose root is itself a TextView with no child views, so
 * there are no ID lookups and the binding keeps just that root.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import alnera.ru.ctv.R;

public final class SpinnerPlaylistTopBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerPlaylistTopBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerPlaylistTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerPlaylistTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the TextView itself for bind; the manual attach
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_playlist_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerPlaylistTopBinding bind(@NonNull View rootView) {
    // bind resolves no IDs; it checks for null and casts, so a non-TextView root throws
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpinnerPlaylistTopBinding((TextView) rootView);
  }
}
