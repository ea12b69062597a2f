/*
 * Wraps the dialog_content_item_header layout as a root LinearLayout plus fourteen required child
 * views: two spinners, their containers and hint texts, and format, update, ok and title views.
 * The inflate overloads inflate the layout detached and hand it to bind, which can also wrap a
 * view inflated elsewhere. bind looks up every child in declaration order, and only when all
 * fourteen exist does it build the binding; otherwise it throws with the id of the first one
 * absent. Callers can therefore use every field without null checks once a binding exists.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class DialogContentItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The first of the two spinners; sortSpinner below is separate and sits in its own container.
   */
  @NonNull
  public final Spinner categoriesSpinner;

  @NonNull
  public final ImageView formatImageView;

  /**
   * Container for the format icon and text; both children are also exposed individually.
   */
  @NonNull
  public final LinearLayout formatLinearLayout;

  @NonNull
  public final TextView formatTextView;

  @NonNull
  public final TextView okTextView;

  @NonNull
  public final Spinner sortSpinner;

  /**
   * Container distinct from spinnerLinearLayout; each spinner has its own wrapper and hint text.
   */
  @NonNull
  public final LinearLayout sortSpinnerLinearLayout;

  @NonNull
  public final TextView spinnerHintTextView;

  @NonNull
  public final LinearLayout spinnerLinearLayout;

  @NonNull
  public final TextView spinnerSortHintTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Paired with updateLinearLayout and updateTextView, mirroring the format trio.
   */
  @NonNull
  public final ImageView updateImageView;

  @NonNull
  public final LinearLayout updateLinearLayout;

  @NonNull
  public final TextView updateTextView;

  /**
   * Private so that instances come only from bind, after every view has been confirmed present.
   */
  private DialogContentItemHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner categoriesSpinner, @NonNull ImageView formatImageView,
      @NonNull LinearLayout formatLinearLayout, @NonNull TextView formatTextView,
      @NonNull TextView okTextView, @NonNull Spinner sortSpinner,
      @NonNull LinearLayout sortSpinnerLinearLayout, @NonNull TextView spinnerHintTextView,
      @NonNull LinearLayout spinnerLinearLayout, @NonNull TextView spinnerSortHintTextView,
      @NonNull TextView titleTextView, @NonNull ImageView updateImageView,
      @NonNull LinearLayout updateLinearLayout, @NonNull TextView updateTextView) {
    this.rootView = rootView;
    this.categoriesSpinner = categoriesSpinner;
    this.formatImageView = formatImageView;
    this.formatLinearLayout = formatLinearLayout;
    this.formatTextView = formatTextView;
    this.okTextView = okTextView;
    this.sortSpinner = sortSpinner;
    this.sortSpinnerLinearLayout = sortSpinnerLinearLayout;
    this.spinnerHintTextView = spinnerHintTextView;
    this.spinnerLinearLayout = spinnerLinearLayout;
    this.spinnerSortHintTextView = spinnerSortHintTextView;
    this.titleTextView = titleTextView;
    this.updateImageView = updateImageView;
    this.updateLinearLayout = updateLinearLayout;
    this.updateTextView = updateTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContentItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is created detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view stays the layout root that bind expects;
    // with attachToParent true the root is added afterwards, requiring a non-null parent.
    View root = inflater.inflate(R.layout.dialog_content_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentItemHeaderBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.categories_spinner;
      // Lookups search below rootView only, in the same order as the fields.
      Spinner categoriesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSpinner == null) {
        break missingId;
      }

      id = R.id.format_image_view;
      ImageView formatImageView = ViewBindings.findChildViewById(rootView, id);
      if (formatImageView == null) {
        break missingId;
      }

      id = R.id.format_linear_layout;
      LinearLayout formatLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (formatLinearLayout == null) {
        break missingId;
      }

      id = R.id.format_text_view;
      TextView formatTextView = ViewBindings.findChildViewById(rootView, id);
      if (formatTextView == null) {
        break missingId;
      }

      // Ordering decides the error: if ok_text_view and sort_spinner were both missing, the
      // exception names ok_text_view because the block is left at the first null.
      id = R.id.ok_text_view;
      TextView okTextView = ViewBindings.findChildViewById(rootView, id);
      if (okTextView == null) {
        break missingId;
      }

      id = R.id.sort_spinner;
      Spinner sortSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sortSpinner == null) {
        break missingId;
      }

      id = R.id.sort_spinner_linear_layout;
      LinearLayout sortSpinnerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortSpinnerLinearLayout == null) {
        break missingId;
      }

      id = R.id.spinner_hint_text_view;
      TextView spinnerHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHintTextView == null) {
        break missingId;
      }

      id = R.id.spinner_linear_layout;
      LinearLayout spinnerLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLinearLayout == null) {
        break missingId;
      }

      id = R.id.spinner_sort_hint_text_view;
      TextView spinnerSortHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSortHintTextView == null) {
        break missingId;
      }

      // title_text_view is also used in other dialog layouts; the lookup stays scoped to this
      // root, so the match is always the one in this layout.
      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.update_image_view;
      ImageView updateImageView = ViewBindings.findChildViewById(rootView, id);
      if (updateImageView == null) {
        break missingId;
      }

      id = R.id.update_linear_layout;
      LinearLayout updateLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLinearLayout == null) {
        break missingId;
      }

      id = R.id.update_text_view;
      TextView updateTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTextView == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the cast requires the layout's root
      // element to be a LinearLayout, otherwise ClassCastException.
      return new DialogContentItemHeaderBinding((LinearLayout) rootView, categoriesSpinner,
          formatImageView, formatLinearLayout, formatTextView, okTextView, sortSpinner,
          sortSpinnerLinearLayout, spinnerHintTextView, spinnerLinearLayout, spinnerSortHintTextView,
          titleTextView, updateImageView, updateLinearLayout, updateTextView);
    }
    // id still holds the last id tried, which is the missing one, and getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
