/*
 * View binding for the dialog_quality layout. inflate() inflates the layout and hands the root to
 * bind(). bind() looks up the two required children by id and throws NullPointerException naming
 * the first one that is missing. The root is a LinearLayout.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * Binding for dialog_quality: the list of qualities inside the area that takes the swipe down.
 */
public final class DialogQualityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout touchContainer;

  private DialogQualityBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout touchContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.touchContainer = touchContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so parent only supplies the layout params. It is
    // added afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQualityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it runs, in the order recycler_view, then touch_container. A
    // failed lookup breaks out of the block, leaving id on the missing view so the exception after
    // the block can name it.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.touch_container;
      LinearLayout touchContainer = ViewBindings.findChildViewById(rootView, id);
      if (touchContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other type throws
      // ClassCastException.
      return new DialogQualityBinding((LinearLayout) rootView, recyclerView, touchContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
