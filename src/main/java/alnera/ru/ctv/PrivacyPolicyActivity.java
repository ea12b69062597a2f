/*
 * Shows the privacy policy web page in a WebView under a toolbar with an up button, colored by the
 * theme flag from TLoader.getTheme. onCreate loads the page, installs the toolbar as the action
 * bar and only then applies the colors; the up button sends a statistics report and goes back.
 */
package alnera.ru.ctv;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import alnera.ru.ctv.Others.CtvWebViewClient;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.mathlibrary.TLoader;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webPrivacyPolicy;
    private Toolbar toolbar;
    private LinearLayout mainRoot;

    /**
     * A true flag gives a white toolbar and background with a black title and icon; false uses the
     * night colors with a white title and icon.
     */
    private void themeSetUp(){
        if(TLoader.getTheme(this)){
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.getNavigationIcon().setColorFilter(toolbar.getContext()
                    .getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            mainRoot.setBackgroundColor(Color.WHITE);

        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorNight));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.getNavigationIcon().setColorFilter(toolbar.getContext()
                    .getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            mainRoot.setBackgroundColor(getResources().getColor(R.color.colorLightNight));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        mainRoot = findViewById(R.id.mainRoot);

        webPrivacyPolicy = findViewById(R.id.web_policy_privacy);
        webPrivacyPolicy.setWebViewClient(new CtvWebViewClient());
        webPrivacyPolicy.loadUrl("https://media.example/privacy-policy");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Runs last because it tints the navigation icon, which the toolbar gets from
        // setDisplayHomeAsUpEnabled(true); called earlier, getNavigationIcon() could return null.
        themeSetUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reports through ApplicationStatisticsReporter before closing the screen
            // like back, and returns true to consume the event; other items go to the default
            // handling.
            case android.R.id.home:
                ApplicationStatisticsReporter.sendTvChannelList();
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
