/*
 * Binds the on-demand video control widgets from the layout to the actionsListener inherited from
 * the base view, and shows or hides them for each player state. Clicks and seek releases go out to
 * the listener, while time and buffer updates come in through setTimeInfo and setBufferInfo and
 * are written to the seek bar. The mSeekBarTracking flag is set while the user drags the thumb,
 * and it blocks those incoming updates so the thumb stays where the user holds it. Each override
 * calls the base method first and then adjusts only the views looked up in initialize.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.util.TimeUtils;

/**
 * Default controls view for vod by Tv1Player
 * Contains UI-components, which will be shown or hidden
 * according to current player state
 */
public class VodVideoControlsView extends BaseVideoControlsView {
    private View mSeekBarPanel;
    private ImageButton mQualityButton;
    private ImageButton mNextButton;
    private ImageButton mPreviousButton;
    private SeekBar mSeekBar;
    private TextView mTimeText;
    private TextView mDurationText;
    private ProgressBar mProgressBar;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    /**
     * True only between the start and stop of a user drag on the seek bar; while it is true,
     * setTimeInfo and setBufferInfo leave the bar untouched.
     */
    private boolean mSeekBarTracking = false;

    public VodVideoControlsView(Context context) {
        super(context);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The seek bar panel, seek bar, next and previous buttons are null-checked wherever they
        // are used, so a layout may omit them; the remaining views are used without checks.
        mSeekBarPanel = findViewById(R.id.seek_bar_panel);
        mQualityButton = (ImageButton) findViewById(R.id.qualityButton);
        mNextButton = (ImageButton) findViewById(R.id.nextButton);
        mPreviousButton = (ImageButton) findViewById(R.id.prevButton);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mTimeText = (TextView) findViewById(R.id.time_text);
        mDurationText = (TextView) findViewById(R.id.duration_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPlayButton = (ImageButton) findViewById(R.id.play_button);
        mPauseButton = (ImageButton) findViewById(R.id.pause_button);

        // listen for click on controls and call actions listener on any of this case
        mPauseButton.setOnClickListener(view -> actionsListener.onPauseClick());
        mPlayButton.setOnClickListener(view -> actionsListener.onPlayClick());

        if(mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Both labels are refreshed from the bar on every change, whether it comes
                    // from setTimeInfo or from a drag, so the duration text always follows the
                    // current max.
                    mDurationText.setText(TimeUtils.getFormattedTime(seekBar.getMax()));
                    mTimeText.setText(TimeUtils.getFormattedTime(progress));

                    // Once the user moves the thumb, the buffered range no longer matches the new
                    // position, so it is cleared; setBufferInfo cannot redraw it until the drag
                    // ends.
                    if (fromUser) {
                        mSeekBar.setSecondaryProgress(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mSeekBarTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek is reported only on release and uses the final position, not every
                    // intermediate step; the flag is cleared afterwards so that updates resume.
                    actionsListener.onSeek(seekBar.getProgress());
                    mSeekBarTracking = false;
                }
            });
        }
        mQualityButton.setOnClickListener(view -> actionsListener.onQualityClick());
        if(mNextButton != null) {
            mNextButton.setOnClickListener(view -> actionsListener.onNextClick());
        }
        if(mPreviousButton != null) {
            mPreviousButton.setOnClickListener(view -> actionsListener.onPreviousClick());
        }

        // hide all the controls at startup
        showEmptyState();
    }

    @Override
    public void hideNextButton() {
        super.hideNextButton();

        if(mNextButton != null) {
            mNextButton.setVisibility(GONE);
        }
    }

    @Override
    public void hidePreviousButton() {
        super.hidePreviousButton();

        if(mPreviousButton != null) {
            mPreviousButton.setVisibility(GONE);
        }
    }

    @Override
    public void showNextButton() {
        super.showNextButton();

        if(mNextButton != null) {
            mNextButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showPreviousButton() {
        super.showPreviousButton();

        if(mPreviousButton != null) {
            mPreviousButton.setVisibility(VISIBLE);
        }
    }
    @Override
    public void showLoading() {
        super.showLoading();
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        if (mSeekBarPanel != null) {
            // INVISIBLE rather than GONE keeps the panel's space in the layout, so nearby controls
            // do not shift when it reappears.
            mSeekBarPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeekState() {
        super.showSeekState();
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        if(mSeekBar != null) {
            // The bar stays disabled while a seek is pending so that a second drag cannot start;
            // showPlayState and showPauseState enable it again.
            mSeekBar.setEnabled(false);
        }
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        // Only the previous button is hidden here; the next button keeps whatever visibility it
        // had.
        if(mPreviousButton != null) {
            mPreviousButton.setVisibility(GONE);
        }
        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        if (mSeekBarPanel != null) {
            mSeekBarPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.VISIBLE);
        if (mSeekBarPanel != null) {
            mSeekBarPanel.setVisibility(View.VISIBLE);
        }
        if(mSeekBar != null) {
            mSeekBar.setEnabled(true);
        }
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        mProgressBar.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        if (mSeekBarPanel != null) {
            mSeekBarPanel.setVisibility(View.VISIBLE);
        }
        if(mSeekBar != null) {
            mSeekBar.setEnabled(true);
        }
    }

    @Override
    public void setTimeInfo(int totalTime, int currentTime) {
        super.setTimeInfo(totalTime, currentTime);
        if(!mSeekBarTracking && mSeekBar != null) {
                // Max is set before progress because SeekBar clamps progress to the current max;
                // with an old max of 100, a new total of 5000 and a position of 3000, setting
                // progress first would store 100.
                mSeekBar.setMax(totalTime);
                mSeekBar.setProgress(currentTime);
        }
    }

    @Override
    public void setBufferInfo(int bufferPercent) {
        super.setBufferInfo(bufferPercent);
        if(!mSeekBarTracking && mSeekBar != null){
            // Converts a percentage to the bar's scale, for example 40 / 100f * 5000 = 2000; float
            // division keeps values under 100 percent from truncating to 0.
            mSeekBar.setSecondaryProgress((int) (bufferPercent / 100f * mSeekBar.getMax()));
        }
    }

    @Override
    public void hide() {
        super.hide();

        if (mSeekBarPanel != null) {
            mSeekBarPanel.setVisibility(View.INVISIBLE);
        }
        // Every control becomes INVISIBLE and keeps its layout space; the next state method
        // decides which controls return.
        mProgressBar.setVisibility(View.INVISIBLE);
        mPlayButton.setVisibility(View.INVISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
    }
}
