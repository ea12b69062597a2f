/*
 * Gives typed access to the six views of the dialog_ctv_info layout, whose root must be a
 * FrameLayout. Both inflate overloads create the layout and pass it to bind, which finds each
 * required child by id and builds the binding, or throws a NullPointerException naming the first
 * id it could not find.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogCtvInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView applicationIcon;

  @NonNull
  public final Button buttonCtvInfo;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final TextView mailTextView;

  @NonNull
  public final TextView privacyPolicyTextView;

  @NonNull
  public final TextView termsOfUseTextView;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private DialogCtvInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView applicationIcon,
      @NonNull Button buttonCtvInfo, @NonNull TextView infoTitle, @NonNull TextView mailTextView,
      @NonNull TextView privacyPolicyTextView, @NonNull TextView termsOfUseTextView) {
    this.rootView = rootView;
    this.applicationIcon = applicationIcon;
    this.buttonCtvInfo = buttonCtvInfo;
    this.infoTitle = infoTitle;
    this.mailTextView = mailTextView;
    this.privacyPolicyTextView = privacyPolicyTextView;
    this.termsOfUseTextView = termsOfUseTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCtvInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCtvInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added afterwards, so bind sees the same view either way;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ctv_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCtvInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id before the lookup, so a break leaves the failing id in id; e.g. if
    // mail_text_view is absent, the three earlier lookups pass and the message names
    // mail_text_view.
    missingId: {
      id = R.id.application_icon;
      ImageView applicationIcon = ViewBindings.findChildViewById(rootView, id);
      if (applicationIcon == null) {
        break missingId;
      }

      id = R.id.buttonCtvInfo;
      Button buttonCtvInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonCtvInfo == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.mail_text_view;
      TextView mailTextView = ViewBindings.findChildViewById(rootView, id);
      if (mailTextView == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text_view;
      TextView privacyPolicyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTextView == null) {
        break missingId;
      }

      id = R.id.terms_of_use_text_view;
      TextView termsOfUseTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout.
      return new DialogCtvInfoBinding((FrameLayout) rootView, applicationIcon, buttonCtvInfo,
          infoTitle, mailTextView, privacyPolicyTextView, termsOfUseTextView);
    }
    // getResourceName returns the full package:type/entry name, which goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
