/*
 * Attach an instance with setOnTouchListener and override onSwipeTop. onTouch hands each event to
 * a GestureDetector whose listener checks flings against the thresholds.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns an upward fling on a view into onSwipeTop. A fling counts when it moves at least
 * SWIPE_DISTANCE px, faster than SWIPE_VELOCITY px/s, more vertically than horizontally.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes onTouch consume it, so the view keeps
                // sending the rest of the gesture and a fling can be detected.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null) return false;
                // Screen y grows downward, so an upward swipe has a negative dy: from y 800 to 650
                // with dx 40 gives -dy 150, which passes.
                float dy = up.getY() - down.getY();
                float dx = up.getX() - down.getX();
                if (-dy > SWIPE_DISTANCE && Math.abs(dy) > Math.abs(dx) && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    onSwipeTop();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Empty by default, and a subclass overrides it to react.
     */
    public void onSwipeTop() {
    }
}
