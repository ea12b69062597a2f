package alnera.ru.ctvshka.Others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows WebView full-screen video by adding the view on top of the activity's decor view. It
 * restores the previous UI flags and orientation afterwards.
 */
public  class OTVChromeWebViewClient extends WebChromeClient{
    private Activity activityContext = null;
    // These are used for the functionality of the full-screen video.
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    protected FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    @Override
    public Bitmap getDefaultVideoPoster() {
        // No poster is returned until a custom view is showing.
        if (mCustomView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(activityContext.getResources(), 2130837573);
    }

    public OTVChromeWebViewClient(Activity pContext) {
        activityContext = pContext;
    }

    /**
     * Only valid after onShowCustomView, since the saved callback is used unchecked. The callback
     * is told last, after the view is removed and the old state restored.
     */
    public void onHideCustomView() {
        ((FrameLayout)activityContext.getWindow().getDecorView()).removeView(this.mCustomView);
        this.mCustomView = null;
        activityContext.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
        activityContext.setRequestedOrientation(this.mOriginalOrientation);
        this.mCustomViewCallback.onCustomViewHidden();
        this.mCustomViewCallback = null;
    }

    public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
        // A second show request while a view is up hides the current one instead. The new view and
        // callback are not kept.
        if (this.mCustomView != null) {
            onHideCustomView();
            return;
        }
        this.mCustomView = paramView;
        // Saved before the flags are changed below, so onHideCustomView can restore them.
        this.mOriginalSystemUiVisibility = activityContext.getWindow().getDecorView().getSystemUiVisibility();
        this.mOriginalOrientation = activityContext.getRequestedOrientation();
        this.mCustomViewCallback = paramCustomViewCallback;
        ((FrameLayout)activityContext.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
        activityContext.getWindow().getDecorView().setSystemUiVisibility(3846);
    } // end of fun onShowCustomView.

} // end of class OTVChromeWebViewClient.

/*
    WebViewClient - базовый класс, для перехвата событий, связанных с рендерингом контента
    WebChromeClient - для получения событий обновления заголовка, JavaScript функции для диалогов alert(),javascript,
    иконки сайта, состояния прогресса и для показа видео в полноэкранном режиме.
    Передается параметром в метод setWebChromeClient
 */
