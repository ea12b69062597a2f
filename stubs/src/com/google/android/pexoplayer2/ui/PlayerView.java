// Stand-in for com.google.android.pexoplayer2 (a repackaged ExoPlayer 2, no public coordinates): not the real library.
// The view is the served ExoPlayer 2.19.1 PlayerView, so resize mode, controller, shutter colour and surface work as there.
package com.google.android.pexoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PlayerView extends com.google.android.exoplayer2.ui.PlayerView {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
