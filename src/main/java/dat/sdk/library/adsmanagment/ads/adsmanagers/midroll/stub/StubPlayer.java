/*
 * Plays filler stub videos in a VideoView to cover a midroll break. setVideoDuration fills
 * stubLinkList from the StubMap entries for the current quality, taking priorities in order until
 * the break time is used up. canPrepareNextStub then takes the head link, sets it as the video URI
 * and arms a load timeout. The first midroll stub is paused once prepared and started by
 * resumeVideoView; chained stubs and a single preroll stub start as soon as they are prepared. A
 * completion moves to the next link, and an empty list, an error or a timeout after the first stub
 * ends playback through IStubPlayerInterface. The listeners, the timeout runnable and the public
 * methods share the flags timeoutIsAllow, chainMode, isWaiting and isReady, which decide what each
 * event does next.
 */
package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.stub;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import dat.sdk.R;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IStubPlayerInterface;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.data.StubLink;
import dat.sdk.library.configurator.data.StubMap;
import dat.sdk.library.configurator.data.StubOnePriorityArray;
import dat.sdk.library.configurator.data.StubOneQualityMap;
import dat.sdk.library.configurator.data.StubPriority;

import java.util.ArrayList;
import java.util.List;

public class StubPlayer {

  // Переменные VideoView
  private VideoView videoView;
  private final Context context;

  // Стаб мапа из конфига
  private final StubMap stubMap;
  private final String currentVideoQuality;
  // Список ссылок, загруженных в видеоплейер
  private final List<StubLink> stubLinkList;
  /**
   * Set by createMediaItemsOnePriority whenever a pass adds a link; the outer loop in
   * createMediaItems repeats while it is true.
   */
  boolean addedOnesGlobal;
  /**
   * Break time in seconds still to fill; each added link reduces it, so after createMediaItems it
   * holds the unfilled remainder.
   */
  private double currentVideoDuration;


  private IStubPlayerInterface iStubPlayerInterface;

  private boolean isAllowPlayStubs = true;
  //Переменные нужные для работы
  private boolean isSingleDumbStub = false;
  private boolean isFirstStubPlay; // Первый стаб или последовательный (дамб)
  private boolean isStubPlayerPLaying; // Уведомить приложение, что пошли стабы, если в фоне
  /**
   * Set in onPrepared and cleared by resumeVideoView, so each prepared stub is started at most
   * once.
   */
  private boolean isReady = false;

  //Хандлеры
  private final static int SET_VIDEO_URI_TIMEOUT_STARTED = 5000; // Таймаут при контроле
  private final static int SET_URI_TIMEOUT_INITIAL = 8000; // Инициализирующий таймаут
  /**
   * True after a completion loads the next link; it makes onPrepared start that link instead of
   * pausing it.
   */
  private boolean chainMode = false;
  private String currentStubId = ""; // Сюда будем писать Id текущего стаба
  private String currentStubUrl = ""; // url (в кодировке без &)
  private Handler timeoutHandler;
  private Runnable timeoutRunnable;
  /**
   * True while a URI load is pending; the timeout runnable acts only then, and prepare, completion
   * and error clear it.
   */
  private boolean timeoutIsAllow;
  /**
   * True from setting a URI until playback starts or fails, so isAvailableStubs still reports
   * stubs once the list is empty.
   */
  private boolean isWaiting = false;


  public String getCurrentStubId() {
    return currentStubId;
  }

  public String getCurrentStubUrl() {
    return currentStubUrl;
  }

  public boolean isStubPlayerPLaying() {
    return isStubPlayerPLaying;
  }

  private void initializationHandler() {
    timeoutHandler = new Handler(Looper.getMainLooper());
    // Fires 8000 or 5000 ms after a URI is set if onPrepared has not cleared timeoutIsAllow first.
    timeoutRunnable = () -> {
      if (timeoutIsAllow) {
        NLog.printAdsLog("### STUB Player SetVideoURI timeout error !!!");

        timeoutIsAllow = false;
        // Cancels any other queued run of this runnable before canPrepareNextStub may post it
        // again.
        removeTimeoutTimer();

        if (isFirstStubPlay) { // Если onCompletion не запущен, то проверяем длину списка стабов
          videoView.stopPlayback();
          NLog.printAdsLog("### STUB Player: Can change URI");

          if (canPrepareNextStub()) { // Пытаемся подготовиться к следующему стабу из списка
            NLog.printAdsLog("### STUB Player: Changed to next URI");
          } else
            NLog.printAdsLog("### STUB Player: stubLinkList isEmpty!");
        } else { // Если онКомплишн сработал, то на сэтвидеоURI должен был сработать запрос
          videoView.stopPlayback();
          chainMode = false;
          if (iStubPlayerInterface != null)
          iStubPlayerInterface.onStubPlayingComplete();
        }
      }
    };
  }

  //=== Методы для управления и проверки состояния VideoView
  private void createVideoView() {
    NLog.printStubLog("### STUB Player createVideoView");
    // Full width and wrapped height, centred in a RelativeLayout parent; the controller is
    // attached but hidden, so no playback controls appear.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    videoView = new VideoView(context);
    videoView.setLayoutParams(layoutParams);

    MediaController mediaController = new MediaController(context);
    mediaController.setAnchorView(videoView);
    mediaController.setMediaPlayer(videoView);
    mediaController.setVisibility(View.GONE);

    videoView.setMediaController(mediaController);
    videoView.setTag("videoView - STUB");
    // The tag and resource id let a host find this view inside its container.
    videoView.setId(R.id.stub_container);

    setListeners();
  }

  private void setListeners() {
    // The end notice goes out first; then the next link loads in chain mode, or the host is told
    // playback is complete when no links remain.
    videoView.setOnCompletionListener(mp -> {
      sendEndStubEvent();
      NLog.printStubLog("### STUB Player onCompletionListener() -> " + videoView.getDuration());

      removeTimeoutTimer();

      if (timeoutIsAllow) {
        timeoutIsAllow = false;
      }

      if (canPrepareNextStub()) { // Если в списке есть ссылки
        NLog.printStubLog("### STUB Player links in chain: " + stubLinkList.size());
        chainMode = true;
        return;
      } else {
        chainMode = false;
        if (iStubPlayerInterface != null)
          iStubPlayerInterface.onStubPlayingComplete();
      }
    });

    // Returning true marks the error as handled, so VideoView shows no error dialog and does not
    // call the completion listener.
    videoView.setOnErrorListener((mp, what, extra) -> {
      NLog.printStubLog("### STUB Player onErrorListener() -> " + videoView.getDuration());
      isWaiting = false;

      if (timeoutIsAllow) {
        timeoutIsAllow = false;
        removeTimeoutTimer();
      }
      NLog.printStubLog("### STUB StubPlayer Error");
      // Completion is reported only when the stub map has entries; with an empty map the error
      // ends without a callback.
      if (StubMap.stabMapIsNotEmpty(stubMap)) { // Проверяем, что стаб мапа есть
        sendEndStubEvent();

        if (iStubPlayerInterface != null)
        iStubPlayerInterface.onStubPlayingComplete();

      }
      return true;
    });
    videoView.setOnPreparedListener(mp -> {
      NLog.printStubLog("### STUB Player onPrepared() -> " + videoView.getDuration());
      isReady = true;
      // Clearing timeoutIsAllow makes a timeout that still fires do nothing.
      timeoutIsAllow = false;

      if (iStubPlayerInterface != null)
      iStubPlayerInterface.onStubPrepared();

      mp.setOnBufferingUpdateListener((mp1, percent) -> {
        NLog.printAdsLog("### STUB Player BufferingUpdate -> " + percent);
      });

      // Chained and preroll stubs play at once; the first midroll stub stays paused until
      // resumeVideoView is called from outside.
      if (isSingleDumbStub || chainMode) {
        // Сработает только в том случае, если следующая ссылка была завершена
        resumeVideoView();
      } else { // Если самый первый стаб то СТОП!
        videoView.pause();
      }

    });
  }

  /**
   * The list must not be empty, because get(0) in the log line runs before canPrepareNextStub
   * checks for emptiness.
   */
  public void loadFirstStub() {
    isSingleDumbStub = false;

    NLog.printStubLog("### STUB first to show: " + stubLinkList.get(0).toString());
    if (timeoutIsAllow) {
      timeoutIsAllow = false;
      removeTimeoutTimer();
    }
    if (canPrepareNextStub()) { // Если в списке есть ссылки
      chainMode = false;
    }
  }

  /**
   * Like loadFirstStub, but it marks a single preroll stub that starts on prepare; any pending
   * timeout is left in place.
   */
  public void loadFirstDumbPrerollStub() {
    isSingleDumbStub = true;

    NLog.printStubLog("### Preroll STUB to show: " + stubLinkList.get(0).toString());
    if (canPrepareNextStub()) { // Если в списке есть ссылки
      chainMode = false;
    }
  }

  /**
   * True while links remain or a load is still pending.
   */
  public boolean isAvailableStubs() {
    showStubsDuration();
    return !stubLinkList.isEmpty() || isWaiting;
  }

  private void showStubsDuration() {
    double sumDur = 0;
    for (StubLink sl : stubLinkList) {
      sumDur = sumDur + sl.getDuration();
    }
    NLog.printStubLog("### Стабы подсчитаны на " + sumDur);
  }

  public void setIsAllowPlayStubs(boolean isPlayStubs) {
    isAllowPlayStubs = isPlayStubs;
  }

  public boolean isAllowPlayStubs() {
    return isAllowPlayStubs;
  }

  /**
   * Takes the head link, points the VideoView at it and removes it from the list, so each link is
   * tried once. The timeout is 8000 ms until a midroll stub has started and 5000 ms after.
   */
  private boolean canPrepareNextStub() {
    showStubsDuration();
    if (stubLinkList.isEmpty()) {
      isWaiting = false;
      return false;
    } else {
      NLog.printStubLog("### STUB Player setVideoURI, " + stubLinkList.get(0).toString());
      // Берём первый элемент в списке
      StubLink stubLink = stubLinkList.get(0);

      String stubUrl = stubLink.getStubUrl();

      videoView.setVideoURI(Uri.parse(stubUrl));
      currentStubId = String.valueOf(stubLink.getStubId());
      // '&' is replaced by '~' in the URL sent with the host notices.
      currentStubUrl = stubUrl.replace('&', '~');

      int timeout = isFirstStubPlay ? SET_URI_TIMEOUT_INITIAL : SET_VIDEO_URI_TIMEOUT_STARTED;
      timeoutHandler.postDelayed(timeoutRunnable, timeout);

      stubLinkList.remove(0);
      timeoutIsAllow = true;
      isWaiting = true;
      return true;
    }
  }

  public void initVideoView() {
    isWaiting = false;
    NLog.printStubLog("StubPlayer.initVideoView()" + " time=" + System.currentTimeMillis());
    if (videoView == null) {
      createVideoView();
    }
  }

  public VideoView getVideoView() {
    return videoView;
  }


  /**
   * Milliseconds become seconds, e.g. 30000 becomes 30.0, to match the stub durations subtracted
   * in createMediaItemsOnePriority.
   */
  public void setVideoDuration(long videoDuration) {
    NLog.printStubLog("StubPlayer.setVideoDuration(" + videoDuration + ")" + " time=" + System.currentTimeMillis());
    this.currentVideoDuration = videoDuration / 1000f;
    // The list is rebuilt only when the map has entries; an empty map leaves the previous list
    // unchanged.
    if (StubMap.stabMapIsNotEmpty(stubMap)) {
      createMediaItems();
    }
  }

  public boolean checkConcreteDuration(long duration) {
    NLog.printStubLog("StubPlayer.checkConcreteDuration(" + duration + ")" + " time=" + System.currentTimeMillis());
    // Rounds to whole seconds, e.g. 29600 ms gives 30, and asks whether the map lists stubs of
    // exactly that length.
    final int durationSec = Math.round(duration / 1000f);
    return StubMap.stabMapContainsDuration(stubMap, durationSec);
  }

  /**
   * Each pass resets the shown marks and walks priorities FIRST to FOURTH, subtracting every added
   * duration. Passes repeat while time is left and the last pass added something. E.g. 30 s with
   * FIRST links of 20 and 15 s takes the 20 s link and skips the 15 s one, leaving 10 s for later
   * priorities.
   */
  private void createMediaItems() {
    NLog.printStubLog("StubPlayer.createMediaItems()" + " time=" + System.currentTimeMillis());
    stubLinkList.clear();
    do {
      addedOnesGlobal = false;
      stubMap.resetShowedInStabMap();
      StubOneQualityMap stubOneQualityMap = stubMap.getStubOneQualityMapOrEmpty(currentVideoQuality);
      createMediaItemsOnePriority(stubOneQualityMap, StubPriority.FIRST);
      createMediaItemsOnePriority(stubOneQualityMap, StubPriority.SECOND);
      createMediaItemsOnePriority(stubOneQualityMap, StubPriority.THIRD);
      createMediaItemsOnePriority(stubOneQualityMap, StubPriority.FOURTH);

    } while (currentVideoDuration > 0 && addedOnesGlobal);
  }

  private void createMediaItemsOnePriority(StubOneQualityMap stubOneQualityMap, StubPriority stubPriority) {
    // A missing priority yields an empty array, so nothing is added for it.
    StubOnePriorityArray stubOnePriorityArray = stubOneQualityMap.getStabOnePriorityArrayOrEmpty(stubPriority);
    boolean addedOnce;
    do {
      addedOnce = false;
      if (currentVideoDuration <= 0) break;

      // FOURTH passes null where the other priorities pass false, and only FOURTH repeats until
      // nothing more fits.
      List<Integer> finishTimeList = stubOnePriorityArray.getShowCountListAscending(
          currentVideoDuration,
          stubPriority == StubPriority.FOURTH ? null : false
      );
      for (Integer finishTime : finishTimeList) {
        List<StubLink> stubLinksList = stubOnePriorityArray.filter(
            stubPriority == StubPriority.FOURTH ? null : false,
            finishTime,
            null,
            null,
            currentVideoDuration
        ).sortByDurationDescending();
        for (StubLink stubLink : stubLinksList) {
          double duration = stubLink.getDuration();
          // The filter used the time left before this loop, so each link is checked again against
          // the shrinking remainder.
          if (duration > currentVideoDuration) continue;
          addMediaItem(stubLink);
          addedOnesGlobal = true;
          currentVideoDuration = currentVideoDuration - duration;
          addedOnce = true;
        }
      }

    } while (currentVideoDuration > 0 && stubPriority == StubPriority.FOURTH && addedOnce);
  }

  private void addMediaItem(StubLink stubLink) {
    stubLinkList.add(stubLink);
  }

  //=== Логические методы ===//
  public StubPlayer(Context context, StubMap stubMap, String currentVideoQuality) {
    // The VideoView and the timeout handler are built here, because canPrepareNextStub posts to
    // that handler on every URI set.
    this.context = context;
    this.stubMap = stubMap;
    this.currentVideoQuality = currentVideoQuality;
    stubLinkList = new ArrayList<>();
    this.isFirstStubPlay = true;
    this.isStubPlayerPLaying = false;
    createVideoView();

    initializationHandler();
  }

  /**
   * Suspends playback and resets the phase flags, so the next stub counts as a first stub with the
   * longer timeout; the link list and the VideoView are kept.
   */
  public void releaseStubPlayer() {
    if (videoView != null) {
      videoView.suspend();
    }
    isFirstStubPlay = true;
    isStubPlayerPLaying = false;
    isWaiting = false;
    isReady = false;
    chainMode = false;
    removeTimeoutTimer();
  }

  private void removeTimeoutTimer() { // Снимаем таймаут стабов
    if (timeoutHandler != null && timeoutRunnable != null) {
      try {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        NLog.printStubLog("### STUB Player TimeoutTimer removed");
      } catch (Exception e) {
        NLog.printStubLog("### STUB Player ERROR stopRunnable: " + e);
      }
    }
  }


  public void pauseVideoView() {
    if (videoView != null) {
      videoView.pause();
    }
  }

  public void resumeVideoView() {
    // The log reads videoView before the null check, so the view must already exist.
    NLog.printStubLog("### STUB Player resumeVideoView() " + videoView.getDuration() + ", isReady ? " + isReady);
    // Starts a stub only once per prepare; a midroll stub also ends the first-stub phase and sends
    // the start notice, while a preroll stub skips both.
    if (isReady) {
      isReady = false;
      if (videoView != null) {
        videoView.start(); // Отсюда все пошло

        isStubPlayerPLaying = true;

        if (iStubPlayerInterface != null)
          iStubPlayerInterface.onStubPlayingStarted();
        isWaiting = false;
        if (!isSingleDumbStub) {
          isFirstStubPlay = false;

          NLog.printStubLog("### STUB Player STARTED");

          if (iStubPlayerInterface != null) {
            iStubPlayerInterface.notifyAboutSingleStubStart(currentStubId, currentStubUrl);
          }
        }
      }
    }
  }

  private void sendEndStubEvent() {
    // Preroll stubs send no end notice.
    if (!isSingleDumbStub && iStubPlayerInterface != null) {
      iStubPlayerInterface.notifyAboutSingleStubEnd(currentStubId, currentStubUrl);
    }
  }


  public void setStubPlayerInterface(IStubPlayerInterface adsPlayerExoListener) {
    this.iStubPlayerInterface = adsPlayerExoListener;
  }
}
