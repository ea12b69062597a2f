/*
 * Wraps the dialog_ctvshka_renaming layout as a root LinearLayout with an arrow ImageView, an info
 * TextView, a Button and a title TextView. Both inflate overloads inflate the layout detached and
 * then call bind, which can also wrap a view inflated elsewhere. bind looks up the four children
 * in declaration order and throws on the first one absent, so a binding that is returned has all
 * four views set.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogCtvshkaRenamingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private: instances are built only by bind, after every required view has been found.
   */
  private DialogCtvshkaRenamingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView arrowImageView, @NonNull TextView infoTextView,
      @NonNull Button okButton, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.infoTextView = infoTextView;
    this.okButton = okButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCtvshkaRenamingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no container, the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCtvshkaRenamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so bind receives the layout root itself; when
    // attachToParent is true, the root is added afterwards and parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_ctvshka_renaming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCtvshkaRenamingBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.arrow_image_view;
      // Each lookup searches only rootView's descendants and returns null when nothing matches.
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.info_text_view;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      // Order matters for the message: with both ok_button and title_text_view missing, ok_button
      // is reported because it is checked earlier.
      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast succeeds only if the layout's root element is a LinearLayout; anything else
      // throws ClassCastException.
      return new DialogCtvshkaRenamingBinding((LinearLayout) rootView, arrowImageView, infoTextView,
          okButton, titleTextView);
    }
    // The int id left from the failed lookup is resolved to its resource name, so the message
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
