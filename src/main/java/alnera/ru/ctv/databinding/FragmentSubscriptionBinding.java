/*
 * Gives typed access to every view of the fragment_subscription layout: containers, buttons, image
 * and text views, a RecyclerView, a CheckBox and the toolbar. bind searches the inflated tree for
 * each required child in a fixed order and gives up with an exception naming the first id not
 * found. If every lookup succeeds, bind passes all the views, plus the root cast to LinearLayout,
 * to the private constructor. The inflate overloads build the tree from the layout, optionally add
 * it to a parent, then call bind, so every path to an object goes through the same checks.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * The constructor is private and only bind calls it, so an instance exists only when all views
 * below were found, and every field is non-null.
 */
public final class FragmentSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under the id benefits_container; where ids use underscores, the field name differs
   * from the id, as with divider_view in dividerView.
   */
  @NonNull
  public final LinearLayout benefitsContainer;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final Button buttonBuy;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonCancelled;

  @NonNull
  public final Button buttonTransfer;

  @NonNull
  public final LinearLayout buyContainer;

  /**
   * Typed as plain View, so any kind of view under divider_view satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView imageViewDisableAd;

  @NonNull
  public final ImageView imageViewHighQuality;

  @NonNull
  public final ImageView imageViewKinolenta;

  @NonNull
  public final LinearLayout kinolentaContainer;

  /**
   * Also typed as plain View; the lookup only requires that some view carries kinolenta_divider.
   */
  @NonNull
  public final View kinolentaDivider;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final LinearLayout mainRoot;

  @NonNull
  public final LinearLayout policiesContainer;

  @NonNull
  public final ProgressBar progressBarLoader;

  /**
   * bind only finds this view. No adapter or layout manager is set anywhere in this class.
   */
  @NonNull
  public final RecyclerView purchaseRecyclerView;

  @NonNull
  public final LinearLayout qualityContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout subscriptionContainer;

  @NonNull
  public final LinearLayout subscriptionSubContainer;

  @NonNull
  public final TextView textViewCurrentSubscribe;

  @NonNull
  public final TextView textViewCurrentSubscribePeriod;

  @NonNull
  public final TextView textViewDescription;

  @NonNull
  public final TextView textViewDisableAd;

  @NonNull
  public final TextView textViewHighQuality;

  @NonNull
  public final TextView textViewKinolenta;

  @NonNull
  public final TextView textViewPrivacyPolicy;

  @NonNull
  public final TextView textViewShowDisableAd;

  @NonNull
  public final TextView textViewShowHighQuality;

  @NonNull
  public final TextView textViewShowKinolenta;

  @NonNull
  public final TextView textViewSubscriptionBenefits;

  @NonNull
  public final TextView textViewTermsOfUse;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Found last in bind, so when several views are missing, this one is reported only if all
   * earlier lookups succeeded.
   */
  @NonNull
  public final CheckBox trafficCheckBox;

  /**
   * bind passes the arguments by position. With thirteen TextView parameters and several
   * LinearLayout and Button ones in a row, a change in order would still compile but bind views to
   * the wrong fields, so the call in bind must match this list exactly.
   */
  private FragmentSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout benefitsContainer, @NonNull ImageButton buttonBack,
      @NonNull Button buttonBuy, @NonNull Button buttonCancel, @NonNull Button buttonCancelled,
      @NonNull Button buttonTransfer, @NonNull LinearLayout buyContainer,
      @NonNull View dividerView, @NonNull ImageView imageViewDisableAd,
      @NonNull ImageView imageViewHighQuality, @NonNull ImageView imageViewKinolenta,
      @NonNull LinearLayout kinolentaContainer, @NonNull View kinolentaDivider,
      @NonNull LinearLayout mainRoot, @NonNull LinearLayout policiesContainer,
      @NonNull ProgressBar progressBarLoader, @NonNull RecyclerView purchaseRecyclerView,
      @NonNull LinearLayout qualityContainer, @NonNull ScrollView scrollView,
      @NonNull LinearLayout subscriptionContainer, @NonNull LinearLayout subscriptionSubContainer,
      @NonNull TextView textViewCurrentSubscribe, @NonNull TextView textViewCurrentSubscribePeriod,
      @NonNull TextView textViewDescription, @NonNull TextView textViewDisableAd,
      @NonNull TextView textViewHighQuality, @NonNull TextView textViewKinolenta,
      @NonNull TextView textViewPrivacyPolicy, @NonNull TextView textViewShowDisableAd,
      @NonNull TextView textViewShowHighQuality, @NonNull TextView textViewShowKinolenta,
      @NonNull TextView textViewSubscriptionBenefits, @NonNull TextView textViewTermsOfUse,
      @NonNull TextView textViewTitle, @NonNull Toolbar toolbar,
      @NonNull CheckBox trafficCheckBox) {
    // The root is stored separately from mainRoot, although bind passes the same LinearLayout for
    // both.
    this.rootView = rootView;
    this.benefitsContainer = benefitsContainer;
    this.buttonBack = buttonBack;
    this.buttonBuy = buttonBuy;
    this.buttonCancel = buttonCancel;
    this.buttonCancelled = buttonCancelled;
    this.buttonTransfer = buttonTransfer;
    this.buyContainer = buyContainer;
    this.dividerView = dividerView;
    this.imageViewDisableAd = imageViewDisableAd;
    this.imageViewHighQuality = imageViewHighQuality;
    this.imageViewKinolenta = imageViewKinolenta;
    this.kinolentaContainer = kinolentaContainer;
    this.kinolentaDivider = kinolentaDivider;
    this.mainRoot = mainRoot;
    this.policiesContainer = policiesContainer;
    this.progressBarLoader = progressBarLoader;
    this.purchaseRecyclerView = purchaseRecyclerView;
    this.qualityContainer = qualityContainer;
    this.scrollView = scrollView;
    this.subscriptionContainer = subscriptionContainer;
    this.subscriptionSubContainer = subscriptionSubContainer;
    this.textViewCurrentSubscribe = textViewCurrentSubscribe;
    this.textViewCurrentSubscribePeriod = textViewCurrentSubscribePeriod;
    this.textViewDescription = textViewDescription;
    this.textViewDisableAd = textViewDisableAd;
    this.textViewHighQuality = textViewHighQuality;
    this.textViewKinolenta = textViewKinolenta;
    this.textViewPrivacyPolicy = textViewPrivacyPolicy;
    this.textViewShowDisableAd = textViewShowDisableAd;
    this.textViewShowHighQuality = textViewShowHighQuality;
    this.textViewShowKinolenta = textViewShowKinolenta;
    this.textViewSubscriptionBenefits = textViewSubscriptionBenefits;
    this.textViewTermsOfUse = textViewTermsOfUse;
    this.textViewTitle = textViewTitle;
    this.toolbar = toolbar;
    this.trafficCheckBox = trafficCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout type instead of plain View, so callers can use layout methods
    // without casting.
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so layout parameters are not taken from any container and the
    // caller adds getRoot later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, while the parent, if given, still
    // supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, as addView is called on it
      // directly.
      parent.addView(root);
    }
    // Binding happens after the attach, so if a required view is missing, the exception comes
    // after the root was already added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup leaves this labelled block early, and id then holds the last id tried.
    // For example, if both benefits_container and trafficCheckBox were absent, id would be
    // R.id.benefits_container and that name would appear in the message.
    missingId: {
      id = R.id.benefits_container;
      // findChildViewById searches the children of rootView and skips rootView itself. Its result
      // is cast to the type of the variable, so a view of another type under this id fails with
      // ClassCastException rather than null.
      LinearLayout benefitsContainer = ViewBindings.findChildViewById(rootView, id);
      if (benefitsContainer == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonBuy;
      Button buttonBuy = ViewBindings.findChildViewById(rootView, id);
      if (buttonBuy == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonCancelled;
      Button buttonCancelled = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelled == null) {
        break missingId;
      }

      id = R.id.buttonTransfer;
      Button buttonTransfer = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransfer == null) {
        break missingId;
      }

      id = R.id.buyContainer;
      LinearLayout buyContainer = ViewBindings.findChildViewById(rootView, id);
      if (buyContainer == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.imageViewDisableAd;
      ImageView imageViewDisableAd = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDisableAd == null) {
        break missingId;
      }

      id = R.id.imageViewHighQuality;
      ImageView imageViewHighQuality = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHighQuality == null) {
        break missingId;
      }

      id = R.id.imageViewKinolenta;
      ImageView imageViewKinolenta = ViewBindings.findChildViewById(rootView, id);
      if (imageViewKinolenta == null) {
        break missingId;
      }

      id = R.id.kinolenta_container;
      LinearLayout kinolentaContainer = ViewBindings.findChildViewById(rootView, id);
      if (kinolentaContainer == null) {
        break missingId;
      }

      id = R.id.kinolenta_divider;
      View kinolentaDivider = ViewBindings.findChildViewById(rootView, id);
      if (kinolentaDivider == null) {
        break missingId;
      }

      // Placed in the same position in the sequence as in the constructor list. The cast needs no
      // null check, but a non-LinearLayout root throws here and the remaining lookups never run.
      LinearLayout mainRoot = (LinearLayout) rootView;

      id = R.id.policies_container;
      LinearLayout policiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (policiesContainer == null) {
        break missingId;
      }

      id = R.id.progressBarLoader;
      ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoader == null) {
        break missingId;
      }

      id = R.id.purchaseRecyclerView;
      // Only found here, not set up; a caller must attach an adapter and layout manager before the
      // list shows anything.
      RecyclerView purchaseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseRecyclerView == null) {
        break missingId;
      }

      id = R.id.quality_container;
      LinearLayout qualityContainer = ViewBindings.findChildViewById(rootView, id);
      if (qualityContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subscriptionContainer;
      LinearLayout subscriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionContainer == null) {
        break missingId;
      }

      id = R.id.subscriptionSubContainer;
      LinearLayout subscriptionSubContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionSubContainer == null) {
        break missingId;
      }

      id = R.id.textViewCurrentSubscribe;
      TextView textViewCurrentSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (textViewCurrentSubscribe == null) {
        break missingId;
      }

      id = R.id.textViewCurrentSubscribePeriod;
      TextView textViewCurrentSubscribePeriod = ViewBindings.findChildViewById(rootView, id);
      if (textViewCurrentSubscribePeriod == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewDisableAd;
      TextView textViewDisableAd = ViewBindings.findChildViewById(rootView, id);
      if (textViewDisableAd == null) {
        break missingId;
      }

      id = R.id.textViewHighQuality;
      TextView textViewHighQuality = ViewBindings.findChildViewById(rootView, id);
      if (textViewHighQuality == null) {
        break missingId;
      }

      id = R.id.textViewKinolenta;
      TextView textViewKinolenta = ViewBindings.findChildViewById(rootView, id);
      if (textViewKinolenta == null) {
        break missingId;
      }

      id = R.id.textViewPrivacyPolicy;
      TextView textViewPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.textViewShowDisableAd;
      TextView textViewShowDisableAd = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowDisableAd == null) {
        break missingId;
      }

      id = R.id.textViewShowHighQuality;
      TextView textViewShowHighQuality = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowHighQuality == null) {
        break missingId;
      }

      id = R.id.textViewShowKinolenta;
      TextView textViewShowKinolenta = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowKinolenta == null) {
        break missingId;
      }

      id = R.id.textViewSubscriptionBenefits;
      TextView textViewSubscriptionBenefits = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubscriptionBenefits == null) {
        break missingId;
      }

      id = R.id.textViewTermsOfUse;
      TextView textViewTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (textViewTermsOfUse == null) {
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

      id = R.id.trafficCheckBox;
      CheckBox trafficCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (trafficCheckBox == null) {
        break missingId;
      }

      // The root is cast again for the first argument, so rootView and mainRoot in the new object
      // are the same LinearLayout.
      return new FragmentSubscriptionBinding((LinearLayout) rootView, benefitsContainer,
          buttonBack, buttonBuy, buttonCancel, buttonCancelled, buttonTransfer, buyContainer,
          dividerView, imageViewDisableAd, imageViewHighQuality, imageViewKinolenta,
          kinolentaContainer, kinolentaDivider, mainRoot, policiesContainer, progressBarLoader,
          purchaseRecyclerView, qualityContainer, scrollView, subscriptionContainer,
          subscriptionSubContainer, textViewCurrentSubscribe, textViewCurrentSubscribePeriod,
          textViewDescription, textViewDisableAd, textViewHighQuality, textViewKinolenta,
          textViewPrivacyPolicy, textViewShowDisableAd, textViewShowHighQuality,
          textViewShowKinolenta, textViewSubscriptionBenefits, textViewTermsOfUse, textViewTitle,
          toolbar, trafficCheckBox);
    }
    // Turns the failing id into its full resource name, such as a package:id/entry string. The
    // missing view is then reported as a NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
