/*
 * Shows the terms-of-use page inside a WebView dialog, with a progress bar that is hidden once the
 * page finishes loading. The WebView starts loading before the dialog is built and shown. If
 * inflating, loading or showing throws, the method falls back to a SimpleDialog. Its message is
 * the purchase_text_error string formatted with the page address.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import alnera.ru.ctv.Others.CtvWebViewClient;
import alnera.ru.ctv.Others.SimpleDialog;
import alnera.ru.ctv.Others.Utils;
import alnera.ru.ctv.R;

public class DialogTermOfUse {
    private static final String POLICY_URL = "http://cdn.example/docs/instructions/terms-of-use.html";

    public void showDialog(Context context){
        try{
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_web_view, null);
            ProgressBar loading = view.findViewById(R.id.webview_loading);
            WebView webView = view.findViewById(R.id.webview);

            webView.setWebViewClient(new CtvWebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The null check covers a layout without a webview_loading view, where
                    // findViewById returns null.
                    if (loading != null){
                        loading.setVisibility(View.GONE);
                    }
                }
            });

            // A text zoom of 100 percent keeps the page at its own size whatever the system font
            // scale is.
            webView.getSettings().setTextZoom(100);
            webView.loadUrl(POLICY_URL);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setTitle(R.string.purchase_text)
                    .setCancelable(true)
                    .setPositiveButton(R.string.playlist_back_button_title, null)
                    .create();
            dialog.show();
        } catch (Exception exception){
            SimpleDialog.show(context, context.getString(R.string.purchase_text), String.format(context.getString(R.string.purchase_text_error), POLICY_URL), Utils.checkBrowser(context));
        }
    }
}
