/*
 * View binding for fragment_kinolenta_episodes. inflate() inflates the layout unattached,
 * optionally adds it to the parent, and then calls bind(). bind() requires one ComposeView with id
 * composeView under a FrameLayout root. A missing view throws NullPointerException naming the id.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * View binding for fragment_kinolenta_episodes: the Compose view of the series mini app.
 */
public final class FragmentKinolentaEpisodesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  private FragmentKinolentaEpisodesBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKinolentaEpisodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKinolentaEpisodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the parent's layout params while letting bind()
    // work on the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_kinolenta_episodes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKinolentaEpisodesBinding bind(@NonNull View rootView) {
    // With a single required child, a missing view throws immediately, and the message carries the
    // id's resource name.
    ComposeView composeView = ViewBindings.findChildViewById(rootView, R.id.composeView);
    if (composeView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.composeView)));
    }
    return new FragmentKinolentaEpisodesBinding((FrameLayout) rootView, composeView);
  }
}
