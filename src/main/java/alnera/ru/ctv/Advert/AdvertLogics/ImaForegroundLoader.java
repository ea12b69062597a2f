/*
 * Requests a foreground IMA ad into a given view container and reports at most one outcome to an
 * ImaInterface listener: either an AdsManager to show or a not-loaded signal. loadAd builds the
 * SDK objects and calls requestAds, which starts a 10-second timer and logs a "request" analytics
 * event. The timer, onAdsManagerLoaded and onAdError race on the timeout_is_allow flag, so the
 * first one to run decides the outcome and the later ones do not notify. setImaInterface should be
 * called before loadAd.
 */
package alnera.ru.ctv.Advert.AdvertLogics;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;

import alnera.ru.ctv.Analystic.AnalysticMonitRequest;

public class ImaForegroundLoader implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {
  private Context context;
  private ViewGroup container;

  private ImaSdkFactory mSdkFactory;
  private AdsLoader mAdsLoader;
  private AdsManager adsManager;
  private ImaInterface imaInterface;

  private AnalysticMonitRequest analysticMonitRequest;

  /**
   * Milliseconds. It is used both as the VAST load timeout given to the SDK and as the delay of
   * the local timeout runnable, so both expire after 10 s.
   */
  private int timeout_range = 10000;
  private String adTagUrl;
  private Handler timeoutHandler;
  private Runnable timeoutRunnable;
  /**
   * One-shot gate that stays true until the first outcome (timeout, load or error) claims it.
   * After that, the other outcomes no longer notify the listener.
   */
  private boolean timeout_is_allow;

  private ArrayList<String[]> params;

  public ImaForegroundLoader(Context context, String adTagUrl, ViewGroup container) {
    this.adTagUrl = adTagUrl;
    this.container = container;

    this.context = context;
    timeout_is_allow = true;

    analysticMonitRequest = new AnalysticMonitRequest(context);
    initializationHandler();
  }

  private void initializationHandler() {
    // Handler() binds to the looper of the thread running the constructor, so the loader must be
    // created on a thread that has a looper.
    timeoutHandler = new Handler();
    timeoutRunnable = () -> {
      // The flag is cleared only when a listener exists. If no listener is set when the timer
      // fires, a later load or error can still claim the outcome.
      if (timeout_is_allow) {
        if (imaInterface != null) {
          imaInterface.adNotLoaded();
          timeout_is_allow = false;
        }
      }
    };
  }

  public void loadAd() {
    mSdkFactory = ImaSdkFactory.getInstance();

    ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
    settings.setLanguage("ru");

    AdDisplayContainer mAdContainer = mSdkFactory.createAdDisplayContainer();
    // Ads are rendered into the container view passed to the constructor.
    mAdContainer.setAdContainer(container);

    mAdsLoader = mSdkFactory.createAdsLoader(context, settings, mAdContainer);

    mAdsLoader.addAdsLoadedListener(this);
    mAdsLoader.addAdErrorListener(this);
    requestAds();
  }

  private void requestAds(){
    AdsRequest request = mSdkFactory.createAdsRequest();

    request.setAdTagUrl(adTagUrl);
    request.setVastLoadTimeout(timeout_range);

    // Reports a fixed position of 0 out of a duration of 120 that never advances, so the SDK
    // always sees the same content progress.
    request.setContentProgressProvider(() -> new VideoProgressUpdate(0, 120));
    mAdsLoader.requestAds(request);

    // The runnable is never removed on success or error. If it fires late, it finds the flag false
    // and does nothing.
    timeoutHandler.postDelayed(timeoutRunnable, timeout_range);

    params = new ArrayList<>();
    params.add(new String[]{"adsst", "request"});
    params.add(new String[]{"adstp", "ima"});
    params.add(new String[]{"adstm", Long.toString(System.currentTimeMillis())});
    // Logs the request time to the monitoring service, paired with the "answer" event sent when an
    // AdsManager arrives.
    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
  }


  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
    adsManager = event.getAdsManager();
    // Records whether this callback is the first outcome before clearing the flag. For example, if
    // the timer has already fired, firstOutcome is false, so the answer is still logged but
    // showIma is not called.
    boolean firstOutcome = timeout_is_allow;
    timeout_is_allow = false;

    if (adsManager != null) {
      params = new ArrayList<>();
      params.add(new String[]{"adsst", "answer"});
      params.add(new String[]{"adstp", "ima"});
      params.add(new String[]{"adstm", Long.toString(System.currentTimeMillis())});
      analysticMonitRequest.requestMonit(0, 0, params, "0", null);

      if (firstOutcome && imaInterface != null) {
        imaInterface.showIma(adsManager);
      }
    }
  }

  @Override
  public void onAdError(AdErrorEvent errorEvent) {
    if (timeout_is_allow) {
      timeout_is_allow = false;

      if (imaInterface != null) {
        imaInterface.adNotLoaded();
      }
    }
  }

  /**
   * Must be set before the first outcome, otherwise that outcome is not reported.
   */
  public void setImaInterface(ImaInterface imaInterface) {
    this.imaInterface = imaInterface;
  }


  public interface ImaInterface {
    void showIma(AdsManager adsManager);
    void adNotLoaded();
  }
}
