/*
 * Loads an app-open ad for one ad unit and decides when a caller may go on. fetchAd requests an ad
 * unless a fresh one is held; the load callback stores it with its load time, sends request and
 * receive statistics at most once each, and shows it if a caller is waiting. showAdIfAvailable
 * closes straight away after an ad was shown once, shows a ready ad, or else waits up to
 * maxSecondDownloadAds seconds before signalling a timeout. AppOpenFullScreenCallback updates
 * isShowingAd, adWasShown and appOpenAd directly from the same package.
 */
package alnera.ru.ctv.Advert;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter;

public class AppOpenManager {

    /**
     * Listener for close, shown and timeout events; it may be null, and every call site checks it.
     */
    AppOpenManagerInterface appOpenManagerInterface;

    AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback;
    private Activity activity;
    /**
     * True while a caller is waiting for an ad; cleared when the load callback shows the ad, when
     * the timeout fires or through setLoadingWaiting(false).
     */
    private boolean isWaiting = false;

    boolean isShowingAd = false;
    boolean adWasShown = false;
    private long loadTime = 0;
    /**
     * These three flags make each statistics event go out at most once per manager instance,
     * however many loads run.
     */
    private boolean isRequested = false;
    private boolean isReceived = false;
    private boolean isBadReceived = false;
    /**
     * Wait limit in seconds; showAdIfAvailable converts it to milliseconds.
     */
    private final int maxSecondDownloadAds;
    final int orientation;
    private final String code;
    final String blockName;

    public AppOpenManager(int maxSecondDownloadAds, int orientation, String idBlockAds, String blockAdsName) {
        this.maxSecondDownloadAds = maxSecondDownloadAds;
        // Rotation 90 or 270 maps to landscape; 0, 180 and any other value map to portrait.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            this.orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        } else {
            this.orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        }
        this.code = idBlockAds;
        this.blockName = blockAdsName;
    }

    /**
     * Lets a caller start or cancel waiting outside showAdIfAvailable; clearing it makes a pending
     * timeout do nothing.
     */
    public void setLoadingWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public void fetchAd(Context context) {
        // No new request is made while a fresh ad is held; an ad older than four hours is
        // replaced.
        if (isAdAvailable()) {
            return;
        }

        appOpenAdLoadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // Load time in milliseconds since the epoch, checked by
                        // wasLoadTimeLessThanNHoursAgo.
                        loadTime = (new Date()).getTime();

                        // Success and failure share isRequested, so the slot and request
                        // statistics are sent only for the first load outcome of either kind.
                        if (!isRequested) {
                            AdvertasingStatisticsReporter.sendSlotBannerAds(orientation,
                                    AdvertasingStatisticsReporter.BannerPosition.Start, false);
                            AdvertasingStatisticsReporter.sendRequestAdvertasing(false, blockName);
                            isRequested = true;
                        }
                        if (!isReceived) {
                            AdvertasingStatisticsReporter.sendRecivied(false, blockName);
                            isReceived = true;
                        }

                        // The ad is shown only if a caller is still waiting and showAdIfAvailable
                        // has already stored an activity; clearing isWaiting afterwards turns the
                        // pending timeout into a no-op.
                        if (isWaiting && activity != null) {
                            showAd(activity);
                            isWaiting = false;
                        }
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(int errorCode) {
                        if (!isRequested) {
                            AdvertasingStatisticsReporter.sendSlotBannerAds(orientation,
                                    AdvertasingStatisticsReporter.BannerPosition.Start, false);
                            AdvertasingStatisticsReporter.sendRequestAdvertasing(false, blockName);
                            isRequested = true;
                        }
                        if (!isBadReceived) {
                            AdvertasingStatisticsReporter.sendBadRecivied(false, blockName);
                            isBadReceived = true;
                        }
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(context, code, request, orientation, appOpenAdLoadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts as available only if one is held and it was loaded less than four hours
        // ago.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded three hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000,
        // so it is fresh; at exactly four hours the check fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void showAdIfAvailable(@NonNull final Activity activity) {
        // Stored so the load callback can show the ad later if it arrives while a caller waits.
        this.activity = activity;

        if (adWasShown) {
            if (appOpenManagerInterface != null) appOpenManagerInterface.onClose();
            return;
        }

        // While an ad is showing or none is ready, the call marks waiting so onAdLoaded can show
        // the ad. After maxSecondDownloadAds seconds the wait ends and onTimeOut fires, unless the
        // ad was shown meanwhile.
        if (isShowingAd || !isAdAvailable()) {
            isWaiting = true;
            // Example: maxSecondDownloadAds of 5 schedules the check after 5000 ms on the calling
            // thread's Looper.
            new Handler().postDelayed(() -> {
                // A wait ended earlier, for example through setLoadingWaiting(false), skips the
                // timeout callback.
                if (!isWaiting) return;
                isWaiting = false;
                if (appOpenManagerInterface != null) appOpenManagerInterface.onTimeOut();
            }, maxSecondDownloadAds*1000);
            return;
        }
        showAd(activity);
    }

    private void showAd(final Activity activity) {

    }

    private AdRequest getAdRequest() {
        // A default request with no targeting or extras.
        return new AdRequest.Builder().build();
    }

    public boolean isAdWasShown() {
        return adWasShown;
    }

    public void setAppOpenManagerInterface(AppOpenManagerInterface appOpenManagerInterface) {
        this.appOpenManagerInterface = appOpenManagerInterface;
    }

    public interface AppOpenManagerInterface {
        void onClose();

        void onShown();

        void onTimeOut();
    }
}
