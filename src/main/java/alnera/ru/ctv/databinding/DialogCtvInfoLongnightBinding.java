/*
 * Binds the dialog_ctv_info_longnight layout, which carries the same six view ids as the regular
 * info dialog, to typed final fields. inflate builds the view tree and hands it to bind; bind
 * checks the ids one after another and either returns a complete binding or stops at the first
 * missing id and throws a NullPointerException with its resource name. The root has to be a
 * FrameLayout.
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

public final class DialogCtvInfoLongnightBinding implements ViewBinding {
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
   * Private so that instances come only from bind, which passes views it has already found.
   */
  private DialogCtvInfoLongnightBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView applicationIcon, @NonNull Button buttonCtvInfo,
      @NonNull TextView infoTitle, @NonNull TextView mailTextView,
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
  public static DialogCtvInfoLongnightBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching; the caller adds getRoot() where it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCtvInfoLongnightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the view is added by hand, which throws if
    // parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ctv_info_longnight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCtvInfoLongnightBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still set;
    // e.g. a layout lacking info_title passes two lookups, breaks at the third and reports
    // info_title.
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

      // The root view is cast to FrameLayout here, so a different root type fails with
      // ClassCastException rather than the missing-id error.
      return new DialogCtvInfoLongnightBinding((FrameLayout) rootView, applicationIcon,
          buttonCtvInfo, infoTitle, mailTextView, privacyPolicyTextView, termsOfUseTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
