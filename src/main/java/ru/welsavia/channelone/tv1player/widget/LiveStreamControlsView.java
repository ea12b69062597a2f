/*
 * Control panel for live playback. The play, pause and quality buttons forward to the actions
 * listener, and each player state sets which of the progress bar, buttons, control panel and
 * preview list are shown. When the layout has a preview list, it rests pushed down below the panel
 * and slides up when the show-list button is touched. It slides back down when the controls hide.
 * Each slide animates the list's bottom margin, switches its adapter's clickability and notifies
 * the PanelShowCallback. notHideControls keeps hide from collapsing a list that was just opened.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.videoPanel.VideoPanelAdapter;

public class LiveStreamControlsView extends BaseVideoControlsView {

    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlPanel;
    private ImageButton qualityButton;
    private Button showListButton;
    private RecyclerView videoPreviewList;

    private PanelShowCallback callback;
    /**
     * Set when the show-list button is touched and cleared 400 ms after the list opens. While it
     * is true, hide does nothing, so a hide arriving during the opening gesture doesn't collapse
     * the list.
     */
    private boolean notHideControls = false;
    
    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used only by the slide methods; a callback set after inflation misses the first slide-down
     * that initialize starts.
     */
    public void setCallback(PanelShowCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initialize() {
        super.initialize();
        progressBar = findViewById(R.id.progress_bar);
        playButton = findViewById(R.id.play_button);
        pauseButton = findViewById(R.id.pause_button);
        controlPanel = findViewById(R.id.seek_bar_panel);
        qualityButton = findViewById(R.id.qualityButton);
        videoPreviewList = findViewById(R.id.videoPreviewList);
        showListButton = findViewById(R.id.showListButton);

        // The lambdas read actionsListener at click time, so they use a listener set later or
        // reset by gone.
        playButton.setOnClickListener(view -> actionsListener.onPlayClick());
        pauseButton.setOnClickListener(view -> actionsListener.onPauseClick());
        qualityButton.setOnClickListener(view -> actionsListener.onQualityClick());

        // Starts with everything hidden until the player reports a state.
        showEmptyState();

        // Slide setup runs only when the layout includes the preview list.
        if (videoPreviewList != null) {
            setVideoPreviewList();
        }
    }

    private void setVideoPreviewList() {
        int additionalMarginForList = 30;
        // Adds 30 dp of bottom padding to the control panel, so its content sits above the
        // pushed-down list; at density 2.0 that is 60 px.
        controlPanel.setPadding(0,  0,  0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, additionalMarginForList, getResources().getDisplayMetrics()));
        setVideoPanelStartPosition();

        showListButton.setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Overriding onTouch without calling super means the base listener's onTouch
                // doesn't run for this button. Every touch event on it (down, move, up) opens the
                // list and is consumed.
                notHideControls = true;
                LiveStreamControlsView.this.setVideoPanelFinalPosition();
                return true;
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                LiveStreamControlsView.this.setVideoPanelFinalPosition();
            }


        });
    }

    private void animateBottomMargin(RelativeLayout.LayoutParams params, int toMargin, View view) {
        // Animates from the current margin, so a slide started mid-animation continues from where
        // the list is. Each frame writes the value into the shared LayoutParams and requests
        // layout, over 200 ms with an easing-out curve.
        ValueAnimator varAnimator = ValueAnimator.ofInt(params.bottomMargin, toMargin);
        varAnimator.addUpdateListener(valueAnimator -> {
            params.bottomMargin = (Integer)valueAnimator.getAnimatedValue();
            view.requestLayout();
        });
        varAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        varAnimator.setDuration(200);
        varAnimator.start();
    }

    private void setVideoPanelStartPosition() {
        if (callback != null) {
            callback.panelHided();
        }
        // The negative margin moves the list 84 dp down past the bottom edge; applyDimension
        // converts it to pixels, for example -168 at density 2.0, and the cast truncates it to
        // int.
        int listHeight = -84;
        showListButton.setVisibility(View.VISIBLE);
        // Rows aren't clickable while the list is collapsed, so tapping the part still showing
        // doesn't start a video.
        if (videoPreviewList.getAdapter() instanceof VideoPanelAdapter) {
            ((VideoPanelAdapter) videoPreviewList.getAdapter()).setClickable(false);
        }

        animateBottomMargin((RelativeLayout.LayoutParams) videoPreviewList.getLayoutParams(),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, listHeight, getResources().getDisplayMetrics()),
                videoPreviewList);
    }

    private void setVideoPanelFinalPosition() {
        if (callback != null) {
            callback.panelShowed();
        }
        showListButton.setVisibility(View.GONE);
        if (videoPreviewList.getAdapter() instanceof VideoPanelAdapter) {
            ((VideoPanelAdapter) videoPreviewList.getAdapter()).setClickable(true);
        }
        // Zero dp returns the list to its laid-out position.
        int toMargin = 0;
        animateBottomMargin((RelativeLayout.LayoutParams) videoPreviewList.getLayoutParams(),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) toMargin, getResources().getDisplayMetrics()),
                videoPreviewList);
        // After 400 ms, longer than the 200 ms slide, hide may collapse the panel again; Handler()
        // posts to the looper of the calling thread.
        new Handler().postDelayed(() -> notHideControls = false, 400);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        // INVISIBLE keeps the list's and panel's space, so the layout doesn't jump. hideLoading
        // hides only the progress bar, and the next state method restores the rest.
        videoPreviewList.setVisibility(View.INVISIBLE);
        controlPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading(){
        super.hideLoading();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeekState() {
        super.showSeekState();
        progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        // GONE here, unlike in hide, so the empty state takes no layout space.
        videoPreviewList.setVisibility(GONE);
        controlPanel.setVisibility(GONE);
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        if (isTvPlayer){
            pauseButton.requestFocus();
        }
        // The list and its button are hidden only when an adapter is set and has no items; with no
        // adapter at all they are shown.
        if (videoPreviewList.getAdapter() != null && videoPreviewList.getAdapter().getItemCount() == 0) {
            videoPreviewList.setVisibility(View.GONE);
            showListButton.setVisibility(View.GONE);
        } else {
            videoPreviewList.setVisibility(View.VISIBLE);
            showListButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        progressBar.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
        videoPreviewList.setVisibility(View.VISIBLE);
        // Pausing slides the list open and reports panelShowed; the item-count check below may
        // still hide it when the adapter is empty.
        setVideoPanelFinalPosition();
        controlPanel.setVisibility(View.VISIBLE);
        if (isTvPlayer){
            playButton.requestFocus();
        }
        if (videoPreviewList.getAdapter() != null && videoPreviewList.getAdapter().getItemCount() == 0) {
            videoPreviewList.setVisibility(View.GONE);
            showListButton.setVisibility(View.GONE);
        } else {
            videoPreviewList.setVisibility(View.VISIBLE);
            showListButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // While notHideControls is set, the whole call is skipped, including the base class's
        // shown-flag reset and toolbar hide.
        if (!notHideControls) {
            super.hide();
            Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
            progressBar.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            // Slides the list back down and reports panelHided before making it invisible, so it
            // reappears in the collapsed position.
            setVideoPanelStartPosition();
            videoPreviewList.setVisibility(View.INVISIBLE);
            controlPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void disable() {
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        // Applies the panel's enabled flag to each child as well, since setEnabled on the panel
        // alone doesn't reach its children.
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        videoPreviewList.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        videoPreviewList.setEnabled(true);
        controlPanel.setEnabled(true);
    }
}
