/*
 * Gives typed access to the TV playback controller layout: a RelativeLayout root whose panels,
 * playback buttons, content image and quality window become 21 final fields. Both inflate
 * overloads end in bind. bind resolves each child by id in one fixed order and either returns a
 * binding with every field set or throws a NullPointerException naming the first missing id. Its
 * exo_ fields use the same id names as ExoPlayer's UI controls, as the phone controller binding
 * does.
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
 * Mirrors the phone controller binding but leaves out the pip, settings and quality-window-back
 * views and adds contentImageView. Here cropButton and qualityButton are ImageView, not
 * LinearLayout, so handlers shared with the phone binding must accept both types for those two.
 */
public final class PlaylistControllerLayoutTvBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomPanelLinearlayout;

  /**
   * Required only in this controller binding. The channel row binding uses the same
   * content_image_view id, which does not clash because each bind searches only under its own
   * root.
   */
  @NonNull
  public final ImageView contentImageView;

  @NonNull
  public final TextView contentNameTextview;

  @NonNull
  public final LinearLayout controlLinearlayout;

  /**
   * An ImageView here, so the TV layout's crop_button must be an ImageView or a subclass of it,
   * unlike the phone layout's LinearLayout.
   */
  @NonNull
  public final ImageView cropButton;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * ExoPlayer's DefaultTimeBar, so the TV layout must declare that class under exo_progress or the
   * lookup's cast fails.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView favouriteButton;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView playlistButton;

  @NonNull
  public final ImageView prevButton;

  /**
   * Typed as an ImageView, matching cropButton. The phone binding reads the same quality_button id
   * as a LinearLayout.
   */
  @NonNull
  public final ImageView qualityButton;

  @NonNull
  public final LinearLayout qualityContainer;

  @NonNull
  public final ScrollView qualityScrollview;

  @NonNull
  public final LinearLayout qualityWindow;

  @NonNull
  public final LinearLayout timelineLinearlayout;

  @NonNull
  public final LinearLayout topPanelLinearlayout;

  private PlaylistControllerLayoutTvBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backButton, @NonNull LinearLayout bottomPanelLinearlayout,
      @NonNull ImageView contentImageView, @NonNull TextView contentNameTextview,
      @NonNull LinearLayout controlLinearlayout, @NonNull ImageView cropButton,
      @NonNull TextView exoDuration, @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay,
      @NonNull TextView exoPosition, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageView favouriteButton, @NonNull ImageView nextButton,
      @NonNull ImageView playlistButton, @NonNull ImageView prevButton,
      @NonNull ImageView qualityButton, @NonNull LinearLayout qualityContainer,
      @NonNull ScrollView qualityScrollview, @NonNull LinearLayout qualityWindow,
      @NonNull LinearLayout timelineLinearlayout, @NonNull LinearLayout topPanelLinearlayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomPanelLinearlayout = bottomPanelLinearlayout;
    this.contentImageView = contentImageView;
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
    this.playlistButton = playlistButton;
    this.prevButton = prevButton;
    this.qualityButton = qualityButton;
    this.qualityContainer = qualityContainer;
    this.qualityScrollview = qualityScrollview;
    this.qualityWindow = qualityWindow;
    this.timelineLinearlayout = timelineLinearlayout;
    this.topPanelLinearlayout = topPanelLinearlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistControllerLayoutTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistControllerLayoutTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the controller root itself, with
    // layout params from parent if one is given. addView below does the attaching, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.playlist_controller_layout_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistControllerLayoutTvBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one that was not found.
    int id;
    // The 21 lookups run in field order. If both content_image_view and top_panel_linearlayout
    // were missing, the message would name content_image_view, because the block leaves at the
    // first null.
    missingId: {
      id = R.id.back_button;
      // The result type of findChildViewById comes from the assignment target. A view with this id
      // but a different class throws ClassCastException here instead of being reported as missing.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_panel_linearlayout;
      LinearLayout bottomPanelLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelLinearlayout == null) {
        break missingId;
      }

      id = R.id.content_image_view;
      ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentImageView == null) {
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
      ImageView cropButton = ViewBindings.findChildViewById(rootView, id);
      if (cropButton == null) {
        break missingId;
      }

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

      // This and the four other exo_ lookups are mandatory, so a TV layout without any one of them
      // cannot be bound.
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
      ImageView qualityButton = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast, not searched for, so a layout whose root is not a RelativeLayout fails
      // here after every child lookup has already succeeded.
      return new PlaylistControllerLayoutTvBinding((RelativeLayout) rootView, backButton,
          bottomPanelLinearlayout, contentImageView, contentNameTextview, controlLinearlayout,
          cropButton, exoDuration, exoPause, exoPlay, exoPosition, exoProgress, favouriteButton,
          nextButton, playlistButton, prevButton, qualityButton, qualityContainer, qualityScrollview,
          qualityWindow, timelineLinearlayout, topPanelLinearlayout);
    }
    // getResourceName maps the failing int id to its package:type/entry name, so the message reads
    // as a resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
