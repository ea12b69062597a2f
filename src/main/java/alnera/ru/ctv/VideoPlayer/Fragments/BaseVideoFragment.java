/*
 * Base fragment for the video player: it pauses and releases the player with the lifecycle, turns
 * vertical swipes into volume or window-brightness steps, toggles the video between fit and zoom,
 * and runs a sleep timer. onAttach reads the gesture settings and display size, and onCreateView
 * arms the timer. Subclasses supply hideControlView, resumedPlaying and svApp; this class calls
 * them on touch-down, on start/resume or ad end, and when the timer fires. On API 24 and up, pause
 * and resume follow onStop/onStart. Below 24 they follow onPause/onResume. While an ad plays,
 * resuming is skipped.
 */
package alnera.ru.ctv.VideoPlayer.Fragments;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.IptvStatisticsReporter;
import alnera.ru.ctv.VideoPlayer.LimePlayer;
import alnera.ru.mathlibrary.SettingsManager;

public abstract class BaseVideoFragment extends Fragment {

    protected Context context;
    protected LimePlayer player;
    protected PlayerView playerView;
    protected PlayerControlView playerControlView;
    protected FrameLayout framePlayer;
    /**
     * Set through setAdPlaying; while true, onStart and onResume do not call resumedPlaying and
     * swipe gestures are ignored.
     */
    protected boolean isAdPlaying = false;
    protected boolean isTouchEnabled = true; // Флаг для управления жестами
    protected TextView textSound;
    protected LinearLayout layoutSoundPanel;
    protected LinearLayout layoutBrightnessPanel;
    /**
     * Content position saved by pausePlaying just before the player is released. It stays null
     * until the first pause and is not updated when the current window is dynamic.
     */
    protected Long lastPlayerPosition = null;
    protected TextView textBrightness;
    /**
     * Counter bumped by changeScreen; its parity selects the resize mode, odd for fit and even for
     * zoom. From 0, the first call gives 1 (fit) and the second gives 2 (zoom).
     */
    int basicScreenPosition = 0;

    /**
     * Screen size in pixels, read once in onAttach and used for the touch zone, the left/right
     * split and the swipe step size.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Loaded from settings in onAttach; when false, swipes on that half of the screen change
     * nothing.
     */
    private boolean brightnessFlag = true;
    private boolean soundFlag = true;
    private Handler handlerTimer;
    private Runnable timerRunnable;
    /**
     * Vertical travel in pixels needed for one volume or brightness step, displayHeight / 50; on a
     * 1920 px tall display that is 38.4 px.
     */
    private float soundDiff = 0;
    private float diffY = 0;
    /**
     * Y reference from the touch-down or from the last applied step. Resetting it after each step
     * means every further soundDiff of travel yields one more step.
     */
    private float memY = 0;
    private float memX = 0;
    /**
     * Whether the current gesture began inside the central zone; it is set on each ACTION_DOWN and
     * checked by the later move and up events.
     */
    private boolean flagControlAvailable = false;
    /**
     * True when the gesture began on the right half (volume), false on the left half (brightness).
     */
    private boolean flagControlSwitch = false;
    /**
     * Window brightness in percent, 0..100; -1 means it has not yet been seeded from the system
     * setting.
     */
    private int brightnessSave = -1;

    /**
     * Needs the fragment attached, because requireActivity supplies the display metrics; onAttach
     * calls it right after storing the context.
     */
    private void initGestureControls() {
        soundFlag = SettingsManager.loadSoundSettings(context);
        brightnessFlag = SettingsManager.loadBrightnessSettings(context);
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        soundDiff = (float)displayHeight / 50;
    }

    private void initSleepTimer() {
        // Cancels any countdown posted by an earlier view creation, so only the new handler's
        // runnable can end up pending.
        if (handlerTimer != null) handlerTimer.removeCallbacks(timerRunnable);
        handlerTimer = new Handler();
        // defining the code block to execute
        timerRunnable = this::timerFunctionOff;
        // starting the timer
        timerSetUp();
    }

    /**
     * Records where playback stopped, but only for non-dynamic windows. It then stops and releases
     * the player, so player is null afterwards.
     */
    private void pausePlaying() {
        if (player != null) {
            if (!player.getExoPlayer().isCurrentWindowDynamic()) {
                lastPlayerPosition = player.getExoPlayer().getContentPosition();
            }
            player.trySetPlayWhenReady(false);
        }
        releasePlayer();
    }

    /**
     * Moves this window's brightness by 5 percent up or down without touching the system setting.
     * The first call seeds from the system value, e.g. 128 → 128*100/255 = 50 (integer division);
     * one upward step then gives 55 and screenBrightness 0.55. It does nothing when the context is
     * not an Activity, and exceptions such as a missing setting are only printed.
     */
    private void setBrightness(boolean isFlag) {
        int step;
        if (context instanceof Activity) {
            try {
                if (isFlag) {
                    step = 5;
                } else {
                    step = -5;
                }
                if (brightnessSave == -1) {
                    // system brightness is 0..255, converted to percent
                    brightnessSave = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
                }
                brightnessSave += step;

                // Clamps to 0..100 so that screenBrightness stays within 0.0..1.0.
                if (brightnessSave < 0) {
                    brightnessSave = 0;
                } else if (brightnessSave > 100) {
                    brightnessSave = 100;
                }

                float percentBrightness = ((float)brightnessSave / 100);

                Window window = ((Activity)context).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = percentBrightness;
                window.setAttributes(layoutParams);
                if (textBrightness != null) textBrightness.setText(String.format(getString(R.string.gesture_percent_title), brightnessSave));
                if ((layoutBrightnessPanel != null) && (layoutBrightnessPanel.getVisibility() != View.VISIBLE)) layoutBrightnessPanel.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Odd counter values select fit and even values select zoom; the chosen format is also
     * reported to the statistics reporter, with true meaning zoom.
     */
    private void setOnBasicColibrate() {
        final int stateOn = basicScreenPosition % 2;

        switch (stateOn){
            case 1:
                BaseVideoFragment.this.setVideoOnDefault();
                IptvStatisticsReporter.sendPlayerFormat(false, isRunOnTV());
                break;

            case 0:
                BaseVideoFragment.this.setVideoOnZoom();
                IptvStatisticsReporter.sendPlayerFormat(true, isRunOnTV());
                break;
        }
    }

    /**
     * Moves STREAM_MUSIC by one volume index. Steps that would go above the maximum or below 0 are
     * skipped. The flag 0 keeps the system volume UI hidden.
     */
    private void setSound(boolean isFlag) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volume;
        boolean isSet;
        if (isFlag) {
            volume = currentVolume + 1;
            isSet = volume <= maxVolume;
        } else {
            volume = currentVolume -1;
            isSet = volume >= 0;
        }
        if (isSet) {
            try {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                // Shows the level as a percentage of the maximum; for example, volume 8 of 15
                // gives (int)(800 / 15) = 53.
                int volumePercent = (int)((float)volume * 100 / (float)maxVolume);
                if (textSound != null) textSound.setText(String.format(getString(R.string.gesture_percent_title), volumePercent));
                if (layoutSoundPanel.getVisibility() != View.VISIBLE) layoutSoundPanel.setVisibility(View.VISIBLE);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both modes use the same full-size centred layout; only the resize mode differs (fit
     * letterboxes, zoom crops).
     */
    private void setVideoOnDefault() {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerView.setLayoutParams(layoutParams);
    }
    private void setVideoOnZoom() {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerView.setLayoutParams(layoutParams);
    }

    /**
     * Runs when the sleep-timer delay elapses and hands off to the subclass's svApp.
     */
    private void timerFunctionOff() {
        svApp();
    }

    /**
     * Reads the timer flag and the duration in minutes from settings and posts the runnable; 30
     * minutes becomes 30 * 60 * 1000 = 1,800,000 ms. It returns early before attach and relies on
     * initSleepTimer having created handlerTimer.
     */
    private void timerSetUp() {
        if (context == null) return;
        // Removes a pending run first, so that repeated setup never leaves two countdowns queued.
        timerRemove();
        boolean isTimerOn = SettingsManager.getTimerFlag(context);
        if (isTimerOn) {
            int timerTime = SettingsManager.getTimerTime(context);
            timerTime *= 60 * 1000;
            handlerTimer.postDelayed(timerRunnable, timerTime);
        }
    }

    protected boolean isRunOnTV() {
        UiModeManager uiModeManager = (UiModeManager) requireActivity().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Subclasses forward touch events here. Volume and brightness react only to gestures that
     * start away from the outer tenth of each edge; for a 1080 px width, X must lie strictly
     * between 108 and 972. The right half controls volume and the left half controls brightness.
     */
    protected void motionEvent(@NonNull MotionEvent event) {
        if (!isTouchEnabled) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                memY = event.getY(); // Координата Y
                final int kWidth = displayWidth / 10;
                final int kHeight = displayHeight / 10;
                memX = event.getX(); // Координата X

                // Флаг разрешения на пользовательскую регулировку яркости и громкости только при ограниченной зоне экрана
                flagControlAvailable = (memX > kWidth) & (memX < (kWidth * 9)) & (memY > kHeight) & (memY < (kHeight * 9));

                if (flagControlAvailable) {
                    // Режим регулировки громкости
                    flagControlSwitch = memX > (displayWidth / 2);
                }

                // Runs on every touch-down, even outside the control zone.
                hideControlView();
                break;

            // Each finger lift schedules the shown panel to hide after 5 seconds on a new Handler;
            // an earlier pending hide is not cancelled.
            case MotionEvent.ACTION_UP:
                if (flagControlAvailable) {
                    Handler handler1 = new Handler();
                    if (flagControlSwitch) {
                        handler1.postDelayed(() -> {
                            if (layoutSoundPanel != null) layoutSoundPanel.setVisibility(View.GONE);
                        }, 5000);
                    } else {
                        handler1.postDelayed(() -> {
                            if (layoutBrightnessPanel != null) layoutBrightnessPanel.setVisibility(View.GONE);
                        }, 5000);
                    }
                }
                break;

            // Upward travel (Y decreasing, diff > 0) raises the level and downward travel lowers
            // it. At most one step is applied per move event, however far the finger jumped.
            case MotionEvent.ACTION_MOVE:
                if (flagControlAvailable) {
                    diffY = event.getY();
                    float diff = memY - diffY;
                    if (diff > 0) {
                        if (diff > soundDiff) {
                            memY = diffY;
                            if (flagControlSwitch) {
                                if (soundFlag) setSound(true);
                            } else {
                                if (brightnessFlag) setBrightness(true);
                            }
                        }
                    } else {
                        if (Math.abs(diff) > soundDiff) {
                            memY = diffY;
                            if (flagControlSwitch) {
                                if (soundFlag) setSound(false);
                            } else {
                                if (brightnessFlag) setBrightness(false);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The context must be stored before initGestureControls, which reads settings through it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        initGestureControls();
    }

    /**
     * Arms the sleep timer each time a view is created and returns the superclass view unchanged.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSleepTimer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // From API 24 the player is paused in onStop instead, because a paused activity can still
        // be visible in multi-window mode.
        if (Util.SDK_INT < 24) {
            pausePlaying();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On API below 24 playback resumes here instead of in onStart; an ad in progress blocks
        // it.
        if (Util.SDK_INT < 24 && !isAdPlaying) {
            resumedPlaying();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24 && !isAdPlaying) {
            resumedPlaying();
        }
    }

    @Override
    public void onStop() {
        if (Util.SDK_INT >= 24) {
            pausePlaying();
        }
        super.onStop();
    }

    /**
     * Each call flips between fit and zoom by changing the counter's parity.
     */
    protected void changeScreen() {
        basicScreenPosition += 1;
        setOnBasicColibrate();
    }

    /**
     * Stops playback, clears the track selector, releases the player and nulls the field, so a
     * second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.trySetPlayWhenReady(false);
            player.setExoPlayerTrackSelector(null);
            player.release();
            player = null;
        }
    }

    protected abstract void hideControlView();

    public abstract void resumedPlaying();

    protected abstract void svApp();

    /**
     * Cancels the pending countdown without re-arming it; any exception is only printed.
     */
    public void timerRemove() {
        try {
            // removing callbacks
            handlerTimer.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the countdown from the full configured duration, re-reading the timer flag and time
     * from settings.
     */
    protected void timerFunctionUpdate() {
        try {
            // removing callbacks
            handlerTimer.removeCallbacks(timerRunnable);
            timerSetUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting an ad disables touch and pauses and releases the player. Ending it re-enables touch
     * and calls resumedPlaying.
     */
    public void setAdPlaying(boolean isAdPlaying) {
        this.isAdPlaying = isAdPlaying;
        setTouchEnabled(!isAdPlaying);
        if (isAdPlaying) {
            pausePlaying();
        } else {
            resumedPlaying();
        }
    }

    public void setTouchEnabled(boolean isTouchEnabled) {
        this.isTouchEnabled = isTouchEnabled;
    }

    public boolean getAdPlaying() {
        return isAdPlaying;
    }
}
