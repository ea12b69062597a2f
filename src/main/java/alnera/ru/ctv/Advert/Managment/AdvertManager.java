/*
 * Runs the ads for one screen: an AdMob banner and interstitial, a Yandex banner, and a Yandex
 * interstitial set up with an AdFox block. The constructor stores the container that holds both
 * banners. initializationAdvertManagerLogics must then run to store the views and configure every
 * ad object, and only after that loadingAdsAfterInitialization, which picks one or two banners by
 * screen width. Interstitials are loaded and shown on demand through paired load and show methods.
 * Their listeners report each stage to a caller-supplied InterstitialInterface and send an
 * analytics request, and all analytics requests reuse one shared parameter list.
 */
package alnera.ru.ctv.Advert.Managment;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnera.ru.ctv.Advert.Managment.ManagmentInterfaces.InterstitialInterface;
import alnera.ru.ctv.Advert.TestDevices;
import alnera.ru.ctv.ConfigurationApp.Advertasing.AdvertasingIds;
import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.mathlibrary.SettingsManager;

public class AdvertManager {

    /**
     * Reused by every analytics report: each report clears it, adds the pairs adsst, adstp, adsid
     * and adstm (adstm is System.currentTimeMillis as text), then hands it to requestMonit.
     */
    private ArrayList<String[]> analysticMonitParams = new ArrayList<String[]>();

    /**
     * Optional receiver for Google interstitial events; every use is null-checked, so leaving it
     * unset only silences the callbacks.
     */
    private InterstitialInterface googleInterstitialInterface;
    private AnalysticMonitRequest analysticMonitRequest;
    private Context context;

    private AdView googleBanner;
    private com.google.android.gms.ads.AdRequest googleAdRequest;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;

    private RelativeLayout relativeLayoutGoogleBanner;

    private InterstitialAd adFoxInterstitial;
    private AdRequest adFoxAdRequest;
    private InterstitialInterface adFoxInterstitialInterface;
    private LinearLayout linearLayoutBannersView;

    /**
     * Marks an AdFox interstitial request in flight. It is set in loadInterstitialAdFox and
     * cleared in both the loaded and failed callbacks, and it plays the role that isLoading()
     * plays for the Google interstitial.
     */
    private boolean isAdFoxLoading = false;

    /**
     * Passed to onInterstitialLoader: Yes after a successful interstitial load, No after a failed
     * one.
     */
    public enum AnswerAds {
        Yes,
        No
    }

    /**
     * Stores only the banner container; the ad objects stay null until
     * initializationAdvertManagerLogics runs.
     */
    public AdvertManager(LinearLayout linearLayoutBannersView) {
        this.linearLayoutBannersView = linearLayoutBannersView;
    }

    /**
     * Must run before any load or show call. The views and context are dereferenced during setup,
     * so none may be null, and the context also builds the analytics helper and both
     * interstitials.
     */
    public void initializationAdvertManagerLogics(Context context, AdView googleBanner,
                                                  com.yandex.mobile.ads.AdView yandexBanner,
                                                  RelativeLayout relativeLayoutGoogleBanner,
                                                  RelativeLayout relativeLayoutYandexBanner) {
        this.context = context;
        this.analysticMonitRequest = new AnalysticMonitRequest(context);
        this.googleBanner = googleBanner;
        this.yandexBanner = yandexBanner;
        this.relativeLayoutGoogleBanner = relativeLayoutGoogleBanner;
        this.relativeLayoutYandexBanner = relativeLayoutYandexBanner;
        // Runs last because the per-network setup methods read the fields assigned above.
        initializationAds();
    }

    /**
     * Google goes first so its global test-device configuration is in place before its requests
     * are built.
     */
    private void initializationAds() {
        initializationGoogleAds();
        initializationYandexAds();
        initializationAdFoxAds();
    }

    /**
     * The null check lets a manager built with a null container ignore visibility calls.
     */
    public void invisibleBanners() {
        if(linearLayoutBannersView != null) {
            linearLayoutBannersView.setVisibility(View.GONE);
        }
    }

    public void visibleBanners() {
        if(linearLayoutBannersView != null) {
            linearLayoutBannersView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on googleAdRequest and yandexAdRequest built during initialization. On narrow screens
     * the Yandex container is hidden and only the Google banner loads. Each container's final
     * visibility is set later by its banner listener.
     */
    public void loadingAdsAfterInitialization() {
        if (getLogicBanner()) {
            googleBanner.loadAd(googleAdRequest);
            yandexBanner.loadAd(yandexAdRequest);
        } else {
            relativeLayoutYandexBanner.setVisibility(View.GONE);
            googleBanner.loadAd(googleAdRequest);
        }
    }

    /**
     * Sets the banner layout weights and returns whether the screen is wide enough for two
     * banners. For example, if the thresholds come to 962 px and 1280 px, a 720 px screen gets
     * weights 0 and false, 1080 px gets weights 0 and true, and 1440 px gets weights 1 and true.
     * Both containers' layout params must be LinearLayout.LayoutParams, or the casts throw
     * ClassCastException.
     */
    private boolean getLogicBanner() {

        boolean isOKForDualBanner = true;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        LinearLayout.LayoutParams googleLayoutParams = (LinearLayout.LayoutParams) relativeLayoutGoogleBanner.getLayoutParams();
        LinearLayout.LayoutParams yandexLayoutParams = (LinearLayout.LayoutParams) relativeLayoutYandexBanner.getLayoutParams();

        // The int casts drop any fractional pixel from the dp conversion.
        int widthThresholdForDualBannerOnPixels = (int) Dimensions.pxFromDp(context, 481); // 481 dp
        int widthThresholdToCenterBannersOnPixels = (int) Dimensions.pxFromDp(context, 640); // 640 dp

        // Equal weights of 1 split the row width between the two banners; weight 0 leaves each at
        // its own size.
        if (displayMetrics.widthPixels >= widthThresholdToCenterBannersOnPixels) {
            googleLayoutParams.weight = 1.0f;
            yandexLayoutParams.weight = 1.0f;
        } else {
            googleLayoutParams.weight = 0.0f;
            yandexLayoutParams.weight = 0.0f;
        }

        // Below 481 dp only the Google banner is used.
        if(displayMetrics.widthPixels < widthThresholdForDualBannerOnPixels) {
            isOKForDualBanner = false;
        }

        return isOKForDualBanner;
    }


    /******************************************************************************************
     *************************************** Google Ads ****************************************
     ******************************************************************************************/

    public boolean showInterstitialGoogle(boolean restartChannelServiceIsNeed) {
        // Returns true when nothing was shown, so the caller must carry on by itself. It returns
        // false after show() runs, which needs a loaded ad and a true flag, and
        // readyPlayingInterstitial is then called.
        boolean needJump = true;
        if (googleInterstitial != null && googleInterstitial.isLoaded() && restartChannelServiceIsNeed) {
            googleInterstitial.show();
            needJump = false;
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.readyPlayingInterstitial();
            }
        }
        return needJump;
    }

    public void loadInterstitialGoogle() {
        // Requests only when the ad is neither loaded nor loading. Otherwise the else branch calls
        // readyNextAdsQueue, so the caller can move on instead of waiting for a load callback.
        if (googleInterstitial != null && !googleInterstitial.isLoaded() && !googleInterstitial.isLoading()) {
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.onInterstitialRequest();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            // The request event is sent before loadAd, so it is logged even if the load then
            // fails.
            analysticMonitParams.add(new String[] {"adsst", "request"});
            analysticMonitParams.add(new String[] {"adstp", "google"});
            analysticMonitParams.add(new String[] {"adsid", "googleinterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
            googleInterstitial.loadAd(googleAdRequest);

        } else {
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.readyNextAdsQueue();
            }
        }
    }

    private void initializationGoogleAds() {
        // Copies the test device array into a list for RequestConfiguration;
        // MobileAds.setRequestConfiguration applies it globally to later requests.
        List<String> testDeviceIds = new ArrayList<String>(Arrays.asList(TestDevices.ads_device_test_id));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        googleAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // The banner size and ad unit must be set before the first loadAd in
        // loadingAdsAfterInitialization.
        googleBanner.setAdSize(AdSize.BANNER);

        googleBanner.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
        googleBanner.setAdListener(googleBannerAdEventListener);

        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        googleInterstitial.setAdListener(googleInterstitialAdEventListener);
    }

    /**
     * Keeps the Google banner container's visibility in line with the latest load result: hidden
     * on failure, shown on success.
     */
    private AdListener googleBannerAdEventListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            relativeLayoutGoogleBanner.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            relativeLayoutGoogleBanner.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Forwards interstitial stages to googleInterstitialInterface and logs analytics. A failed
     * load reports No but sends no analytics event.
     */
    private AdListener googleInterstitialAdEventListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.onInterstitialLoader(AnswerAds.No);
            }
        }

        @Override
        public void onAdLoaded() {
            if(googleInterstitialInterface != null) {
                googleInterstitialInterface.onInterstitialLoader(AnswerAds.Yes);
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "answer"});
            analysticMonitParams.add(new String[] {"adstp", "google"});
            analysticMonitParams.add(new String[] {"adsid", "googleinterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
        }

        @Override
        public void onAdClicked() {
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.onInterstitialClicked();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "complete_url"});
            analysticMonitParams.add(new String[] {"adstp", "google"});
            analysticMonitParams.add(new String[] {"adsid", "googleinterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
        }

        @Override
        public void onAdOpened() {
            if (googleInterstitialInterface != null) {
                googleInterstitialInterface.onInterstitialOpened();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "show"});
            analysticMonitParams.add(new String[] {"adstp", "google"});
            analysticMonitParams.add(new String[] {"adsid", "googleinterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
        }

        // Does nothing at all when no interface is set, so neither the complete event nor the ads
        // time is recorded. A post-roll ad triggers callBackPressed instead of resuming playback.
        // Otherwise playback resumes first and onInterstitialClosed follows.
        @Override
        public void onAdClosed() {
            if(googleInterstitialInterface != null) {
                if(googleInterstitialInterface.isPostRollAds()) {
                    googleInterstitialInterface.callBackPressed();
                } else {
                    googleInterstitialInterface.resumePlayingAfterInterstitial();
                    if (googleInterstitialInterface != null) {
                        googleInterstitialInterface.onInterstitialClosed();
                    }
                }

                if (analysticMonitParams.size() > 0) {
                    analysticMonitParams.clear();
                }
                analysticMonitParams.add(new String[] {"adsst", "complete"});
                analysticMonitParams.add(new String[] {"adstp", "google"});
                analysticMonitParams.add(new String[] {"adsid", "googleinterstitial"});
                analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
                analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);

                // Stores the close time through SettingsManager.
                SettingsManager.setAdsTime(context, System.currentTimeMillis());
            }
        }
    };

    /**
     * Listeners read this field when each callback fires, so a replacement interface receives all
     * later events.
     */
    public void setGoogleInterstitialInterface(InterstitialInterface googleInterstitialInterface) {
        this.googleInterstitialInterface = googleInterstitialInterface;
    }

    /******************************************************************************************
     *************************************** Yandex Ads ****************************************
     ******************************************************************************************/

    private com.yandex.mobile.ads.AdView yandexBanner;
    /**
     * Built in initializationYandexAds and used by loadingAdsAfterInitialization.
     */
    private AdRequest yandexAdRequest;
    /**
     * Assigned in initializationAdvertManagerLogics, then hidden by the narrow-screen path or by a
     * failed Yandex load.
     */
    private RelativeLayout relativeLayoutYandexBanner;

    private void initializationYandexAds() {
        // The block id comes from AdvertasingIds and must be set before the banner is loaded.
        yandexAdRequest = AdRequest.builder().build();
        yandexBanner.setBlockId(AdvertasingIds.yandexBannerId);
        yandexBanner.setAdEventListener(yandexBannerAdEventListener);
    }

    /**
     * A successful load shows both the banner view and its container; a failure hides only the
     * container.
     */
    private AdEventListener yandexBannerAdEventListener = new AdEventListener.SimpleAdEventListener() {
        @Override
        public void onAdLoaded() {
            yandexBanner.setVisibility(View.VISIBLE);
            relativeLayoutYandexBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            relativeLayoutYandexBanner.setVisibility(View.GONE);
        }
    };

    /***************************************************************************************
     ****************************************** AdFox **************************************
     **************************************************************************************/

    public boolean showInterstitialAdFox(boolean restartChannelServiceIsNeed) {

        // Same contract as showInterstitialGoogle: true means nothing was shown and the caller
        // continues; false means the AdFox interstitial is on screen.
        boolean needJump = true;
        if(adFoxInterstitial != null && adFoxInterstitial.isLoaded() && restartChannelServiceIsNeed) {
            adFoxInterstitial.show();
            needJump = false;
            if (adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.readyPlayingInterstitial();
            }
        }
        return needJump;
    }

    public void loadInterstitialAdFox() {
        // Uses isAdFoxLoading rather than the SDK to detect a pending request. The flag stays true
        // until the loaded or failed callback fires, and until then every call takes the else
        // branch to readyNextAdsQueue.
        if(adFoxInterstitial != null && !adFoxInterstitial.isLoaded() && !isAdFoxLoading) {
            isAdFoxLoading = true;
            if(adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.onInterstitialRequest();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "request"});
            // The analytics network tag for this interstitial is regionmedia, not adfox.
            analysticMonitParams.add(new String[] {"adstp", "regionmedia"});
            analysticMonitParams.add(new String[] {"adsid", "regionmediainterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
            adFoxInterstitial.loadAd(adFoxAdRequest);

        } else {
            if (adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.readyNextAdsQueue();
            }
        }
    }

    private void initializationAdFoxAds() {
        adFoxInterstitial = new InterstitialAd(context);
        adFoxInterstitial.setBlockId("ADFOX_BLOCK_ID");
        adFoxAdRequest = AdRequest.builder().build();
        adFoxInterstitial.setInterstitialEventListener(adFoxInterstitialEventListener);
    }

    /**
     * Mirrors the Google interstitial listener. A failed load clears the in-flight flag and
     * reports No without an analytics event, and a successful load also clears the flag before
     * reporting Yes.
     */
    private InterstitialEventListener adFoxInterstitialEventListener = new InterstitialEventListener() {
        @Override
        public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
            isAdFoxLoading = false;
            if (adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.onInterstitialLoader(AnswerAds.No);
            }
        }

        @Override
        public void onInterstitialLoaded() {
            isAdFoxLoading = false;
            if(adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.onInterstitialLoader(AnswerAds.Yes);
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "answer"});
            analysticMonitParams.add(new String[] {"adstp", "regionmedia"});
            analysticMonitParams.add(new String[] {"adsid", "regionmediainterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
        }

        // Plays the part of Google's onAdOpened: it reports the opening and logs the show event.
        @Override
        public void onInterstitialShown() {
            if (adFoxInterstitialInterface != null) {
                adFoxInterstitialInterface.onInterstitialOpened();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "show"});
            analysticMonitParams.add(new String[] {"adstp", "regionmedia"});
            analysticMonitParams.add(new String[] {"adsid", "regionmediainterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);
        }

        // Leaving the app and plain opening are not reported; the show is handled by
        // onInterstitialShown.
        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdOpened() {

        }

        // Both close and dismiss end through the same finish procedure.
        @Override
        public void onAdClosed() {
            adFoxInterstitialFinishProcedure();
        }

        @Override
        public void onInterstitialDismissed() {
            adFoxInterstitialFinishProcedure();
        }
    };

    /**
     * Closing work for the AdFox interstitial. Unlike the Google close handler, it calls
     * onInterstitialClosed before resumePlayingAfterInterstitial. With no interface set it does
     * nothing, so no complete event is sent and the ads time is not stored.
     */
    private void adFoxInterstitialFinishProcedure() {
        if(adFoxInterstitialInterface != null) {
            if(adFoxInterstitialInterface.isPostRollAds()) {
                adFoxInterstitialInterface.callBackPressed();
            } else {
                adFoxInterstitialInterface.onInterstitialClosed();
                adFoxInterstitialInterface.resumePlayingAfterInterstitial();
            }

            if (analysticMonitParams.size() > 0) {
                analysticMonitParams.clear();
            }
            analysticMonitParams.add(new String[] {"adsst", "complete"});
            analysticMonitParams.add(new String[] {"adstp", "regionmedia"});
            analysticMonitParams.add(new String[] {"adsid", "regionmediainterstitial"});
            analysticMonitParams.add(new String[] {"adstm", Long.toString(System.currentTimeMillis())});
            analysticMonitRequest.requestMonit(0, 0, analysticMonitParams, "0", null);

            SettingsManager.setAdsTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Like the Google setter, a replacement takes effect for every later AdFox callback.
     */
    public void setAdFoxInterstitialInterface(InterstitialInterface adFoxInterstitialInterface) {
        this.adFoxInterstitialInterface = adFoxInterstitialInterface;
    }
}
