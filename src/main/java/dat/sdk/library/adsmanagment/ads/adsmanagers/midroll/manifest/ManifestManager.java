/*
 * Turns ad-cue tags found in a live manifest into timed midroll starts. Each new tag list given to
 * hlsTaskCatchingTags goes to a background task. The task skips a list equal to the last one seen,
 * parses cues with CueParser and appends them to a shared CueStorage; back on the main thread the
 * first stored cue is checked. checkDurationBeforeStart works out the time left until the ad and
 * then does one of three things: it skips to the next cue, it hands upid, avail number and
 * duration to IAllowMidrolls and arms two main-looper handlers for showing and closing, or it asks
 * IDurationChecker for a missing duration. Set the interfaces before cues arrive, since most of
 * them are called without null checks.
 */
package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IAllowMidrolls;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IDurationChecker;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IManifest;
import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces.IPreLoader;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IMidrollShow;
import dat.sdk.library.adsmanagment.ads.parent.interfaces.IVastClose;
import dat.sdk.library.adsmanagment.data.cue.Cue;
import dat.sdk.library.adsmanagment.data.cue.CueParser;
import dat.sdk.library.adsmanagment.data.cue.CueStorage;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.DatConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;

public class ManifestManager {
  /**
   * Added to the cue duration to form stopAdsDelay, the value passed to needShowMidrolls; e.g. a
   * 30000 ms duration gives 31500 ms.
   */
  public static final long EXIT_TIME_DELAY = 1500L;
  /**
   * Last tag list taken by a background task; a new list equal to it is ignored, so the same
   * manifest is not parsed twice.
   */
  private ArrayList<String> memoryTagsListManifest;
  /**
   * Latest list handed in by hlsTaskCatchingTags; each task captures it when it is created.
   */
  private ArrayList<String> tagsListManifest;
  private IDurationChecker iDurationChecker;
  private IPreLoader iPreLoader;
  private IAllowMidrolls iAllowMidrolls;
  private IVastClose IVastClose;
  private IMidrollShow IMidrollShow;
  /**
   * Queue of parsed cues, created by the first task that finds any; it stays null until then, and
   * requestNextCueFromStorage and checkStorageIsEmptyAfterRemove treat null as empty.
   */
  private CueStorage cues;
  private IManifest iManifest;

  /**
   * Cleared while a cue is being prepared or shown; set back to true when storage runs out, a cue
   * lacks a duration, or the owner calls the setter.
   */
  private boolean isAllowStartMidrolls = true;

  // Ранаблы для запуска событий рекламы
  private Handler stopAdsHandler; // для закрытия рекламы по таймеру
  private Handler attemptShowAdsHandler; // для показа midroll
  private Runnable stopAdsRunnable;
  private Runnable attemptShowAdsRunnable;

  public ManifestManager() {
  }

  //=== CUES ====//

  public boolean checkStorageIsEmptyAfterRemove() {
    return cues == null || cues.isEmptyAfterRemove();
  }

  public void useCueFromStorage() {
    // Needs a storage with a head cue; requestNextCueFromStorage checks both before calling here.
    checkDurationBeforeStart(cues.getFirst());
  }

  /**
   * Re-runs the start check on the head cue, using the cue built by copyWithNewDuration, e.g. once
   * a duration requested from IDurationChecker is known; the storage must already exist.
   */
  public void useNewDuration(long newDuration) {
    if (cues.isNotEmpty()) {
      Cue cue = cues.getFirst();
      if (cue != null) {
        checkDurationBeforeStart(cue.copyWithNewDuration(newDuration));
      }
    }
  }


  /**
   * Called after a cue is skipped or an ad ends: a remaining cue is checked for start, otherwise
   * starts are allowed again so the next manifest cue can begin one.
   */
  public void requestNextCueFromStorage() {
    if (cues == null) return;
    NLog.printSctePublic(">>> requestNextCueFromStorage! Cue SIZE is " + cues.size());

    if (!cues.isEmpty() && !checkStorageIsEmptyAfterRemove()) {
      NLog.printSctePublic(">>> useCueFromStorage!");
      useCueFromStorage();
    } else {
      isAllowStartMidrolls = true;
      NLog.printSctePublic(">>> CueStorage is empty!");
    }
  }

  /**
   * Does nothing until IAllowMidrolls is set; currentTime is passed to the parser as the reference
   * time for the cues it finds.
   */
  public void hlsTaskCatchingTags(ArrayList<String> manifestTagsList, long currentTime) {
    if (iAllowMidrolls == null) return;
    //Перезаписали глобальную переменную
    tagsListManifest = manifestTagsList;

    // A new task is made on each call, because an AsyncTask can be executed only once.
    TaskCatchingTags taskCatchingTags = new TaskCatchingTags();
    taskCatchingTags.execute(currentTime);
  }


  /**
   * The cue is timed as if caught now, so the delay before the ad is about startTime; upid is
   * stored as text. The isAllowStartMidrolls flag is not checked here.
   */
  public void forceShowMidroll(long startTime, long duration, int upid, int availNumber) {
    checkDurationBeforeStart(new Cue("test", true, System.currentTimeMillis(), startTime, duration, String.valueOf(upid), availNumber, new ArrayList<>()));
  }

  // Флаг нужен, чтобы не стартовала другая реклама, если стартовавшая ещё не добежала до конца
  public void setIsAllowStartMidrolls(boolean isAllowStartMidrolls) {
    this.isAllowStartMidrolls = isAllowStartMidrolls;
  }

  /**
   * Returns false when no list has been remembered yet; otherwise it compares the two lists
   * element by element in order.
   */
  private boolean checkMemoryManifestOnEquals() {
    //Проверяем LiveManifest с прошлым, если не null сравниваем и замечаем вообще что-то приходит
    if (memoryTagsListManifest == null) {
      return false;
    } else {
      //Сравниваем ArrayList<String>
      return memoryTagsListManifest.equals(tagsListManifest);
    }
  }

  /**
   * Parses tags off the main thread and reports whether storage holds cues; the follow-up start
   * runs in onPostExecute on the main thread.
   */
  private class TaskCatchingTags extends AsyncTask<Long, Integer, Boolean> {
    // The list this task was created for, taken on the main thread.
    private final ArrayList<String> taskTagsList = tagsListManifest;

    @Override
    protected Boolean doInBackground(Long... currentTime) {
      try {
        long timeMs = currentTime[0];
        //Проверка на Null/ и на равенство списков.
        if (memoryTagsListManifest != null && memoryTagsListManifest.equals(taskTagsList)) {
          return false;
        }
        //Если все ок, то записываем в референс.
        memoryTagsListManifest = taskTagsList;
        //Ловим куус
        LinkedList<Cue> list = CueParser.findCueInTags(taskTagsList, timeMs);
        // An empty result still leaves the list remembered, so the same tags are not parsed again.
        if (list.isEmpty()) return false;

        if (cues == null) {
          cues = new CueStorage(new LinkedList<>());
        }

        NLog.printSctePublic("Cues = " + list);
        cues.addCues(list);
        // True whenever storage is non-empty, including cues left from earlier lists.
        return cues.isNotEmpty();
      } catch (Exception e) {
        NLog.printScte(">>> Exception in doInBackground" + e.getMessage());
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean hasNewCues) {
      // Each guard stops a start: no cues, a midroll already in progress, or nothing to show.
      if (!hasNewCues) return;
      if (!isAllowStartMidrolls) return;
      if (cues == null) return;
      if (!cues.isNotEmpty()) return;
      Cue cue = cues.getFirst();
      if (cue == null) return;
      checkDurationBeforeStart(cue);
    }
  }

  //=== CUES ====//

  // ====== CALLBACKS =======//
  //Проверка duration и время до рекламы
  private void checkDurationBeforeStart(Cue cueToShow) {
    // Blocks new starts at once; only the missing-duration branch, or a storage that runs out,
    // opens them again.
    isAllowStartMidrolls = false;
    long duration = cueToShow.getCueDuration();

    // Time left before the ad is startDelay minus the time since the cue was caught. With
    // startDelay 10000 ms, a cue caught 4000 ms ago gives 6000 ms; one caught 12000 ms ago gives
    // -2000 ms and is skipped.
    long cueDelayFromStartAd = (cueToShow.getStartDelay() - (System.currentTimeMillis() - cueToShow.getCueTime()));
    NLog.printSctePublic(">>> CueId = " + cueToShow.getCueDateRangeId());
    NLog.printSctePublic("Start after delayBeforeAdStart = " + cueDelayFromStartAd + ", duration " + duration);
    if (cueDelayFromStartAd < 0) {
      NLog.printSctePublic(">>> ALARM!!! cueDelayFromStartAd is " + cueDelayFromStartAd + ", tagsListManifest = " + cueToShow.getSourceManifest());
      // A missed cue moves on to the next stored one; this can recurse through here until a cue is
      // on time or storage runs out.
      requestNextCueFromStorage();
    } else if (duration > 0) {
      //Передан duration и время начала рекламы корректно; подготовка рекламы
      iAllowMidrolls.setUpid(cueToShow.getUpid());
      iAllowMidrolls.setAvailNumber(cueToShow.getAvailNumber());
      iAllowMidrolls.setDurationMidroll(duration);
      initializationAdsHandlers(cueDelayFromStartAd, duration);

      //Прелоадим первого юнита рекламы
      iPreLoader.loadFirstAds(cueDelayFromStartAd);
    } else {
      isAllowStartMidrolls = true;
      NLog.printSctePublic(">>> ALARM!!! Duration is " + duration);
      // The flag is reopened so a later cue can start; a duration found later can come back
      // through useNewDuration.
      iDurationChecker.requestDuration(cueToShow.getUpid(), cueToShow.getAvailNumber());
    }
  }

  private void initializationAdsHandlers(long attemptShowDelay, long duration) {
    NLog.printAdsLog("initializationAdsHandlers(" + attemptShowDelay + ", " + duration + ")  time=" + System.currentTimeMillis());
    // The show attempt moves earlier by the configured midroll delay; e.g. 6000 ms with a 2000 ms
    // setting posts at 4000 ms. A negative value makes the Handler run it without waiting.
    attemptShowDelay = attemptShowDelay - DatConfiguration.getMidrollDelay(); //задержка для midroll
    final long stopAdsDelay = duration + EXIT_TIME_DELAY;
    // Handlers and runnables are built only when null, so the runnables keep the stopAdsDelay from
    // the call that built them until removeManifestManagerCallBacks clears them.
    if (stopAdsHandler == null) {
      stopAdsHandler = new Handler(Looper.getMainLooper());
    }
    if (stopAdsRunnable == null) {
      stopAdsRunnable = () -> {
        NLog.printAdsLog("### Closing by time = " + System.currentTimeMillis() + ", duration was " + stopAdsDelay);
        IVastClose.needCloseVastAdsByTime();
      };
    }
    if (attemptShowAdsHandler == null) {
      attemptShowAdsHandler = new Handler(Looper.getMainLooper());
    }
    if (attemptShowAdsRunnable == null) {
      attemptShowAdsRunnable = () -> {
          NLog.printAdsLog("attemptShowAdsRunnable" + " duration=" + stopAdsDelay + " time=" + System.currentTimeMillis());

          // The start event goes out before the show request, which gets duration plus
          // EXIT_TIME_DELAY.
          IMidrollShow.needSendStartEvent();

          IMidrollShow.needShowMidrolls(stopAdsDelay);
      }
      ;
    }
    final long delay = attemptShowDelay;
    // Запускаем попытку показа рекламы
    attemptShowMidrolls(delay);
  }

  /**
   * Cancels pending show and close posts and drops the handlers and runnables, so the next
   * initializationAdsHandlers builds fresh ones with its own duration.
   */
  public void removeManifestManagerCallBacks() {
    try {
      if (attemptShowAdsHandler != null) {
        if (attemptShowAdsRunnable != null) {
          attemptShowAdsHandler.removeCallbacks(attemptShowAdsRunnable);
        }
      }
      attemptShowAdsHandler = null;
      attemptShowAdsRunnable = null;
      if (stopAdsHandler != null) {
        if (stopAdsRunnable != null) {
          stopAdsHandler.removeCallbacks(stopAdsRunnable);
        }
      }
      stopAdsHandler = null;
      stopAdsRunnable = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the close callback at once on the caller's thread, without the timer; does nothing before
   * the handlers are built or after they are removed.
   */
  public void runStopAdsRunnable() {
    NLog.printAdsLog("runStopAdsRunnable()" + " time=" + System.currentTimeMillis());
    if (stopAdsRunnable != null) {
      stopAdsRunnable.run();
    }
  }

  /**
   * Needs initializationAdsHandlers to have run since the last removal, because stopAdsHandler is
   * null otherwise.
   */
  public void launchStopAds(long delay) {
    NLog.printAdsLog("launchStopAds(" + delay + ")" + " time=" + System.currentTimeMillis());
    stopAdsHandler.postDelayed(stopAdsRunnable, delay);
  }

  /**
   * Does nothing quietly once the callbacks have been removed.
   */
  public void attemptShowMidrolls(long delay) {
    NLog.printAdsLog("attemptShowMidrolls(" + delay + ")" + " time=" + System.currentTimeMillis());
    if (attemptShowAdsHandler != null) {
      if (attemptShowAdsRunnable != null) {
        attemptShowAdsHandler.postDelayed(attemptShowAdsRunnable, delay);
        NLog.printAdsLog("attemptShowAdsHandler.postDelayed(attemptShowAdsRunnable, " + delay + ")" + " time=" + System.currentTimeMillis());
      }
    }
  }

  // ====== CALLBACKS =======//

  public void setAllowMidrolls(IAllowMidrolls iAllowMidrolls) {
    this.iAllowMidrolls = iAllowMidrolls;
  }

  public void setDevMidrollInterface(IManifest devMidrollInterface) {
    this.iManifest = devMidrollInterface;
  }

  public void setVastCloseInterface(IVastClose vastCloseInterface) {
    IVastClose = vastCloseInterface;
  }

  public void setMidrollShowInterface(IMidrollShow midrollShowInterface) {
    IMidrollShow = midrollShowInterface;
  }

  public void setIPreLoadInterface(IPreLoader preLoadInterface) {
    this.iPreLoader = preLoadInterface;
  }

  public void setIDurationChecker(IDurationChecker iDurationChecker) {
    this.iDurationChecker = iDurationChecker;
  }
}
