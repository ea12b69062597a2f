/*
 * Wraps the epg_item_date layout, a single TextView that serves as both root and dateText, so bind
 * looks up no child ids.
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

public final class EpgItemDateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView dateText;

  private EpgItemDateBinding(@NonNull TextView rootView, @NonNull TextView dateText) {
    this.rootView = rootView;
    this.dateText = dateText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgItemDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epg_item_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgItemDateBinding bind(@NonNull View rootView) {
    // Explicit null check, since there is no child lookup that would otherwise fail with a
    // missing-id message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The same object is returned by getRoot() and held in dateText; a root that is not a TextView
    // fails with ClassCastException.
    TextView textView = (TextView) rootView;
    return new EpgItemDateBinding((TextView) rootView, textView);
  }
}
