/*
 * The presenter drives this view through AdVideoPanel. It registers an AdvertActions listener,
 * feeds in the time and skip numbers, and calls the show and hide methods. initialize binds the
 * layout's views and turns clicks into listener calls. The only state kept here is the listener
 * and the mute flag, and the optional controls are hidden again after initialize and after each
 * gone().
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

/**
 * Default controls over an ad: the ad counter with the time left, volume, the skip countdown and
 * button, close, and the advertiser's link as a button or over the whole picture. Each ad starts
 * with only the counter; the presenter shows the rest when the ad allows it.
 */
public class AdVideoControlsView extends BaseVideoControlsView implements AdVideoPanel {

    /**
     * May stay null, and every click handler checks it, so clicks before setAdvertActionsListener
     * report nothing.
     */
    private AdvertActions advertActions;
    /**
     * Mirrors the volume icon, so the next click toggles from what the user sees, whether the
     * state was set by a click or by the presenter.
     */
    private boolean isMuted;

    private ImageButton volumeButton;
    private TextView skipText;
    private Button skipButton;
    private ImageButton closeButton;
    private Button linkButton;
    private View linkFrame;
    private TextView timeText;

    public AdVideoControlsView(Context context) {
        super(context);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize() {
        super.initialize();
        volumeButton = findViewById(R.id.volumeButton);
        skipText = findViewById(R.id.skipText);
        skipButton = findViewById(R.id.skipButton);
        closeButton = findViewById(R.id.closeButton);
        linkButton = findViewById(R.id.advertLinkButton);
        linkFrame = findViewById(R.id.advertLinkFrame);
        timeText = findViewById(R.id.time_text);

        // The icon flips first and the listener then gets the new state: from unmuted, a click
        // shows the muted icon and calls onVolumeClick(true).
        volumeButton.setOnClickListener(view -> {
            showMuteState(!isMuted);
            if (advertActions != null) advertActions.onVolumeClick(isMuted);
        });
        skipButton.setOnClickListener(view -> {
            if (advertActions != null) advertActions.onSkipClick();
        });
        closeButton.setOnClickListener(view -> {
            if (advertActions != null) advertActions.onCloseClick();
        });
        // The link button and the full-picture frame share this listener, so either one reports
        // onClickThrough(true).
        View.OnClickListener clickThrough = view -> {
            if (advertActions != null) advertActions.onClickThrough(true);
        };
        linkButton.setOnClickListener(clickThrough);
        linkFrame.setOnClickListener(clickThrough);
        // Ends with everything but the counter and time hidden, which is the state each ad starts
        // in.
        resetControls();
    }

    /**
     * timeText is left alone and is the only bound view whose visibility this does not touch.
     */
    private void resetControls() {
        volumeButton.setVisibility(GONE);
        skipText.setVisibility(GONE);
        skipButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        linkButton.setVisibility(GONE);
        linkFrame.setVisibility(GONE);
    }

    @Override
    public void setAdvertActionsListener(AdvertActions advertActions) {
        this.advertActions = advertActions;
    }

    /**
     * Shows the time left of the ad.
     */
    @Override
    public void setTimeInfo(int totalTime, int currentTime) {
        super.setTimeInfo(totalTime, currentTime);
        // The difference is read as milliseconds: 30000 and 4500 give 25500, shown as "0:25", and
        // a current time past the total shows "0:00".
        timeText.setText(TimeUtils.getFormattedTime(totalTime - currentTime));
    }

    /**
     * Both in seconds: the countdown shows the seconds left until the ad may be skipped.
     */
    @Override
    public void setSkipTimeInfo(int skipTime, int passedTime) {
        super.setSkipTimeInfo(skipTime, passedTime);
        // Math.max stops the countdown at zero: 5 and 2 show 3, and 5 and 7 show 0, formatted into
        // video_skip_countdown.
        skipText.setText(getResources().getString(R.string.video_skip_countdown, Math.max(skipTime - passedTime, 0)));
    }

    @Override
    public void showMuteState(boolean isMute) {
        super.showMuteState(isMute);
        isMuted = isMute;
        // The silent icon when muted and the normal speaker icon otherwise, both from the
        // platform's drawables.
        volumeButton.setImageResource(isMute ? android.R.drawable.ic_lock_silent_mode
                                              : android.R.drawable.ic_lock_silent_mode_off);
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(VISIBLE);
    }

    @Override
    public void showSkipButton() {
        skipButton.setVisibility(VISIBLE);
        if (isTvPlayer) {
            // On TV the skip button takes focus as it appears, so the remote's select key skips
            // without navigating.
            skipButton.requestFocus();
        }
    }

    @Override
    public void showSkipText() {
        skipText.setVisibility(VISIBLE);
    }

    @Override
    public void hideSkipText() {
        skipText.setVisibility(GONE);
    }

    @Override
    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public void showAdvertLinkButton(String text, boolean isClickable) {
        linkButton.setText(text);
        // With isClickable false the text still shows, but the button does not react.
        linkButton.setEnabled(isClickable);
        linkButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkButton() {
        linkButton.setVisibility(GONE);
    }

    @Override
    public void showAdvertLinkFrame() {
        linkFrame.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkFrame() {
        linkFrame.setVisibility(GONE);
    }

    /**
     * Also clears the controls of the last ad, so the next one starts with the counter only.
     */
    @Override
    public void gone() {
        super.gone();
        resetControls();
    }
}
