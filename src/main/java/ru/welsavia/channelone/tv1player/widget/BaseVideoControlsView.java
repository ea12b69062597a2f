/*
 * Base class for player control panels. It implements VideoPanel with mostly empty hooks, tracks
 * whether the panel counts as shown, and turns touch or key input into start, continue and stop
 * interaction events for the actions listener. Touch tracking runs only when isTvPlayer is false
 * and key handling only when it is true. The flag must be set before inflation finishes to change
 * focusability in initialize. Each state method (seek, empty, play, pause, stop) marks the panel
 * shown and asks the toolbar listener to show. hide clears that mark and hides the toolbar.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class BaseVideoControlsView extends RelativeLayout implements VideoPanel {

    /**
     * Selects the input mode: false uses touch tracking, true uses key events; subclasses also
     * read it.
     */
    protected boolean isTvPlayer = false;
    /**
     * Starts as emptyActionsListener, and setActionsListener maps null back to it, so the code
     * below calls it without null checks.
     */
    protected VideoPanel.Actions actionsListener = emptyActionsListener;
    /**
     * Same null-to-empty mapping through setToolbarControl.
     */
    protected ValvoroPlayerToolbarListener valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;

    /**
     * The panel's own shown flag, separate from the view's visibility. The state methods set it,
     * hide clears it, and isVisible() returns it. show() and gone() change only the view's
     * visibility.
     */
    private boolean isVisible = false;
    /**
     * Stays true from ACTION_DOWN until a move reaches touchSlop; downX and downY hold the raw
     * screen coordinates of the press.
     */
    private boolean isClick;
    private float downX;
    private float downY;
    /**
     * The platform's scaled distance in pixels that a touch must move before it counts as a drag;
     * filled in initialize.
     */
    private float touchSlop;

    public BaseVideoControlsView(Context context) {
        super(context);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseVideoControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * Runs once from onFinishInflate, so child views already exist when subclasses look them up
     * here. In touch mode the panel itself becomes focusable and clickable, so it consumes touches
     * that no child takes.
     */
    protected void initialize() {
        if (!isTvPlayer) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.setClickable(true);
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * One gesture runs from DOWN to UP or CANCEL, and the stop event reports whether it stayed a
     * click. Example with touchSlop 16 px and a press at (100,200): a move to (110,215) gives
     * max(10,15)=15, still a click; a move to (100,217) gives 17, a drag.
     */
    protected void processTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            downX = event.getRawX();
            downY = event.getRawY();
            actionsListener.onStartInteractionWithPanel();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once false, isClick stays false for the rest of the gesture, even if the finger
            // moves back.
            if (calculateMaxDistance(event) >= touchSlop) {
                isClick = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // CANCEL is reported like UP, so each start sent on DOWN is followed by one stop.
            actionsListener.onStopInteractionWithPanel(isClick);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In TV mode every key event passing through this view, key-ups included, keeps the
        // interaction alive before normal dispatch.
        if (isTvPlayer) {
            actionsListener.onContinueInteractionWithPanel();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onKeyDown is called for key-down events, so each press sends a start immediately
        // followed by a non-click stop.
        if (isTvPlayer) {
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                actionsListener.onStartInteractionWithPanel();
            }
            actionsListener.onStopInteractionWithPanel(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the larger of the horizontal and vertical offsets rather than the straight-line
     * distance.
     */
    private float calculateMaxDistance(MotionEvent event) {
        return Math.max(Math.abs(downX - event.getRawX()), Math.abs(downY - event.getRawY()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Watches touches before the children see them and always passes them on, so buttons still
        // work while the gesture is tracked.
        if (!isTvPlayer) {
            processTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setTimeInfo(int currentPositionMs, int totalDurationMs) {}

    @Override
    public void setBufferInfo(int bufferPercents) {}

    @Override
    public void showMuteState(boolean isMute) {}

    @Override
    public void showLoading() {}

    /**
     * Each state method below marks the panel shown and shows the toolbar; subclasses add their
     * widget changes on top.
     */
    @Override
    public void showSeekState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showEmptyState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPlayState() {
        Loggi.d("ddd", "showPlayState " + this.getClass().getSimpleName());
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showPauseState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void showStopState() {
        isVisible = true;
        if (valvoroPlayerToolbarListener != null) {
            valvoroPlayerToolbarListener.show();
        }
    }

    @Override
    public void gone() {
        this.setVisibility(GONE);
        actionsListener = emptyActionsListener;
    }

    @Override
    public void hide() {
        isVisible = false;
        if (valvoroPlayerToolbarListener != null){
            valvoroPlayerToolbarListener.hide();
        }
    }

    @Override
    public void show() {
        // Changes only the view's visibility; the shown flag keeps whatever the last state method
        // or hide set.
        this.setVisibility(VISIBLE);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void hideNextButton() {}

    @Override
    public void showNextButton() {}

    @Override
    public void hidePreviousButton() {}

    @Override
    public void showPreviousButton() {}

    @Override
    public void setActionsListener(VideoPanel.Actions panelActionsListener) {
        // Null is mapped to the empty listener, so the touch and key handlers never call a null
        // listener.
        if (panelActionsListener != null) {
            actionsListener = panelActionsListener;
        } else {
            actionsListener = emptyActionsListener;
        }
    }

    @Override
    public void isTvPlayer(boolean isTvPlayer) {
        this.isTvPlayer = isTvPlayer;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener) {
        if (toolbarListener != null) {
            valvoroPlayerToolbarListener = toolbarListener;
        } else {
            valvoroPlayerToolbarListener = emptyVitirnaToolbarListener;
        }
    }

    @Override
    public void setSkipTimeInfo(int position, int duration) {

    }

    @Override
    public void hideAdvertLabel() {
        // Both labels are optional in the layout; each one is looked up and hidden only if it
        // exists.
        View advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            advertLabel.setVisibility(View.GONE);
        }
        View timeLabel = findViewById(R.id.time_text);
        if (timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }

    }

    @Override
    public void showAdvertLabel(int advertAmount, int currentAdvert) {
        TextView advertLabel = findViewById(R.id.advert_label);
        if (advertLabel != null) {
            // currentAdvert is zero-based and shown one-based: currentAdvert 0 with advertAmount 3
            // shows the label text followed by "1/3".
            advertLabel.setText(getResources().getString(R.string.video_advert_label) + " " + (currentAdvert + 1) + "/" + advertAmount);
            advertLabel.setVisibility(View.VISIBLE);
        }
        View timeLabel = findViewById(R.id.time_text);
        if (timeLabel != null) {
            timeLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {

    }
}
