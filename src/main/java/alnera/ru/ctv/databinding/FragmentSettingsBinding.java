/*
 * Wraps the view hierarchy of R.layout.fragment_settings in an object that holds one typed,
 * non-null reference per required view, so callers reach each view through a field instead of
 * repeated lookups. Callers either use an inflate overload, which inflates the layout and hands
 * its root to bind, or call bind directly on a root they already have. bind resolves every view by
 * ID under that root and builds the object only after all are found; the first absent ID ends the
 * lookup with a NullPointerException naming that resource. Once built, the object never changes,
 * and getRoot returns the root LinearLayout it was made from.
 */
package alnera.ru.ctv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import alnera.ru.ctv.R;

/**
 * Implements ViewBinding, whose one required method is getRoot. Because the constructor is
 * private, instances come only from the static inflate and bind methods, which guarantees every
 * instance went through the full lookup in bind.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy, returned by getRoot. bind casts the view it was given to
     * LinearLayout and passes that same object here and as mainRoot, so both fields always refer
     * to one view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Every public field is final and assigned once in the constructor, and each is non-null
     * because bind refuses to construct the binding unless every lookup returned a view. Code
     * using these fields needs no null checks of its own.
     */
    @NonNull
    public final TextView aboutDeviceTextView;

    @NonNull
    public final LinearLayout aboutMyself;

    /**
     * Declared as plain View rather than a subclass, so bind accepts a view of any class under
     * this ID; gesturesDivider and regionDivider are typed the same way.
     */
    @NonNull
    public final View aboutMyselfDivider;

    @NonNull
    public final TextView aboutMyselfTitle;

    @NonNull
    public final ImageView ageImageView;

    @NonNull
    public final TextView ageTextView;

    @NonNull
    public final TextView ageValueTextView;

    @NonNull
    public final Switch brightnessSwitch;

    @NonNull
    public final ImageButton buttonBack;

    @NonNull
    public final ConstraintLayout containerAge;

    @NonNull
    public final ConstraintLayout containerGender;

    @NonNull
    public final ConstraintLayout containerLanguage;

    @NonNull
    public final ConstraintLayout containerUpdate;

    @NonNull
    public final TextView copyrightTextView;

    @NonNull
    public final LinearLayout displayFavoritesContainer;

    @NonNull
    public final RadioButton displayFavoritesFilter;

    @NonNull
    public final RadioGroup displayFavoritesGroup;

    @NonNull
    public final RadioButton displayFavoritesSection;

    @NonNull
    public final ImageView genderImageView;

    @NonNull
    public final TextView genderTextView;

    @NonNull
    public final TextView genderValueTextView;

    @NonNull
    public final View gesturesDivider;

    @NonNull
    public final TextView gesturesHintTitle;

    @NonNull
    public final TextView gesturesTitle;

    @NonNull
    public final ImageView languageImageView;

    @NonNull
    public final TextView languageNameTextView;

    @NonNull
    public final TextView languageTextView;

    @NonNull
    public final LinearLayout linearLayoutRegion;

    @NonNull
    public final LinearLayout linearQuality;

    @NonNull
    public final LinearLayout linearTheme;

    @NonNull
    public final LinearLayout linearTimeZone;

    @NonNull
    public final LinearLayout linearTimer;

    /**
     * Same object as rootView and as the result of getRoot. bind fills it by casting the root
     * rather than by searching, because it is the root itself and not one of its descendants.
     */
    @NonNull
    public final LinearLayout mainRoot;

    @NonNull
    public final Switch muteVideoLastChannel;

    @NonNull
    public final Switch openLastChannel;

    @NonNull
    public final View regionDivider;

    @NonNull
    public final Switch saveQualitySwitch;

    @NonNull
    public final ScrollView scrollViewSettings;

    @NonNull
    public final SeekBar seekTimerBar;

    @NonNull
    public final Switch soundSwitch;

    /**
     * AppCompatSpinner extends android.widget.Spinner, so code that needs only Spinner methods can
     * use this field directly.
     */
    @NonNull
    public final AppCompatSpinner spinnerUserRegion;

    @NonNull
    public final TextView textTimer;

    @NonNull
    public final TextView textViewQuality;

    @NonNull
    public final TextView textViewQualitySelection;

    @NonNull
    public final TextView textViewTheme;

    @NonNull
    public final TextView textViewThemeTitle;

    @NonNull
    public final TextView textViewTime;

    @NonNull
    public final TextView textViewTimezone;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView textViewUpdate;

    @NonNull
    public final TextView textViewUpdateTitle;

    @NonNull
    public final Switch timerSwitch;

    @NonNull
    public final LinearLayout toolbar;

    @NonNull
    public final TextView trafficHintTitle;

    @NonNull
    public final Switch trafficSwitch;

    @NonNull
    public final ProgressBar updatingProgressBar;

    /**
     * Takes one argument per field, in field order, and stores each unchanged with no checks of
     * its own; bind is its only caller and has already rejected nulls. Many parameters share a
     * type, such as the long run of TextViews, so swapping two arguments in the call in bind would
     * still compile and would silently wire a field to the wrong view.
     */
    private FragmentSettingsBinding(@NonNull LinearLayout rootView,
        @NonNull TextView aboutDeviceTextView, @NonNull LinearLayout aboutMyself,
        @NonNull View aboutMyselfDivider, @NonNull TextView aboutMyselfTitle,
        @NonNull ImageView ageImageView, @NonNull TextView ageTextView,
        @NonNull TextView ageValueTextView, @NonNull Switch brightnessSwitch,
        @NonNull ImageButton buttonBack, @NonNull ConstraintLayout containerAge,
        @NonNull ConstraintLayout containerGender, @NonNull ConstraintLayout containerLanguage,
        @NonNull ConstraintLayout containerUpdate, @NonNull TextView copyrightTextView,
        @NonNull LinearLayout displayFavoritesContainer,
        @NonNull RadioButton displayFavoritesFilter, @NonNull RadioGroup displayFavoritesGroup,
        @NonNull RadioButton displayFavoritesSection, @NonNull ImageView genderImageView,
        @NonNull TextView genderTextView, @NonNull TextView genderValueTextView,
        @NonNull View gesturesDivider, @NonNull TextView gesturesHintTitle,
        @NonNull TextView gesturesTitle, @NonNull ImageView languageImageView,
        @NonNull TextView languageNameTextView, @NonNull TextView languageTextView,
        @NonNull LinearLayout linearLayoutRegion, @NonNull LinearLayout linearQuality,
        @NonNull LinearLayout linearTheme, @NonNull LinearLayout linearTimeZone,
        @NonNull LinearLayout linearTimer, @NonNull LinearLayout mainRoot,
        @NonNull Switch muteVideoLastChannel, @NonNull Switch openLastChannel,
        @NonNull View regionDivider, @NonNull Switch saveQualitySwitch,
        @NonNull ScrollView scrollViewSettings, @NonNull SeekBar seekTimerBar,
        @NonNull Switch soundSwitch, @NonNull AppCompatSpinner spinnerUserRegion,
        @NonNull TextView textTimer, @NonNull TextView textViewQuality,
        @NonNull TextView textViewQualitySelection, @NonNull TextView textViewTheme,
        @NonNull TextView textViewThemeTitle, @NonNull TextView textViewTime,
        @NonNull TextView textViewTimezone, @NonNull TextView textViewTitle,
        @NonNull TextView textViewUpdate, @NonNull TextView textViewUpdateTitle,
        @NonNull Switch timerSwitch, @NonNull LinearLayout toolbar,
        @NonNull TextView trafficHintTitle, @NonNull Switch trafficSwitch,
        @NonNull ProgressBar updatingProgressBar) {
    this.rootView = rootView;
    this.aboutDeviceTextView = aboutDeviceTextView;
    this.aboutMyself = aboutMyself;
    this.aboutMyselfDivider = aboutMyselfDivider;
    this.aboutMyselfTitle = aboutMyselfTitle;
    this.ageImageView = ageImageView;
    this.ageTextView = ageTextView;
    this.ageValueTextView = ageValueTextView;
    this.brightnessSwitch = brightnessSwitch;
    this.buttonBack = buttonBack;
    this.containerAge = containerAge;
    this.containerGender = containerGender;
    this.containerLanguage = containerLanguage;
    this.containerUpdate = containerUpdate;
    this.copyrightTextView = copyrightTextView;
    this.displayFavoritesContainer = displayFavoritesContainer;
    this.displayFavoritesFilter = displayFavoritesFilter;
    this.displayFavoritesGroup = displayFavoritesGroup;
    this.displayFavoritesSection = displayFavoritesSection;
    this.genderImageView = genderImageView;
    this.genderTextView = genderTextView;
    this.genderValueTextView = genderValueTextView;
    this.gesturesDivider = gesturesDivider;
    this.gesturesHintTitle = gesturesHintTitle;
    this.gesturesTitle = gesturesTitle;
    this.languageImageView = languageImageView;
    this.languageNameTextView = languageNameTextView;
    this.languageTextView = languageTextView;
    this.linearLayoutRegion = linearLayoutRegion;
    this.linearQuality = linearQuality;
    this.linearTheme = linearTheme;
    this.linearTimeZone = linearTimeZone;
    this.linearTimer = linearTimer;
    this.mainRoot = mainRoot;
    this.muteVideoLastChannel = muteVideoLastChannel;
    this.openLastChannel = openLastChannel;
    this.regionDivider = regionDivider;
    this.saveQualitySwitch = saveQualitySwitch;
    this.scrollViewSettings = scrollViewSettings;
    this.seekTimerBar = seekTimerBar;
    this.soundSwitch = soundSwitch;
    this.spinnerUserRegion = spinnerUserRegion;
    this.textTimer = textTimer;
    this.textViewQuality = textViewQuality;
    this.textViewQualitySelection = textViewQualitySelection;
    this.textViewTheme = textViewTheme;
    this.textViewThemeTitle = textViewThemeTitle;
    this.textViewTime = textViewTime;
    this.textViewTimezone = textViewTimezone;
    this.textViewTitle = textViewTitle;
    this.textViewUpdate = textViewUpdate;
    this.textViewUpdateTitle = textViewUpdateTitle;
    this.timerSwitch = timerSwitch;
    this.toolbar = toolbar;
    this.trafficHintTitle = trafficHintTitle;
    this.trafficSwitch = trafficSwitch;
    this.updatingProgressBar = updatingProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the instance fixed at construction, the same one on every call, which is also the
    // view stored in mainRoot.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is attached
    // nowhere. The caller must add the returned root to a hierarchy itself, for example by
    // returning it from a fragment's view-creation callback.
    return inflate(inflater, null, false);
  }

  /**
   * Inflation and attachment are done as two separate steps, so the binding always wraps the
   * layout's own root no matter how attachToParent is set.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, even when attachToParent is true. With true,
    // LayoutInflater would return the parent instead of the layout's root, and bind would then
    // search and cast the wrong view. Passing parent still lets the inflater build layout params
    // for the root that suit that parent's type.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      // Runs only after inflation has succeeded. If attachToParent is true while parent is null,
      // this call throws NullPointerException, so callers that ask for attachment must supply a
      // parent.
      parent.addView(root);
    }
    // The root is bound whether or not it was attached. A missing view therefore throws here after
    // the root may already have been added to parent, and that added view stays in parent.
    return bind(root);
  }

  /**
   * Works on any view whose hierarchy holds all the IDs below, whether it came from inflate above
   * or was inflated elsewhere. It only reads the hierarchy: no view is changed, and nothing is
   * allocated except the binding and, on failure, the exception.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the value stored just before a failed lookup
    // survives the break and can be turned into a resource name at the end of the method.
    int id;
    // Each lookup follows one pattern: store the ID, search under rootView, and break out of this
    // block on null. Leaving the block skips the constructor call and falls through to the throw,
    // so a partly filled binding is never returned.
    missingId: {
      // IDs are checked in the order written. When several views are absent, the error names only
      // the first one in this sequence; for example, if both this view and the toolbar were
      // missing, the message would name this ID and not the toolbar's.
      id = R.id.about_device_text_view;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // ID. Its result type is taken from the variable, so a view of an incompatible class under
      // this ID throws ClassCastException on this assignment rather than producing null; the same
      // holds for every lookup below.
      TextView aboutDeviceTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeviceTextView == null) {
        break missingId;
      }

      id = R.id.about_myself;
      LinearLayout aboutMyself = ViewBindings.findChildViewById(rootView, id);
      if (aboutMyself == null) {
        break missingId;
      }

      id = R.id.about_myself_divider;
      View aboutMyselfDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboutMyselfDivider == null) {
        break missingId;
      }

      id = R.id.about_myself_title;
      TextView aboutMyselfTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutMyselfTitle == null) {
        break missingId;
      }

      id = R.id.age_image_view;
      ImageView ageImageView = ViewBindings.findChildViewById(rootView, id);
      if (ageImageView == null) {
        break missingId;
      }

      id = R.id.age_text_view;
      TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageTextView == null) {
        break missingId;
      }

      id = R.id.age_value_text_view;
      TextView ageValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageValueTextView == null) {
        break missingId;
      }

      id = R.id.brightness_switch;
      Switch brightnessSwitch = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSwitch == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.container_age;
      ConstraintLayout containerAge = ViewBindings.findChildViewById(rootView, id);
      if (containerAge == null) {
        break missingId;
      }

      id = R.id.container_gender;
      ConstraintLayout containerGender = ViewBindings.findChildViewById(rootView, id);
      if (containerGender == null) {
        break missingId;
      }

      // Some IDs here are camelCase and others snake_case; each constant has to name the ID
      // exactly as the layout spells it, so renaming an ID in the layout means changing the
      // matching constant here.
      id = R.id.containerLanguage;
      ConstraintLayout containerLanguage = ViewBindings.findChildViewById(rootView, id);
      if (containerLanguage == null) {
        break missingId;
      }

      id = R.id.containerUpdate;
      ConstraintLayout containerUpdate = ViewBindings.findChildViewById(rootView, id);
      if (containerUpdate == null) {
        break missingId;
      }

      id = R.id.copyright_text_view;
      TextView copyrightTextView = ViewBindings.findChildViewById(rootView, id);
      if (copyrightTextView == null) {
        break missingId;
      }

      id = R.id.display_favorites_container;
      LinearLayout displayFavoritesContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayFavoritesContainer == null) {
        break missingId;
      }

      id = R.id.display_favorites_filter;
      RadioButton displayFavoritesFilter = ViewBindings.findChildViewById(rootView, id);
      if (displayFavoritesFilter == null) {
        break missingId;
      }

      id = R.id.display_favorites_group;
      RadioGroup displayFavoritesGroup = ViewBindings.findChildViewById(rootView, id);
      if (displayFavoritesGroup == null) {
        break missingId;
      }

      id = R.id.display_favorites_section;
      RadioButton displayFavoritesSection = ViewBindings.findChildViewById(rootView, id);
      if (displayFavoritesSection == null) {
        break missingId;
      }

      id = R.id.gender_image_view;
      ImageView genderImageView = ViewBindings.findChildViewById(rootView, id);
      if (genderImageView == null) {
        break missingId;
      }

      id = R.id.gender_text_view;
      TextView genderTextView = ViewBindings.findChildViewById(rootView, id);
      if (genderTextView == null) {
        break missingId;
      }

      id = R.id.gender_value_text_view;
      TextView genderValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (genderValueTextView == null) {
        break missingId;
      }

      id = R.id.gestures_divider;
      View gesturesDivider = ViewBindings.findChildViewById(rootView, id);
      if (gesturesDivider == null) {
        break missingId;
      }

      id = R.id.gestures_hint_title;
      TextView gesturesHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (gesturesHintTitle == null) {
        break missingId;
      }

      id = R.id.gestures_title;
      TextView gesturesTitle = ViewBindings.findChildViewById(rootView, id);
      if (gesturesTitle == null) {
        break missingId;
      }

      id = R.id.language_image_view;
      ImageView languageImageView = ViewBindings.findChildViewById(rootView, id);
      if (languageImageView == null) {
        break missingId;
      }

      id = R.id.language_name_text_view;
      TextView languageNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (languageNameTextView == null) {
        break missingId;
      }

      id = R.id.language_text_view;
      TextView languageTextView = ViewBindings.findChildViewById(rootView, id);
      if (languageTextView == null) {
        break missingId;
      }

      id = R.id.linear_layout_region;
      LinearLayout linearLayoutRegion = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRegion == null) {
        break missingId;
      }

      id = R.id.linearQuality;
      LinearLayout linearQuality = ViewBindings.findChildViewById(rootView, id);
      if (linearQuality == null) {
        break missingId;
      }

      id = R.id.linearTheme;
      LinearLayout linearTheme = ViewBindings.findChildViewById(rootView, id);
      if (linearTheme == null) {
        break missingId;
      }

      id = R.id.linearTimeZone;
      LinearLayout linearTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (linearTimeZone == null) {
        break missingId;
      }

      id = R.id.linearTimer;
      LinearLayout linearTimer = ViewBindings.findChildViewById(rootView, id);
      if (linearTimer == null) {
        break missingId;
      }

      // The root itself is the LinearLayout this field names, so it is cast, not looked up. If
      // rootView is some other class, this cast throws ClassCastException, but only after every
      // earlier lookup has found its view; a view missing before this point breaks out first and
      // yields the NullPointerException instead.
      LinearLayout mainRoot = (LinearLayout) rootView;

      id = R.id.mute_video_last_channel;
      Switch muteVideoLastChannel = ViewBindings.findChildViewById(rootView, id);
      if (muteVideoLastChannel == null) {
        break missingId;
      }

      id = R.id.open_last_channel;
      Switch openLastChannel = ViewBindings.findChildViewById(rootView, id);
      if (openLastChannel == null) {
        break missingId;
      }

      id = R.id.region_divider;
      View regionDivider = ViewBindings.findChildViewById(rootView, id);
      if (regionDivider == null) {
        break missingId;
      }

      id = R.id.save_quality_switch;
      Switch saveQualitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (saveQualitySwitch == null) {
        break missingId;
      }

      id = R.id.scroll_view_settings;
      ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettings == null) {
        break missingId;
      }

      id = R.id.seek_timer_bar;
      SeekBar seekTimerBar = ViewBindings.findChildViewById(rootView, id);
      if (seekTimerBar == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      Switch soundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      // Typed as AppCompatSpinner, so a layout that places a plain Spinner under this ID fails the
      // assignment with ClassCastException even though the view exists.
      id = R.id.spinner_user_region;
      AppCompatSpinner spinnerUserRegion = ViewBindings.findChildViewById(rootView, id);
      if (spinnerUserRegion == null) {
        break missingId;
      }

      id = R.id.text_timer;
      TextView textTimer = ViewBindings.findChildViewById(rootView, id);
      if (textTimer == null) {
        break missingId;
      }

      id = R.id.text_view_quality;
      TextView textViewQuality = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuality == null) {
        break missingId;
      }

      id = R.id.text_view_quality_selection;
      TextView textViewQualitySelection = ViewBindings.findChildViewById(rootView, id);
      if (textViewQualitySelection == null) {
        break missingId;
      }

      id = R.id.text_view_theme;
      TextView textViewTheme = ViewBindings.findChildViewById(rootView, id);
      if (textViewTheme == null) {
        break missingId;
      }

      id = R.id.text_view_theme_title;
      TextView textViewThemeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewThemeTitle == null) {
        break missingId;
      }

      id = R.id.text_view_time;
      TextView textViewTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewTime == null) {
        break missingId;
      }

      id = R.id.text_view_timezone;
      TextView textViewTimezone = ViewBindings.findChildViewById(rootView, id);
      if (textViewTimezone == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.text_view_update;
      TextView textViewUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdate == null) {
        break missingId;
      }

      id = R.id.text_view_update_title;
      TextView textViewUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdateTitle == null) {
        break missingId;
      }

      id = R.id.timer_switch;
      Switch timerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (timerSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.traffic_hint_title;
      TextView trafficHintTitle = ViewBindings.findChildViewById(rootView, id);
      if (trafficHintTitle == null) {
        break missingId;
      }

      id = R.id.traffic_switch;
      Switch trafficSwitch = ViewBindings.findChildViewById(rootView, id);
      if (trafficSwitch == null) {
        break missingId;
      }

      // Last check in the chain; getting past it means every required view exists under rootView
      // with a compatible type, and the binding can be built.
      id = R.id.updating_progress_bar;
      ProgressBar updatingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updatingProgressBar == null) {
        break missingId;
      }

      // This cast repeats the one made for mainRoot and has already succeeded there, so it cannot
      // fail here. The root is passed twice, in the first position and in the mainRoot position,
      // which is why the two fields always hold the same object.
      return new FragmentSettingsBinding((LinearLayout) rootView, aboutDeviceTextView, aboutMyself,
          aboutMyselfDivider, aboutMyselfTitle, ageImageView, ageTextView, ageValueTextView,
          brightnessSwitch, buttonBack, containerAge, containerGender, containerLanguage,
          containerUpdate, copyrightTextView, displayFavoritesContainer, displayFavoritesFilter,
          displayFavoritesGroup, displayFavoritesSection, genderImageView, genderTextView,
          genderValueTextView, gesturesDivider, gesturesHintTitle, gesturesTitle, languageImageView,
          languageNameTextView, languageTextView, linearLayoutRegion, linearQuality, linearTheme,
          linearTimeZone, linearTimer, mainRoot, muteVideoLastChannel, openLastChannel,
          regionDivider, saveQualitySwitch, scrollViewSettings, seekTimerBar, soundSwitch,
          spinnerUserRegion, textTimer, textViewQuality, textViewQualitySelection, textViewTheme,
          textViewThemeTitle, textViewTime, textViewTimezone, textViewTitle, textViewUpdate,
          textViewUpdateTitle, timerSwitch, toolbar, trafficHintTitle, trafficSwitch,
          updatingProgressBar);
    }
    // The resource name has the form "package:type/entry". For example, a missing toolbar would
    // read "alnera.ru.ctv:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id holds the constant of the view that was null.
    // getResourceName uses the root's resources to turn that integer into a readable name for the
    // message. The exception type is NullPointerException even though the cause is a layout
    // lacking a view, so any caller that catches the failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
