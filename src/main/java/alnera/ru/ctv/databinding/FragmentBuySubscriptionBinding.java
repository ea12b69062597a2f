/*
 * Gives typed access to the views of the fragment_buy_subscription layout. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each required child by id and stops at
 * the first one it cannot find; if all are present, it hands them to the private constructor. The
 * resulting object never changes, and getRoot and mainRoot both return the LinearLayout that was
 * inflated or passed to bind.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate, and
 * each public field is non-null once an object exists.
 */
public final class FragmentBuySubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final EditText editTextInputEmail;

  @NonNull
  public final ImageView imageViewNext;

  /**
   * Not looked up by id: bind casts the root itself to this type, so this field and rootView refer
   * to the same object.
   */
  @NonNull
  public final LinearLayout mainRoot;

  @NonNull
  public final ProgressBar progressBarLoader;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewDescription;

  @NonNull
  public final TextView textViewError;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final Toolbar toolbar;

  private FragmentBuySubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull EditText editTextInputEmail,
      @NonNull ImageView imageViewNext, @NonNull LinearLayout mainRoot,
      @NonNull ProgressBar progressBarLoader, @NonNull ScrollView scrollView,
      @NonNull TextView textViewDescription, @NonNull TextView textViewError,
      @NonNull TextView textViewTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.editTextInputEmail = editTextInputEmail;
    this.imageViewNext = imageViewNext;
    this.mainRoot = mainRoot;
    this.progressBarLoader = progressBarLoader;
    this.scrollView = scrollView;
    this.textViewDescription = textViewDescription;
    this.textViewError = textViewError;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a tree with no parent, so the caller must place getRoot into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater take layout parameters from that parent
    // without attaching yet. When attachToParent is true, parent must be non-null because addView
    // is called on it directly.
    View root = inflater.inflate(R.layout.fragment_buy_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required view is absent, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentBuySubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup leaves this labelled block with id still holding the id that was not found.
    // For example, a layout lacking the email field leaves id equal to R.id.editTextInputEmail.
    missingId: {
      id = R.id.buttonBack;
      // ViewBindings.findChildViewById searches the views below rootView and skips rootView
      // itself.
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.editTextInputEmail;
      EditText editTextInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextInputEmail == null) {
        break missingId;
      }

      id = R.id.imageViewNext;
      ImageView imageViewNext = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNext == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException before the later
      // lookups run.
      LinearLayout mainRoot = (LinearLayout) rootView;

      id = R.id.progressBarLoader;
      ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoader == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.text_view_error;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentBuySubscriptionBinding((LinearLayout) rootView, buttonBack,
          editTextInputEmail, imageViewNext, mainRoot, progressBarLoader, scrollView,
          textViewDescription, textViewError, textViewTitle, toolbar);
    }
    // getResourceName turns the numeric id into a full name of the form package:id/entry, so the
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
