package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Sizes of the system bars over an activity's window.
 */
class SystemUiBarSize {

    private final Activity activity;

    SystemUiBarSize(Activity activity) {
        this.activity = activity;
    }

    /**
     * Height in px of the navigation bar at the bottom of the window; 0 when there is none there
     * (no bar, a bar at the side, or the window not laid out yet).
     */
    int getNavigationBarHeight() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        return insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
    }
}
