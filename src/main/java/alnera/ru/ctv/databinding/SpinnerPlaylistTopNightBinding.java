/*
 * Wraps the spinner_playlist_top_night layout, a single TextView root without children, so the
 * binding keeps only that root and matches the spinner_playlist_top binding apart from the layout
 * resource.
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

public final class SpinnerPlaylistTopNightBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerPlaylistTopNightBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerPlaylistTopNightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerPlaylistTopNightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so bind gets the TextView rather than the parent; attaching
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.spinner_playlist_top_night, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerPlaylistTopNightBinding bind(@NonNull View rootView) {
    // Beyond this null check bind only casts, so a root that is not a TextView throws
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpinnerPlaylistTopNightBinding((TextView) rootView);
  }
}
