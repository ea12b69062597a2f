/*
 * Gives typed access to the phone playback controller layout: a RelativeLayout root whose top
 * panel, timeline, bottom panel, playback buttons, and quality and settings windows become 24
 * final fields. Both inflate overloads end in bind. bind resolves every child by id in one fixed
 * order, then either builds the binding with all of them or throws a NullPointerException naming
 * the first id it could not find. The five exo_ fields carry the id names that ExoPlayer's UI uses
 * for its play, pause, position, duration and progress controls.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import alnera.ru.ctv.R;

/**
 * Close to the TV controller binding, but the sets differ. This one adds pip, settings and
 * quality-window-back views and has no contentImageView. It also types cropButton and
 * qualityButton as LinearLayout where the TV binding uses ImageView, so code serving both must
 * handle those two through different types.
 */
public final class PlaylistControllerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomPanelLinearlayout;

  @NonNull
  public final TextView contentNameTextview;

  @NonNull
  public final LinearLayout controlLinearlayout;

  /**
   * A LinearLayout despite the button name, so the crop_button view in this layout must be a
   * LinearLayout or a subclass of it.
   */
  @NonNull
  public final LinearLayout cropButton;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * ExoPlayer's DefaultTimeBar rather than a platform widget, so the layout must declare that
   * class under exo_progress.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView favouriteButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView pipButton;

  @NonNull
  public final ImageView playlistButton;

  @NonNull
  public final ImageView prevButton;

  /**
   * Another LinearLayout named as a button, like cropButton. The TV binding reads the same
   * quality_button id as an ImageView.
   */
  @NonNull
  public final LinearLayout qualityButton;

  @NonNull
  public final LinearLayout qualityContainer;

  @NonNull
  public final ScrollView qualityScrollview;

  /**
   * qualityWindow, qualityContainer and qualityScrollview are three separate required views, so
   * the layout has to keep all three ids even if the window is hidden at first.
   */
  @NonNull
  public final LinearLayout qualityWindow;

  /**
   * Required here but absent from the TV binding, so only the phone layout must define
   * quality_window_back_linearlayout.
   */
  @NonNull
  public final LinearLayout qualityWindowBackLinearlayout;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final LinearLayout settingsWindowLayout;

  @NonNull
  public final LinearLayout timelineLinearlayout;

  @NonNull
  public final LinearLayout topPanelLinearlayout;

  private PlaylistControllerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backButton, @NonNull LinearLayout bottomPanelLinearlayout,
      @NonNull TextView contentNameTextview, @NonNull LinearLayout controlLinearlayout,
      @NonNull LinearLayout cropButton, @NonNull TextView exoDuration,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView favouriteButton,
      @NonNull ImageView nextButton, @NonNull ImageView pipButton, @NonNull ImageView playlistButton,
      @NonNull ImageView prevButton, @NonNull LinearLayout qualityButton,
      @NonNull LinearLayout qualityContainer, @NonNull ScrollView qualityScrollview,
      @NonNull LinearLayout qualityWindow, @NonNull LinearLayout qualityWindowBackLinearlayout,
      @NonNull ImageView settingsButton, @NonNull LinearLayout settingsWindowLayout,
      @NonNull LinearLayout timelineLinearlayout, @NonNull LinearLayout topPanelLinearlayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomPanelLinearlayout = bottomPanelLinearlayout;
    this.contentNameTextview = contentNameTextview;
    this.controlLinearlayout = controlLinearlayout;
    this.cropButton = cropButton;
    this.exoDuration = exoDuration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.favouriteButton = favouriteButton;
    this.nextButton = nextButton;
    this.pipButton = pipButton;
    this.playlistButton = playlistButton;
    this.prevButton = prevButton;
    this.qualityButton = qualityButton;
    this.qualityContainer = qualityContainer;
    this.qualityScrollview = qualityScrollview;
    this.qualityWindow = qualityWindow;
    this.qualityWindowBackLinearlayout = qualityWindowBackLinearlayout;
    this.settingsButton = settingsButton;
    this.settingsWindowLayout = settingsWindowLayout;
    this.timelineLinearlayout = timelineLinearlayout;
    this.topPanelLinearlayout = topPanelLinearlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistControllerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistControllerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed to the inflater, the call returns the controller root rather than the
    // parent, while parent still shapes its layout params. addView does the attaching afterwards,
    // so attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.playlist_controller_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistControllerLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // The 24 lookups follow the field order, which is alphabetical by id. If exo_play and
    // quality_window were both missing, the exception would name exo_play, because the block
    // breaks on the first null and never reaches the later lookups.
    missingId: {
      id = R.id.back_button;
      // findChildViewById returns whatever type the assignment asks for. A view with the right id
      // but another class therefore fails here with ClassCastException instead of taking the
      // missing-view path.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_panel_linearlayout;
      LinearLayout bottomPanelLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelLinearlayout == null) {
        break missingId;
      }

      id = R.id.content_name_textview;
      TextView contentNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (contentNameTextview == null) {
        break missingId;
      }

      id = R.id.control_linearlayout;
      LinearLayout controlLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLinearlayout == null) {
        break missingId;
      }

      id = R.id.crop_button;
      LinearLayout cropButton = ViewBindings.findChildViewById(rootView, id);
      if (cropButton == null) {
        break missingId;
      }

      // exo_duration, exo_pause, exo_play, exo_position and exo_progress are all mandatory here.
      // Removing any of them from the layout makes every bind of it throw.
      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.favourite_button;
      ImageView favouriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favouriteButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // pip_button, settings_button, settings_window_layout and quality_window_back_linearlayout
      // are checked only in this phone binding. The TV layout can omit them, but this one cannot.
      id = R.id.pip_button;
      ImageView pipButton = ViewBindings.findChildViewById(rootView, id);
      if (pipButton == null) {
        break missingId;
      }

      id = R.id.playlist_button;
      ImageView playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.prev_button;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.quality_button;
      LinearLayout qualityButton = ViewBindings.findChildViewById(rootView, id);
      if (qualityButton == null) {
        break missingId;
      }

      id = R.id.quality_container;
      LinearLayout qualityContainer = ViewBindings.findChildViewById(rootView, id);
      if (qualityContainer == null) {
        break missingId;
      }

      id = R.id.quality_scrollview;
      ScrollView qualityScrollview = ViewBindings.findChildViewById(rootView, id);
      if (qualityScrollview == null) {
        break missingId;
      }

      id = R.id.quality_window;
      LinearLayout qualityWindow = ViewBindings.findChildViewById(rootView, id);
      if (qualityWindow == null) {
        break missingId;
      }

      id = R.id.quality_window_back_linearlayout;
      LinearLayout qualityWindowBackLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (qualityWindowBackLinearlayout == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.settings_window_layout;
      LinearLayout settingsWindowLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsWindowLayout == null) {
        break missingId;
      }

      id = R.id.timeline_linearlayout;
      LinearLayout timelineLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineLinearlayout == null) {
        break missingId;
      }

      id = R.id.top_panel_linearlayout;
      LinearLayout topPanelLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (topPanelLinearlayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a RelativeLayout
      // fails here only after all 24 child lookups have passed.
      return new PlaylistControllerLayoutBinding((RelativeLayout) rootView, backButton,
          bottomPanelLinearlayout, contentNameTextview, controlLinearlayout, cropButton,
          exoDuration, exoPause, exoPlay, exoPosition, exoProgress, favouriteButton, nextButton,
          pipButton, playlistButton, prevButton, qualityButton, qualityContainer, qualityScrollview,
          qualityWindow, qualityWindowBackLinearlayout, settingsButton, settingsWindowLayout,
          timelineLinearlayout, topPanelLinearlayout);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message shows a
    // name ending in id/ and the entry, such as back_button, not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
