/*
 * Wraps the content_item_header layout as a root LinearLayout holding one required TextView.
 * inflate always routes through bind, which checks that single child and throws with its resource
 * name when absent, so no labelled block is needed here.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class ContentItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingsTitleTextView;

  private ContentItemHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsTitleTextView) {
    this.rootView = rootView;
    this.settingsTitleTextView = settingsTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater so bind sees the layout root; manual attachment afterwards
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.content_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentItemHeaderBinding bind(@NonNull View rootView) {
    int id = R.id.settings_title_text_view;
    // The search covers rootView's descendants, so the TextView must sit inside the root, not be
    // the root itself.
    TextView settingsTitleTextView = ViewBindings.findChildViewById(rootView, id);
    if (settingsTitleTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException unless the layout's root element is a LinearLayout.
    return new ContentItemHeaderBinding((LinearLayout) rootView, settingsTitleTextView);
  }
}
