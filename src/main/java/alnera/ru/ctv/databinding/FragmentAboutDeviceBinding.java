/*
 * Maps the fragment_about_device layout onto typed final fields so the screen can fill its texts
 * and react to the back button without its own lookups. inflate builds the tree and gives it to
 * bind, which resolves seven children by id and reuses the root LinearLayout as mainRoot. The
 * first missing id aborts bind with a NullPointerException carrying that id's resource name, so a
 * returned binding has every field set.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class FragmentAboutDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final TextView deviceModelTextView;

  /**
   * The root view itself, not a child; getRoot() returns the same object.
   */
  @NonNull
  public final LinearLayout mainRoot;

  @NonNull
  public final TextView nextPaymentDateTextView;

  @NonNull
  public final TextView paymentEmailTextView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView uidTextView;

  @NonNull
  public final TextView versionAppTextView;

  /**
   * Parameter order must match the call in bind, since several neighbouring parameters share the
   * type TextView and a swap would still compile.
   */
  private FragmentAboutDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull TextView deviceModelTextView,
      @NonNull LinearLayout mainRoot, @NonNull TextView nextPaymentDateTextView,
      @NonNull TextView paymentEmailTextView, @NonNull TextView textViewTitle,
      @NonNull LinearLayout toolbar, @NonNull TextView uidTextView,
      @NonNull TextView versionAppTextView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.deviceModelTextView = deviceModelTextView;
    this.mainRoot = mainRoot;
    this.nextPaymentDateTextView = nextPaymentDateTextView;
    this.paymentEmailTextView = paymentEmailTextView;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
    this.uidTextView = uidTextView;
    this.versionAppTextView = versionAppTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent; the root's layout attributes are then not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_about_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so id names the step that failed; e.g. without
    // toolbar, buttonBack, device_model_text_view, next_payment_date_text_view,
    // payment_email_text_view and textViewTitle pass and the message names toolbar.
    missingId: {
      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.device_model_text_view;
      TextView deviceModelTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelTextView == null) {
        break missingId;
      }

      // Cast from the root instead of a lookup, so it never breaks out; a root of another type
      // throws ClassCastException.
      LinearLayout mainRoot = (LinearLayout) rootView;

      id = R.id.next_payment_date_text_view;
      TextView nextPaymentDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (nextPaymentDateTextView == null) {
        break missingId;
      }

      id = R.id.payment_email_text_view;
      TextView paymentEmailTextView = ViewBindings.findChildViewById(rootView, id);
      if (paymentEmailTextView == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.uid_text_view;
      TextView uidTextView = ViewBindings.findChildViewById(rootView, id);
      if (uidTextView == null) {
        break missingId;
      }

      id = R.id.version_app_text_view;
      TextView versionAppTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionAppTextView == null) {
        break missingId;
      }

      return new FragmentAboutDeviceBinding((LinearLayout) rootView, buttonBack, deviceModelTextView,
          mainRoot, nextPaymentDateTextView, paymentEmailTextView, textViewTitle, toolbar,
          uidTextView, versionAppTextView);
    }
    // Only reached through a break, never after the successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
