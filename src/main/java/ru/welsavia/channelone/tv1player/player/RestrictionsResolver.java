/*
 * Runs two loops. A single-thread executor refetches the restriction list every refreshPeriod ms
 * into a volatile field. A main-thread Handler task runs check once a second. check works out the
 * stream time from the player's last timestamp and, from whether any restriction is active and the
 * player's state, calls startRestriction or startMainVideo on the listener.
 * startObserveRestrictions and stopObserveRestrictions pair up, and a second start while running
 * is ignored.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.welsavia.channelone.tv1player.api.model.Restriction;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository;

/**
 * Reads the restrictions every refresh period and, once a second, starts or ends the blackout for
 * the stream time. Between two timestamps from the player (none arrive during a blackout without
 * a replacement stream) the stream time runs on with the wall clock.
 */
class RestrictionsResolver implements RestrictionResolverApi {

    /**
     * Interval of the main-thread check loop, in milliseconds.
     */
    private static final long CHECK_PERIOD_MS = 1000;

    private final RestrictionsListener listener;
    private final long refreshPeriod;
    private final RestrictionsRepository repository;
    private final GeoInfo geoInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after each run, so the loop lasts until stopObserveRestrictions removes
     * it from the handler.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
            handler.postDelayed(this, CHECK_PERIOD_MS);
        }
    };
    private ScheduledExecutorService executor;
    /**
     * Written on the executor thread and read on the main thread, hence volatile. It starts empty,
     * so nothing is active before the first fetch.
     */
    private volatile List<Restriction> restrictions = Collections.emptyList();
    /**
     * Stream time in milliseconds from the player; 0 means no timestamp has arrived yet.
     */
    private long lastTimestamp;
    /**
     * elapsedRealtime when lastTimestamp arrived; this clock counts from boot and is not moved by
     * clock changes.
     */
    private long lastTimestampAt;

    RestrictionsResolver(RestrictionsListener listener, long refreshPeriod, RestrictionsRepository repository,
                         GeoInfo geoInfo) {
        this.listener = listener;
        this.refreshPeriod = refreshPeriod;
        this.repository = repository;
        this.geoInfo = geoInfo;
    }

    @Override
    public void startObserveRestrictions() {
        // Guards against creating a second executor and a second check loop.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first fetch runs at once. Fixed delay means a slow fetch pushes the next one back
        // instead of overlapping it. A null result keeps the previous list.
        executor.scheduleWithFixedDelay(() -> {
            List<Restriction> fresh = repository.getRestrictions();
            if (fresh != null) {
                restrictions = fresh;
            }
        }, 0, refreshPeriod, TimeUnit.MILLISECONDS);
        handler.post(checkTask);
    }

    @Override
    public void stopObserveRestrictions() {
        if (executor != null) {
            // shutdownNow interrupts a fetch in progress, and clearing the field lets a later
            // start build a new executor.
            executor.shutdownNow();
            executor = null;
        }
        handler.removeCallbacks(checkTask);
    }

    @Override
    public void setStreamTimeStamp(long timestamp) {
        lastTimestamp = timestamp;
        // Keeping the arrival time lets check advance the stream time between timestamps.
        lastTimestampAt = SystemClock.elapsedRealtime();
    }

    private void check() {
        // No blackout is started or ended until the player has reported a time.
        if (lastTimestamp == 0) {
            return;
        }
        // Example: timestamp 1,000,000 ms recorded at elapsed 5,000 ms. At elapsed 8,500 ms the
        // stream time is 1,003,500 ms, which integer division turns into 1003 s.
        long nowSec = (lastTimestamp + SystemClock.elapsedRealtime() - lastTimestampAt) / 1000;
        boolean active = false;
        // One active restriction is enough. Country and geo are read from geoInfo again on every
        // check.
        for (Restriction restriction : restrictions) {
            if (restriction.isActive(nowSec, geoInfo.getCountry(), geoInfo.getGeo())) {
                active = true;
                break;
            }
        }
        // An ad plays to its end; the blackout starts on the next check after it.
        VideoPlayer.State state = listener.getPlayerState();
        // A blackout that is already running is not started again.
        if (active && state != VideoPlayer.State.RESTRICTION && state != VideoPlayer.State.ADVERT) {
            Loggi.d("RESTRICTIONS", "restriction starts at " + nowSec);
            listener.startRestriction();
        } else if (!active && state == VideoPlayer.State.RESTRICTION) {
            Loggi.d("RESTRICTIONS", "restriction ends at " + nowSec);
            listener.startMainVideo();
        }
    }
}
