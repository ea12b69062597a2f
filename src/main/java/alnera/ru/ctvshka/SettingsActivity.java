/*
 * Shows the settings screen and writes each choice through SettingsManager as soon as its control
 * changes, with TLoader storing the colour theme. onCreate finds the views and attaches listeners.
 * It then loads stored values into the controls and finally applies the theme, which also rebuilds
 * the region spinner. Time-zone and region changes set SettingsManager's update-playlist flag, and
 * quality choices are stored as a colon-separated string. On TV devices the sound, brightness and
 * traffic rows are hidden.
 */
package alnera.ru.ctvshka;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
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

import alnera.ru.ctvshka.Adapters.UserRegionAdapter;
import alnera.ru.datachannels.RegionData;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textViewQuality;
    private TextView textViewTime;
    private TextView textViewTimeZone;
    /**
     * Index of the chosen quality: 0 for AUTO_VIDEO, 1 for HIGH_VIDEO and 2 otherwise. It is also
     * the checked row of the quality dialog and the input of saveQualitySelection.
     */
    int videoQuality = 0;
    private TextView textTimer;
    private Switch switchSound;
    private Switch switchBrightness;
    private Switch switchTheme;
    private Switch switchCDN;
    private Spinner spinnerUserRegion;
    private Switch switchTimer;
    private Switch switchTraffic;
    private TextView textViewQualitySelection;
    private SeekBar seekBarTimer;
    private Switch switchSaveQuality;
    private LinearLayout linearQuality;
    private LinearLayout linearLayoutRegion;
    private LinearLayout linearTimeZone;
    private LinearLayout linearTimer;
    private LinearLayout mainRoot;
    private Switch switchAdditional;
    private Switch switchProportions;
    /**
     * Reset to false each time loadUserRegion rebuilds the spinner, so the first onItemSelected
     * after a rebuild only arms it and later selections request a playlist update.
     */
    private boolean need_update_region_after_open_settings;

    private boolean mobile_quality = false;

    private boolean flag_useCdn = false;
    /**
     * Mirrors the stored time-zone flag; true matches row 1 of the time-zone dialog and false
     * matches row 0.
     */
    private boolean moscow_flag;
    /**
     * Tracks whether the timer SeekBar has focus, so onKeyDown can toggle the timer with the
     * center or Enter key.
     */
    private boolean is_focused_timer = false;
    private boolean expandable_focused = false;
    /**
     * Set in onCreate when the UI mode is television; it decides whether the traffic listener is
     * attached and what setTvMode hides.
     */
    private boolean tv_mode = false;
    /**
     * true selects black text, the first background drawable and the matching tints in setTheme,
     * and false selects white. The theme switch shows the inverse, so checked means false.
     */
    private boolean theme = true;
    private boolean flag_sound = true;
    private boolean flag_brightness = true;
    private boolean flag_proportion = true;
    private boolean flag_timer = false;
    /**
     * Last map read from SettingsManager.loadParametersSettings; both loaders refresh it, and it
     * is refreshed again after every quality save.
     */
    private HashMap<String, Boolean> parameters;

    /**
     * Runs after onCreate has attached the listeners, so each setChecked that changes a switch's
     * state writes the loaded value back through that switch's listener.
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

        // Called explicitly because setChecked fires the timer listener only when the state
        // changes, and the layout's default state may already match the stored flag.
        updateTimerVisibility();

        flag_useCdn = SettingsManager.Player.getUserCdn(getApplicationContext());
        switchCDN.setChecked(flag_useCdn);

        boolean isAdditionalQuality = SettingsManager.getAdditionalVideoParameters(getApplicationContext());
        switchAdditional.setChecked(isAdditionalQuality);
    }

    /**
     * Maps the stored flags to videoQuality, with AUTO_VIDEO taking precedence over HIGH_VIDEO;
     * for example, auto false and high true gives 1. Expects the map to hold AUTO_VIDEO,
     * HIGH_VIDEO and MANUAL_VIDEO, since each get result is unboxed to boolean.
     */
    private void loadQualitySelection() {
        parameters = SettingsManager.loadParametersSettings(getApplicationContext());

        if (parameters.get(SettingsManager.AUTO_VIDEO)) {
            textViewQuality.setText(2131820880);
            videoQuality = 0;
        } else {
            if (parameters.get(SettingsManager.HIGH_VIDEO)) {
                textViewQuality.setText(R.string.lIIl1I1I1l);
                videoQuality = 1;
            } else {
                textViewQuality.setText(R.string.lIlI1IlIlI);
                videoQuality = 2;
            }
        }

        // switchSaveQuality's listener calls saveQualitySelection, which calls this method again.
        // The second setChecked sets the same state, so no further callback fires and the cycle
        // ends.
        switchSaveQuality.setChecked(parameters.get(SettingsManager.MANUAL_VIDEO));
    }


    /**
     * Uses the same quality mapping as loadQualitySelection and also loads the mobile-priority and
     * CDN switches. It runs in onCreate before the region and toolbar views are looked up, so it
     * may only use views found earlier.
     */
    private void loadRadioCheckNames() {
        parameters = SettingsManager.loadParametersSettings(getApplicationContext());
        mobile_quality = SettingsManager.getMobilePriority(getApplicationContext());
        flag_useCdn = SettingsManager.Player.getUserCdn(getApplicationContext());
        // In TV mode no traffic listener is attached, so this only sets the state of the hidden
        // switch.
        switchTraffic.setChecked(mobile_quality);
        switchCDN.setChecked(flag_useCdn);

        if (parameters.get(SettingsManager.AUTO_VIDEO)) {
            textViewQuality.setText(2131820880);
            videoQuality = 0;
        } else {
            if (parameters.get(SettingsManager.HIGH_VIDEO)) {
                textViewQuality.setText(R.string.lIIl1I1I1l);
                videoQuality = 1;
            } else {
                textViewQuality.setText(R.string.lIlI1IlIlI);
                videoQuality = 2;
            }
        }

        switchSaveQuality.setChecked(parameters.get(SettingsManager.MANUAL_VIDEO));
    }

    /**
     * Builds the spinner entries from RegionData and preselects the stored region code, hiding the
     * whole row when there is no region data. It runs again on every theme change, which replaces
     * the adapter and resets need_update_region_after_open_settings.
     */
    private void loadUserRegion() {

        final int user_region = SettingsManager.UserRegion.getUserRegion(this);
        final RegionData regionData = SettingsManager.UserRegion.getRegionData(this);
        if (regionData == null || regionData.getRegionsSize() <= 0) {
            linearLayoutRegion.setVisibility(View.GONE);
        } else {
            // index 0 is the "no region" entry, regions follow from index 1
            final String[] regions;
            regions = new String[regionData.getRegionsSize()+1];
            // Stays 0 when the stored code is 0 or matches no listed region. For example, with
            // region codes listed as 5, 7, 9 and stored code 7, the loop sets index to 2.
            int index = 0;
            boolean user_is_select_region = false;
            if(user_region != 0) {
                user_is_select_region = true;
            }
            for(int i = 1; i < regionData.getRegionsSize() + 1; i++){
                int region_code_local = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i-1)).getRegion_code();
                regions[i] = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i - 1)).getRegion_name();
                if(user_is_select_region) {
                    if (region_code_local == user_region) {
                        index = i;
                    }
                }
            }
            regions[0] = getString(R.string.IIII11Il1I);

            // Picks the row layout, the drop-down layout and the spinner background tint for the
            // current theme.
            if(theme){
                UserRegionAdapter adapter = new UserRegionAdapter(this, 2131558577,regions);
                adapter.setDropDownViewResource(R.layout.I11IIl1I11);
                spinnerUserRegion.setAdapter(adapter);
                spinnerUserRegion.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            else {
                UserRegionAdapter adapter = new UserRegionAdapter(this, 2131558578, regions);
                adapter.setDropDownViewResource(R.layout.I1IIIIlI1I);
                spinnerUserRegion.setAdapter(adapter);
                spinnerUserRegion.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // the first selection callback comes from setSelection and must not trigger a playlist update
            need_update_region_after_open_settings = false;
            if(!user_is_select_region){
                spinnerUserRegion.setSelection(0);
            }
            else {
                spinnerUserRegion.setSelection(index);
            }

            spinnerUserRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    int selected_region_code;

                    // Position i maps back to the code at list position i-1, mirroring how the
                    // entries were filled; position 0 stores region 0.
                    if(i > 0){
                        selected_region_code = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i - 1)).getRegion_code();
                        SettingsManager.UserRegion.setUserRegion(getApplicationContext(), selected_region_code);
                    }
                    else {
                        SettingsManager.UserRegion.setUserRegion(getApplicationContext(), 0);
                    }
                    // Runs on every selection, including the first callback after a rebuild that
                    // does not request a playlist update.
                    SettingsManager.UserRegion.setUserIsNotIgnoreRegion(getApplicationContext());

                    if(need_update_region_after_open_settings){
                        SettingsManager.setUpdatePlaylist(getApplicationContext(), true);
                    }
                    else {
                        need_update_region_after_open_settings = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    /**
     * Writes only the CDN flag; the CDN switch's listener calls this on each toggle.
     */
    private void saveParameters() {
        SettingsManager.Player.setUserCdn(getApplicationContext(), switchCDN.isChecked());
    }

    /**
     * For example, videoQuality 1 with the save switch checked produces "0:1:0:1". The reload
     * afterwards reads it back to refresh the label, videoQuality and parameters.
     */
    private void saveQualitySelection() {
        // format: auto:high:low:manual
        String quality = "";

        if (videoQuality == 0) {
            quality = "1:0:0:";
        } else {
            if (videoQuality == 1) {
                quality = "0:1:0:";
            } else {
                quality = "0:0:1:";
            }
        }


        quality += (switchSaveQuality.isChecked()) ? "1" : "0";
        SettingsManager.saveParametersSettings(getApplicationContext(), quality);

        loadQualitySelection();
    }

    /**
     * Uses the same two strings as the time-zone dialog rows, so the label names the row that
     * moscow_flag selects.
     */
    private void setBaseTz() {
        textViewTimeZone.setText(moscow_flag ? R.string.lll1IIl1Il : R.string.Illll1l111);
    }

    /**
     * Toggles the timer from the keyboard. Because flag_timer mirrors the switch, the new value
     * changes the switch state, so its listener also saves the flag and updates the SeekBar
     * visibility.
     */
    private void setSettingsTimer() {
        flag_timer = !flag_timer;
        switchTimer.setChecked(flag_timer);
        SettingsManager.setTimerFlag(getApplicationContext(), flag_timer);
    }

    /**
     * When setting the theme switch to !theme changes its state, themeSwitch fires: it stores the
     * theme, runs this method once more without a state change, and saves through TLoader. Either
     * way, the region spinner and colours are rebuilt for this.theme.
     */
    private void setTextTheme(boolean theme) {
        switchTheme.setChecked(!theme);
        loadUserRegion();
        setTheme(this.theme);
    }

    /**
     * Colours the rows and switches for the given theme. toolbar.getNavigationIcon() is
     * dereferenced, so this must run after onCreate enables the up button.
     */
    private void setTheme(boolean theme) {

        int color;
        int drawable;

        if (!theme) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        if (theme) {
            drawable = R.drawable.I1llII1lII;
        } else {
            drawable = R.drawable.lI11II1I11;
        }

        toolbar.setBackgroundColor(getResources().getColor(theme ? R.color.IIll1I1111 : R.color.I11111l1II));
        toolbar.setTitleTextColor(color);
        toolbar.getNavigationIcon().setColorFilter(toolbar.getContext().getResources().getColor(theme ? R.color.I11111l1II : R.color.IIll1I1111), PorterDuff.Mode.SRC_ATOP);

        mainRoot.setBackgroundColor(getResources().getColor(theme ? 2131099739 : 2131099738));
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

        textViewTime.setTextColor(color);
        textTimer.setTextColor(color);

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

        // ColorStateList takes the first matching state set, so the checked entry must come before
        // the unchecked one; the two arrays line up by index.
        final int[][] Checked = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        final int[] ColorChecked = new int[]{
                getResources().getColor(theme ? 2131099740 : 2131099770),
                getResources().getColor(2131099748)
        };
        final ColorStateList colorStateList = new ColorStateList(Checked, ColorChecked);

        // setButtonTintList exists only from API 21, so older devices keep the default tint.
        if (Build.VERSION.SDK_INT >= 21) {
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
     * Acts only in TV mode and never makes views visible again, which is enough because tv_mode is
     * fixed once in onCreate.
     */
    private void setTvMode() {
        if (tv_mode) {
            switchSound.setVisibility(View.GONE);
            switchBrightness.setVisibility(View.GONE);

            TextView sound_textview = (TextView) findViewById(R.id.Il11111I1I);
            sound_textview.setVisibility(View.GONE);
            TextView brightness_textview = (TextView) findViewById(R.id.l11Illl1Il);
            brightness_textview.setVisibility(View.GONE);
            findViewById(R.id.lII1Illll1).setVisibility(View.GONE);

            switchTraffic.setVisibility(View.GONE);

        }
    }


    /**
     * Rows follow the videoQuality order 0, 1, 2, so the clicked position is stored as is and
     * saved. The lambda parameter shadows the field, hence SettingsActivity.this.
     */
    private void showQualitySelectionDialog() {
        String[] qualities = new String[]{
                getString(2131820880), getString(R.string.lIIl1I1I1l)
                , getString(R.string.lIlI1IlIlI)};

        // The theme picks one of two dialog styles, applied through a ContextThemeWrapper.
        int style = theme ? R.style.IIl11ll111 : R.style.IIlIlI11II;

        new AlertDialog.Builder(new ContextThemeWrapper(this, style))
                .setTitle(R.string.lIlll1lIII)
                .setSingleChoiceItems(qualities, videoQuality, (dialog, videoQuality) -> {
                    SettingsActivity.this.videoQuality = videoQuality;
                    saveQualitySelection();
                    dialog.cancel();
                })
                .setNegativeButton(2131820881, null)
                .create().show();
    }

    /**
     * Row 0 means moscow_flag false and row 1 means true; picking a row saves it through
     * changeTimeUser, refreshes the label and closes the dialog.
     */
    private void showTimeZoneSelectionDialog() {
        String[] timeZoneSetting = new String[]{getString(R.string.Illll1l111), getString(R.string.lll1IIl1Il)};
        int style = theme ? R.style.IIl11ll111 : R.style.IIlIlI11II;

        new AlertDialog.Builder(new ContextThemeWrapper(this, style))
                .setTitle(R.string.lIlI1IIIl1)
                .setSingleChoiceItems(timeZoneSetting, moscow_flag ? 1 : 0, (dialog, which) -> {
                    boolean switch_tz = (which != 0);
                    changeTimeUser(switch_tz);
                    setBaseTz();
                    dialog.cancel();
                })
                .setNegativeButton(2131820881, null)
                .create().show();
    }

    /**
     * Called from the theme switch listener with the inverse of its checked state.
     */
    private void themeSwitch(boolean theme) {
        this.theme = theme;
        setTextTheme(theme);
        TLoader.setTheme(this.theme, this);
    }

    /**
     * Shows the SeekBar and its minutes label only while the timer is enabled.
     */
    private void updateTimerVisibility(){
        int visiblity = flag_timer ? View.VISIBLE : View.GONE;
        seekBarTimer.setVisibility(visiblity);
        textTimer.setVisibility(visiblity);
    }

    /**
     * Only an actual change marks the user time zone as changed and requests a playlist update;
     * choosing the current value just re-saves it. For example, moscow_flag false and row 1 chosen
     * sets both flags.
     */
    public void changeTimeUser(boolean tz) {
        if(moscow_flag != tz){
            SettingsManager.UserTimeZone.setMoscowFlag(getApplicationContext(), tz);
            SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(getApplicationContext(), true);
            SettingsManager.setUpdatePlaylist(getApplicationContext(), true);
        }
        else {
            SettingsManager.UserTimeZone.setMoscowFlag(getApplicationContext(), tz);
        }
        moscow_flag = tz;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tv_mode is decided before any view setup because it controls whether the traffic
        // listener is attached and what setTvMode hides.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        setContentView(R.layout.llI1Il1II1);
        // Loaded before setBaseTz and the time-zone dialog read it.
        moscow_flag = SettingsManager.UserTimeZone.getMoscowFlag(this);
        mainRoot = (LinearLayout) findViewById(R.id.main_root);

        linearTimer = (LinearLayout) findViewById(R.id.llIllll1Ill);

        textViewQuality = (TextView) findViewById(R.id.llll11ll1l);
        textViewTimeZone = (TextView) findViewById(R.id.IIIlIIlII1);
        textViewQualitySelection = (TextView) findViewById(R.id.I11I11111I);
        textViewTime = (TextView) findViewById(R.id.IlIllI1Il1);

        switchTheme = (Switch) findViewById(R.id.I11llIIl1I);
        // Checked means theme false, so the listener passes the inverse.
        switchTheme.setOnCheckedChangeListener((buttonView, isChecked) -> themeSwitch(!isChecked));
        switchSound = (Switch) findViewById(R.id.IIIlllIIII);
        switchSound.setOnCheckedChangeListener((buttonView, isChecked) ->  SettingsManager.saveSoundSettings(getApplicationContext(), isChecked));
        switchBrightness = (Switch) findViewById(R.id.llllI11II1);
        switchBrightness.setOnCheckedChangeListener((buttonView, isChecked) ->  SettingsManager.saveBrightnessSettings(getApplicationContext(), isChecked));
        switchProportions = (Switch) findViewById(R.id.lI111lI1II);
        switchProportions.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsManager.saveProportionSettings(getApplicationContext(), isChecked));
        switchCDN = (Switch) findViewById(R.id.I1IlllIIl1);
        switchCDN.setOnCheckedChangeListener((buttonView, isChecked) -> saveParameters());
        switchAdditional = (Switch) findViewById(R.id.IIlll11II1);
        switchAdditional.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsManager.setAdditionalVideoParameters(getApplicationContext(), isChecked));
        switchSaveQuality = (Switch) findViewById(R.id.llIllll1II);
        switchSaveQuality.setOnCheckedChangeListener((buttonView, isChecked) -> saveQualitySelection());

        switchTraffic = (Switch) findViewById(R.id.Ill11IlI1I);

        // On TV no listener is attached, so changes to the traffic switch are not saved there.
        if(!tv_mode)
            switchTraffic.setOnCheckedChangeListener((button, flag) -> {
                SettingsManager.setMobilePriority(getApplicationContext(), switchTraffic.isChecked());
            });

        textTimer = (TextView) findViewById(R.id.III1111lI1);
        // Stored minutes; the SeekBar counts from 10, so 25 minutes is progress 15.
        int timer_time = SettingsManager.getTimerTime(getApplicationContext());
        textTimer.setText(timer_time + " минут.");

        seekBarTimer = (SeekBar) findViewById(R.id.l1l11Il1lI);
        seekBarTimer.setOnFocusChangeListener((view, b) -> is_focused_timer = b);
        // The max comes from an integer resource, so the longest timer is that value plus 10
        // minutes.
        seekBarTimer.setMax(getResources().getInteger(R.integer.llI11l1llI));
        // Set before the change listener is attached, so the stored time is not written back here.
        seekBarTimer.setProgress(timer_time - 10);
        seekBarTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // snap to steps of 5; the timer starts at 10 minutes
                if(progress % 5 != 0){
                    // For example, progress 13 becomes 10, and the resulting callback with 10
                    // shows and saves 20 minutes. Values between steps are never saved.
                    seekBarTimer.setProgress(progress - (progress % 5));
                }
                else {
                    int time = progress + 10;
                    textTimer.setText(time + " минут.");
                    SettingsManager.setTimerTime(getApplicationContext(), time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        switchTimer = (Switch) findViewById(R.id.l1IIl1lI1I);
        // Keeps flag_timer in sync with the switch, which setSettingsTimer relies on.
        switchTimer.setOnCheckedChangeListener((buttom, flag) -> {
            SettingsManager.setTimerFlag(getApplicationContext(), flag);
            flag_timer = flag;
            updateTimerVisibility();
        });


        linearQuality = (LinearLayout) findViewById(R.id.IIIl1lI111);
        // Made focusable so D-pad navigation can reach these rows and open their dialogs.
        linearQuality.setFocusable(true);
        linearQuality.setOnClickListener(view -> showQualitySelectionDialog());

        linearTimeZone = (LinearLayout) findViewById(R.id.IIlI1IIIII);
        linearTimeZone.setFocusable(true);
        linearTimeZone.setOnClickListener(view -> showTimeZoneSelectionDialog());

        // Runs before the region and toolbar views are looked up, and it only uses views already
        // found.
        loadRadioCheckNames();

        spinnerUserRegion = (Spinner) findViewById(R.id.lI1Il1Il1l);
        linearLayoutRegion = (LinearLayout) findViewById(R.id.lIlI1lIlI1);
        // Tapping anywhere on the region row opens the spinner's drop-down.
        linearLayoutRegion.setOnClickListener(view -> spinnerUserRegion.performClick());

        toolbar = (Toolbar) findViewById(R.id.Il1IIIII11);
        toolbar.setTitle(2131820941);
        setSupportActionBar(toolbar);
        // Enabling the up button gives the toolbar the navigation icon that setTheme tints.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The theme is applied last because setTextTheme needs the toolbar, spinner and region row
        // found above; the stored theme is read from TLoader just before.
        loadFlags();
        setBaseTz();
        setTvMode();
        theme = TLoader.getTheme(this);
        setTextTheme(this.theme);
    }

    /**
     * Center or Enter while the timer SeekBar has focus toggles the timer; the key event is still
     * passed to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean need_action = false;
        need_action |= (keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
        need_action |= (keyCode == KeyEvent.KEYCODE_ENTER);

        if (need_action) {
            if (is_focused_timer) {
                setSettingsTimer();
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Settings are written as each control changes, so nothing is saved or reloaded on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
