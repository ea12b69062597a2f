/*
 * Handles the full-screen events of an app-open ad on behalf of one AppOpenManager: it writes that
 * manager's package-private state fields, reports each event to AdvertasingStatisticsReporter
 * under the manager's block name, and forwards close and shown events to the manager's listener
 * when one is set.
 */
package alnera.ru.ctv.Advert;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter;

class AppOpenFullScreenCallback extends FullScreenContentCallback {
    final AppOpenManager appOpenManager;
    final Activity activity;

    AppOpenFullScreenCallback(final AppOpenManager appOpenManager, final Activity activity) {
        this.appOpenManager = appOpenManager;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Dropping the ad after dismissal makes isAdAvailable return false, so a later fetchAd
        // loads a new one.
        appOpenManager.appOpenAd = null;
        appOpenManager.isShowingAd = false;
        if (appOpenManager.appOpenManagerInterface != null)
            appOpenManager.appOpenManagerInterface.onClose();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdvertasingStatisticsReporter.sendError(false, appOpenManager.blockName, adError.getMessage(), AdvertasingStatisticsReporter.ErrorAdsEnum.watchError);
        // A failed show is still reported to the listener as a close so the caller can continue;
        // isShowingAd and adWasShown are left unchanged.
        if (appOpenManager.appOpenManagerInterface != null)
            appOpenManager.appOpenManagerInterface.onClose();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (appOpenManager.orientation == AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE) {
        } else {
        }

        AdvertasingStatisticsReporter.sendShowAds(false, AdvertasingStatisticsReporter.AdvertShowType.Start, AdvertasingStatisticsReporter.AdvertBlockType.Banner, appOpenManager.blockName, "", "");

        appOpenManager.isShowingAd = true;
        // Once adWasShown is true, every later showAdIfAvailable call reports a close without
        // showing anything.
        appOpenManager.adWasShown = true;
        if (appOpenManager.appOpenManagerInterface != null)
            appOpenManager.appOpenManagerInterface.onShown();
    }

    @Override
    public void onAdClicked() {
        AdvertasingStatisticsReporter.sendMoreDetails(false, appOpenManager.blockName);
    }
}
