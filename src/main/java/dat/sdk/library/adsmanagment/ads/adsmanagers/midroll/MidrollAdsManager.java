/*
 * Runs midroll ad blocks by pairing a MidrollVastManager, which loads, shows, stops and reports
 * MID_ROLL ads, with a ManifestManager that parses HLS segment tags and stored cues and gets this
 * object through six callback setters. Showing happens in needShowMidrolls or
 * needInstantShowMidrolls, which arm a stop timer and set isAdsPlaying once showAds succeeds;
 * closing runs through closeVastAds. isAdsPlaying, from BaseAds, gates closing, state forwarding
 * and repeated starts, and isNeedSentCloseAd from forceCloseAds reaches iVastPlaying on finish.
 * Duration lookups use the shared DatConfiguration.durationRequester, which holds this object as
 * listener until one success or error arrives.
 */
package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IAllowMidrolls;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IDurationChecker;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IMidrollPlaying;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IPreLoader;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest.ManifestManager;
import dat.sdk.library.adsmanagment.ads.parent.BaseAds;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IMidrollShow;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IVastClose;
import dat.sdk.library.adsmanagment.data.yandex.view.YandexViews;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.DatConfiguration;
import dat.sdk.library.configurator.data.DataAds;
import dat.sdk.library.configurator.data.DurationData;
import dat.sdk.library.configurator.data.StubMap;
import dat.sdk.library.configurator.enums.AdType;
import dat.sdk.library.configurator.net.interfaces.IDurationRequester;

import java.util.ArrayList;

import okhttp3.Call;

public final class MidrollAdsManager extends BaseAds implements IMidrollPlaying, IVastClose,
                                                                IMidrollShow, IAllowMidrolls,
                                                                IPreLoader, IDurationRequester, IDurationChecker {
    private MidrollVastManager midrollVastManager;
    private ManifestManager manifestManager;
    /**
     * loadFirstAds sets this flag and loadFirstAdsWithHandler clears it, so each loadFirstAds call
     * posts at most one load.
     */
    private boolean isMidrollAdsLoadStarted = false;
    /**
     * Main-looper handler and runnable for the timed close in needInstantShowMidrolls. Both are
     * created lazily and reused, and closeVastAds removes any pending post.
     */
    Handler instantShowAdsHandler;
    Runnable instantShowAdsRunnable;
    private boolean isScteFound;
    /**
     * Recomputed on every loadFirstAds call. The posted load runnable reads this field when it
     * runs, not the value passed along.
     */
    private boolean timeTooShort = false;
    /**
     * The comparison is inclusive: a jump time of 7000 counts as too short, 7001 does not.
     */
    private static final long TIME_TOO_SHORT_LIMIT = 7000;

    public MidrollAdsManager(
            Context context,
            RelativeLayout adsContainer,
            YandexViews yandexViews) {
        super(context);

        createAdsManager(adsContainer, yandexViews);
        initManifestManager();
    }

    @Override
    public void createAdsManager(RelativeLayout _adsContainer, YandexViews _yandexViews) {
        midrollVastManager = new MidrollVastManager(
                context,
                this,
                _adsContainer,
                AdType.MID_ROLL,
                _yandexViews);
    }

    @Override
    public void prepareDataAds(DataAds _dataAds) {
        midrollVastManager.initializationAds(_dataAds);
    }

    public void prepareAdsAsStub(String _adUrl) {
        midrollVastManager.setAdAsStubUrl(_adUrl);
    }

    public void prepareDataStub(StubMap _stubMap, String _adUrl) {
        midrollVastManager.initializationStubPlayer(_stubMap, _adUrl);
    }

    // CALL PUBLIC
    @Override
    public void forceCloseAds() {
        forceCloseAds(true);
    }

    @Override
    public void forceCloseAds(boolean _isForce) {
        // A close event is flagged when the close is forced or when an ad is really playing. For
        // example, forceCloseAds(false) while idle sets the flag to false and closes nothing.
        isNeedSentCloseAd = _isForce || isAdsPlaying;
        if (isAdsPlaying) {
            closeVastAds();
        }
    }

    @Override
    public void pauseAds(boolean isFromFragment) {
    }

    @Override
    public void resumeAds(boolean isFromFragment) {
    }

    @Override
    public void setIsBlockPlaying(boolean _isBlockPlaying) {
        if (midrollVastManager != null) {
            midrollVastManager.setIsBlockPlaying(_isBlockPlaying);
        }
    }
    // CALL PUBLIC END ###########

    private void initManifestManager() {
        // The guard makes repeated calls harmless. The same object is registered under six
        // interfaces, so ManifestManager can call back for allow checks, playback, close, show,
        // preloading and duration checks.
        if (manifestManager == null) {
            manifestManager = new ManifestManager();
            manifestManager.setAllowMidrolls(this);
            manifestManager.setDevMidrollInterface(this);
            manifestManager.setVastCloseInterface(this);
            manifestManager.setMidrollShowInterface(this);
            manifestManager.setIPreLoadInterface(this);
            manifestManager.setIDurationChecker(this);
        }
    }

    public void startParsingHlsManifest(ArrayList<String> _tsSegmentUrlList, long _jumpTime) {
        if (manifestManager != null) {
            manifestManager.hlsTaskCatchingTags(_tsSegmentUrlList, _jumpTime);
        }
    }

    @Override
    public void closeVastAds() {
        if (midrollVastManager.isAdListIsEnded()) {
            NLog.printAdsLog("### Midroll LIST is ended!");
        }

        // Covers the state an earlier close leaves behind: nothing playing, list not finished, an
        // ad already started. An ended ad list does not match, so its cleanup still runs.
        if (!isAdsPlaying
                && !midrollVastManager.isAdListIsEnded()
                && midrollVastManager.isAdStarted()) {
            NLog.printAdsLog("### Seems already closed");
            return; // защищаемся от повторного закрытия рекламы
        }

        if (midrollVastManager.isStubPlayingStarted()) {
            midrollVastManager.setSubPlayingStopped();
            midrollVastManager.sendStubEndEvent();
        }

        isAdsPlaying = false;
        isScteFound = false;
        if (midrollVastManager != null)
            midrollVastManager.stopAds();

        // Cancels a pending timed close from needInstantShowMidrolls, so it cannot fire again
        // after this close.
        if (instantShowAdsHandler != null && instantShowAdsRunnable != null) {
            instantShowAdsHandler.removeCallbacks(instantShowAdsRunnable);
        }
    }

    public void setIsAllowStartMidrolls(boolean _isAllow) {
        if (manifestManager != null) {
            manifestManager.setIsAllowStartMidrolls(_isAllow);
        }
    }

    public void checkCueStorage() {
        if (manifestManager != null) {
            manifestManager.requestNextCueFromStorage();
        }
    }

    /********************* VAST PLAYING INTERFACE **************************/
    @Override
    public void needCloseVastAdsByTime() {
        closeVastAds();
        setIsBlockPlaying(false);
    }

    @Override
    public void isVastAdsPlaying(boolean _isPlaying) {
        // Playback state changes reach the listener only while a midroll block is marked as
        // playing.
        if (!isAdsPlaying) return;

        if (iVastPlaying != null) {
            iVastPlaying.isVastAdsPlaying(_isPlaying);
        }
    }

    @Override
    public void vastAdsPlayingFinish() {
        NLog.printAdsLog( "MidrollAdsManager.vastAdsPlayingFinish() time=" + System.currentTimeMillis());
        // Sends the finishing event, blocks further play and destroys the ads. It then clears the
        // allow flag that both show methods set to true.
        if (midrollVastManager != null) {
            midrollVastManager.sendFinishingEvent();
            midrollVastManager.disableAllowPlayAds();
            midrollVastManager.destroyAds();
            midrollVastManager.setVastAdsIsNowAllow(false);
        }

        if (manifestManager != null) {
            manifestManager.removeManifestManagerCallBacks();
        }

        // Passes on the isNeedSentCloseAd value last set by forceCloseAds.
        if (iVastPlaying != null)
            iVastPlaying.vastAdsPlayingFinish(isNeedSentCloseAd);
    }

    @Override
    public void onVastAdReadyToPlay() {
        if (iVastPlaying != null)
            iVastPlaying.midrollVideoReadyToPlay();
    }

    @Override
    public void onYandexAdReadyToPlay() {
        if (iVastPlaying != null)
            iVastPlaying.midrollVideoReadyToPlay();
    }

    @Override
    public void setIsVastPlaying(boolean _isPlaying) {
        this.isAdsPlaying = _isPlaying;
    }

    @Override
    public void notAvailableOnDownloadingAds() {
        // The manifest manager runs its stop-ads runnable before the listener learns the ads could
        // not be downloaded.
        if (manifestManager != null) {
            manifestManager.runStopAdsRunnable();
        }

        if (iVastPlaying != null)
            iVastPlaying.notAvailableOnDownloadingAds();
    }

    @Override
    public void adBlockFailure(AdType _err) {
        iVastPlaying.adBlockFailure(_err);
    }

    @Override
    public void adListEnded(AdType _adType) {
        // The listener always receives MID_ROLL, whatever _adType was passed in.
        iVastPlaying.adListEnded(AdType.MID_ROLL);
    }

    /********************* VAST PLAYING INTERFACE END **********************/

    @Override
    public boolean isScteFound() {
        return isScteFound;
    }

    @Override
    public boolean isMidrollPlaying() {
        return isAdsPlaying;
    }

    @Override
    public long getDurationMidroll() {
        return midrollVastManager.getDurationMidroll();
    }

    @Override
    public void setDurationMidroll(long duration) {
        if (midrollVastManager != null) {
            midrollVastManager.setDurationMidroll(duration);
        }
    }

    @Override
    public void setUpid(String _upidString) {
        if (midrollVastManager != null) {
            midrollVastManager.setCurrentUpid(_upidString);
        }
    }

    @Override
    public void setAvailNumber(int _availNumber) {
        if (midrollVastManager != null) {
            midrollVastManager.setAvailNumber(_availNumber);
        }
    }

    @Override
    public void needSendStartEvent() {
        if (midrollVastManager != null) {
            midrollVastManager.sendAdBlockStartEvent();
        }
    }

    @Override
    public void needShowMidrolls(long _duration) {
        NLog.printAdsLog("MidrollAdsManager.needShowMidrolls(" + _duration + ") time=" + System.currentTimeMillis());
        // An already playing block returns early, so a repeated cue does not restart it.
        if (isAdsPlaying) return;

        // Order: record the start time, arm the manifest manager's stop timer for _duration, then
        // allow ads. The timer is armed even when showAds returns false, but isAdsPlaying becomes
        // true only on success.
        midrollVastManager.setVastStartingTime();
        launchStopAds(_duration);
        midrollVastManager.setVastAdsIsNowAllow(true);

        if (midrollVastManager.showAds()) {
            this.isAdsPlaying = true;
        }
    }

    /**
     * Shows the midroll right away and closes it by a timer once its duration has passed.
     */
    public void needInstantShowMidrolls() {
        // The duration is whatever the vast manager holds, for example from setExternalCueParams.
        // Zero or a negative value aborts before any start event is sent.
        long durationGls = midrollVastManager.getDurationMidroll();
        if (durationGls <= 0) {
            NLog.printAdsLog(">>> ALARM!!! Midroll duration is " + durationGls);
            return;
        }

        // The start event goes out before the isAdsPlaying check, so it is sent even when the
        // method then returns early.
        midrollVastManager.sendAdBlockStartEvent();

        NLog.printAdsLog("MidrollAdsManager.needInstantShowMidrolls(" + durationGls + ") time=" + System.currentTimeMillis());

        if (isAdsPlaying) return;

        midrollVastManager.setVastStartingTime();
        midrollVastManager.setVastAdsIsNowAllow(true);

        if (instantShowAdsHandler == null)
            instantShowAdsHandler = new Handler(Looper.getMainLooper());

        if (instantShowAdsRunnable == null)
            instantShowAdsRunnable = () -> {
                NLog.printAdsLog("### Instant closing by time = " + System.currentTimeMillis()
                        + ", duration was " + durationGls);
                needCloseVastAdsByTime();
            };

        // postDelayed counts milliseconds: a duration of 30000 closes the block about 30 s later
        // through needCloseVastAdsByTime, which also lifts the block on playing.
        instantShowAdsHandler.postDelayed(instantShowAdsRunnable, durationGls);

        if (midrollVastManager.showAds()) {
            this.isAdsPlaying = true;
        }
    }

    public void forceShowMidroll(long duration, long timeCode, int upid, int availNumber) {
        // The cue values go to the vast manager first. The manifest manager then gets the same
        // values plus the time code.
        setExternalCueParams(duration, upid, availNumber);
        manifestManager.forceShowMidroll(timeCode, duration, upid, availNumber);
    }

    public void instantShowMidroll() {
        needInstantShowMidrolls();
    }

    public void setExternalCueParams(long duration, int upid, int availNumber) {
        // upid is stored as its decimal string, so 42 becomes "42". Each of these setters does
        // nothing while the vast manager is null.
        setUpid(String.valueOf(upid));
        setAvailNumber(availNumber);
        setDurationMidroll(duration);
    }

    private void launchStopAds(long _duration) {
        manifestManager.launchStopAds(_duration);
    }

    @Override
    public void loadFirstAds(long _jumpTime) {
        // For example, a _jumpTime of 5000 marks the load as too short, while 12000 does not.
        timeTooShort = _jumpTime <= TIME_TOO_SHORT_LIMIT;

        isMidrollAdsLoadStarted = true;
        loadFirstAdsWithHandler(timeTooShort);
    }

    /**
     * Posts loading of the first midroll ads to the main thread.
     * @param forTooShort whether the jump time is within TIME_TOO_SHORT_LIMIT
     */
    private void loadFirstAdsWithHandler(boolean forTooShort) {
        // The flag is used up here, so a second call without a new loadFirstAds posts nothing.
        if (isMidrollAdsLoadStarted) {
            isMidrollAdsLoadStarted = false;
            if (handlerAdLoad == null) {
                handlerAdLoad = new Handler(Looper.getMainLooper());
            }

            // The runnable is built once and reused. It runs on the main thread and reads the
            // timeTooShort field at that moment.
            if (runnableAdLoad == null) {
                runnableAdLoad = () -> {
                    midrollVastManager.loadFirstAds(timeTooShort);
                };
            }

            handlerAdLoad.post(runnableAdLoad);
        }
    }

    @Override
    public void requestDuration(String id, int availNum) {
        // This object is registered on the shared requester before the request goes out, so the
        // callback reaches it. The success and error paths both unregister it afterwards.
        DatConfiguration.durationRequester.setDurationRequestInterface(this);
        DatConfiguration.requestDurationData(id, availNum);
    }

    @Override
    public void onDurationRequestSuccess(DurationData durationData) {
        // A positive duration replaces the current one in the manifest manager. Zero or a negative
        // value is treated like a failure, and the next cue comes from storage.
        if (durationData.getDuration() > 0) {
            manifestManager.useNewDuration(durationData.getDuration());
        } else {
            manifestManager.requestNextCueFromStorage();
        }

        DatConfiguration.durationRequester.removeDurationRequestInterface(this);
    }

    @Override
    public void onDurationRequestError(Call _call, String _message) {
        // The okhttp Call is dropped. Both error paths log, take the next stored cue and
        // unregister this listener.
        onDurationRequestError(_message);
    }

    @Override
    public void onDurationRequestError(String _message) {
        NLog.printAdsLog(">>> DURATION data NOT updated!!! Message = " + _message);
        manifestManager.requestNextCueFromStorage();
        DatConfiguration.durationRequester.removeDurationRequestInterface(this);
    }

    @Override
    public void closeMidrollBecauseError() {
        closeVastAds();
    }

    @Override
    public void closeMidrollBecauseStubIsPlayingEnd() {
        closeVastAds();
    }
}
