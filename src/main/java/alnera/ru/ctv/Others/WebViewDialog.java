/*
 * Shows a web page inside an AlertDialog: the layout's WebView loads the given URL under the given
 * title, and the dialog's one button only closes it. A progress bar in the same layout is hidden
 * once the page finishes loading.
 */
package alnera.ru.ctv.Others;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import alnera.ru.ctv.R;

public class WebViewDialog {
    public void show(Context context, String url, String title){
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.l1lIlIll1l,null);
        final ProgressBar loading = v.findViewById(R.id.l11I11Illl);
        final WebView wv = v.findViewById(R.id.ll1Il1Il1I);
        wv.setWebViewClient(new CtvWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar may be absent from the layout, so it is null-checked. Hiding it
                // again on a later page finish does nothing new.
                if (loading != null){loading.setVisibility(View.GONE);}
            }
        });
        // Fixes text zoom at 100% so the page keeps its own text size whatever the system font
        // scale is.
        wv.getSettings().setTextZoom(100);
        wv.loadUrl(url);
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setView(v);
        adb.setTitle(title);
        // A null listener means the button just dismisses the dialog.
        adb.setPositiveButton(R.string.I1lIIlI1lI, null);
        adb.create().show();
    }
}
