/*
 * Settings screen that reads stored preferences through SettingsManager and TLoader, shows them on
 * switches, a timer seek bar, a region spinner and two choice dialogs, and writes each change back
 * as soon as it is made. onCreate finds the views and attaches their listeners first, then loads
 * stored values into them. Because a switch fires its listener when setChecked flips its state,
 * loading can write the same values back. The theme field drives setTextTheme, which recolours the
 * views and rebuilds the region spinner. Region and time-zone changes ask for a playlist update,
 * and statistics are reported on open and on back.
 */
package alnera.ru.ctv;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import alnera.ru.ctv.Adapters.UserRegionAdapter;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.datachannels.RegionData;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Quality flags as loaded from SettingsManager. Each key the if-chains reach is unboxed
     * directly, so a missing key would throw a NullPointerException.
     */
    private HashMap<String, Boolean> parameters;
    /**
     * Stored time-zone choice, where true is the Moscow entry (item 1 in the time-zone dialog);
     * changeTimeUser compares against it to detect a real change.
     */
    private boolean moscow_flag;
    /**
     * Reset to false whenever the region adapter is rebuilt, so the first selection callback only
     * arms it and later picks request a playlist update.
     */
    private boolean need_update_region_after_open_settings;

    private LinearLayout linearLayoutRegion;

    private Toolbar toolbar;

    private LinearLayout mainRoot, linearQuality, linearTimeZone, linearTimer;

    private TextView textViewQuality, textViewQualitySelection, textViewTime, textViewTimeZone, textTimer;

    private Spinner spinnerUserRegion;
    private Switch switchSound, switchBrightness, switchTheme, switchProportions, switchTraffic, switchCDN, switchSaveQuality, switchAdditional, switchTimer;

    private SeekBar seekBarTimer;

    private boolean mobile_quality = false;
    private boolean flag_useCdn = false;
    /**
     * True while the timer seek bar has focus; onKeyDown uses it to toggle the timer with the
     * centre or Enter key.
     */
    private boolean is_focused_timer = false;
    private boolean expandable_focused = false;
    private boolean tv_mode = false;

    /**
     * True picks black text, the default toolbar and background colours and the Light dialog
     * style; the theme switch shows the inverse, checked when this is false.
     */
    private boolean theme = true;
    private boolean flag_sound = true;
    private boolean flag_brightness = true;
    private boolean flag_proportion = true;

    /**
     * Mirrors the stored timer flag and decides whether the seek bar and its minutes label are
     * visible.
     */
    private boolean flag_timer = false;

    /**
     * Index of the chosen quality: 0 auto, 1 high, 2 low, matching both the dialog item order and
     * the field order written by saveQualitySelection.
     */
    int videoQuality = 0;

    /**
     * Toggles the timer from the key path. setChecked flips the switch, whose listener saves the
     * flag and updates visibility; the direct save after it writes the same value again.
     */
    private void setSettingsTimer() {
        flag_timer ^= true;
        switchTimer.setChecked(flag_timer);
        SettingsManager.setTimerFlag(getApplicationContext(), flag_timer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The non-short-circuit | evaluates both comparisons, and either key counts. The event
        // still goes to super, so the seek bar keeps its default key handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER | keyCode == KeyEvent.KEYCODE_ENTER) {
            if (is_focused_timer) {
                setSettingsTimer();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TV mode is decided once here and used later in onCreate by setTvMode to hide the gesture
        // settings.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }
        setContentView(R.layout.activity_settings);

        ApplicationStatisticsReporter.sendWatchScreenSettings();

        // Read before setBaseTz and before any time-zone dialog can open, since both rely on this
        // field.
        moscow_flag = SettingsManager.UserTimeZone.getMoscowFlag(this);

        mainRoot = findViewById(R.id.mainRoot);
        linearTimer = findViewById(R.id.linearTimer);
        textViewQuality = findViewById(R.id.text_view_quality);
        textViewTimeZone = findViewById(R.id.text_view_timezone);

        textViewQualitySelection = findViewById(R.id.text_view_quality_selection);
        textViewTime = findViewById(R.id.text_view_time);

        switchTheme = findViewById(R.id.theme_switch);
        // The switch shows the inverse of theme, so a checked switch passes false.
        switchTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            themeSwitch(!isChecked);
        });

        switchSound = findViewById(R.id.sound_switch);
        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsManager.saveSoundSettings(getApplicationContext(), isChecked);
        });

        switchBrightness = findViewById(R.id.brightness_switch);
        switchBrightness.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsManager.saveBrightnessSettings(getApplicationContext(), isChecked);
        });

        switchProportions = findViewById(R.id.proportion_switch);
        switchProportions.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsManager.saveProportionSettings(getApplicationContext(), isChecked);
        });

        switchCDN = findViewById(R.id.cdn_switch);
        // Saves from the switch's current state rather than from the callback argument.
        switchCDN.setOnCheckedChangeListener((compoundButton, b) -> {
            saveParameters();
        });

        switchAdditional = findViewById(R.id.additional_switch);
        switchAdditional.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsManager.setAdditionalVideoParameters(getApplicationContext(), isChecked);
        });

        switchSaveQuality = findViewById(R.id.save_quality_switch);
        switchSaveQuality.setOnCheckedChangeListener((compoundButton, b) -> {
            // Re-encodes the stored quality together with the new switch state; videoQuality
            // itself is unchanged.
            saveQualitySelection();
        });

        switchTraffic = findViewById(R.id.traffic_switch);
        switchTraffic.setOnCheckedChangeListener((compoundButton, b) -> {
            SettingsManager.setMobilePriority(getApplicationContext(), switchTraffic.isChecked());
        });

        textTimer = findViewById(R.id.text_timer);
        // Stored minutes. Seek progress is minutes minus 10, so the bar's zero means 10 minutes;
        // for example, 25 stored minutes gives progress 15.
        int timerValue = SettingsManager.getTimerTime(getApplicationContext());
        textTimer.setText(timerValue + " минут.");

        seekBarTimer = findViewById(R.id.seek_timer_bar);
        seekBarTimer.setOnFocusChangeListener(((view, b) -> {
            is_focused_timer = b;
        }));
        seekBarTimer.setMax(getResources().getInteger(R.integer.max_timer));
        seekBarTimer.setProgress(timerValue - 10);
        // The initial setProgress above runs before this listener is attached, so opening the
        // screen saves nothing.
        seekBarTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // snap progress to a multiple of 5
                int remainder = i % 5;
                // Snapping calls setProgress, which re-enters this callback with the snapped
                // value, so only multiples of 5 are shown and saved. Example: dragging to 17 sets
                // progress 15, and the second call shows and saves 25 minutes.
                if (remainder != 0) {
                    seekBarTimer.setProgress(i - remainder);
                } else {
                    int minutes = i + 10;
                    textTimer.setText(minutes + " минут.");
                    SettingsManager.setTimerTime(getApplicationContext(), minutes);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        switchTimer = findViewById(R.id.timer_switch);
        // Keeps flag_timer in step with the switch so updateTimerVisibility shows or hides the
        // bar; setSettingsTimer and loadFlags also reach this through setChecked.
        switchTimer.setOnCheckedChangeListener(((compoundButton, flag) -> {
            SettingsManager.setTimerFlag(getApplicationContext(), flag);
            flag_timer = flag;
            updateTimerVisibility();
        }));

        linearQuality = findViewById(R.id.linearQuality);
        linearQuality.setOnClickListener(v -> {
            showQualitySelectionDialog();
        });

        linearTimeZone = findViewById(R.id.linearTimeZone);
        linearTimeZone.setOnClickListener(v -> {
            showTimeZoneSelectionDialog();
        });

        // Needs switchTraffic, switchCDN, switchSaveQuality and textViewQuality, all found above.
        loadRadioCheckNames();

        spinnerUserRegion = findViewById(R.id.spinner_user_region);
        linearLayoutRegion = findViewById(R.id.linear_layout_region);
        // A tap anywhere on the row opens the spinner's dropdown.
        linearLayoutRegion.setOnClickListener(v -> {
            spinnerUserRegion.performClick();
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_back);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Enabling home-as-up gives the toolbar the navigation icon that setTheme tints, so
            // setTextTheme has to run after this.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Runs after every switch and the seek bar are found, because it sets their states and
        // visibility.
        loadFlags();
        setBaseTz();
        setTvMode();

        theme = TLoader.getTheme(this);

        // setTextTheme touches views from every section and builds the region spinner, so it comes
        // last.
        setTextTheme(theme);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the region spinner from stored region data. Slot 0 is the no-region label and slots
     * 1..n are region names in getRegionCodeList order, so position p maps to list index p-1.
     * Example: list [a, b] with the stored code equal to b's gives position 2. When the data is
     * missing or empty, the row is hidden. It runs on each theme change so the adapter layouts
     * match the theme.
     */
    private void loadUserRegion() {
        int user_region = SettingsManager.UserRegion.getUserRegion(this);
        RegionData regionData = SettingsManager.UserRegion.getRegionData(this);

        if(regionData != null && regionData.getRegionsSize() > 0) {

            String[] someArray = new String[regionData.getRegionsSize() + 1];

            // True when some region is stored; only then is a match searched. A stored code absent
            // from the list leaves position at 0.
            boolean flag_region_is_null = user_region != 0 ? true : false;
            int position = 0;

            for(int i = 1; i < regionData.getRegionsSize() + 1; i++) {

                int region_code = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i - 1)).getRegion_code();
                someArray[i] = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i - 1)).getRegion_name();

                if(flag_region_is_null && region_code == user_region) {
                    position = i;
                }
            }

            someArray[0] = this.getString(R.string.region_is_null);

            // The theme picks day or night item layouts and a black or white tint for the spinner
            // background.
            if (theme) {
                UserRegionAdapter spinnerArrayAdapter = new UserRegionAdapter(this, R.layout.spinner_user_region_top, someArray);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_user_region_expand);
                spinnerUserRegion.setAdapter(spinnerArrayAdapter);
                spinnerUserRegion.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            } else {
                UserRegionAdapter spinnerArrayAdapter = new UserRegionAdapter(this, R.layout.spinner_user_region_top_night, someArray);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_user_region_expand_night);
                spinnerUserRegion.setAdapter(spinnerArrayAdapter);
                spinnerUserRegion.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // Reset before the selection is set, so the callback that follows the new adapter's
            // initial selection sees false. That call writes the same region back and arms the
            // flag without asking for a playlist update.
            need_update_region_after_open_settings = false;
            if (user_region == 0) {
                spinnerUserRegion.setSelection(0);
            } else {
                spinnerUserRegion.setSelection(position);
            }

            spinnerUserRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 stores region 0 (none); other positions map back through index
                    // position-1 of the code list.
                    if (position > 0) {
                        int region_code = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(position - 1)).getRegion_code();
                        SettingsManager.UserRegion.setUserRegion(getApplicationContext(), region_code);
                    } else {
                        SettingsManager.UserRegion.setUserRegion(getApplicationContext(), 0);
                    }
                    // Every selection, including the initial one, marks the region as not ignored.
                    SettingsManager.UserRegion.setUserIsNotIgnoreRegion(getApplicationContext());
                    if (need_update_region_after_open_settings) {
                        SettingsManager.setUpdatePlaylist(getApplicationContext(), true);
                    } else {
                        need_update_region_after_open_settings = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            linearLayoutRegion.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new theme, repaints the screen and persists the choice through TLoader.
     */
    private void themeSwitch(boolean flag) {
        theme = flag;
        setTextTheme(theme);
        TLoader.setTheme(theme, this);
    }

    /**
     * Syncs the switch, rebuilds the spinner and applies colours. setChecked re-enters themeSwitch
     * only when the switch state flips, and the nested call finds it already in step, so the
     * recursion stops after one round. The colours come from the theme field, not the parameter;
     * both callers pass the field, so they agree.
     */
    private void setTextTheme(boolean theme) {
        switchTheme.setChecked(!theme);
        loadUserRegion();
        setTheme(this.theme);
    }

    private void setTheme(boolean theme) {

        // Defaults for a false theme are white text and the night row background; true swaps in
        // black text and the plain drawable.
        int color = Color.WHITE;
        int drawable = R.drawable.background_controll_longnight;

        if(theme) {
            color = Color.BLACK;
            drawable = R.drawable.background_controll_long;
        }

        toolbar.setBackgroundColor(getResources().getColor(theme ? R.color.colorToolbarDefault : R.color.colorToolbarDark));
        toolbar.setTitleTextColor(color);
        // The home-as-up icon is tinted with the toolbar colour of the opposite theme, so it
        // contrasts with the toolbar background set just above.
        toolbar.getNavigationIcon().setColorFilter(toolbar.getContext().getResources().getColor(theme ? R.color.colorToolbarDark : R.color.colorToolbarDefault), PorterDuff.Mode.SRC_ATOP);
        mainRoot.setBackgroundColor(getResources().getColor(theme ? R.color.colorBackgroundDefault : R.color.colorBackgroundDark));
        linearTimer.setBackground(getResources().getDrawable(drawable));
        linearLayoutRegion.setBackground(getResources().getDrawable(drawable));
        switchCDN.setBackground(getResources().getDrawable(drawable));

        switchTimer.setBackground(getResources().getDrawable(drawable));
        switchTraffic.setBackground(getResources().getDrawable(drawable));
        switchTheme.setBackground(getResources().getDrawable(drawable));
        switchSound.setBackground(getResources().getDrawable(drawable));
        switchBrightness.setBackground(getResources().getDrawable(drawable));
        switchProportions.setBackground(getResources().getDrawable(drawable));
        switchAdditional.setBackground(getResources().getDrawable(drawable));
        switchSaveQuality.setBackground(getResources().getDrawable(drawable));
        linearQuality.setBackground(getResources().getDrawable(drawable));
        linearTimeZone.setBackground(getResources().getDrawable(drawable));

        switchTheme.setTextColor(color);
        textTimer.setTextColor(color);
        textViewTime.setTextColor(color);
        switchTheme.setTextColor(color);
        switchSound.setTextColor(color);
        switchSaveQuality.setTextColor(color);
        switchBrightness.setTextColor(color);
        switchProportions.setTextColor(color);
        switchTraffic.setTextColor(color);
        textViewQualitySelection.setTextColor(color);
        switchCDN.setTextColor(color);
        switchTimer.setTextColor(color);
        switchAdditional.setTextColor(color);
        // Checked switches get black or white depending on the theme, and unchecked ones get gray.
        // setButtonTintList exists only from API 21, so older devices keep their default tints.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                getResources().getColor(theme ? R.color.colorBlack : R.color.colorWhite),
                getResources().getColor(R.color.colorGray)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchSound.setButtonTintList(colorStateList);
            switchBrightness.setButtonTintList(colorStateList);
            switchProportions.setButtonTintList(colorStateList);
            switchTraffic.setButtonTintList(colorStateList);
            switchCDN.setButtonTintList(colorStateList);
            switchTimer.setButtonTintList(colorStateList);
            switchAdditional.setButtonTintList(colorStateList);
        }
    }

    /**
     * On TV, hides the sound and brightness switches together with the gestures title, hint and
     * divider; on other devices nothing changes.
     */
    private void setTvMode() {
        if (tv_mode) {
            switchSound.setVisibility(View.GONE);
            switchBrightness.setVisibility(View.GONE);

            TextView gesturesTitle = findViewById(R.id.gestures_title);
            gesturesTitle.setVisibility(View.GONE);

            TextView gesturesHint = findViewById(R.id.gestures_hint_title);
            gesturesHint.setVisibility(View.GONE);

            View view = findViewById(R.id.gestures_divider);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the traffic, CDN and quality settings into the UI. Auto is checked before high, and
     * neither flag set means low. Each setChecked that flips a switch fires its listener, which
     * writes the loaded value straight back.
     */
    private void loadRadioCheckNames() {

        parameters = SettingsManager.loadParametersSettings(getApplicationContext());
        mobile_quality = SettingsManager.getMobilePriority(getApplicationContext());
        flag_useCdn = SettingsManager.Player.getUserCdn(getApplicationContext());

        switchTraffic.setChecked(mobile_quality);
        switchCDN.setChecked(flag_useCdn);

        //Качество воспроизведения
        if (parameters.get(SettingsManager.AUTO_VIDEO))
        {
            textViewQuality.setText(R.string.quality_auto);
            videoQuality = 0;
        }
        else if (parameters.get(SettingsManager.HIGH_VIDEO))
        {
            textViewQuality.setText(R.string.quality_high);
            videoQuality = 1;
        }
        else
        {
            textViewQuality.setText(R.string.quality_low);
            videoQuality = 2;
        }

        //Сохранять выбор качества
        switchSaveQuality.setChecked(parameters.get(SettingsManager.MANUAL_VIDEO));
    }

    /**
     * Persists only the CDN flag.
     */
    private void saveParameters() {
        SettingsManager.Player.setUserCdn(getApplicationContext(), switchCDN.isChecked());
    }

    /**
     * Re-reads the stored string after a save so the label and videoQuality show what was stored.
     * The switch receives its own saved state, so it does not flip and re-enter
     * saveQualitySelection.
     */
    private void loadQualitySelection() {

        parameters = SettingsManager.loadParametersSettings(getApplicationContext());

        //Качество воспроизведения
        if (parameters.get(SettingsManager.AUTO_VIDEO))
        {
            textViewQuality.setText(R.string.quality_auto);
            videoQuality = 0;
        }
        else if (parameters.get(SettingsManager.HIGH_VIDEO))
        {
            textViewQuality.setText(R.string.quality_high);
            videoQuality = 1;
        }
        else
        {
            textViewQuality.setText(R.string.quality_low);
            videoQuality = 2;

        }

        //Сохранять выбор качества
        switchSaveQuality.setChecked(parameters.get(SettingsManager.MANUAL_VIDEO));
    }

    /**
     * Encodes four colon-separated 0/1 fields: auto, high, low, then save-choice. Example:
     * videoQuality 1 with the switch on gives "0:1:0:1". Any index other than 0 or 1 is written as
     * low.
     */
    private void saveQualitySelection()
    {
        String value;

        if (videoQuality == 0) {
            value = "1:0:0:";
        } else if (videoQuality == 1) {
            value = "0:1:0:";
        } else {
            value = "0:0:1:";
        }

        value += switchSaveQuality.isChecked() ? "1" : "0";

        SettingsManager.saveParametersSettings(getApplicationContext(), value);

        loadQualitySelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow takes the same path as the back key, including the statistics
        // event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The statistics event is sent after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApplicationStatisticsReporter.sendTvChannelList();
    }

    /**
     * Sets each switch from its stored flag; listeners fire only on a flip and then rewrite the
     * value. updateTimerVisibility is called directly because the timer listener does not run when
     * the state is unchanged.
     */
    private void loadFlags() {

        flag_sound = SettingsManager.loadSoundSettings(getApplicationContext());
        switchSound.setChecked(flag_sound);

        flag_brightness = SettingsManager.loadBrightnessSettings(getApplicationContext());
        switchBrightness.setChecked(flag_brightness);

        flag_proportion = SettingsManager.loadProportionSettings(getApplicationContext());
        switchProportions.setChecked(flag_proportion);

        flag_timer = SettingsManager.getTimerFlag(getApplicationContext());
        switchTimer.setChecked(flag_timer);

        updateTimerVisibility();

        flag_useCdn = SettingsManager.Player.getUserCdn(getApplicationContext());
        switchCDN.setChecked(flag_useCdn);

        switchAdditional.setChecked(SettingsManager.getAdditionalVideoParameters(getApplicationContext()));
    }

    /**
     * Takes true for the Moscow entry. The field is updated at the end, so the next call compares
     * against this choice.
     */
    public void changeTimeUser(boolean moscow_flag_from_settings) {

        // Only a real change marks the time zone as changed and asks for a playlist update.
        // Picking the current value leaves a pending change in place.
        if (moscow_flag != moscow_flag_from_settings) {
            SettingsManager.UserTimeZone.setMoscowFlag(getApplicationContext(), moscow_flag_from_settings);
            SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(getApplicationContext(), true);
            SettingsManager.setUpdatePlaylist(getApplicationContext(), true);
        } else {
            SettingsManager.UserTimeZone.setMoscowFlag(getApplicationContext(), moscow_flag_from_settings);
        }
        moscow_flag = moscow_flag_from_settings;
    }

    private void setBaseTz() {
        // Label follows the field, so it is refreshed after each time-zone change.
        textViewTimeZone.setText(moscow_flag ? R.string.moscow_title : R.string.local_title);
    }

    /**
     * Items are listed in videoQuality order with the current one pre-checked. Picking an item
     * saves it at once and closes the dialog; the negative button closes without a change. The
     * dialog style follows the theme.
     */
    private void showQualitySelectionDialog() {

        String[] qualityArray = {getString(R.string.quality_auto), getString(R.string.quality_high), getString(R.string.quality_low)};

        int dialogTheme = theme ? R.style.MyAlertDialogLight : R.style.MyAlertDialogDark;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, dialogTheme));

        builder.setTitle(R.string.select_quality_title)
                .setSingleChoiceItems(qualityArray, videoQuality, (dialogInterface, videoQualityHere) -> {
                    videoQuality = videoQualityHere;
                    saveQualitySelection();
                    dialogInterface.cancel();
                })
                .setNegativeButton(R.string.quality_cancel, null);

        builder.create().show();
    }

    private void showTimeZoneSelectionDialog() {

        String[] timeZones = {getString(R.string.local_title), getString(R.string.moscow_title)};

        int dialogTheme = theme ? R.style.MyAlertDialogLight : R.style.MyAlertDialogDark;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, dialogTheme));

        builder.setTitle(R.string.time_title)
                .setSingleChoiceItems(timeZones, moscow_flag ? 1 : 0, (dialogInterface, selectedItem) -> {
                    changeTimeUser(selectedItem != 0);
                    setBaseTz();
                    dialogInterface.cancel();
                })
                .setNegativeButton(R.string.quality_cancel, null);

        builder.create().show();
    }

    /**
     * Shows or hides the seek bar and its minutes label together, following flag_timer.
     */
    private void updateTimerVisibility() {
        int visibility = flag_timer ? View.VISIBLE : View.GONE;
        seekBarTimer.setVisibility(visibility);
        textTimer.setVisibility(visibility);
    }
}
