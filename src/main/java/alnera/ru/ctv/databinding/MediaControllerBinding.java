/*
 * Wraps the media_controller layout, a RelativeLayout root, and exposes its required descendant
 * views as typed public fields, so callers can reach each control without repeated findViewById
 * calls. Callers either use inflate, which builds the view tree and passes it to bind, or call
 * bind directly on a tree that is already inflated. bind looks up every required id under the
 * root. It then either builds the binding in a single constructor call or throws, naming the first
 * id it could not find. An instance never changes after construction, and every field points into
 * the same tree that getRoot returns.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * Only bind calls the private constructor, and bind returns only after every lookup succeeded, so
 * an existing instance always has every field set to a real view.
 */
public final class MediaControllerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backIcon;

  @NonNull
  public final RelativeLayout bottomPanelButtonsLayout;

  @NonNull
  public final LinearLayout bottomPanelLinearLayout;

  @NonNull
  public final ImageView buttonImageInImage;

  @NonNull
  public final ImageView buttonQuality;

  @NonNull
  public final MediaRouteButton castBtn;

  @NonNull
  public final ImageView closeCastBtn;

  @NonNull
  public final LinearLayout continuePlayCurrentChannel;

  @NonNull
  public final ImageView controlNext;

  @NonNull
  public final ImageView controlPause;

  @NonNull
  public final ImageView controlPrev;

  @NonNull
  public final ImageView cropIcon;

  /**
   * This view is not looked up by id; bind sets it to the root itself cast to RelativeLayout, so
   * changes made through customController or getRoot() affect the same view.
   */
  @NonNull
  public final RelativeLayout customController;

  @NonNull
  public final LinearLayout epgIcon;

  @NonNull
  public final TextView epgInformation;

  @NonNull
  public final TextView epgNextInformation;

  @NonNull
  public final LinearLayout epgNextInformationBlock;

  @NonNull
  public final ImageView favButton;

  @NonNull
  public final ImageView imageViewSoundMute;

  @NonNull
  public final LinearLayout linearLayoutControllerTopPanel;

  @NonNull
  public final RelativeLayout lockRelative;

  @NonNull
  public final ImageView lockedImageView;

  @NonNull
  public final TextView nextRatingInformation;

  @NonNull
  public final LinearLayout panelAds;

  @NonNull
  public final RelativeLayout playerAdView;

  @NonNull
  public final RelativeLayout playerControlPanel;

  @NonNull
  public final TextView programInformation;

  @NonNull
  public final TextView progressAllTime;

  @NonNull
  public final TextView ratingInformation;

  @NonNull
  public final RecyclerView recyclerIcons;

  @NonNull
  public final RelativeLayout relativeCastLayout;

  @NonNull
  public final SeekBar seekBarDuration;

  @NonNull
  public final ImageView sendReport;

  @NonNull
  public final ImageView soundIcon;

  @NonNull
  public final ImageView subtitlesImageView;

  @NonNull
  public final TextView textGoogleCast;

  @NonNull
  public final LinearLayout tvGuideLayout;

  @NonNull
  public final ImageView unlockedImageView;

  /**
   * Several parameters share a type, such as the many ImageView ones, so arguments passed in the
   * wrong order in bind would still compile and silently mix up fields; the order must match the
   * call in bind.
   */
  private MediaControllerBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout backIcon,
      @NonNull RelativeLayout bottomPanelButtonsLayout,
      @NonNull LinearLayout bottomPanelLinearLayout, @NonNull ImageView buttonImageInImage,
      @NonNull ImageView buttonQuality, @NonNull MediaRouteButton castBtn,
      @NonNull ImageView closeCastBtn, @NonNull LinearLayout continuePlayCurrentChannel,
      @NonNull ImageView controlNext, @NonNull ImageView controlPause,
      @NonNull ImageView controlPrev, @NonNull ImageView cropIcon,
      @NonNull RelativeLayout customController, @NonNull LinearLayout epgIcon,
      @NonNull TextView epgInformation, @NonNull TextView epgNextInformation,
      @NonNull LinearLayout epgNextInformationBlock, @NonNull ImageView favButton,
      @NonNull ImageView imageViewSoundMute,
      @NonNull LinearLayout linearLayoutControllerTopPanel, @NonNull RelativeLayout lockRelative,
      @NonNull ImageView lockedImageView, @NonNull TextView nextRatingInformation,
      @NonNull LinearLayout panelAds, @NonNull RelativeLayout playerAdView,
      @NonNull RelativeLayout playerControlPanel, @NonNull TextView programInformation,
      @NonNull TextView progressAllTime, @NonNull TextView ratingInformation,
      @NonNull RecyclerView recyclerIcons, @NonNull RelativeLayout relativeCastLayout,
      @NonNull SeekBar seekBarDuration, @NonNull ImageView sendReport, @NonNull ImageView soundIcon,
      @NonNull ImageView subtitlesImageView, @NonNull TextView textGoogleCast,
      @NonNull LinearLayout tvGuideLayout, @NonNull ImageView unlockedImageView) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.bottomPanelButtonsLayout = bottomPanelButtonsLayout;
    this.bottomPanelLinearLayout = bottomPanelLinearLayout;
    this.buttonImageInImage = buttonImageInImage;
    this.buttonQuality = buttonQuality;
    this.castBtn = castBtn;
    this.closeCastBtn = closeCastBtn;
    this.continuePlayCurrentChannel = continuePlayCurrentChannel;
    this.controlNext = controlNext;
    this.controlPause = controlPause;
    this.controlPrev = controlPrev;
    this.cropIcon = cropIcon;
    this.customController = customController;
    this.epgIcon = epgIcon;
    this.epgInformation = epgInformation;
    this.epgNextInformation = epgNextInformation;
    this.epgNextInformationBlock = epgNextInformationBlock;
    this.favButton = favButton;
    this.imageViewSoundMute = imageViewSoundMute;
    this.linearLayoutControllerTopPanel = linearLayoutControllerTopPanel;
    this.lockRelative = lockRelative;
    this.lockedImageView = lockedImageView;
    this.nextRatingInformation = nextRatingInformation;
    this.panelAds = panelAds;
    this.playerAdView = playerAdView;
    this.playerControlPanel = playerControlPanel;
    this.programInformation = programInformation;
    this.progressAllTime = progressAllTime;
    this.ratingInformation = ratingInformation;
    this.recyclerIcons = recyclerIcons;
    this.relativeCastLayout = relativeCastLayout;
    this.seekBarDuration = seekBarDuration;
    this.sendReport = sendReport;
    this.soundIcon = soundIcon;
    this.subtitlesImageView = subtitlesImageView;
    this.textGoogleCast = textGoogleCast;
    this.tvGuideLayout = tvGuideLayout;
    this.unlockedImageView = unlockedImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied until the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always passes false here, even when the caller wants attaching, because inflating with
    // true would return parent rather than the layout root that bind needs; parent still supplies
    // layout params, and the addView below does the attaching. When attachToParent is true, parent
    // must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.media_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout. If it is not, the cast for customController throws
   * ClassCastException, but only after the first twelve lookups succeed; a missing id among those
   * twelve is reported first as NullPointerException.
   */
  @NonNull
  public static MediaControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A break out of this block skips the constructor call and falls through to the throw below,
    // so reaching the return means every lookup succeeded. Lookups run in field-name order, so
    // when several ids are absent, the one reported is the first in that order: if both crop_icon
    // and favButton are missing, crop_icon is named.
    missingId: {
      id = R.id.back_icon;
      // findChildViewById returns null when no view under rootView has the id. Because its result
      // is generic, assigning it to LinearLayout inserts a cast, so a view of another class under
      // this id fails with ClassCastException instead of taking the null branch.
      LinearLayout backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.bottom_panel_buttons_layout;
      RelativeLayout bottomPanelButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelButtonsLayout == null) {
        break missingId;
      }

      id = R.id.bottom_panel_linear_layout;
      LinearLayout bottomPanelLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelLinearLayout == null) {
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

      id = R.id.castBtn;
      MediaRouteButton castBtn = ViewBindings.findChildViewById(rootView, id);
      if (castBtn == null) {
        break missingId;
      }

      id = R.id.closeCastBtn;
      ImageView closeCastBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeCastBtn == null) {
        break missingId;
      }

      id = R.id.continuePlayCurrentChannel;
      LinearLayout continuePlayCurrentChannel = ViewBindings.findChildViewById(rootView, id);
      if (continuePlayCurrentChannel == null) {
        break missingId;
      }

      id = R.id.control_next;
      ImageView controlNext = ViewBindings.findChildViewById(rootView, id);
      if (controlNext == null) {
        break missingId;
      }

      id = R.id.control_pause;
      ImageView controlPause = ViewBindings.findChildViewById(rootView, id);
      if (controlPause == null) {
        break missingId;
      }

      id = R.id.control_prev;
      ImageView controlPrev = ViewBindings.findChildViewById(rootView, id);
      if (controlPrev == null) {
        break missingId;
      }

      id = R.id.crop_icon;
      ImageView cropIcon = ViewBindings.findChildViewById(rootView, id);
      if (cropIcon == null) {
        break missingId;
      }

      // This line needs no id check, because the root always exists; it only narrows the type.
      RelativeLayout customController = (RelativeLayout) rootView;

      id = R.id.epg_icon;
      LinearLayout epgIcon = ViewBindings.findChildViewById(rootView, id);
      if (epgIcon == null) {
        break missingId;
      }

      id = R.id.epgInformation;
      TextView epgInformation = ViewBindings.findChildViewById(rootView, id);
      if (epgInformation == null) {
        break missingId;
      }

      id = R.id.epgNextInformation;
      TextView epgNextInformation = ViewBindings.findChildViewById(rootView, id);
      if (epgNextInformation == null) {
        break missingId;
      }

      id = R.id.epgNextInformationBlock;
      LinearLayout epgNextInformationBlock = ViewBindings.findChildViewById(rootView, id);
      if (epgNextInformationBlock == null) {
        break missingId;
      }

      id = R.id.favButton;
      ImageView favButton = ViewBindings.findChildViewById(rootView, id);
      if (favButton == null) {
        break missingId;
      }

      id = R.id.image_view_sound_mute;
      ImageView imageViewSoundMute = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSoundMute == null) {
        break missingId;
      }

      id = R.id.linear_layout_controller_top_panel;
      LinearLayout linearLayoutControllerTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutControllerTopPanel == null) {
        break missingId;
      }

      id = R.id.lockRelative;
      RelativeLayout lockRelative = ViewBindings.findChildViewById(rootView, id);
      if (lockRelative == null) {
        break missingId;
      }

      id = R.id.locked_image_view;
      ImageView lockedImageView = ViewBindings.findChildViewById(rootView, id);
      if (lockedImageView == null) {
        break missingId;
      }

      id = R.id.nextRatingInformation;
      TextView nextRatingInformation = ViewBindings.findChildViewById(rootView, id);
      if (nextRatingInformation == null) {
        break missingId;
      }

      id = R.id.panelAds;
      LinearLayout panelAds = ViewBindings.findChildViewById(rootView, id);
      if (panelAds == null) {
        break missingId;
      }

      id = R.id.playerAdView;
      RelativeLayout playerAdView = ViewBindings.findChildViewById(rootView, id);
      if (playerAdView == null) {
        break missingId;
      }

      id = R.id.player_control_panel;
      RelativeLayout playerControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerControlPanel == null) {
        break missingId;
      }

      id = R.id.programInformation;
      TextView programInformation = ViewBindings.findChildViewById(rootView, id);
      if (programInformation == null) {
        break missingId;
      }

      id = R.id.progress_all_time;
      TextView progressAllTime = ViewBindings.findChildViewById(rootView, id);
      if (progressAllTime == null) {
        break missingId;
      }

      id = R.id.ratingInformation;
      TextView ratingInformation = ViewBindings.findChildViewById(rootView, id);
      if (ratingInformation == null) {
        break missingId;
      }

      id = R.id.recyclerIcons;
      RecyclerView recyclerIcons = ViewBindings.findChildViewById(rootView, id);
      if (recyclerIcons == null) {
        break missingId;
      }

      id = R.id.relative_cast_layout;
      RelativeLayout relativeCastLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeCastLayout == null) {
        break missingId;
      }

      id = R.id.seek_bar_duration;
      SeekBar seekBarDuration = ViewBindings.findChildViewById(rootView, id);
      if (seekBarDuration == null) {
        break missingId;
      }

      id = R.id.send_report;
      ImageView sendReport = ViewBindings.findChildViewById(rootView, id);
      if (sendReport == null) {
        break missingId;
      }

      id = R.id.sound_icon;
      ImageView soundIcon = ViewBindings.findChildViewById(rootView, id);
      if (soundIcon == null) {
        break missingId;
      }

      id = R.id.subtitles_image_view;
      ImageView subtitlesImageView = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesImageView == null) {
        break missingId;
      }

      id = R.id.textGoogleCast;
      TextView textGoogleCast = ViewBindings.findChildViewById(rootView, id);
      if (textGoogleCast == null) {
        break missingId;
      }

      id = R.id.tvGuideLayout;
      LinearLayout tvGuideLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideLayout == null) {
        break missingId;
      }

      id = R.id.unlocked_image_view;
      ImageView unlockedImageView = ViewBindings.findChildViewById(rootView, id);
      if (unlockedImageView == null) {
        break missingId;
      }

      // This is reached only with every local non-null, which is what lets every field carry
      // @NonNull.
      return new MediaControllerBinding((RelativeLayout) rootView, backIcon,
          bottomPanelButtonsLayout, bottomPanelLinearLayout, buttonImageInImage, buttonQuality,
          castBtn, closeCastBtn, continuePlayCurrentChannel, controlNext, controlPause, controlPrev,
          cropIcon, customController, epgIcon, epgInformation, epgNextInformation,
          epgNextInformationBlock, favButton, imageViewSoundMute, linearLayoutControllerTopPanel,
          lockRelative, lockedImageView, nextRatingInformation, panelAds, playerAdView,
          playerControlPanel, programInformation, progressAllTime, ratingInformation,
          recyclerIcons, relativeCastLayout, seekBarDuration, sendReport, soundIcon,
          subtitlesImageView, textGoogleCast, tvGuideLayout, unlockedImageView);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "alnera.ru.ctv:id/back_icon", which makes the message point straight at the layout entry
    // that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that does not match this class surfaces as NullPointerException at bind time, not
    // later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
