package dat.sdk.library.adsmanagment.loader;

import android.content.Context;
import android.os.Handler;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import dat.sdk.R;
import dat.sdk.library.adsmanagment.data.vast.VastView;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.DatConfiguration;
import dat.sdk.library.configurator.data.AdLoadParam;

import java.io.IOException;
import java.io.InputStream;

public class VastLoader implements AdsLoader.AdsLoadedListener, AdErrorEvent.AdErrorListener {
    /**
     * Marks links that are read from the app's assets instead of being fetched by the SDK.
     */
    private static final String MOC_PREFIX = "file://";
    // Time that is waiting while VastResponse will not return error.
    private static final int TIMEOUT_RANGE = 6000;

    /**
     * Added to TIMEOUT_RANGE so the handler fires at 7000 ms, giving the SDK's own 6000 ms VAST
     * timeout the first chance to report an error.
     */
    private static final int HANDLER_SHIFT_RANGE = 1000;

    private final AdsLoader mAdsLoader;
    private final ImaSdkFactory mSdkFactory;
    private final Context context;
    private VastView vastView;
    private VastInterface vastInterface;
    /**
     * Stays null until loadAd or loadAdsAsStub runs, and is handed back in every callback.
     */
    private AdLoadParam adLoadParam = null;
    private final String loaderName;

    private boolean timeoutIsAllow = false; // whether the loader may still report a timeout error
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    // constructor
    public VastLoader(Context ctx, String loaderName1) {
        context = ctx;
        loaderName = loaderName1;
        // The view must exist before the ads loader is created, because its UI container and video
        // player form the ad display container.
        vastView = createVastView(ctx, loaderName1);

        // Create the SDK factory
        mSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings imaSdkSettings = mSdkFactory.createImaSdkSettings();
        imaSdkSettings.setLanguage("ru");
        imaSdkSettings.setAutoPlayAdBreaks(false);
        imaSdkSettings.setDebugMode(false);

        // With zero redirects the SDK does not follow wrapper responses to another VAST URL.
        if (DatConfiguration.isDenyWrapper()) {
            imaSdkSettings.setMaxRedirects(0);
        }

        // Initialize the SDK
        mSdkFactory.initialize(ctx, imaSdkSettings);

        // Create the AdsLoader
        mAdsLoader = mSdkFactory.createAdsLoader(ctx, imaSdkSettings,
                ImaSdkFactory.createAdDisplayContainer(vastView.getVastUiContainer(), vastView.getVideoAdPlayer()));

        // Add the Listeners
        mAdsLoader.addAdsLoadedListener(this);
        mAdsLoader.addAdErrorListener(this);
        // A Handler created with no arguments binds to the current thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        initializationHandler();
    }

    public int getVastBlockId() {
        // Returns 0 when no load has started yet.
        return adLoadParam != null ? adLoadParam.getVastBlockId() : 0;
    }

    private VastView createVastView(Context ctx, String loaderName) {
        VastView v = new VastView(ctx, loaderName);
        v.setName(loaderName);
        return v;
    }

    private void initializationHandler () {
        timeoutHandler = new Handler();

        // Define the code block to be executed
        timeoutRunnable = () -> {
            // The flag is cleared on success, on error and after the first firing, so a timeout is
            // reported at most once per request.
            if (timeoutIsAllow && vastInterface != null) {
                NLog.printAdsLog("VastLoader timeout error -> time = " + System.currentTimeMillis());
                vastInterface.vastTimeoutError(adLoadParam, isItFirstLoader());
                timeoutIsAllow = false;
            }
        };
    }

    // Main methods
    public void loadAd(AdLoadParam param) {
        this.adLoadParam = param;
        NLog.printAdsLog("VastLoader.loadAd(" + param.getVastUrl() + ", " + param.getVastId() + ", " + param.getVastBlockId() + ") time=" +  System.currentTimeMillis());
        timeoutIsAllow = true;
        // Only this path announces the start of a load and sends the request event. Stub loads
        // skip both.
        vastInterface.sayLoadStarted();
        requestAds(param.getVastUrl());

        DatConfiguration.sendAdRequestNoWrapperEvent(param);
    }

    public void loadAdsAsStub(AdLoadParam param) {
        this.adLoadParam = param;
        NLog.printAdsLog("VastLoader.loadAdsAsStub(" + param.getVastUrl() + "), " + vastView.getName());
        timeoutIsAllow = true;
        requestAds(param.getVastUrl());
    }

    private void requestAds(String vastUrl) {
        NLog.printAdsLog("VastLoader.requestAds("+vastUrl+") time=" +  System.currentTimeMillis());
        // Create an AdsRequest object to request an ad from the ad server.
        AdsRequest request = mSdkFactory.createAdsRequest();

        // If vastUrl is a Moc file link:
        if (vastUrl.startsWith(MOC_PREFIX)) {
            InputStream inputStream = null;
            String result;
            String filePath = vastUrl.subSequence(MOC_PREFIX.length(), vastUrl.length()).toString();
            try {
                inputStream = context.getApplicationContext().getAssets().open(filePath);
                // The whole asset is taken as the size reported by available() and read in a
                // single read call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                result = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                request.setAdTagUrl(vastUrl);
                result = "";
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            request.setAdsResponse(result);
        } else { // If vastUrl is a regular link.
            request.setAdTagUrl(vastUrl);
        }
        // This is the SDK's own VAST load timeout, separate from the handler timer below.
        request.setVastLoadTimeout(TIMEOUT_RANGE);
        // Specify the Video Player to continuously sync an ads manager with.
        request.setContentProgressProvider(vastView.getContentProgressProvider());
        request.setAdWillPlayMuted(false);
        mAdsLoader.requestAds(request);

        // Starting count of timeout time before start loading Vast
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_RANGE+HANDLER_SHIFT_RANGE);
        NLog.printAdsLog("Request ads from server: " + vastUrl);

        if (vastInterface != null) vastInterface.vastAdsRequest(vastUrl);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent e) {
        NLog.printAdsLog("VastLoader.onAdsManagerLoaded() time=" +  System.currentTimeMillis());
        // Clearing the flag turns the pending timeout runnable into a no-op, since it stays on
        // the handler until the next request removes it.
        timeoutIsAllow = false;
        AdsManager mAdsManager = e.getAdsManager();
        // Success is forwarded only when both the interface and the load parameters are set.
        if (vastInterface != null && adLoadParam != null) {
            vastInterface.vastLoadedSuccess(vastView, mAdsManager, adLoadParam);
        } else if (adLoadParam == null) {
            NLog.printAdsLog(">>> Alarm! AdLoadParam is NULL!");
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        AdError adError = adErrorEvent.getError();
        NLog.printAdsLog("VastLoader.onAdError(adErrorEvent -> " + adError.getErrorType() + ", " + adError.getErrorCode() + ", " + adErrorEvent.getError().getMessage() + ") time=" +  System.currentTimeMillis());
        // Clearing the flag keeps the pending timer from also reporting this failed request as a
        // timeout.
        if (timeoutIsAllow) {
            timeoutIsAllow = false;
        }
        // adLoadParam is passed as it stands and is still null if no load has started.
        if (vastInterface != null) vastInterface.vastLoadedError(adLoadParam, adErrorEvent, isItFirstLoader());
    }

    // Listeners and interfaces
    public void setVastInterface(VastInterface iv) {
        vastInterface = iv;
    }

    // Check if VastView is busy for playing:
    public boolean vastViewPlayerBusy() {
        // The view counts as busy whenever its player reports that it is not available.
        return !vastView.isPlayerAvailable();
    }

    /**
     * Releases the player and drops the interface, so later SDK callbacks are no longer forwarded.
     */
    public void removeVastView() {
        if (vastView != null) {
            vastView.removeVideoPlayer();
            vastView = null;
        }
        if (vastInterface != null) vastInterface = null;
    }

    /**
     * Detaches this object from the SDK loader so it receives no further loaded or error events.
     */
    public void removeListenersAndInterfaces() {
        if(mAdsLoader != null){
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader.removeAdsLoadedListener(this);
        }
    }

    private boolean isItFirstLoader() {
        // The first loader is the one whose name equals the R.string.first resource. The result is
        // passed to the timeout and error callbacks.
        return loaderName.equals(context.getString(R.string.first));
    }
}
