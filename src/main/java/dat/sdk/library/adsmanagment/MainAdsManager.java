/*
 * Coordinates the preroll, midroll and pauseroll ad managers, which share one set of ad
 * containers, and passes their callbacks on to a host listener while keeping the flags that decide
 * which ad block may start. The constructor builds the three managers, initializes the Yandex
 * Mobile Ads SDK and registers activity lifecycle callbacks. Those callbacks pause and resume ads,
 * send tracker events and run a 30-second heartbeat while the tracked activity is in the
 * foreground. A preroll or pauseroll request is gated by hasAllowStartAds, closes any midroll and
 * blocks new midrolls until that block finishes. createMainView must run before getMainView, and
 * releaseAllAdsManagers undoes the setup.
 */
package dat.sdk.library.adsmanagment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.yandex.mobile.ads.common.MobileAds;

import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.MidrollAdsManager;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IPauserollPlaying;
import dat.sdk.library.adsmanagment.ads.adsmanagers.pauseroll.PauserollAdsManager;
import dat.sdk.library.adsmanagment.ads.adsmanagers.preroll.PrerollAdsManager;
import dat.sdk.library.adsmanagment.ads.parent.AdsContainers;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IAdsBlockPlaying;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IBlockFinishing;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IPlayerManifestListener;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IVastPlaying;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.DatConfiguration;
import dat.sdk.library.configurator.data.DataAds;
import dat.sdk.library.configurator.data.StubMap;
import dat.sdk.library.configurator.enums.AdType;
import dat.sdk.library.configurator.enums.TrackerEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainAdsManager {

    /**
     * Set only by createMainView; getMainView throws until then.
     */
    RelativeLayout mainView;
    private MidrollAdsManager midrollAdsManager;
    private PrerollAdsManager prerollAdsManager;
    private PauserollAdsManager pauserollAdsManager;
    /**
     * Host listener for ad and block events; callers null-check it everywhere except
     * sendFirstPlayOrAd, so it must be set before that method runs with a tracker present.
     */
    private IAdsBlockPlaying iAdsBlockPlaying;
    private IBlockFinishing iBlockFinishing;
    private IPlayerManifestListener iPlayerManifestListener;
    private AdsContainers adsContainers;
    /**
     * One of the three conditions in hasAllowStartAds; no preroll or pauseroll load starts until
     * it is true.
     */
    private boolean isConfigurationDone;
    /**
     * Set when a preroll is requested (showPrerollAds) and cleared in the preroll finish callback;
     * while true, hasAllowStartAds refuses new preroll and pauseroll loads.
     */
    private boolean isPrerollRequestPlaying = false;
    /**
     * Set by attemptShowPauserollAds and cleared by dropPauserollAds or the pauseroll finish
     * callback; it gates new loads in the same way as the preroll request flag.
     */
    private boolean isPauserollRequestPlaying = false;
    /**
     * True only once the preroll video has actually started; requestPauseAds uses it to choose
     * between pausing and closing a request that has not started.
     */
    private boolean isPrerollStarted = false;
    /**
     * Set only when a pauseroll plays with isNeedToSendEvent, and cleared when the pauseroll
     * finishes.
     */
    private boolean isPauserollStarted = false;
    /**
     * The three block flags make isBlockPlaying(true) and isBlockPlaying(false) fire once per
     * block, even though the managers may report playing many times.
     */
    private boolean isPrerollBlockPlaying = false;
    private boolean isMidrollBlockPlaying = false;
    private boolean isPauserollBlockPlaying = false;
    /**
     * Midroll preload handshake: forceStartPreload sets the waiting flag, midrollVideoReadyToPlay
     * turns it into prepared, and instantShowMidroll consumes the prepared flag.
     */
    private boolean isFirstMidrollVideoPrepared = false;
    private boolean isWaitingForVideoPrepared = false;
    /**
     * Keeps CONTENT_END to one send per pause of the tracked activity; it is reset on resume.
     */
    private boolean isFinalContendEndSend = false;
    private boolean isListenerRegistered = false;
    /**
     * Assigned only below Android Q, where the callbacks are registered on the Application rather
     * than on the activity.
     */
    private Application listenerApplication;
    /**
     * Delay in milliseconds between HEARTBEAT events, so 30000 gives one event every 30 seconds.
     */
    private static final int heartbeatRange = 30000;
    private Handler handlerHeartbeat;
    private Runnable runnableHeartbeat;
    /**
     * Weak, so the manager does not keep the activity alive; it is cleared on stop, and the next
     * created or started activity then replaces it.
     */
    private WeakReference<Activity> weakRefToInitialActivity;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Clearing the tracker
     * makes sendFirstPlayOrAd a no-op until a tracker is assigned elsewhere. The managers are
     * built first because they take the activity and the containers.
     */
    public MainAdsManager(Context context) {
        DatConfiguration.tracker = null;
        weakRefToInitialActivity = new WeakReference<>((Activity) context);
        initAdsManagers();
        initYandexMobileAds();
        initLifecycleListener();
    }

    private void initLifecycleListener() {
        // The flag prevents a second registration. From Q the callbacks attach to this activity
        // alone; below Q they attach to the Application and hear every activity, which is why each
        // callback compares against the tracked activity.
        if (weakRefToInitialActivity.get() != null && !isListenerRegistered) {
            isListenerRegistered = true;
            NLog.printConfLog("weakRefToInitialActivity = " + weakRefToInitialActivity.get());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                weakRefToInitialActivity.get().registerActivityLifecycleCallbacks(lifecycleListener);
            } else {
                listenerApplication = weakRefToInitialActivity.get().getApplication();
                listenerApplication.registerActivityLifecycleCallbacks(lifecycleListener);
            }
        }
    }

    public void setConfigurationDone(boolean isConfigurationDone) {
        this.isConfigurationDone = isConfigurationDone;
        // Resetting this lets the next sendFirstPlayOrAd send FIRST_PLAY_OR_AD again for the new
        // configuration.
        isFpoAdSending = false;
    }

    /**
     * On pause, a preroll that was requested or started ends up force-closed, a running pauseroll
     * is paused, and a playing midroll is closed. On resume, only started blocks resume. For
     * example, pausing during a started preroll sends CLIENT_AD_PAUSE, calls pauseAds(true), then
     * forceCloseAds(true), and any started pauseroll is paused with false so that no second event
     * is sent.
     */
    public void requestPauseAds(boolean pause) {
        boolean forceClosePrerollAds = true;
        if (pause) {
            NLog.printCommon(">>> PAUSED");
            boolean isNeedToSendEvent = true;
            NLog.printAdsLog("MainAdsManager.requestPauseAds(), isPrerollRequestPlaying ? " + isPrerollRequestPlaying +
                    ", isPrerollStarted ? " + isPrerollStarted);
            // A preroll that was requested but has not started is closed quietly with false before
            // the general force close below.
            if (isPrerollRequestPlaying && !isPrerollStarted) {
                prerollAdsManager.forceCloseAds(false);
            } else if (isPrerollStarted) {
                NLog.printCommon(">>> SEND EVENT? true");
                prerollAdsManager.pauseAds(true);
                DatConfiguration.sendEvent(TrackerEnum.CLIENT_AD_PAUSE);
                // The preroll already sent the pause event, so the pauseroll pause below must not
                // send another.
                isNeedToSendEvent = false;
            }
            forceClosePrerollAds = isPrerollRequestPlaying || isPrerollStarted;
            if (forceClosePrerollAds) {
                prerollAdsManager.forceCloseAds(true);
            }

            if (isPauserollRequestPlaying && !isPauserollStarted) {
                pauserollAdsManager.forceCloseAds(false);
            } else if (isPauserollStarted) {
                NLog.printCommon(">>> SEND EVENT? " + isNeedToSendEvent);
                pauserollAdsManager.pauseAds(isNeedToSendEvent);
            }
            if (midrollAdsManager.isMidrollPlaying()) {
                NLog.printCommon(">>> FORCE_CLOSE_ADS");
                midrollAdsManager.forceCloseAds(true);
            }
        } else {
            NLog.printCommon(">>> RESUMED");
            if (isPrerollStarted) {
                prerollAdsManager.resumeAds(true);
                // Reused as the pauseroll's send-event flag: if the preroll resumed with an event,
                // the pauseroll resumes with false; otherwise it resumes with true.
                forceClosePrerollAds = false;
            }
            if (isPauserollStarted) {
                pauserollAdsManager.resumeAds(forceClosePrerollAds);
            }
        }
    }

    public void setPlayer(ExoPlayer exoPlayer) {
        // Reads iPlayerManifestListener at each timeline change, so the listener may be set after
        // setPlayer; each change forwards the current manifest and position.
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
                if (iPlayerManifestListener != null) {
                    iPlayerManifestListener.deliverManifest(exoPlayer.getCurrentManifest(), exoPlayer.getCurrentPosition());
                }
            }
        });
    }

    public void onPlaybackStateChangedEx(int state) {
        // Buffering and idle both count as the end of content for the tracker, while ready and
        // ended send nothing.
        switch (state) {
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                DatConfiguration.sendEvent(TrackerEnum.CONTENT_END);
                break;
            case Player.STATE_ENDED:
            case Player.STATE_READY:
                break;
        }
    }

    private boolean isFpoAdSending = false;
    /**
     * Does nothing while the tracker is null. The first call after construction or
     * setConfigurationDone sends FIRST_PLAY_OR_AD and notifies the host. Later calls send
     * PAUSE_END only when lastState is true.
     */
    public void sendFirstPlayOrAd(boolean lastState) {
        if (DatConfiguration.tracker != null) {
            if (!isFpoAdSending) {
                DatConfiguration.sendEvent(TrackerEnum.FIRST_PLAY_OR_AD);
                iAdsBlockPlaying.firstPlayingContent();
                isFpoAdSending = true;
            } else {
                if (lastState) {
                    DatConfiguration.sendEvent(TrackerEnum.PAUSE_END);
                }
            }
        }
    }

    /**
     * Only cancels pending posts; the handler and runnable are kept so that initHeartbeat can
     * reuse them.
     */
    public void removeHeartbeatHandler() {
        if (handlerHeartbeat != null && runnableHeartbeat != null) {
            NLog.printCommon("Removing heartbeats");
            handlerHeartbeat.removeCallbacks(runnableHeartbeat);
        }
    }

    /**
     * The runnable reposts itself, so one call starts an endless chain whose first HEARTBEAT
     * arrives 30 seconds later rather than at once. Calling this again without
     * removeHeartbeatHandler adds a second chain, which is why onActivityResumed removes first.
     */
    public void initHeartbeat() {
        if (handlerHeartbeat == null) handlerHeartbeat = new Handler(Looper.getMainLooper());
        if (runnableHeartbeat == null) {
            runnableHeartbeat = () -> {
                DatConfiguration.sendEvent(TrackerEnum.HEARTBEAT);
                handlerHeartbeat.postDelayed(runnableHeartbeat, heartbeatRange);
            };
        }
        handlerHeartbeat.postDelayed(runnableHeartbeat, heartbeatRange);
    }

    /**
     * Stops the heartbeat and closes all three managers before removing the lifecycle callbacks.
     */
    public void releaseAllAdsManagers() {
        removeHeartbeatHandler();
        midrollAdsManager.closeVastAds();
        prerollAdsManager.closeVastAds();
        pauserollAdsManager.closeVastAds();

        // Resetting the flag lets a later initLifecycleListener register the callbacks again.
        isListenerRegistered = false;
        // The reference is cleared once the activity has been stopped
        Activity activity = weakRefToInitialActivity.get();
        // From Q the listener sits on the activity and goes with it; below Q it is taken off the
        // Application it was registered on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            activity.unregisterActivityLifecycleCallbacks(lifecycleListener);
        } else if (listenerApplication != null) {
            listenerApplication.unregisterActivityLifecycleCallbacks(lifecycleListener);
        }
    }

    private void initAdsManagers() {
        // The containers come from the activity and are shared by all three managers, so they must
        // exist before any manager is built.
        adsContainers = new AdsContainers(weakRefToInitialActivity.get());
        initMidrollManager();
        initPrerollManager();
        initPauserollManager();
    }

    private void initYandexMobileAds() {
        // Uses the application context; once initialization completes, the callback turns on the
        // SDK's debug error indicator.
        MobileAds.initialize(weakRefToInitialActivity.get().getApplication(), () -> MobileAds.enableDebugErrorIndicator(true));
    }

    /**
     * Hides the host's player view while an ad video is on screen and shows it again when the ad
     * ends or fails.
     */
    private void setExternalPlayerViewVisibility(int visibility) {
        if (iAdsBlockPlaying != null) {
            iAdsBlockPlaying.setExternalPlayerViewVisibility(visibility);
        }
    }

    private void initMidrollManager() {
        midrollAdsManager = new MidrollAdsManager(weakRefToInitialActivity.get(), adsContainers.getVastContainer(), adsContainers.getYandexViews());
        midrollAdsManager.setVastPlayingInterface(new IVastPlaying() {
            @Override
            public void isVastAdsPlaying(boolean isToSend) {
                // Reports the block start only once per midroll block; isToSend decides whether
                // the host is told and the player view is hidden.
                if (!isMidrollBlockPlaying) {
                    isMidrollBlockPlaying = true;
                    isBlockPlaying(true);
                    if (iAdsBlockPlaying != null && isToSend) iAdsBlockPlaying.adsVideoPlaying(true, AdType.MID_ROLL);
                }
                if (isToSend) {
                    setExternalPlayerViewVisibility(View.INVISIBLE);
                    NLog.printCommon("Playing midroll.");
                }
            }

            @Override
            public void vastAdsPlayingFinish(boolean isNeedSentCloseAd) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adsVideoPlaying(false, AdType.MID_ROLL);
                setExternalPlayerViewVisibility(View.VISIBLE);
                NLog.printCommon("Finish midroll.");
                // Tells the manager its block is over when a close must be sent; checkCueStorage
                // then runs after every finish.
                if (isNeedSentCloseAd) {
                    midrollAdsManager.setIsBlockPlaying(false);
                }
                if (isMidrollBlockPlaying) {
                    isMidrollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                midrollAdsManager.checkCueStorage();
            }

            @Override
            public void isBlockPlaying(boolean isNeedToSendEvent) {
                NLog.printCommon("Midroll block playing = " + isNeedToSendEvent);
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.onMidrollBlockPlaying(isNeedToSendEvent);
            }

            // Loading failed, so the ads are force-closed, the player view is restored and an open
            // block is ended so the host does not stay in ad mode.
            @Override
            public void notAvailableOnDownloadingAds() {
                midrollAdsManager.forceCloseAds(true);
                setExternalPlayerViewVisibility(View.VISIBLE);
                if (isMidrollBlockPlaying) {
                    isMidrollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                NLog.printCommon("Close midroll not available ads.");
            }

            @Override
            public void adListEnded(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adListEnded(adType);
            }

            @Override
            public void adBlockFailure(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adBlockFailure(adType);
            }

            @Override
            public void midrollVideoReadyToPlay() {
                // Acts only if forceStartPreload armed the waiting flag; ready events from
                // ordinary midroll loading are not forwarded.
                if (iAdsBlockPlaying != null && isWaitingForVideoPrepared) {
                    NLog.printCommon("midrollReadyToPlay");
                    isWaitingForVideoPrepared = false;
                    isFirstMidrollVideoPrepared = true;
                    iAdsBlockPlaying.onMidrollVideoReady();
                }
            }
        });
    }

    private void initPrerollManager() {
        prerollAdsManager = new PrerollAdsManager(weakRefToInitialActivity.get(), adsContainers.getVastContainer(), adsContainers.getYandexViews());
        // Unlike the midroll, the preroll tells the host adsVideoPlaying(true) from
        // prerollVideoStarted, not from isVastAdsPlaying.
        prerollAdsManager.setVastPlayingInterface(new IVastPlaying() {
            @Override
            public void isVastAdsPlaying(boolean isNeedToSendEvent) {
                if (!isPrerollBlockPlaying) {
                    isPrerollBlockPlaying = true;
                    isBlockPlaying(true);
                }
                if (isNeedToSendEvent) {
                    setExternalPlayerViewVisibility(View.INVISIBLE);
                    NLog.printCommon("Playing preroll.");
                }
            }

            @Override
            public void vastAdsPlayingFinish(boolean isNeedSentCloseAd) {
                NLog.printCommon(">>> MainAdsManager.PrerollAdsManager vastAdsPlayingFinish(), isNeedSentCloseAd ? " + isNeedSentCloseAd);
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adsVideoPlaying(false, AdType.PRE_ROLL);
                // Clearing both preroll flags reopens hasAllowStartAds, and re-allowing midrolls
                // undoes the block set in showPrerollAds.
                isPrerollStarted = false;
                isPrerollRequestPlaying = false;
                setExternalPlayerViewVisibility(View.VISIBLE);
                NLog.printCommon("Finish preroll.");
                if (isNeedSentCloseAd) {
                    prerollAdsManager.setIsBlockPlaying(false);
                }
                if (isPrerollBlockPlaying) {
                    isPrerollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                midrollAdsManager.setIsAllowStartMidrolls(true);
            }

            @Override
            public void isBlockPlaying(boolean isNeedToSendEvent) {
                NLog.printCommon("Preroll block playing = " + isNeedToSendEvent);
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.onPrerollBlockPlaying(isNeedToSendEvent);
            }

            @Override
            public void notAvailableOnDownloadingAds() {
                // Restores the player view and ends any open preroll block after the loading
                // failure.
                prerollAdsManager.forceCloseAds(true);
                setExternalPlayerViewVisibility(View.VISIBLE);
                if (isPrerollBlockPlaying) {
                    isPrerollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                NLog.printCommon("Close preroll not available ads.");
            }

            @Override
            public void adListEnded(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adListEnded(adType);
            }

            @Override
            public void adBlockFailure(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adBlockFailure(adType);
            }

            @Override
            public void prerollVideoStarted(AdType adType) {
                // Guards against a repeated start report, so the host gets adsVideoPlaying(true)
                // once per preroll.
                if (isPrerollStarted) {
                    NLog.printAdsLog(">>> MainAdsManager.PrerollAdsManager prerollVideo ALREADY Started!");
                } else {
                    NLog.printAdsLog(">>> MainAdsManager.PrerollAdsManager prerollVideo adVideoStarted() 2, " + adType);
                    isPrerollStarted = true;
                    if (iAdsBlockPlaying != null) iAdsBlockPlaying.adsVideoPlaying(true, AdType.PRE_ROLL);
                }
            }
        });
    }

    private void initPauserollManager() {
        pauserollAdsManager = new PauserollAdsManager(weakRefToInitialActivity.get(), adsContainers.getVastContainer(), adsContainers.getYandexViews());
        pauserollAdsManager.setVastPlayingInterface(new IPauserollPlaying() {
            @Override
            public void onVastAdReadyToPlay() {
                NLog.printCommon("onVastAdReadyToPlay");
            }

            @Override
            public void pauserollVideoReadyToPlay() {
                NLog.printCommon("pauserollVideoReadyToPlay");
                // Only the video-ready event reaches the host; onVastAdReadyToPlay above just
                // logs.
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.onPauserollVideoReady();
            }

            @Override
            public void isVastAdsPlaying(boolean isNeedToSendEvent) {
                // The host hears adsVideoPlaying(true) at block start; isPauserollStarted is set
                // only for reports that carry isNeedToSendEvent.
                if (!isPauserollBlockPlaying) {
                    isPauserollBlockPlaying = true;
                    isBlockPlaying(true);
                    if (iAdsBlockPlaying != null) iAdsBlockPlaying.adsVideoPlaying(true, AdType.PAUSE_ROLL);
                }
                if (isNeedToSendEvent) {
                    setExternalPlayerViewVisibility(View.INVISIBLE);
                    isPauserollStarted = true;
                    NLog.printCommon("Playing pauseroll.");
                }
            }

            @Override
            public void vastAdsPlayingFinish(boolean isNeedSentCloseAd) {
                NLog.printCommon(">>> MainAdsManager.PauserollAdsManager vastAdsPlayingFinish(), isNeedSentCloseAd ? " + isNeedSentCloseAd);
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adsVideoPlaying(false, AdType.PAUSE_ROLL);
                // Same cleanup as the preroll finish: both pauseroll flags are cleared and
                // midrolls are allowed again after loadPauserollAds blocked them.
                isPauserollStarted = false;
                isPauserollRequestPlaying = false;
                setExternalPlayerViewVisibility(View.VISIBLE);
                NLog.printCommon("Finish pauseroll.");
                if (isNeedSentCloseAd) {
                    pauserollAdsManager.setIsBlockPlaying(false);
                }
                if (isPauserollBlockPlaying) {
                    isPauserollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                midrollAdsManager.setIsAllowStartMidrolls(true);
            }

            @Override
            public void isBlockPlaying(boolean isNeedToSendEvent) {
                NLog.printCommon("Pauseroll block playing = " + isNeedToSendEvent);
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.onPauseRollBlockPlaying(isNeedToSendEvent);
            }

            @Override
            public void notAvailableOnDownloadingAds() {
                // Restores the player view and ends any open pauseroll block after the loading
                // failure.
                pauserollAdsManager.forceCloseAds(true);
                setExternalPlayerViewVisibility(View.VISIBLE);
                if (isPauserollBlockPlaying) {
                    isPauserollBlockPlaying = false;
                    isBlockPlaying(false);
                }
                NLog.printCommon("Close pauseroll not available ads.");
            }

            @Override
            public void adListEnded(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adListEnded(adType);
            }

            @Override
            public void adBlockFailure(AdType adType) {
                if (iAdsBlockPlaying != null) iAdsBlockPlaying.adBlockFailure(adType);
            }
        });
    }

    public void parseHlsManifest(ArrayList<String> manifestLines, long startingPosition) {
        if (midrollAdsManager != null) {
            midrollAdsManager.startParsingHlsManifest(manifestLines, startingPosition);
        }
    }

    /**
     * Ignored while a forceStartPreload preload is pending, or is prepared but not yet shown, so
     * the two midroll paths do not overlap.
     */
    public void forceShowMidroll(long duration, long currentPosition, int cueIndex, int index) {
        if (midrollAdsManager != null) {
            if (!isWaitingForVideoPrepared && !isFirstMidrollVideoPrepared) {
                midrollAdsManager.forceShowMidroll(duration, currentPosition, cueIndex, index);
            } else {
                NLog.printAdsLog("Preparations already started!");
            }
        }
    }

    /**
     * Consumes the prepared flag, so each preload allows one instant show; calling this again
     * requires a new preload.
     */
    public void instantShowMidroll() {
        if (midrollAdsManager != null && isFirstMidrollVideoPrepared) {
            isFirstMidrollVideoPrepared = false;
            midrollAdsManager.instantShowMidroll();
        } else {
            NLog.printAdsLog("instantShowMidroll impossible");
        }
    }

    public void forceStartPreload(long duration, int cueIndex, int index) {
        if (midrollAdsManager != null) {
            // Arms the waiting flag before loading starts so that the ready callback is forwarded
            // to the host.
            isWaitingForVideoPrepared = true;
            midrollAdsManager.setExternalCueParams(duration, cueIndex, index);
            midrollAdsManager.loadFirstAds(Long.MAX_VALUE);
        }
    }

    /**
     * The stub is shown even when the gate refuses loading. In the quartile argument the cast
     * binds before the division, so stubDuration 5500 and firstStubQuartile 2 give 2 + 5500 / 1000
     * = 2 + 5 = 7.
     */
    public void showPrerollAds(int adsCount, long stubDuration, int firstStubQuartile) {
        prerollAdsManager.showFirstStub(stubDuration);
        if (hasAllowStartAds()) {
            NLog.printAdsLog("Load and Show ADS from preroll.");
            isPrerollRequestPlaying = true;
            // Any midroll is closed quietly, and new midrolls stay blocked until the preroll
            // finish callback allows them again.
            midrollAdsManager.forceCloseAds(false);
            midrollAdsManager.setIsAllowStartMidrolls(false);
            prerollAdsManager.loadAndShowAds(adsCount, firstStubQuartile + (int) stubDuration / 1000);
        }
    }

    /**
     * Only loads ads; isPauserollRequestPlaying is set later by attemptShowPauserollAds, so
     * repeated loads stay possible until a show is attempted.
     */
    public void loadPauserollAds(int adsCount, int firstStubQuartile) {
        if (hasAllowStartAds()) {
            NLog.printAdsLog("Load ADS from pauseroll.");
            midrollAdsManager.forceCloseAds(false);
            midrollAdsManager.setIsAllowStartMidrolls(false);
            pauserollAdsManager.loadAds(adsCount, firstStubQuartile);
        }
    }

    /**
     * Example: configuration done and no preroll requested, but a pauseroll show attempted, gives
     * false.
     */
    private boolean hasAllowStartAds() {
        return isConfigurationDone && !isPrerollRequestPlaying && !isPauserollRequestPlaying;
    }

    public void attemptShowPauserollAds() {
        // The flag is set before showAds so that a pause arriving meanwhile sees a pending
        // pauseroll.
        isPauserollRequestPlaying = true;
        NLog.printAdsLog("Attempt show pauseroll.");
        pauserollAdsManager.showAds();
    }

    public void dropPauserollAds() {
        // Clearing the flag reopens hasAllowStartAds for new preroll and pauseroll loads.
        isPauserollRequestPlaying = false;
        NLog.printAdsLog("Drop show pauseroll.");
        pauserollAdsManager.dropShowAds();
    }

    public RelativeLayout createMainView() {
        mainView = adsContainers.createMainView();
        return mainView;
    }

    /**
     * Throws until createMainView has run.
     */
    public RelativeLayout getMainView() throws IllegalStateException {
        if (mainView == null) throw new IllegalStateException("createMainView first");
        return mainView;
    }

    /**
     * Preroll and midroll also get the stub map under the key "sq", the midroll additionally gets
     * the sequence string, and the pauseroll receives only the ad data.
     */
    public void prepareDataAds(DataAds dataAds,
                               StubMap parentStubMap,
                               String actualSequence) {
        prerollAdsManager.prepareDataAds(dataAds);
        prerollAdsManager.prepareDataStub(parentStubMap, "sq");
        midrollAdsManager.prepareDataAds(dataAds);
        midrollAdsManager.prepareDataStub(parentStubMap, "sq");
        midrollAdsManager.prepareAdsAsStub(actualSequence);
        pauserollAdsManager.prepareDataAds(dataAds);
    }

    public void setIAdsBlockPlaying(IAdsBlockPlaying iAdsBlockPlaying) {
        this.iAdsBlockPlaying = iAdsBlockPlaying;
    }

    public void setIBlockFinishing(IBlockFinishing iBlockFinishing) {
        this.iBlockFinishing = iBlockFinishing;
    }

    public void setIPlayerManifestListener(IPlayerManifestListener iPlayerManifestListener) {
        this.iPlayerManifestListener = iPlayerManifestListener;
    }

    /**
     * Checks preroll first, then pauseroll, then midroll, so the first manager that reports
     * playing wins; returns null if none is playing.
     */
    public AdType isAdsPlaying() {
        if (prerollAdsManager != null && prerollAdsManager.isAdsPlaying()) {
            return AdType.PRE_ROLL;
        } else if (pauserollAdsManager != null && pauserollAdsManager.isAdsPlaying()) {
            return AdType.PAUSE_ROLL;
        } else if (midrollAdsManager != null && midrollAdsManager.isAdsPlaying()) {
            return AdType.MID_ROLL;
        } else {
            return null;
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycleListener = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            NLog.printConfLog("onActivityCreated DAT SDK");
            // Once onActivityStopped has cleared the reference, the next created activity becomes
            // the tracked one.
            if (weakRefToInitialActivity.get() == null) {
                weakRefToInitialActivity = new WeakReference<>(activity);
                NLog.printConfLog("WeakRefToInitialActivity saved! " + weakRefToInitialActivity.get());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            NLog.printConfLog("onActivityStarted DAT SDK");
            if (weakRefToInitialActivity.get() == null) {
                weakRefToInitialActivity = new WeakReference<>(activity);
                NLog.printConfLog("WeakRefToInitialActivity saved! " + weakRefToInitialActivity.get());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            NLog.printConfLog("onActivityResumed DAT SDK " + activity);
            // Only the tracked activity counts. Resuming rearms CONTENT_END, resumes ads and
            // restarts the heartbeat, removing the old chain first so only one runs.
            if (activity == weakRefToInitialActivity.get()) {
                isFinalContendEndSend = false;
                MainAdsManager.this.requestPauseAds(false);
                removeHeartbeatHandler();
                initHeartbeat();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            NLog.printConfLog("onActivityPaused DAT SDK");
            // CONTENT_END is sent at most once until the next resume, and the ads are then paused.
            if (activity == weakRefToInitialActivity.get()) {
                NLog.printConfLog("isFinalContendEndSend = " + isFinalContendEndSend + ", " + activity);
                if (!isFinalContendEndSend) {
                    isFinalContendEndSend = true;
                    DatConfiguration.sendEvent(TrackerEnum.CONTENT_END);
                }
                MainAdsManager.this.requestPauseAds(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            NLog.printConfLog("onActivityStopped DAT SDK");
            // Stops the heartbeat and drops the reference so that a later activity can be tracked,
            // then tells the host the block has ended.
            if (activity == weakRefToInitialActivity.get()) {
                NLog.printConfLog("onActivityStopped DAT SDK, removeHeartbeatHandler() " + activity);
                removeHeartbeatHandler();
                weakRefToInitialActivity.clear();
                if (iBlockFinishing != null) {
                    iBlockFinishing.onBlockEnd();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        // Only logs; cleanup happens on stop and in releaseAllAdsManagers.
        @Override
        public void onActivityDestroyed(Activity activity) {
            NLog.printConfLog("onActivityDestroyed DAT SDK");
        }
    };
}
