/*
 * Web chrome client that shows a page's fullscreen video view over the Activity's whole window and
 * later removes it. onShowCustomView adds the view to the decor view and saves the current system
 * UI flags and the callback. onHideCustomView removes the view, restores the flags and signals the
 * callback. A non-null mCustomView marks fullscreen as active, so show and hide must alternate.
 */
package alnera.ru.ctv.Others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class OTVChromeWebViewClient extends WebChromeClient {

    private Activity activityContext;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    protected FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    public OTVChromeWebViewClient(Activity activityContext) {
        this.activityContext = activityContext;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // No poster while nothing is fullscreen; otherwise a bitmap is decoded from a fixed
        // resource id.
        if (mCustomView == null) {
            return null;
        }

        return BitmapFactory.decodeResource(activityContext.getResources(), 2130837573);
    }

    /**
     * Reverses onShowCustomView: it removes the view, clears the marker, restores the saved UI
     * flags, then tells the WebView the view is hidden. It relies on an earlier show having set
     * the callback.
     */
    @Override
    public void onHideCustomView() {
        ((FrameLayout) activityContext.getWindow().getDecorView()).removeView(mCustomView);
        mCustomView = null;
        activityContext.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while a view is up ends the current fullscreen, and the new view
        // is not shown.
        if (mCustomView != null) {
            onHideCustomView();
            return;
        }

        mCustomView = view;
        mOriginalSystemUiVisibility = activityContext.getWindow().getDecorView().getSystemUiVisibility();
        mOriginalOrientation = activityContext.getRequestedOrientation();
        mCustomViewCallback = callback;

        ((FrameLayout) activityContext.getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Hides the status and navigation bars in immersive mode; the flags saved above are what
        // onHideCustomView restores.
        activityContext.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
