// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old 2.x API), not the real SDK:
// a plain FrameLayout so that a layout can declare the banner view. It loads and shows nothing.
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
