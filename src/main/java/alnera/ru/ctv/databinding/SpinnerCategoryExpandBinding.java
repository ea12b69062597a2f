/*
 * Wraps the spinner_category_expand layout, which is a single TextView root with no child views to
 * look up, so the binding carries only that root.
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

public final class SpinnerCategoryExpandBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SpinnerCategoryExpandBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerCategoryExpandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerCategoryExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind gets the TextView itself; attaching happens afterwards
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.spinner_category_expand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerCategoryExpandBinding bind(@NonNull View rootView) {
    // No IDs are resolved here; bind only checks for null and casts, so a root that is not a
    // TextView throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SpinnerCategoryExpandBinding((TextView) rootView);
  }
}
