/*
 * Wraps the dialog_edit_url_playlist layout as a root LinearLayout with cancel, ok and title
 * TextViews and an EditText for a URL. The inflate overloads inflate the layout detached and pass
 * it to bind, which can also wrap a view inflated elsewhere. bind resolves the four children in
 * declaration order and either returns a binding with every field set or throws naming the first
 * missing view.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogEditUrlPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelTextView;

  @NonNull
  public final TextView okTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Typed as EditText, so callers can read and change its text directly without casting.
   */
  @NonNull
  public final EditText urlEditText;

  /**
   * Private so that bind, having checked all four views, is the only place an instance is made.
   */
  private DialogEditUrlPlaylistBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelTextView, @NonNull TextView okTextView,
      @NonNull TextView titleTextView, @NonNull EditText urlEditText) {
    this.rootView = rootView;
    this.cancelTextView = cancelTextView;
    this.okTextView = okTextView;
    this.titleTextView = titleTextView;
    this.urlEditText = urlEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditUrlPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditUrlPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that bind works on the layout root; adding it to
    // parent happens afterwards and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_edit_url_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditUrlPlaylistBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      // Lookups search beneath rootView only, in field order: cancel, ok, title, then the URL
      // field.
      id = R.id.cancel_text_view;
      TextView cancelTextView = ViewBindings.findChildViewById(rootView, id);
      if (cancelTextView == null) {
        break missingId;
      }

      id = R.id.ok_text_view;
      TextView okTextView = ViewBindings.findChildViewById(rootView, id);
      if (okTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Checked last, so if the URL field and an earlier view were both missing, the earlier one
      // would be reported.
      id = R.id.url_edit_text;
      EditText urlEditText = ViewBindings.findChildViewById(rootView, id);
      if (urlEditText == null) {
        break missingId;
      }

      // The layout's root element has to be a LinearLayout, or this cast throws
      // ClassCastException.
      return new DialogEditUrlPlaylistBinding((LinearLayout) rootView, cancelTextView, okTextView,
          titleTextView, urlEditText);
    }
    // Turns the int id of the failed lookup into its resource name so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
