/*
 * Wraps the dialog_attention_playlist layout as a root LinearLayout with a Button and two
 * TextViews. Both inflate overloads inflate detached and then call bind, which can also wrap a
 * view inflated elsewhere. bind resolves the button, then the privacy-policy text, then the title,
 * and throws on the first that is missing, so a returned binding always has all three set.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogAttentionPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView privacyPolicyTextView;

  @NonNull
  public final TextView titleTextView;

  private DialogAttentionPlaylistBinding(@NonNull LinearLayout rootView,
      @NonNull Button acceptButton, @NonNull TextView privacyPolicyTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.privacyPolicyTextView = privacyPolicyTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAttentionPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no container, so it is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAttentionPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so bind always receives the layout's own root; if
    // attachToParent is true the root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_attention_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAttentionPlaylistBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.accept_button;
      // Each lookup searches only beneath rootView, returning null when the id is absent.
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text_view;
      TextView privacyPolicyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTextView == null) {
        break missingId;
      }

      // If both the privacy-policy and title views were missing, the exception would name
      // privacy_policy_text_view, since lookups stop at the first failure.
      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The layout's root element has to be a LinearLayout or this cast throws ClassCastException.
      return new DialogAttentionPlaylistBinding((LinearLayout) rootView, acceptButton,
          privacyPolicyTextView, titleTextView);
    }
    // Converts the remembered int id into its resource name so the message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
