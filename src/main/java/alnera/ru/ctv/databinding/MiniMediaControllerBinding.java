/*
 * Wraps the mini_media_controller layout, a ConstraintLayout root, and exposes its required
 * descendants as typed public fields, in the same way as the other binding in this package.
 * inflate builds the tree and passes it to bind. bind looks up each id under the root and either
 * constructs the binding or throws NullPointerException carrying the resource name of the first
 * missing id. Fields are final, and all of them refer into the tree that getRoot returns.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

public final class MiniMediaControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView ageTextView;

  @NonNull
  public final ImageView buttonImageInImage;

  @NonNull
  public final ImageView buttonQuality;

  @NonNull
  public final TextView channelNameTextView;

  @NonNull
  public final LinearLayout continuePlayCurrentChannel;

  @NonNull
  public final ImageView controlPause;

  @NonNull
  public final ImageView cropIcon;

  /**
   * This view is not found by id; bind sets it to the root cast to ConstraintLayout, so it is the
   * same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout customController;

  @NonNull
  public final TextView epgTextView;

  @NonNull
  public final ImageView fullscreenImageView;

  @NonNull
  public final LinearLayout linearLayoutControllerTopPanel;

  @NonNull
  public final ImageView soundImageView;

  @NonNull
  public final TextView textGoogleCast;

  @NonNull
  public final FrameLayout timelineContainer;

  /**
   * This field is typed as plain View, so any view class under timeline_view satisfies bind, and
   * callers must cast it themselves to use subclass methods.
   */
  @NonNull
  public final View timelineView;

  @NonNull
  public final ImageView unmuteButton;

  /**
   * Several parameters share a type, such as the ImageView and TextView ones, so only the argument
   * order in bind keeps each field matched to its id.
   */
  private MiniMediaControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ageTextView, @NonNull ImageView buttonImageInImage,
      @NonNull ImageView buttonQuality, @NonNull TextView channelNameTextView,
      @NonNull LinearLayout continuePlayCurrentChannel, @NonNull ImageView controlPause,
      @NonNull ImageView cropIcon, @NonNull ConstraintLayout customController,
      @NonNull TextView epgTextView, @NonNull ImageView fullscreenImageView,
      @NonNull LinearLayout linearLayoutControllerTopPanel, @NonNull ImageView soundImageView,
      @NonNull TextView textGoogleCast, @NonNull FrameLayout timelineContainer,
      @NonNull View timelineView, @NonNull ImageView unmuteButton) {
    this.rootView = rootView;
    this.ageTextView = ageTextView;
    this.buttonImageInImage = buttonImageInImage;
    this.buttonQuality = buttonQuality;
    this.channelNameTextView = channelNameTextView;
    this.continuePlayCurrentChannel = continuePlayCurrentChannel;
    this.controlPause = controlPause;
    this.cropIcon = cropIcon;
    this.customController = customController;
    this.epgTextView = epgTextView;
    this.fullscreenImageView = fullscreenImageView;
    this.linearLayoutControllerTopPanel = linearLayoutControllerTopPanel;
    this.soundImageView = soundImageView;
    this.textGoogleCast = textGoogleCast;
    this.timelineContainer = timelineContainer;
    this.timelineView = timelineView;
    this.unmuteButton = unmuteButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniMediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniMediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always inflates without attaching, so the layout root is returned rather than parent;
    // the addView call that follows does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.mini_media_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout; the cast for customController runs after seven lookups
   * have succeeded and throws ClassCastException otherwise.
   */
  @NonNull
  public static MiniMediaControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Any break leaves this block before the return and reaches the throw. The reported id is the
    // first absent one in field-name order, so age_text_view is reported ahead of unmute_button.
    missingId: {
      id = R.id.age_text_view;
      TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageTextView == null) {
        break missingId;
      }

      id = R.id.buttonImageInImage;
      ImageView buttonImageInImage = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageInImage == null) {
        break missingId;
      }

      id = R.id.buttonQuality;
      ImageView buttonQuality = ViewBindings.findChildViewById(rootView, id);
      if (buttonQuality == null) {
        break missingId;
      }

      id = R.id.channel_name_text_view;
      TextView channelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameTextView == null) {
        break missingId;
      }

      id = R.id.continuePlayCurrentChannel;
      LinearLayout continuePlayCurrentChannel = ViewBindings.findChildViewById(rootView, id);
      if (continuePlayCurrentChannel == null) {
        break missingId;
      }

      id = R.id.control_pause;
      ImageView controlPause = ViewBindings.findChildViewById(rootView, id);
      if (controlPause == null) {
        break missingId;
      }

      id = R.id.crop_icon;
      ImageView cropIcon = ViewBindings.findChildViewById(rootView, id);
      if (cropIcon == null) {
        break missingId;
      }

      ConstraintLayout customController = (ConstraintLayout) rootView;

      id = R.id.epg_text_view;
      TextView epgTextView = ViewBindings.findChildViewById(rootView, id);
      if (epgTextView == null) {
        break missingId;
      }

      id = R.id.fullscreen_image_view;
      ImageView fullscreenImageView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenImageView == null) {
        break missingId;
      }

      id = R.id.linear_layout_controller_top_panel;
      LinearLayout linearLayoutControllerTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutControllerTopPanel == null) {
        break missingId;
      }

      id = R.id.sound_image_view;
      ImageView soundImageView = ViewBindings.findChildViewById(rootView, id);
      if (soundImageView == null) {
        break missingId;
      }

      id = R.id.textGoogleCast;
      TextView textGoogleCast = ViewBindings.findChildViewById(rootView, id);
      if (textGoogleCast == null) {
        break missingId;
      }

      id = R.id.timeline_container;
      FrameLayout timelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineContainer == null) {
        break missingId;
      }

      id = R.id.timeline_view;
      // Because the target type is View, this lookup catches only a missing id, never a view of
      // the wrong class.
      View timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.unmute_button;
      ImageView unmuteButton = ViewBindings.findChildViewById(rootView, id);
      if (unmuteButton == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups returned views, which is what lets every
      // field carry @NonNull.
      return new MiniMediaControllerBinding((ConstraintLayout) rootView, ageTextView,
          buttonImageInImage, buttonQuality, channelNameTextView, continuePlayCurrentChannel,
          controlPause, cropIcon, customController, epgTextView, fullscreenImageView,
          linearLayoutControllerTopPanel, soundImageView, textGoogleCast, timelineContainer,
          timelineView, unmuteButton);
    }
    // The message names the id in "package:type/entry" form, for example
    // "alnera.ru.ctv:id/age_text_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
