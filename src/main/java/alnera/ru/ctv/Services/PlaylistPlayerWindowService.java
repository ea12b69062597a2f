/*
 * Runs a floating player window for playlist playback that reports viewing statistics and
 * auto-hides its control overlay. Once playback starts well, one start-watching event is sent,
 * then watch-time events follow: the first after 30 seconds and then every 60 seconds, all on one
 * self-rescheduling runnable. Pausing cancels that timer, and resuming restarts the cycle. Player,
 * load and codec errors report a failed start, but only while no start event has yet been sent.
 */
package alnera.ru.ctv.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;

import alnera.ru.ctv.Statitics.IptvStatisticsReporter;
import alnera.ru.mathlibrary.SettingsManager;

public class PlaylistPlayerWindowService extends BasePlayerWindowService {

    public static final String PLAYLIST_PLAYER_PREFERENCES = "PLAYLIST_PLAYER_PREFERENCES";

    private static final int minInterval = 30000; // 30 сек отсчет до первой отправки;
    private static final int watchTimeInterval = 60 * 1000; // 60 секунд

    private Runnable sendWatchTimeRunnable;
    private Handler sendWatchTimeHandler;

    private Runnable interfaceRunnable;
    private Handler interfaceHandler;

    /**
     * Set by both the success and the error start events, so at most one of them is sent; nothing
     * here resets it.
     */
    private boolean isStartWatchSent = false;
    /**
     * Marks a user pause, so that a later isPlaying=true is treated as a resume.
     */
    private boolean isPaused = false;

    private void hideControls() {
        if (playerControls != null) {
            playerControls.setVisibility(View.GONE);
        }
    }

    private void sendStartWatchError() {
        if (!isStartWatchSent) {
            IptvStatisticsReporter.sendStartWatching(false, null, false);
            isStartWatchSent = true;
        }
    }

    private void sendWatchTime() {
        try {
            // Removes any queued copy before reposting, so only one callback stays pending and the
            // loop keeps a single 60-second cadence.
            stopWatchTimes();

            if (player != null) {
                IptvStatisticsReporter.sendWatchTime(
                        player.isCurrentWindowDynamic() ?
                                IptvStatisticsReporter.Content.TV :
                                IptvStatisticsReporter.Content.VOD,
                        false
                );
            }

            sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, watchTimeInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWatchTimeFirst() {
        try {
            IptvStatisticsReporter.sendStartWatching(
                    true,
                    player.isCurrentWindowDynamic() ?
                            IptvStatisticsReporter.Content.TV :
                            IptvStatisticsReporter.Content.VOD,
                    false
            );
            isStartWatchSent = true;

            // Does not cancel a callback that is already queued, so a caller that may have one
            // pending must cancel it first, as the resume branch does.
            sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, minInterval);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopWatchTimes() {
        try {
            if (sendWatchTimeHandler != null && sendWatchTimeRunnable != null) {
                sendWatchTimeHandler.removeCallbacks(sendWatchTimeRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PLAYLIST_PLAYER_PREFERENCES, 0);
    }

    @Override
    protected void hideControl() {
        // Each call cancels the pending hide and restarts it, so the overlay hides 5 seconds after
        // the last call.
        if (interfaceHandler != null && interfaceRunnable != null) {
            try {
                interfaceHandler.removeCallbacks(interfaceRunnable);
                interfaceHandler.postDelayed(interfaceRunnable, 5 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initializationPlayer(Context context) {
        super.initializationPlayer(context);

        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
                // Requiring playWhenReady to be false separates a user pause from a buffering
                // stall, during which playWhenReady stays true and the timer keeps running.
                if (!isPlaying && player != null && !player.getPlayWhenReady()) {
                    isPaused = true;
                    flagGoodStart = false;

                    stopWatchTimes();
                }

                // A resume counts only after a pause. Here a new start event is sent only if the
                // player is already READY.
                if (isPlaying && isPaused && !flagGoodStart) {
                    if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                        flagGoodStart = true;
                        sendWatchTimeFirst();
                    }

                    isPaused = false;

                    // sendWatchTimeFirst may have just queued the runnable, so it is cleared
                    // before reposting to leave exactly one pending send 30 seconds out.
                    stopWatchTimes();
                    sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, minInterval);
                }
            }

            @Override
            public void onPlayerError(EventTime eventTime, PlaybackException error) {
                sendStartWatchError();
            }

            @Override
            public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                sendStartWatchError();
            }

            @Override
            public void onVideoCodecError(EventTime eventTime, Exception codecError) {
                sendStartWatchError();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The runnables must exist before hideControl runs, since it does nothing while they are
        // null.
        sendWatchTimeRunnable = this::sendWatchTime;
        // The no-argument Handler binds to the looper of the thread running onCreate.
        sendWatchTimeHandler = new Handler();

        interfaceHandler = new Handler();
        interfaceRunnable = this::hideControls;

        hideControl();
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled before super tears down the player, so no queued callback runs
        // after destruction.
        stopWatchTimes();
        if (interfaceHandler != null && interfaceRunnable != null) {
            interfaceHandler.removeCallbacks(interfaceRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void resumeApplication() {
        SettingsManager.PlayerWindowService.setFlagPlayerWindow(getApplicationContext(), true);

        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Saves the playback position, or 0 when there is no player, before handing off to the
        // application.
        editor.putLong("player_timeline_position", player != null ? player.getCurrentPosition() : 0);
        editor.apply();
        editor.commit();

        super.resumeApplication();
    }

    @Override
    protected void showControl() {
        playerControls.setVisibility(View.VISIBLE);
        // Restarts the 5-second hide timer each time the controls are shown.
        hideControl();
    }

    @Override
    protected void startSendStats() {
        sendWatchTimeFirst();
    }
}
