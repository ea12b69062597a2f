/*
 * Plays a live TV channel inside a fragment, using either an ExoPlayer-based LimePlayer or an
 * embedded Valvoro player fragment, chosen per channel, and overlays program-guide text, a time
 * bar, quality selection, a sleep timer and swipe gestures for volume and brightness.
 * TaskLoadingPlaylist copies the application's shared channel list into channelsTvProgram and
 * picks the entry at the static positionTvProgram; next/prev buttons and the icon strip move that
 * index and call setUpVideoInformation, which resets per-channel state and rebuilds the player
 * through resumePlaying. Guide data comes from FileManager's cache first and from DownloadEpg when
 * missing or stale, with flag_timer gating a once-a-minute refresh. When ExoPlayer becomes ready,
 * two 30-second analytics loops start, and a playback error triggers a playlist reload and a
 * delayed network check.
 */
package alnera.ru.ctvshka.VideoPlayer;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alnera.ru.ctvshka.Adapters.ChannelIconsAdapter;
import alnera.ru.ctvshka.Analystic.AnalysticRequest;
import alnera.ru.ctvshka.ApplicationCtvshka;
import alnera.ru.ctvshka.ControllerChannels;
import alnera.ru.ctvshka.Fragments.FragmentEpg;
import alnera.ru.ctvshka.Others.Ua;
import alnera.ru.ctvshka.R;
import alnera.ru.ctvshka.VideoPlayer.Player.FragmentVideoBase;
import alnera.ru.ctvshka.VideoPlayer.Player.PlayerType;
import alnera.ru.ctvshka.network.DownloadCallback;
import alnera.ru.ctvshka.network.DownloadEpg;
import alnera.ru.ctvshka.network.DownloadPlaylist;
import alnera.ru.ctvshka.statistics.Reporter;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.jsonparser.JSONparser;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.welsavia.channelone.tv1player.player.DialogButtonListener;
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;

/**
 * Most state lives in plain fields shared by lifecycle callbacks, Handler-posted runnables and
 * download callbacks, while requestMediascope, requestMonit and TaskLoadingPlaylist.doInBackground
 * run off the main thread.
 */
public class FragmentPlayer extends FragmentVideoBase implements PlayerControlView.VisibilityListener {
    // base id for the quality buttons created in qualityClick
    private static final int BASE_ID = 314;
    /**
     * These four static fields are set by createFragmentPlayer before an instance exists and are
     * shared by every FragmentPlayer. onCreateView copies channel into currentChannel.
     * positionTvProgram is then moved by controlNext, controlPrev, updateVideoPosition and the
     * icon strip, and setUpVideoInformation replaces url_sound and name.
     */
    private static String url_sound;
    private static String name;
    private static int positionTvProgram;
    private static Channel channel;
    private PlayerInterface playerInterface;
    private Bundle savedInstanceState;
    private boolean shouldAutoPlay;
    private FrameLayout framePlayer;
    /**
     * Null whenever no player is running, because releasePlayer sets it back to null;
     * qualityControl, setVideoQuality and getPlayWhenReady check for that or catch the resulting
     * exception.
     */
    private LimePlayer player;
    private Channel currentChannel;
    private ImageView lockBtn, sound_icon, crop_icon, control_next, sendReport, control_prev;
    private ProgressBar progress_bar;
    private RelativeLayout controllerPanel, relativeLayoutFragmentEpg, listQuality;
    private PlayerView mPlayerView;
    private PlayerControlView playerControlView;
    private TextView epgInformation, epgNextInformation, programInformation, exo_pos, exo_dur, epgButton, buttonQuality, buttonQualityLabel, textSound, textBrightness;
    /**
     * Each runnable calls the function that posted it, so mediaScopeFunction and monitFunction
     * repeat every 30 seconds until stopMediascope or stopMonit removes the pending callback.
     */
    private Runnable runnableMediascope, runnableMonit;
    private Handler handlerMediascope, handlerMonit;
    /**
     * Keeps the handler of the minute-by-minute guide refresh posted in onCreateView, so onDestroy
     * can drop its callbacks.
     */
    private Handler handlerEpg;
    /**
     * Key/value pairs sent with each requestMonit call; paramsMonit(String) rebuilds them in
     * place, and each send works on a copy.
     */
    private ArrayList<String[]> paramsMonit;
    private LinearLayout durDuration, soundLayoutMode, layoutSoundPanel, layoutBrightnessPanel, tvGuideLayout, panelTime, back_icon;
    private RelativeLayout relativeChannels;
    /**
     * 0 means automatic quality with no override. A value n from 1 up means the n-th entry of the
     * quality list, that is trackListIndex.get(n - 1). The value is also sent as a string with
     * each requestMonit call.
     */
    private int basicQualityPosition = 0;
    /**
     * Built by TaskLoadingPlaylist in the order of the channel list ids. positionTvProgram indexes
     * into it, and controlNext and controlPrev wrap that index at both ends.
     */
    private List<Channel> channelsTvProgram;
    int height;
    int width;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultDataSourceFactory mediaDataSourceFactory;
    /**
     * Address handed to the player: normally getHlsVideo(currentChannel), switched to url_sound by
     * changeOnSound. initPlayer does nothing while it is null or empty.
     */
    private String hlsVideoUri = "";
    /**
     * qualityControl fills these: the renderer indexes of the video and text tracks, and the index
     * of the last track group that had tracks. setVideoQuality and the quality click handlers
     * build their overrides from rendererVideoIndex and groupIndex.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;
    private int textVideoIndex = 0;
    private int textIndex = 0;
    /**
     * If the once-a-minute guide refresh in onCreateView finds this false, it does not post itself
     * again. setFlagTimerTrue sets it after each guide update or failed attempt, and
     * setOnCurrentProgram and checkValidate clear it.
     */
    private boolean flag_timer = false;
    /**
     * Touch state: flag_available_control is true when a gesture began inside the central zone,
     * and flag_switch_control picks volume (right half) over brightness (left half). mem_y and
     * mem_x hold the last accepted point, and sound_diff is the vertical distance for one step.
     */
    private boolean flag_available_control = false;
    private boolean flag_switch_control = false;
    private float mem_y = 0.0f;
    private float diff_y = 0.0f;
    private float mem_x = 0.0f;
    private float sound_diff = 0.0f;
    private DefaultTrackSelector.SelectionOverride videoOverride;
    private DefaultTrackSelector.SelectionOverride textOverride;
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * An "hours:minutes" offset passed to TimeEpg; "3:0" stays when there is no context.
     */
    private String tz = "3:0";
    private Context context;
    /**
     * The Moscow-time setting from SettingsManager.getMoscowFlag; it goes to TimeEpg formatting
     * and is sent as "mowtime" in the monitoring parameters.
     */
    private boolean flagTz = false;
    private TrackNameProvider trackNameProvider;
    private ImageView channelIcon;
    private boolean soundFlag = true;
    private boolean brightnessFlag = true;
    private boolean propirtesFlag = true;
    private AnalysticRequest analysticRequest;
    private float sub_width, sub_height;
    /**
     * Set once the user picks a quality by hand. While it is true, qualityControl keeps
     * basicQualityPosition instead of reloading it from settings. Loading a channel clears it.
     */
    private boolean on_changed = false;
    /**
     * True when the device UI mode is television. setUpControls then never looks up the sound,
     * lock, report and guide buttons, so those fields stay null and each use of them is guarded by
     * !tv_mode.
     */
    private boolean tv_mode = false;
    /**
     * Views shown only on the ExoPlayer path; set at the end of setUpControls.
     */
    private View[] viewsForExoPlayers;
    private boolean is_minimize = false;
    /**
     * Cleared when a guide request starts and set again 2 seconds later, so at most one request
     * starts per 2-second window.
     */
    private boolean flag_downloaded = true;
    /**
     * Set by downloadPlaylist and cleared only when ExoPlayer reaches STATE_READY. After one
     * attempt, no further guide download starts until playback becomes ready again or the flag is
     * reset.
     */
    private boolean isEpgTryToDownloading = false;
    private String text_next_epg;
    private FragmentEpg fragmentEpg;
    private boolean isFragmentEpgShowing = false;
    /**
     * Start time of the HLS media playlist in whole seconds, set in onTimelineChanged. While it is
     * 0, the analytics requests send nothing.
     */
    public long frame_timestamp = 0L;
    /**
     * Handlers passed to the Valvoro fragment in initPlayer; all three ignore the event.
     */
    private DialogButtonListener dialogListener = new DialogButtonListener() {
        @Override
        public void onPositivePressed() {

        }

        @Override
        public void onNegativePressed() {

        }

        @Override
        public void onCancelPressed() {

        }
    };
    /**
     * Runs timerFunctionOff when the sleep timer scheduled by timerSetUp expires.
     */
    private Runnable timerRunnable;
    private Handler handlerTimer;
    private ValvoroTVPlayerFragment valvoroTVPlayerFragment;
    private ValvoroTvPlayerApi valvoroTvPlayer;
    private PlayerLiveFragmentBuilder playerLiveFragmentBuilder;
    /**
     * Of the Valvoro player callbacks, only onInitValvoroTVPlayer acts; the rest ignore their
     * events.
     */
    private ValvoroTVPlayerListener tv1PlayerListener = new ValvoroTVPlayerListener() {

        @Override
        public void onMute(boolean b) {

        }

        @Override
        public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) {
            valvoroTvPlayer = valvoroTvPlayerApi;
            // A Valvoro player that initializes while an ad is playing is stopped at once;
            // setAdPlaying resumes it.
            if (is_playing_ads)
                valvoroTvPlayer.stop();
            valvoroTVPlayerFragment.setPlayerViewFillType(1);
        }

        @Override
        public void onAdvertValvoroTVPlayer(boolean b) {

        }

        @Override
        public void onErrorValvoroTVPlayer(String s, VideoPlayer.ErrorCode errorCode, boolean b) {

        }

        @Override
        public void onPausedAdvertValvoroTVPlayer() {

        }

        @Override
        public void onPlaylistNext() {

        }

        @Override
        public void onSeek(int i) {

        }

        @Override
        public void onSkipNext() {

        }

        @Override
        public void onSkipPrevious() {

        }

        @Override
        public void onPlayClick() {

        }

        @Override
        public void onPauseClick() {

        }

        @Override
        public void onNextClick() {

        }

        @Override
        public void onPreviousClick() {

        }

        @Override
        public void onQualityClick() {

        }

        @Override
        public void onStopClick() {

        }

        @Override
        public void onTimezoneChanged(String s) {

        }

        @Override
        public void onTimelineChanged(long l) {

        }
    };


    /**
     * When false, checkNetworking neither shows the toast nor restarts playback.
     */
    private boolean enable_checking_networking = true;
    /**
     * Set when checkValidate starts a playlist reload, and cleared by validatePause 60 seconds
     * after a failed reload. onPlayerError starts no reload while it is set.
     */
    private boolean validate_started = false;
    boolean blocked = false;
    private boolean isCastPlaying = false;
    /**
     * When false, onResume and onStart do not start playback.
     */
    private boolean isPlayAllow = true;
    private boolean is_playing_ads = false;
    /**
     * When false, the touch listener on framePlayer ignores all events but still consumes them.
     */
    private boolean is_touch = true;

    /**
     * Stores its arguments in static fields rather than in a Bundle, so onCreateView of the next
     * instance created reads them. The call must come before that fragment's view is created.
     */
    public static FragmentPlayer createFragmentPlayer(Channel channel, String url_sound, String name, int positionTvProgram) {
        FragmentPlayer.url_sound = url_sound;
        FragmentPlayer.name = name;
        FragmentPlayer.positionTvProgram = positionTvProgram;
        FragmentPlayer.channel = channel;
        FragmentPlayer fragmentPlayer = new FragmentPlayer();
        return fragmentPlayer;
    }

    /**
     * Runs after a playback error. Two seconds later it warns if there is no active network, then
     * calls resumePlaying in every case, so the player is rebuilt whether or not the network is
     * back.
     */
    private void checkNetworking() {
        if (enable_checking_networking)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNetworkConnected())
                        Toast.makeText(context, "Отсутствует интернет соединение", Toast.LENGTH_LONG).show();
                    resumePlaying();
                }
            }, 2000);
    }

    /**
     * Shows the sound icon only for a non-empty url_sound. An empty but non-null url leaves the
     * icon as it is, which is hidden when called from qualityControl.
     */
    private void checkSound() {
        if (url_sound != null) {
            if (url_sound.length() > 0)
                if (!tv_mode)
                    sound_icon.setVisibility(View.VISIBLE);
        } else {
            if (!tv_mode)
                sound_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reloads the channel playlist after a playback error, sending only the hour part of the
     * "hours:minutes" time zone ("3:0" sends "3"). On success, the host gets the raw JSON, the
     * parsed list replaces the shared ControllerChannels list, channelsTvProgram urls are
     * refreshed by id, and TaskLoadingPlaylist runs again. On failure, the guide timer is re-armed
     * and validatePause clears validate_started a minute later.
     */
    private void checkValidate() {
        validate_started = true;
        String timezone = "3:0";
        boolean flag_Msk = false;

        if (context != null) {
            timezone = SettingsManager.getTimeZone(context);
            flag_Msk = SettingsManager.getMoscowFlag(context);
        }
        String time_zone = timezone.split(":")[0];
        new DownloadPlaylist().loadingPlaylist(Ua.getUa(context), time_zone, flag_Msk, new DownloadCallback() {
            @Override
            public void onError(String error) {
                setFlagTimerTrue();
                validatePause();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (playerInterface != null)
                        playerInterface.onUpdatedResponse(jsonObject);

                    ChannelList channelList = JSONparser.ParseChannelsFromJson(jsonObject);
                    setChannelList(channelList);
                    // A channel missing from the new map throws inside the inner try and keeps its
                    // old url; the other channels are still updated.
                    for (int i = 0; i < channelsTvProgram.size(); i++) {
                        String url = "";
                        try {
                            url = getChannelList().getHasMapChannels().get(channelsTvProgram.get(i).getId()).getUrl();
                            channelsTvProgram.get(i).setUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    flag_timer = false;
                    // Rebuilds channelsTvProgram from the new shared list; onPostExecute then
                    // selects currentChannel again at positionTvProgram and refreshes its guide.
                    new TaskLoadingPlaylist().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Blanks and hides every guide text view. Passing nulls to setDurDuration also hides the time
     * bar and its panel.
     */
    private void cleanEpgs() {
        epgInformation.setText("");
        epgInformation.setVisibility(View.INVISIBLE);
        epgNextInformation.setText("");
        epgNextInformation.setVisibility(View.INVISIBLE);
        exo_pos.setText("");
        exo_pos.setVisibility(View.INVISIBLE);
        exo_dur.setText("");
        exo_dur.setVisibility(View.INVISIBLE);
        setDurDuration(null, null);
    }

    /**
     * Looks up the current channel in the cached guide, whose id list holds entries whose text
     * before the first ":" is a channel id. If that channel has cached programs, it shows the one
     * running now with the following one as next. If TimeEpg.itIsFullLower is true for the first
     * start time, it shows a placeholder title with the first cached program as next instead. No
     * list, an empty list, an unlisted channel or no current entry all end in downloadPlaylist.
     */
    private void logicEpg() {
        boolean flag = false;
        List<String> epgList = FileManager.loadEpgList(context);

        if (epgList == null)
            downloadPlaylist();
        else {
            if (epgList.size() != 0) {
                for (int i1 = 0; i1 < epgList.size(); i1++) {
                    String[] epg = epgList.get(i1).split(":");
                    // Only the first matching entry is used; the loop breaks after it whether or
                    // not a program was found.
                    if (epg[0].equals(currentChannel.getId())) {
                        List<EpgProgramm> epgProgrammList = FileManager.loadEpgFromId(context, currentChannel.getId());

                        if (epgProgrammList != null)
                            if (epgProgrammList.size() > 0) {
                                String timeNow = epgProgrammList.get(0).getTimestart();

                                if (!TimeEpg.itIsFullLower(timeNow)) {
                                    for (int i = 0; i < epgProgrammList.size(); i++) {
                                        String startTimestamp = epgProgrammList.get(i).getTimestart();
                                        String stopTimestamp = epgProgrammList.get(i).getTimestop();

                                        if (TimeEpg.itIsCurrentTimeProgram(startTimestamp, stopTimestamp, tz)) {
                                            // The next program is just the following list entry.
                                            // The last entry has none, so the next-program line is
                                            // hidden.
                                            if ((i + 1) < epgProgrammList.size())
                                                setOnCurrentProgram(epgProgrammList.get(i), epgProgrammList.get(i + 1));
                                            else
                                                setOnCurrentProgram(epgProgrammList.get(i), null);
                                            flag = true;
                                            break;
                                        }
                                    }

                                    // Runs only if the guide button is still hidden at this point,
                                    // which happens when no current program was shown above and
                                    // the button was not already visible. TaskCutCurrentProgram
                                    // then overwrites this channel's cached program list with an
                                    // empty list.
                                    if (!tv_mode) {
                                        if (epgButton.getVisibility() != View.VISIBLE)
                                            new TaskCutCurrentProgram(currentChannel.getId()).execute(epgProgrammList);
                                    }
                                } else {
                                    setOnCurrentProgram(new EpgProgramm("Информация о ТВ передаче отсутствует"), epgProgrammList.get(0));
                                    flag = true;
                                }
                            }
                        // Re-arms the minute refresh whether or not a current program was found.
                        setFlagTimerTrue();
                        break;
                    }
                }
                if (!flag)
                    downloadPlaylist();
            } else
                downloadPlaylist();
        }
    }

    /**
     * Downloads guide data for currentChannel through DownloadEpg. Two guards limit requests:
     * isEpgTryToDownloading allows one attempt until the player next reaches STATE_READY, and
     * flag_downloaded allows one request per 2-second window. Skipped calls re-arm the refresh
     * timer at once; started requests re-arm it from their callbacks.
     */
    private void downloadPlaylist() {
        if (!isEpgTryToDownloading) {
            isEpgTryToDownloading = true;

            if (!tv_mode) {
                epgButton.setVisibility(View.INVISIBLE);
            }

            boolean flag_Msk = false;
            if (context != null)
                flag_Msk = SettingsManager.getMoscowFlag(context);

            if (flag_downloaded) {
                flag_downloaded = false;

                try {
                    // The time zone is passed as an integer hour parsed from the "hours:minutes"
                    // setting, so "3:0" gives 3. An IllegalStateException from DownloadEpg only
                    // re-arms the timer.
                    new DownloadEpg(currentChannel.getId(), Integer.parseInt(SettingsManager.getTimeZone(context).split(":")[0]), flag_Msk).loadingEpg(Ua.getUa(context), new DownloadCallback() {
                        @Override
                        public void onError(String message) {
                            setFlagTimerTrue();
                        }

                        @Override
                        public void onSuccess(String result) {
                            // The response carries the cache key before the first colon. The limit
                            // of 2 keeps colons inside the JSON intact, so "42:{"data":[...]}"
                            // splits into "42" and the JSON text.
                            String[] mas_response = result.split(":", 2);
                            String key = mas_response[0];
                            String data = mas_response[1];

                            callBackDownloadedSuccessProcedure(data, key);
                        }
                    });
                } catch (java.lang.IllegalStateException e) {
                    setFlagTimerTrue();
                }

                // flag_downloaded reopens 2 seconds after a request starts, whether or not that
                // request has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flag_downloaded = true;
                    }
                }, 2000);
            } else
                setFlagTimerTrue();
        } else
            setFlagTimerTrue();
    }

    /**
     * Parses the "data" array into EpgProgramm objects and caches them under key. It then runs
     * setOnCurrentProgram on the UI thread, which now finds the cached list; the context is cast
     * to Activity for that. The timer is re-armed even when parsing throws.
     */
    private void callBackDownloadedSuccessProcedure(String data, String key) {
        try {
            List<EpgProgramm> epgProgrammList = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                EpgProgramm epgProgramm = new EpgProgramm(jsonArray.getJSONObject(i));
                epgProgrammList.add(epgProgramm);
            }
            FileManager.saveEpg(context, key, epgProgrammList);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setOnCurrentProgram();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        setFlagTimerTrue();
    }

    /**
     * Sizes the current program's progress bar. The track spans the screen width less 69 dp, and
     * the bar takes the whole-number percent of the program already elapsed. Example: a 1080 px
     * screen where pxFromDp gives 207 leaves 873 px; a program 900 of 3600 units in gives 25 %, so
     * the bar is 8.73 × 25 = 218 px. Nulls hide the bar and the time panel.
     */
    private void setDurDuration(String timestampStart, String timestampEnd) {
        if ((timestampStart != null) & (timestampEnd != null)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width_from_pixels = displayMetrics.widthPixels - (int) Dimensions.pxFromDp(context, 69);

            long duration = TimeEpg.getDuration(timestampStart, timestampEnd, tz);
            long percent = TimeEpg.getCurrent(timestampStart, tz);
            float onePercentEpg = ((float) width_from_pixels / 100.0f);
            // The percent is truncated to an int before scaling, so the bar grows in 1 % steps.
            int countPercentFromBasic = (int) ((float) percent * 100.0f / (float) duration);//считаем процент относительно начала
            int pixelsFullBar = (int) (onePercentEpg * countPercentFromBasic);

            durDuration.setVisibility(View.VISIBLE);
            panelTime.setVisibility(View.VISIBLE);
            durDuration.setLayoutParams(new LinearLayout.LayoutParams(pixelsFullBar, (int) context.getResources().getDimension(R.dimen.timeBarHeight)));
        } else {
            durDuration.setVisibility(View.INVISIBLE);
            panelTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels any pending repeat first, so calls from player-ready, resumeMonitMediascope and the
     * runnable itself never leave two loops running. A request is sent and the next one scheduled
     * only when setVcid accepts the numeric channel id. A non-numeric id throws
     * NumberFormatException, which is logged and ends the loop.
     */
    private void mediaScopeFunction() {
        try {
            handlerMediascope.removeCallbacks(runnableMediascope);
            if ((analysticRequest != null) & (currentChannel != null)) {
                try {

                    if (analysticRequest.setVcid(Long.parseLong(currentChannel.getId()))) {
                        requestMediascope();
                        handlerMediascope.postDelayed(runnableMediascope, 30000);//повтор выполнения запроса спустя 30 сек
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop as mediaScopeFunction, except that it sends and reschedules whatever setVcid
     * returns.
     */
    private void monitFunction() {
        try {
            handlerMonit.removeCallbacks(runnableMonit);
            if ((analysticRequest != null) & (currentChannel != null)) {
                try {
                    analysticRequest.setVcid(Long.parseLong(currentChannel.getId()));

                    requestMonit();
                    handlerMonit.postDelayed(runnableMonit, 30000);//повтор выполнения запроса спустя 30 сек
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the playlist start time and the current time, both in seconds, from a new thread.
     * Nothing is sent until onTimelineChanged has set a positive frame_timestamp.
     */
    private void requestMediascope() {
        if (frame_timestamp > 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    analysticRequest.requestMediascope(frame_timestamp, timestamp);
                }
            }).start();
    }

    private void requestMonit() {
        // Copies paramsMonit on the calling thread, so the background send is not affected when
        // paramsMonit(String) later clears and refills the list.
        final ArrayList<String[]> params = paramsMonit != null ? new ArrayList<>(paramsMonit) : null;
        if (frame_timestamp > 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    analysticRequest.requestMonit(frame_timestamp, timestamp, params, basicQualityPosition + "", null);
                }
            }).start();
    }

    /**
     * Replaces the list contents with four pairs. The first is "evtp" with the given value: "20"
     * in sound mode, "0" otherwise. The others are the Moscow-time, volume-swipe and
     * brightness-swipe settings as "true" or "false". Does nothing before onCreateView creates the
     * list.
     */
    private void paramsMonit(String colibration) {
        if (paramsMonit != null) {
            if (paramsMonit.size() > 0) {
                paramsMonit.clear();
            }

            paramsMonit.add(new String[]{"evtp", colibration});
            paramsMonit.add(new String[]{"mowtime", "" + flagTz});
            paramsMonit.add(new String[]{"swipeV", "" + soundFlag});
            paramsMonit.add(new String[]{"swipeB", "" + brightnessFlag});
        }

    }

    /**
     * Rebuilds the quality selector from the ExoPlayer tracks currently mapped. Each video track
     * gets a label from its DefaultTrackNameProvider name, with entry 0 as automatic. With more
     * than one video track, the starting position comes from settings unless the user already
     * chose by hand, and a non-zero position is applied at once as a selection override. It runs
     * on every player state change and after each initPlayer, and stops after hiding the controls
     * for the Valvoro player or before tracks are mapped.
     */
    private void qualityControl() {
        qualityViewIsGone();
        if (!tv_mode) {
            sound_icon.setVisibility(View.INVISIBLE);
        }
        checkSound();
        if (player == null || playerType == PlayerType.ValvoroPlayer)
            return;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        List<Integer> trackListIndex = new ArrayList<>();
        List<String> stringTracks = new ArrayList<>();
        List<Integer> textTrackListIndex = new ArrayList<>();
        List<String> stringTextTracks = new ArrayList<>();
        try {
            // getResources throws when the fragment is no longer attached; the selector then stays
            // hidden.
            trackNameProvider = new DefaultTrackNameProvider(getResources());
        } catch (Exception e) {
            return;
        }


        // Only video and text renderers that have tracks are collected. Every track of every group
        // is listed, and groupIndex ends as the last group with tracks, which the overrides built
        // below use.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int type = player.getExoPlayerRendererType(i);
                switch (type) {
                    case C.TRACK_TYPE_VIDEO:
                        rendererVideoIndex = i;
                        videoOverride = player.getExoPlayerTrackSelector().getParameters().getSelectionOverride(i, trackGroups);

                        for (int j = 0; j < trackGroups.length; j++) {
                            TrackGroup trackGroup = trackGroups.get(j);
                            for (int k = 0; k < trackGroup.length; k++) {
                                groupIndex = j;
                                trackListIndex.add(k);
                                stringTracks.add(trackNameProvider.getTrackName(trackGroup.getFormat(k)));
                            }
                        }
                        break;

                    case C.TRACK_TYPE_TEXT:
                        textVideoIndex = i;
                        textOverride = player.getExoPlayerTrackSelector().getParameters().getSelectionOverride(i, trackGroups);

                        for (int j = 0; j < trackGroups.length; j++) {
                            TrackGroup trackGroup = trackGroups.get(j);
                            for (int k = 0; k < trackGroup.length; k++) {
                                textIndex = j;
                                textTrackListIndex.add(k);
                                stringTextTracks.add(trackNameProvider.getTrackName(trackGroup.getFormat(k)));
                            }
                        }
                        break;
                }
            }
        }

        if (stringTracks.size() > 1) {
            if (!tv_mode) {
                buttonQuality.setVisibility(View.VISIBLE);
                buttonQualityLabel.setVisibility(View.VISIBLE);
            }
            // Both arrays are one longer than the track list because index 0 is the automatic
            // entry.
            String data_spinner[] = new String[trackListIndex.size() + 1];
            String value_bitrates[] = new String[trackListIndex.size() + 1];
            for (int h = 0; h < trackListIndex.size() + 1; h++) {
                if (h == 0) {
                    data_spinner[0] = " АВТО";
                    value_bitrates[0] = "0";
                } else
                    try {

                        // The track name is split on spaces, and the first token holding a "." or
                        // a "," with text after it is cut to four characters. For a name such as
                        // "1280 × 720, 2.35 Mbps", "720," is skipped because nothing follows its
                        // comma, so "2.35" gives label "2.35Mb" and value "2.35". A failure gives
                        // value "0" and a label such as "2q".
                        String one_bitrate = stringTracks.get(h - 1);
                        String mas[] = one_bitrate.split(" ");
                        for (int g = 0; g < mas.length; g++) {
                            String units_optimaze = mas[g];

                            if (units_optimaze.contains(".")) {
                                if (units_optimaze.length() > 4)
                                    data_spinner[h] = units_optimaze.substring(0, 4);
                                else
                                    data_spinner[h] = units_optimaze;
                                break;
                            }

                            if (units_optimaze.contains(",")) {
                                String units_mas[] = units_optimaze.split(",");
                                if (units_mas.length > 1)
                                    if (units_mas[1].length() > 0)
                                        if (units_optimaze.length() > 4) {
                                            data_spinner[h] = units_optimaze.substring(0, 4);
                                            break;
                                        } else {
                                            data_spinner[h] = units_optimaze;
                                            break;
                                        }
                            }
                        }
                        value_bitrates[h] = data_spinner[h];
                        data_spinner[h] += "Mb";
                    } catch (Exception e) {
                        value_bitrates[h] = "0";
                        data_spinner[h] = h + "q";
                    }
            }

            // min and max come from the first and last labels and tell which end of the list has
            // the higher bitrate. When parsing fails, both fall back to 1.0 and 2.0, so the last
            // entry counts as the highest.
            float min_bitrate = 1.0f;
            float max_bitrate = 2.0f;
            try {
                min_bitrate = Float.parseFloat(value_bitrates[1]);
                max_bitrate = Float.parseFloat(value_bitrates[data_spinner.length - 1]);
            } catch (Exception e2) {
                min_bitrate = 1.0f;
            }

            boolean autoVideo = true;
            boolean hightVideo = false;
            boolean lowVideo = false;
            boolean manualVideo = true;
            try {

                if (context != null) {
                    // The four mode flags are unboxed from the settings map. A missing key throws
                    // NullPointerException, which is caught below and falls back to automatic
                    // quality.
                    HashMap hashMap = SettingsManager.loadParametersSettings(context);

                    autoVideo = (boolean) hashMap.get(SettingsManager.AUTO_VIDEO);
                    hightVideo = (boolean) hashMap.get(SettingsManager.HIGH_VIDEO);
                    lowVideo = (boolean) hashMap.get(SettingsManager.LOW_VIDEO);
                    manualVideo = (boolean) hashMap.get(SettingsManager.MANUAL_VIDEO);
                }// считывание настроек из SharedPref

                // Skipped after a manual choice, so later state changes keep the user's pick
                // instead of the saved setting.
                if (!on_changed) {
                    if (manualVideo)
                        basicQualityPosition = SettingsManager.loadQualityFromKey(context, currentChannel.getId()); //считывание настроек текущего канала

                    // In manual mode, a stored value of -1 means this channel has no saved choice,
                    // so the global mode decides. High picks the last entry when its bitrate is
                    // above the first, otherwise entry 1; low does the reverse. If no mode flag is
                    // set, the position is left as it was, and a missing saved choice falls back to AUTO.
                    if (!manualVideo | basicQualityPosition == -1)
                        if (autoVideo)
                            basicQualityPosition = 0;
                        else if (hightVideo)
                            if (max_bitrate > min_bitrate)
                                basicQualityPosition = stringTracks.size();
                            else basicQualityPosition = 1;
                        else if (lowVideo)
                            if (max_bitrate < min_bitrate)
                                basicQualityPosition = stringTracks.size();
                            else basicQualityPosition = 1;
                    if (basicQualityPosition == -1)
                        basicQualityPosition = 0;
                }
            } catch (NullPointerException e) {
                basicQualityPosition = 0;
            }//позиция качества (auto качество /manual)

            // Captured so the click handlers know whether to save the choice for this channel.
            final boolean finalManual = manualVideo;

            // Example: with tracks labelled 1.20, 2.50 and 4.50 and the high mode, max 4.5 > min
            // 1.2 gives position 3. That selects trackListIndex.get(2) in group groupIndex.
            if ((basicQualityPosition != 0) & (basicQualityPosition <= trackListIndex.size())) {
                videoOverride = null;
                videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackListIndex.get(basicQualityPosition - 1));

                setVideoQuality();
            }

            // Guards the label lookup below: a saved position beyond this channel's list falls
            // back to the automatic entry.
            if (basicQualityPosition >= data_spinner.length)
                basicQualityPosition = 0;

            buttonQuality.setText(data_spinner[basicQualityPosition]);

            // The label and the button open the same list. data_spinner, finalManual and
            // trackListIndex are captured from this call and stay fixed until qualityControl runs
            // again.
            buttonQualityLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qualityClick(data_spinner, finalManual, trackListIndex);
                }
            });

            buttonQuality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qualityClick(data_spinner, finalManual, trackListIndex);
                }
            });
        } else {
            qualityViewIsGone();
        }
    }

    /**
     * Toggles the popup list of quality entries, restarting the sleep timer and showing the
     * controls if not minimized. Opening it builds one TextView per entry, tagged with its
     * position. Picking an entry stores basicQualityPosition, saves it for the channel in manual
     * mode, applies or clears the override and sets on_changed, so qualityControl no longer
     * replaces the choice.
     */
    private void qualityClick(String data_spinner[], boolean finalManual, List<Integer> trackListIndex) {
        timerFunctionUpdate();

        if (!is_minimize) {
            playerControlView.show();
        }

        if (listQuality.getVisibility() == View.VISIBLE) {
            listQuality.setVisibility(View.INVISIBLE);
        } else {
            listQuality.removeAllViews();
            listQuality.setVisibility(View.VISIBLE);
            for (int w = 0; w < data_spinner.length; w++) {
                final TextView btn = (TextView) getLayoutInflater().inflate(R.layout.text_view_quality, null);

                btn.setTextColor(getResources().getColor(R.color.colorWhite));
                btn.setText(data_spinner[w]);
                btn.setTag(w);
                btn.setId(BASE_ID + w);
                btn.setBackgroundColor(getResources().getColor(R.color.colorFullAlpha));

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            int position = (int) btn.getTag();

                            basicQualityPosition = position;

                            if (finalManual) {
                                SettingsManager.saveQualityFromKey(context, currentChannel.getId(), basicQualityPosition);
                            }

                            // Position 0 clears the override, so the track selector chooses tracks
                            // on its own again.
                            if (position != 0) {
                                videoOverride = null;
                                videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackListIndex.get(position - 1));
                                setVideoQuality();
                                on_changed = true;
                            } else {
                                videoOverride = null;
                                setVideoQuality();
                                on_changed = true;
                            }
                            listQuality.setVisibility(View.INVISIBLE);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Each entry is placed under the one before it by id. The first refers to BASE_ID
                // - 1, which no entry has, so it has no anchor and sits at the top.
                layoutParams.addRule(RelativeLayout.BELOW, BASE_ID + w - 1);

                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

                btn.setLayoutParams(layoutParams);

                listQuality.addView(btn);
            }
        }
    }

    /**
     * Hides the popup and both quality controls. qualityControl shows the controls again only when
     * there are at least two video tracks.
     */
    private void qualityViewIsGone() {
        listQuality.setVisibility(View.INVISIBLE);
        buttonQuality.setVisibility(View.INVISIBLE);
        buttonQualityLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies videoOverride to the video renderer that qualityControl found, or clears that
     * renderer's overrides when it is null, and keeps the renderer enabled. Without a player or
     * mapped track info, the NullPointerException is logged and nothing changes.
     */
    private void setVideoQuality() {
        try {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = player.getExoPlayerTrackSelector().buildUponParameters();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();


            TrackGroupArray video_tracks_audio = mappedTrackInfo.getTrackGroups(rendererVideoIndex);

            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);

            if (videoOverride != null)
                parametersBuilder.setSelectionOverride(rendererVideoIndex, video_tracks_audio, videoOverride);
            else
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);

            player.getExoPlayerTrackSelector().setParameters(parametersBuilder);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the guide container and drops the FragmentEpg reference, so the next fragmentEpgLayer
     * call creates a fresh guide for the current channel id.
     */
    private void setUpEpg() {
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
        if (fragmentEpg != null)
            fragmentEpg = null;
    }

    /**
     * Clears validate_started a minute later, so a later playback error may start another playlist
     * reload.
     */
    private void validatePause() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    validate_started = false;
                }
            }, 60000);
        } catch (RuntimeException e) {

        }
    }

    /**
     * These accessors delegate to the application's ControllerChannels through getActivity(), so
     * they need the fragment to be attached.
     */
    private ChannelList getChannelList() {
        return getControllerChannels().getChannelList();
    }

    private void setChannelList(ChannelList channelList) {
        getControllerChannels().setChannelList(channelList);
    }

    private ControllerChannels getControllerChannels() {
        return ((ApplicationCtvshka) getActivity().getApplication()).getControllerChannels();
    }

    /**
     * Moves the music stream volume one step and ignores a step past either end of the range, then
     * shows the new level as a percent. Example: max 15, current 7, step up gives 8 and "53%" (800
     * / 15, truncated).
     */
    private void setSound(boolean increase) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        boolean operationException = true;
        int setVolume = 0;
        if (increase) {
            setVolume = nowVolume + 1;
            if (setVolume > maxVolume)
                operationException = false;
        } else {
            setVolume = nowVolume - 1;
            if (setVolume < 0)
                operationException = false;
        }

        if (operationException)
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
                textSound.setText((int) ((float) setVolume * 100.0f / (float) maxVolume) + "%");
                if (layoutSoundPanel.getVisibility() != View.VISIBLE)
                    layoutSoundPanel.setVisibility(View.VISIBLE);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
    }

    /**
     * Shows the guide for currentChannel from the program cached on the channel object while it is
     * still running; otherwise logicEpg reads the file cache and downloads if needed. If the
     * time-zone change flag is set, it first empties the cached id list and forgets the channel's
     * current program, so the guide is rebuilt in the new zone. It clears flag_timer on entry, and
     * the paths below set it again, some only when a download callback returns.
     */
    private void setOnCurrentProgram() {
        flag_timer = false;
        try {
            boolean has_need = SettingsManager.getFlagChangeTz(context);

            if (has_need) {
                ArrayList<String> epgList = new ArrayList<>();
                FileManager.saveEpgList(context, epgList);
                SettingsManager.setFlagChangeTz(context, false);
                currentChannel.setCurrentProgram(null);
            }


            String timestart = null;
            String timestop = null;

            if (currentChannel.getCurrentProgram() != null) {
                timestart = currentChannel.getCurrentProgram().getTimestart();
                timestop = currentChannel.getCurrentProgram().getTimestop();
            }

            if (TimeEpg.itIsCurrentTimeProgram(timestart, timestop, tz)) {
                String start = TimeEpg.timeStampToString(timestart, "HH:mm", tz, flagTz);
                String stop = TimeEpg.timeStampToString(timestop, "HH:mm", tz, flagTz);

                String title = currentChannel.getCurrentProgram().getTitle();

                epgInformation.setText(title);

                exo_pos.setText(start);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(stop);
                exo_dur.setVisibility(View.VISIBLE);
                setDurDuration(timestart, timestop);

                epgInformation.setVisibility(View.VISIBLE);

                // When the channel object has no next program, it comes from the file cache
                // through logicEpg or from a download.
                if (currentChannel.getNextCurrentProgram() != null) {
                    String nextTtitle = currentChannel.getNextCurrentProgram().getTitle();
                    String nextTimestart = currentChannel.getNextCurrentProgram().getTimestart();
                    String nextTimestop = currentChannel.getNextCurrentProgram().getTimestop();
                    setEpgNextInformation(nextTtitle, nextTimestart, nextTimestop);
                } else {
                    List<EpgProgramm> epgProgrammList = FileManager.loadEpgFromId(context, currentChannel.getId());

                    if (epgProgrammList == null) {
                        downloadPlaylist();
                    } else {
                        logicEpg();
                    }
                }
                setFlagTimerTrue();

                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);
                        setUpEpg();
                    }
                }
            } else {
                logicEpg();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            downloadPlaylist();
        }
    }

    /**
     * Returns false instead of throwing when there is no player.
     */
    public boolean getPlayWhenReady() {
        try {
            return player.getPlayWhenReady();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the given program and records it and its successor on the channel object in the shared
     * list, so the next setOnCurrentProgram() call can use them without the file cache. A program
     * without both times is not shown. A null next program clears the next-program line.
     */
    private void setOnCurrentProgram(EpgProgramm epgProgramm, EpgProgramm epgNextProgramm) {
        if (epgProgramm != null) {
            String timestart = epgProgramm.getTimestart();
            String timestop = epgProgramm.getTimestop();

            if ((timestart != null) & (timestop != null)) {
                String start = TimeEpg.timeStampToString(timestart, "HH:mm", tz, flagTz);
                String stop = TimeEpg.timeStampToString(timestop, "HH:mm", tz, flagTz);
                String title = epgProgramm.getTitle();

                epgInformation.setText(title);

                epgInformation.setVisibility(View.VISIBLE);
                exo_pos.setText(start);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(stop);
                exo_dur.setVisibility(View.VISIBLE);
                setDurDuration(timestart, timestop);
                // A channel missing from the shared map throws NullPointerException, which the
                // calling setOnCurrentProgram() catches and answers with a download.
                getChannelList().getHasMapChannels().get(currentChannel.getId()).setCurrentProgram(epgProgramm);
                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);
                        setUpEpg();
                    }
                }
            }
        }

        if (epgNextProgramm != null) {
            getChannelList().getHasMapChannels().get(currentChannel.getId()).setNextCurrentProgram(epgNextProgramm);
            setEpgNextInformation(epgNextProgramm.getTitle(), epgNextProgramm.getTimestart(), epgNextProgramm.getTimestop());
        } else {
            getChannelList().getHasMapChannels().get(currentChannel.getId()).setNextCurrentProgram(null);
            setEpgNextInformation(null, null, null);
        }
    }

    /**
     * The line is the localized prefix, a space, the title, then the range from
     * TimeEpg.getTimeTeleprogramm in parentheses, with no space before them. A null title hides
     * the line.
     */
    private void setEpgNextInformation(String title, String start, String stop) {
        if (title != null) {
            String text = text_next_epg + " " + title + "(" + TimeEpg.getTimeTeleprogramm(start, stop, tz, flagTz) + ")";
            epgNextInformation.setText(text);
            epgNextInformation.setVisibility(View.VISIBLE);
        } else {
            epgNextInformation.setText("");
            epgNextInformation.setVisibility(View.INVISIBLE);
        }
    }

    private void setFlagTimerTrue() {
        flag_timer = true;
    }

    /**
     * Sizes the view to the given aspect ratio: full width on a portrait screen, full height on a
     * landscape one. Example: a 1920 x 1080 screen with 4:3 gives 4 × 1080 / 3 = 1440 by 1080. A
     * 1080 x 1920 screen with 16:9 gives 1080 by 9 × 1080 / 16 = 607.
     */
    private void setVideoNonMVideo(int width, int height) {
        DisplayMetrics display = getResources().getDisplayMetrics();
        int htv = display.heightPixels;
        int wtv = display.widthPixels;

        if (wtv < htv) {
            setVideoResize(wtv, height * wtv / width);
        } else {
            setVideoResize(width * htv / height, htv);
        }
    }

    /**
     * Works like setVideoNonMVideo on a screen enlarged by percent in each direction, so the
     * picture is larger than the screen. Hundredths are taken before multiplying, so 1080 at 15 %
     * adds 10 × 15 = 150. Example: 1920 x 1080 at 15 % becomes 2205 x 1230, giving 4:3 video of
     * 1640 by 1230.
     */
    private void setVideoFullPercent(int width, int height, int percent) {
        DisplayMetrics display = getResources().getDisplayMetrics();
        int htv = display.heightPixels;
        int wtv = display.widthPixels;

        int h_percent = htv / 100 * percent;
        int w_percent = wtv / 100 * percent;

        htv = htv + h_percent;
        wtv = wtv + w_percent;

        if (wtv < htv) {
            setVideoResize(wtv, height * wtv / width);
        } else {
            setVideoResize(width * htv / height, htv);
        }
    }

    /**
     * Fits the video inside a centered wrap-content view; used for mode 10 and in minimized mode.
     */
    private void setVideoOnBase() {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(frameLayoutParams);
    }

    /**
     * Stretches the video over the whole frame, ignoring its aspect ratio; this is mode 0.
     */
    private void setVideoOnFull() {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(frameLayoutParams);
    }

    private void setVideoResize(float w, float h) {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) w, (int) h, Gravity.CENTER);
        mPlayerView.setLayoutParams(frameLayoutParams);
    }

    /**
     * Picture-size mode from 0 to 10, interpreted by setOnBasicColibrate; changeScreen steps
     * through the modes and wraps back to 0.
     */
    int basicScreenPosition = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setUpControls must run before cleanEpgs and anything else that touches views. The handlers
     * for the guide refresh, sleep timer and analytics loops are created here. The player itself
     * is started by onStart or onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        currentChannel = channel;
        this.savedInstanceState = savedInstanceState;
        // Television UI mode selects the TV layout and sets tv_mode, which makes setUpControls
        // skip the sound, report, lock and guide buttons.
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }
        View v;
        if (!tv_mode)
            v = inflater.inflate(R.layout.fragment_player, container, false);
        else v = inflater.inflate(R.layout.fragment_player_tv, container, false);
        setUpControls(v);
        cleanEpgs();

        // The hosting activity; it is later cast to Activity for window metrics, runOnUiThread and
        // the multi-window check.
        context = getActivity();
        if (context != null) {
            tz = SettingsManager.getTimeZone(context);
            flagTz = SettingsManager.getMoscowFlag(context);
            analysticRequest = new AnalysticRequest(context);
        } else {
            tz = "3:0";
            flagTz = false;
        }

        hlsVideoUri = getHlsVideo(currentChannel);

        on_changed = false;


        setUpVideo();
        if (context != null) {
            soundFlag = SettingsManager.loadSoundSettings(context);
            brightnessFlag = SettingsManager.loadBrightnessSettings(context);
        }

        text_next_epg = getString(R.string.text_next_epg);

        // Builds channelsTvProgram in the background, then selects the channel at
        // positionTvProgram.
        new TaskLoadingPlaylist().execute();

        final Handler handler = new Handler();
        handlerEpg = handler;
        // Checks flag_timer every minute. Once a check finds it false, nothing is posted again, so
        // the refresh stops until onCreateView runs again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flag_timer) {
                    setOnCurrentProgram();
                    handler.postDelayed(this, 60000);
                }
            }
        }, 60000);

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerFunctionOff();
            }
        };
        handlerTimer = new Handler();


        timerSetUp();


        runnableMediascope = new Runnable() {
            @Override
            public void run() {
                mediaScopeFunction();
            }
        };

        handlerMediascope = new Handler();

        runnableMonit = new Runnable() {
            @Override
            public void run() {
                monitFunction();
            }
        };

        handlerMonit = new Handler();
        paramsMonit = new ArrayList<>();
        // Initial monitoring parameters, with "evtp" 0 as outside sound mode.
        paramsMonit("" + 0);
        return v;
    }


    /**
     * Stops the guide refresh and shuts down any Valvoro player fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handlerEpg != null)
            handlerEpg.removeCallbacksAndMessages(null);
        closeValvoroTvPlayer();
    }

    /**
     * Updates the sound-mode indicator for the mode being entered. It reads is_sound_mode before
     * changeOnSound flips it, so false turns the indicator on and sets "evtp" to 20.
     * setUpVideoInformation calls it while sound mode is on, to turn the indicator off.
     */
    private void changeSoundBtn() {
        if (!is_sound_mode) {
            if (!tv_mode)
                sound_icon.setImageResource(R.drawable.head_on);
            soundLayoutMode.setVisibility(View.VISIBLE);
            paramsMonit("20");
        } else {
            if (!tv_mode)
                sound_icon.setImageResource(R.drawable.head_off);
            soundLayoutMode.setVisibility(View.INVISIBLE);
            paramsMonit("0");
        }
    }

    /**
     * Restarts the sleep timer: any pending run is cancelled and, if enabled in settings,
     * timerFunctionOff is scheduled after the stored minutes (30 gives 1,800,000 ms). Touches and
     * most buttons go through timerFunctionUpdate, so the timer counts from the last interaction.
     */
    private void timerSetUp() {
        if (context != null) {
            timerRemove();

            boolean timer_hz = SettingsManager.getTimerFlag(context);


            if (timer_hz) {
                int timer = SettingsManager.getTimerTime(context) * 60000;

                handlerTimer.postDelayed(timerRunnable, timer);
            }
        }
    }

    private void timerFunctionUpdate() {
        try {
            handlerTimer.removeCallbacks(timerRunnable);

            timerSetUp();
        } catch (Exception e) {

        }
    }

    /**
     * When the sleep timer expires, asks the host to go back, and asks a second time while the
     * guide panel is showing.
     */
    private void timerFunctionOff() {
        if (playerInterface != null)
            playerInterface.onBackPressPlayer();
        if (isFragmentEpgShowing) {
            if (playerInterface != null)
                playerInterface.onBackPressPlayer();
        }
    }

    public void timerRemove() {
        try {
            handlerTimer.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-window mode exists from API 24; on older versions the screen always counts as single.
     * onPause keeps playing while in split-screen.
     */
    private boolean isNotDoubleScreen() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (context != null)
                return !((Activity) context).isInMultiWindowMode();
        }
        return true;
    }


    /**
     * Shared by the buttons and updateVideoPosition, so positionTvProgram must already hold the
     * new index. Loads that channel, highlights it in the icon strip, and hides next/prev for half
     * a second before showing them again.
     */
    private void nextPrevControlLogic() {
        timerFunctionUpdate();

        currentChannel = channelsTvProgram.get(positionTvProgram);
        setUpVideoInformation();
        if (channelIconsAdapter != null)
            channelIconsAdapter.updateCurrentPosition(positionTvProgram);

        if (!is_minimize)
            playerControlView.show();

        control_next.setVisibility(View.INVISIBLE);
        control_prev.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpVisibleNextPrevControls();
            }
        }, 500);
    }

    /**
     * Asks the host for an interstitial for the channel being left, then moves forward, wrapping
     * from the last channel to the first. Does nothing until TaskLoadingPlaylist has built the
     * list, and requires playerInterface to be set.
     */
    public void controlNext() {
        if (channelsTvProgram != null) {
            playerInterface.openAdInterstitial(currentChannel);
            positionTvProgram++;

            if (positionTvProgram >= channelsTvProgram.size())
                positionTvProgram = 0;

            nextPrevControlLogic();
        }
    }

    /**
     * Same as controlNext but backwards: from index 0 it wraps to the last channel.
     */
    public void controlPrev() {
        if (channelsTvProgram != null) {
            playerInterface.openAdInterstitial(currentChannel);
            positionTvProgram--;

            if (positionTvProgram < 0)
                positionTvProgram = channelsTvProgram.size() - 1;

            nextPrevControlLogic();
        }
    }

    /**
     * Reports that watching stopped and releases the player, except in sound mode or split-screen,
     * where playback continues.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (currentChannel != null)
            Reporter.sendStopWatching(context, currentChannel);

        if (!is_sound_mode && isNotDoubleScreen())
            pausePlaying();

    }

    /**
     * Starts playback unless casting, sound mode or an ad is active, or playback is not allowed.
     * On API 23 and lower, or when there is no player, it rebuilds the player through pausePlaying
     * and resumePlaying. On newer versions onStart has already built it, so only play-when-ready
     * is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isCastPlaying & !is_sound_mode & !is_playing_ads) {
            if (isPlayAllow)
                if ((player == null) | (Util.SDK_INT <= 23)) {
                    if (player != null)
                        player.trySetPlayWhenReady(true);

                    if (playerInterface != null)
                        if (!is_minimize)
                            playerInterface.needToFullScreen();

                    pausePlaying();
                    resumePlaying();
                } else {
                    if (player != null) {
                        player.trySetPlayWhenReady(true);
                        if (playerInterface != null)
                            if (!is_minimize)
                                playerInterface.needToFullScreen();
                    }
                }
        }
    }

    /**
     * On API 24 and up the player is built here and released in onStop; on older versions onResume
     * and onPause do both jobs.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isPlayAllow)
            if ((Util.SDK_INT > 23) & !isCastPlaying & !is_sound_mode & !is_playing_ads)
                resumePlaying();
    }


    /**
     * Only checks that some active network exists, not that the stream is reachable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Reports that watching stopped, stops both analytics loops and, on API 24 and up, releases
     * the player. None of this happens in sound mode, so audio keeps playing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (currentChannel != null)
            Reporter.sendStopWatching(context, currentChannel);
        if (!is_sound_mode) {
            try {
                stopMediascope();
                stopMonit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Util.SDK_INT > 23)
                releasePlayer();
        }
    }

    /**
     * Also releases the player, so playback can only restart through resumePlaying.
     */
    public void pausePlaying() {
        if (player != null) {
            player.trySetPlayWhenReady(false);
        }
        releasePlayer();
    }

    /**
     * Sends a stop-watching report whenever currentChannel is set, even with no player. It then
     * stops and frees the player and clears shouldAutoPlay; initPlayer makes a new LimePlayer
     * later.
     */
    public void releasePlayer() {
        if (currentChannel != null)
            Reporter.sendStopWatching(context, currentChannel);
        if (player != null) {
            shouldAutoPlay = false;
            player.trySetPlayWhenReady(false);
            player.release();
            player.setExoPlayerTrackSelector(null);
            player = null;
        }
    }

    /**
     * Reports the channel switch, releases any player and builds a new one that starts playing at
     * once. With no current channel, the report uses the channel at positionTvProgram in the
     * shared list.
     */
    private void resumePlaying() {
        if (currentChannel != null)
            Reporter.sendMoveOnChannel(currentChannel);
        else {
            try {
                Reporter.sendMoveOnChannel(getChannelList().getHasMapChannels().get(getChannelList().getIds().get(positionTvProgram)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releasePlayer();
        shouldAutoPlay = true;
        initPlayer();
    }

    /**
     * Builds a player for currentChannel when a context and a non-empty address exist. The
     * base-class getPlayerType chooses between ExoPlayer, set up in a LimePlayer with listeners
     * and bound to the views, and the Valvoro player, added as a child fragment. Any other type
     * throws IllegalArgumentException. Afterwards the quality selector, split-screen check and
     * player-specific views are updated.
     */
    private void initPlayer() {
        if (context != null && hlsVideoUri != null && hlsVideoUri.length() > 0) {
            lastSeenTrackGroupArray = null;
            mPlayerView.requestFocus();
            player = new LimePlayer();
            playerType = getPlayerType(currentChannel);
            hlsVideoUri = getHlsVideo(currentChannel);

            try {
                setVisibilityPlayerViewByPlayerType(playerType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (playerType == PlayerType.ExoPlayer) {
                // Removes a Valvoro fragment left from an earlier channel before ExoPlayer takes
                // over the view.
                closeValvoroTvPlayer();

                player.initPlayer(context, PlayerType.ExoPlayer, hlsVideoUri);
                player.trySetPlayWhenReady(shouldAutoPlay);
                player.addAnalyticsListener();
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object o, int i) {
                        try {
                            // Converts the HLS playlist start time from microseconds to whole
                            // seconds, so 1,500,000,000,000,000 gives 1,500,000,000. A manifest
                            // that is not HLS fails the cast and resets the value to 0, which
                            // stops analytics sends.
                            frame_timestamp = ((HlsManifest) o).mediaPlaylist.startTimeUs / 1000000;
                        } catch (Exception e) {
                            frame_timestamp = 0;
                        }
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        if (trackGroups != lastSeenTrackGroupArray) {
                            lastSeenTrackGroupArray = trackGroups;
                        }
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // A live stream that ends is restarted with a fresh player instead of
                        // staying stopped.
                        if (playbackState == Player.STATE_ENDED) {
                            resumePlaying();
                        } else if (playbackState == Player.STATE_READY) {
                            // Becoming ready allows one more guide download attempt. The host's
                            // ready callback and the analytics loops start only when playback is
                            // actually meant to run.
                            isEpgTryToDownloading = false;
                            if (playWhenReady & (playerInterface != null) & (currentChannel != null)) {
                                playerInterface.onPlayerReady(currentChannel);
                                mediaScopeFunction();
                                monitFunction();
                            }
                            if (currentChannel != null) {
                                Reporter.sendStartWatching(context, currentChannel, "продвинутый");
                            }
                        }

                        // Runs on every state change, so the quality list follows the tracks
                        // available at each state.
                        qualityControl();

                        if (playbackState == Player.STATE_BUFFERING)
                            progress_bar.setVisibility(View.VISIBLE);
                        else progress_bar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // At most one playlist reload runs at a time, and none for foreign
                        // channels; a missing channel throws and is ignored. checkNetworking then
                        // rebuilds the player 2 seconds later, if network checking is enabled.
                        if (!validate_started)
                            try {
                                if (!currentChannel.getIs_foreign())
                                    checkValidate();
                            } catch (Exception e) {
                            }

                        if (context != null)
                            checkNetworking();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                });

                // The separate control view drives the ExoPlayer, because setUpControls switches
                // off the PlayerView's own controller; the fragment listens to its visibility.
                playerControlView.setPlayer(player.getExoPlayer());

                playerControlView.setVisibilityListener(this);
                mPlayerView.setPlayer(player.getExoPlayer());
            } else if (playerType == PlayerType.ValvoroPlayer) {
                // No buffering spinner is shown for the Valvoro player.
                progress_bar.setVisibility(View.INVISIBLE);
                try {
                    // A new builder is made on a fresh start; a restored instance reuses the
                    // builder held in the field once one exists.
                    if (savedInstanceState == null || playerLiveFragmentBuilder == null) {
                        playerLiveFragmentBuilder = new PlayerLiveFragmentBuilder();
                        playerLiveFragmentBuilder.buildWithRemoteConfig(hlsVideoUri);
                        playerLiveFragmentBuilder.setTimezone("Europe/Samara");
                        playerLiveFragmentBuilder.addCustomControlsResource(R.layout.media_controller_valvoro);
                        playerLiveFragmentBuilder.setCloseFragmentWhenExitPressed(false);
                    }

                    valvoroTVPlayerFragment = playerLiveFragmentBuilder.getResult();
                    valvoroTVPlayerFragment.configurePaddings(0, 0);
                    valvoroTVPlayerFragment.setDialogButtonListener(dialogListener);
                    valvoroTVPlayerFragment.setCloseActivityOnRelease(false);
                    valvoroTVPlayerFragment.setValvoroTVPlayerListener(tv1PlayerListener);

                    // Reported with a different label from the ExoPlayer path.
                    Reporter.sendStartWatching(context, currentChannel, "витрина");
                    try {
                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // state was saved, at the cost of it not being restored.
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.frame_layout_valvoro_container, valvoroTVPlayerFragment)
                                .commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                throw new IllegalArgumentException("Не определена инициализация для данного плеера");
            }

            qualityControl();

            if (playerInterface != null)
                playerInterface.checkDoubleScreen();

            // crop_icon is the only ExoPlayer-only view, and it is hidden for Valvoro.
            updateViewForExoPlayer(viewsForExoPlayers, playerType);

            updateViewForSoundMode();
        }
    }

    /**
     * Shows the given views for ExoPlayer and hides them for Valvoro. A null array or null entries
     * are skipped, and other types throw IllegalArgumentException.
     */
    private void updateViewForExoPlayer(View[] views, PlayerType playerType) {
        int visibility = 0;
        if (playerType == PlayerType.ExoPlayer) {
            visibility = View.VISIBLE;
        } else if (playerType == PlayerType.ValvoroPlayer) {
            visibility = View.INVISIBLE;
        } else {
            throw new IllegalArgumentException("Не определена реализация для данного типа плеера");
        }

        if (views != null) {
            for (View v : views) {
                if (v != null)
                    v.setVisibility(visibility);
            }
        }
    }

    /**
     * Sound mode removes the crop button from the layout for either player; otherwise it appears
     * only with ExoPlayer.
     */
    private void updateViewForSoundMode() {
        if (is_sound_mode) {
            crop_icon.setVisibility(View.GONE);
        } else {
            if (playerType == PlayerType.ExoPlayer) {
                crop_icon.setVisibility(View.VISIBLE);
            } else {
                crop_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops Valvoro playback and removes its fragment. onDestroyView is called directly before
     * removal, and an exception from it is only logged.
     */
    public void closeValvoroTvPlayer() {
        if (valvoroTVPlayerFragment != null) {

            if (valvoroTvPlayer != null)
                valvoroTvPlayer.stop();

            try {
                valvoroTVPlayerFragment.onDestroyView();
            } catch (Exception e) {
                e.printStackTrace();
            }

            getChildFragmentManager().beginTransaction()
                    .remove(valvoroTVPlayerFragment)
                    .commitAllowingStateLoss();


        }
    }

    /**
     * Throws a checked Exception for other types; initPlayer only logs it.
     */
    private void setVisibilityPlayerViewByPlayerType(PlayerType playerType) throws Exception {
        if (playerType == PlayerType.ExoPlayer) {
            mPlayerView.setVisibility(View.VISIBLE);
        } else if (playerType == PlayerType.ValvoroPlayer) {
            mPlayerView.setVisibility(View.GONE);
        } else {
            throw new Exception("Не определена реализация для данного вида плеера");
        }
    }

    /**
     * i is a View visibility, so any non-zero value means the controls were hidden. The quality
     * popup then closes and, unless blocked or minimized, the host is asked for full screen. In
     * cast or sound mode the controls are shown again at once.
     */
    @Override
    public void onVisibilityChange(int i) {
        if (isCastPlaying | is_sound_mode) {
            if (!is_minimize)
                playerControlView.show();
        }
        if (i != 0) {
            listQuality.setVisibility(View.INVISIBLE);
            if ((!blocked) && (playerInterface != null)) {
                if (relativeLayoutFragmentEpg != null)
                    if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                        if (!is_minimize)
                            playerInterface.needToFullScreen();
                    } else {
                        if (!is_minimize)
                            playerInterface.needToFullScreen();
                    }
            }
        }
    }

    /**
     * Looks up every view and wires its listeners. Screen size is read once here for the touch
     * zones, so it reflects the size when the view was created.
     */
    private void setUpControls(View v) {
        relativeChannels = v.findViewById(R.id.relativeChannels);
        soundLayoutMode = v.findViewById(R.id.soundLayoutMode);
        if (!tv_mode) {
            sendReport = v.findViewById(R.id.send_report);
            sendReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playerInterface != null)
                        playerInterface.sendReportOnChannel(currentChannel);
                }
            });
        }

        crop_icon = v.findViewById(R.id.crop_icon);
        crop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timerFunctionUpdate();
                listQuality.setVisibility(View.GONE);
                changeScreen();
            }
        });

        if (!tv_mode) {
            sound_icon = v.findViewById(R.id.sound_icon);
            sound_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeOnSound();
                }
            });
        }

        recyclerIcons = v.findViewById(R.id.recyclerIcons);
        controllerPanel = v.findViewById(R.id.controllerPanel);
        if (!tv_mode) {
            lockBtn = v.findViewById(R.id.lockBtn);
            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockProcedure();
                    timerFunctionUpdate();
                }
            });
        }

        relativeLayoutFragmentEpg = v.findViewById(R.id.containerEpg);
        if (!tv_mode) {
            epgButton = v.findViewById(R.id.epgButton);
            epgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentEpgLayer();
                    timerFunctionUpdate();
                }
            });
        }

        tvGuideLayout = v.findViewById(R.id.tvGuideLayout);
        tvGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tv_mode) {
                    if (epgButton.getVisibility() == View.VISIBLE) {
                        fragmentEpgLayer();
                        timerFunctionUpdate();
                    }
                }
            }
        });

        layoutSoundPanel = v.findViewById(R.id.layoutSoundPanel);
        textSound = v.findViewById(R.id.textSound);

        layoutBrightnessPanel = v.findViewById(R.id.layoutBrightness);
        textBrightness = v.findViewById(R.id.textBrightness);
        back_icon = v.findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerInterface.onBackPressPlayer();
            }
        });

        channelIcon = v.findViewById(R.id.channelIcon);

        durDuration = v.findViewById(R.id.durDuration);
        panelTime = v.findViewById(R.id.panelTime);
        progress_bar = v.findViewById(R.id.progress_bar);
        exo_dur = v.findViewById(R.id.exo_dur);
        exo_pos = v.findViewById(R.id.exo_pos);
        control_prev = v.findViewById(R.id.control_prev);
        control_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlPrev();
                control_prev.setFocusable(false);
            }
        });
        control_next = v.findViewById(R.id.control_next);
        control_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlNext();
                control_next.setFocusable(false);
            }
        });
        mPlayerView = v.findViewById(R.id.player_view);
        buttonQuality = v.findViewById(R.id.buttonQuality);
        buttonQualityLabel = v.findViewById(R.id.buttonQualityLabel);
        epgInformation = v.findViewById(R.id.epgInformation);
        epgNextInformation = v.findViewById(R.id.epgNextInformation);
        programInformation = v.findViewById(R.id.programInformation);
        programInformation.setText(name);
        listQuality = v.findViewById(R.id.listQuality);
        playerControlView = v.findViewById(R.id.playerControlView);
        mPlayerView.setUseController(false);
        framePlayer = v.findViewById(R.id.frame_player);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // One volume or brightness step per fiftieth of the screen height, for example 38.4 px on
        // a 1920 px tall screen.
        sound_diff = (float) (height / 50.0f);

        framePlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (is_touch) {
                    timerFunctionUpdate();

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mem_y = motionEvent.getY();
                            // The central zone leaves a 10 % margin on each side: on 1080 x 1920,
                            // x must lie strictly between 108 and 972 and y between 192 and 1728.
                            // The tap also toggles the controls. In minimized mode it maximizes
                            // the window instead and cancels the gesture.
                            int threshold_w = width / 10;
                            int threshold_h = height / 10;
                            int threshold_w_r = threshold_w * 9;
                            int threshold_h_r = threshold_h * 9;

                            mem_x = motionEvent.getX();

                            flag_available_control = (mem_x > threshold_w & mem_x < threshold_w_r & mem_y > threshold_h & mem_y < threshold_h_r);

                            if (flag_available_control)
                                flag_switch_control = (mem_x > width / 2);

                            if (playerControlView.isVisible()) {
                                playerControlView.hide();
                            } else if (!is_minimize) {
                                playerControlView.show();
                            } else if (is_minimize) {
                                if (playerInterface != null) {
                                    flag_available_control = false;
                                    is_minimize = false;

                                    playerControlView.show();

                                    playerInterface.onMaximizeWindow();

                                    playerInterface.needToFullScreen();
                                }
                            }
                            break;
                        // Lifting the finger hides the matching volume or brightness panel 5
                        // seconds later.
                        case MotionEvent.ACTION_UP:
                            if (flag_available_control)
                                if (flag_switch_control) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutSoundPanel.setVisibility(View.INVISIBLE);
                                        }
                                    }, 5000);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutBrightnessPanel.setVisibility(View.INVISIBLE);
                                        }
                                    }, 5000);
                                }

                            else
                                flag_available_control = true;
                            break;
                        // Each move of more than sound_diff from the last accepted point gives one
                        // step: up when y decreases, down when it increases. The anchor moves only
                        // on a step, so slow drags still add up. Steps apply only while
                        // controllerPanel is visible, that is while not locked, and the matching
                        // swipe setting is on.
                        case MotionEvent.ACTION_MOVE:
                            if (flag_available_control) {
                                diff_y = motionEvent.getY();
                                float diff = mem_y - diff_y;
                                if (diff > 0) {
                                    if (diff > sound_diff) {
                                        mem_y = diff_y;

                                        if (controllerPanel.getVisibility() == View.VISIBLE) {
                                            if (flag_switch_control) {
                                                if (soundFlag)
                                                    setSound(true);
                                            } else {
                                                if (brightnessFlag)
                                                    setBrightness(true);
                                            }
                                        }
                                    }
                                } else if (Math.abs(diff) > sound_diff) {
                                    mem_y = diff_y;

                                    if (controllerPanel.getVisibility() == View.VISIBLE) {
                                        if (flag_switch_control) {
                                            if (soundFlag)
                                                setSound(false);
                                        } else {
                                            if (brightnessFlag)
                                                setBrightness(false);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                // The event is always consumed, even when touches are disabled.
                return true;
            }
        });


        viewsForExoPlayers = new View[]{crop_icon};
    }

    /**
     * Advances to the next picture-size mode (not while minimized), applies it, and saves it for
     * the channel when per-channel proportions are on. Mode 11 is turned back into 0 by
     * setOnBasicColibrate, so repeated taps cycle through 0 to 10.
     */
    private void changeScreen() {
        if (!is_minimize)
            basicScreenPosition++;

        setOnBasicColibrate();

        try {
            if (context != null)
                propirtesFlag = SettingsManager.loadProportionSettings(context);

            if (propirtesFlag & !is_minimize)
                SettingsManager.saveScreenFromKey(context, currentChannel.getId(), basicScreenPosition);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the controls and, through changeScreen without advancing the mode, switches to the
     * fitted view that minimized mode uses.
     */
    public void minimizeMode() {
        if (!is_minimize) {
            is_minimize = true;

            playerControlView.hide();

            changeScreen();
        }
    }

    /**
     * True only when the guide container exists and is visible.
     */
    public boolean getVisibilityEpgPanel() {
        if ((relativeLayoutFragmentEpg != null)) {
            if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Switches the fragment to currentChannel, which the caller must set first. It resets quality
     * to automatic, restores the channel's saved picture size, leaves sound mode, clears the
     * guide, saves the channel as last opened, rebuilds the player and loads its guide.
     * flag_downloaded is reopened so the new channel's guide can be fetched at once.
     */
    public void setUpVideoInformation() {
        basicQualityPosition = 0;
        loadColibrationUserVideoParameters();

        // is_sound_mode is still true here, so changeSoundBtn turns the sound indicator off before
        // the flag is cleared.
        if (is_sound_mode)
            changeSoundBtn();
        is_sound_mode = false;

        cleanEpgs();
        url_sound = currentChannel.getUrl_sound();
        hlsVideoUri = getHlsVideo(currentChannel);
        on_changed = false;
        name = currentChannel.getName_ru();
        Log.v("Player111", "Name2: " + name);

        SettingsManager.saveLastOpenChannel(context, name, currentChannel.getId());

        resumePlaying();

        programInformation.setText(name);
        setOnCurrentProgram();

        qualityViewIsGone();

        if (fragmentEpg != null)
            fragmentEpg = null;

        flag_downloaded = true;
    }

    /**
     * Uses the channel's saved picture-size mode when per-channel proportions are on, otherwise 0
     * (fill the frame), then applies it.
     */
    private void loadColibrationUserVideoParameters() {
        try {
            if (context != null)
                propirtesFlag = SettingsManager.loadProportionSettings(context);

            if (propirtesFlag) {
                basicScreenPosition = SettingsManager.loadScreenFromKey(context, currentChannel.getId());
            } else {
                basicScreenPosition = 0;
            }

            setOnBasicColibrate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates a FragmentEpg for the current channel id and shows its container once
     * the guide reports completion. Later calls show the hidden container or, if it is already
     * shown, scroll the guide up. setUpEpg and setUpVideoInformation clear the reference, so a
     * fresh guide is built after a channel change.
     */
    public void fragmentEpgLayer() {
        if (fragmentEpg == null) {
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("key", currentChannel.getId());
            fragmentEpg = FragmentEpg.createFragmentEpg();
            fragmentEpg.setArguments(bundle);

            fragmentEpg.setOnFragmentInterface(new FragmentEpg.FragmentEpgInterface() {
                @Override
                public void closeEpg() {
                    hideRelativeLayoutFragmentEpg();
                    isFragmentEpgShowing = false;
                    if ((playerInterface != null) & !is_minimize)
                        playerInterface.needToFullScreen();
                }

                @Override
                public void completeEpg() {
                    if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                        isFragmentEpgShowing = true;
                        relativeLayoutFragmentEpg.setVisibility(View.VISIBLE);
                    }
                }
            });

            fragmentTransaction.replace(R.id.containerEpg, fragmentEpg);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                isFragmentEpgShowing = true;
                relativeLayoutFragmentEpg.setVisibility(View.VISIBLE);
            } else {
                fragmentEpg.scrollUp();
            }
        }
    }

    /**
     * Toggles the controls; while minimized they are only ever hidden here.
     */
    public void showPlayerController() {
        if (playerControlView.isVisible()) {
            playerControlView.hide();
        } else if (!is_minimize) {
            playerControlView.show();
        }
    }

    public void hideRelativeLayoutFragmentEpg() {
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
    }

    /**
     * Locking hides the controller panel, report button and channel strip. Swipes act only while
     * controllerPanel is visible, so locking also turns off the volume and brightness gestures.
     */
    private void lockProcedure() {
        if (controllerPanel.getVisibility() == View.VISIBLE) {
            controllerPanel.setVisibility(View.GONE);
            sendReport.setVisibility(View.GONE);
            relativeChannels.setVisibility(View.GONE);
            if (!tv_mode)
                lockBtn.setImageResource(R.drawable.lock);
        } else {
            controllerPanel.setVisibility(View.VISIBLE);
            sendReport.setVisibility(View.VISIBLE);
            relativeChannels.setVisibility(View.VISIBLE);
            if (!tv_mode)
                lockBtn.setImageResource(R.drawable.unlock);
        }
    }

    /**
     * Creates a bandwidth meter and a data source factory that uses the app's user agent;
     * auto-play starts enabled.
     */
    private void setUpVideo() {
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, Ua.getUa(context), bandwidthMeter);
    }

    /**
     * Only a real change of index switches channel, so the host can pass the current position with
     * no effect.
     */
    public void updateVideoPosition(int notifyPosition) {
        if (notifyPosition != positionTvProgram) {
            positionTvProgram = notifyPosition;
            nextPrevControlLogic();
        }
    }

    public boolean isCastPlaying() {
        return isCastPlaying;
    }

    /**
     * Maps basicScreenPosition to a size: 1 to 3 fit 4:3, 16:9 and 2:1; 4 to 9 use the same ratios
     * enlarged by 15 % or 30 %; 10 is the fitted wrap-content view. Anything else fills the frame
     * and resets the mode to 0. Minimized mode always uses the fitted view.
     */
    private void setOnBasicColibrate() {
        switch (is_minimize ? 0 : basicScreenPosition) {
            case 1 : setVideoNonMVideo(4, 3);
                break;
            case 2 : setVideoNonMVideo(16, 9);
                break;
            case 3 : setVideoNonMVideo(2, 1);
                break;
            case 4 : setVideoFullPercent(4, 3, 15);
                break;
            case 5 : setVideoFullPercent(4, 3, 30);
                break;
            case 6 : setVideoFullPercent(16, 9, 15);
                break;
            case 7 : setVideoFullPercent(16, 9, 30);
                break;
            case 8 : setVideoFullPercent(2, 1, 15);
                break;
            case 9 : setVideoFullPercent(2, 1, 30);
                break;
            case 10 : setVideoOnBase();
                break;
            default: if (!is_minimize) {
                basicScreenPosition = 0;
                setVideoOnFull();
            } else {
                setVideoOnBase();
            }
        }
    }

    /**
     * Passes brightness steps to the host; any exception, such as a missing interface, is only
     * logged.
     */
    private void setBrightness(boolean up) {
        try {
            playerInterface.changeBrigness(up);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a brightness level as a percent, in the panel that the touch handler hides 5 seconds
     * after the finger lifts.
     */
    public void setBrightness(int per) {
        textBrightness.setText(per + "%");
        if (layoutBrightnessPanel.getVisibility() != View.VISIBLE)
            layoutBrightnessPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles audio-only mode: the address switches to url_sound or back to the channel's stream,
     * and the player is rebuilt unless casting. changeSoundBtn runs first, while is_sound_mode
     * still holds the old mode.
     */
    private void changeOnSound() {
        changeSoundBtn();

        if (!is_sound_mode) {
            hlsVideoUri = url_sound;
            is_sound_mode = true;

            if (!tv_mode)
                sound_icon.setImageResource(R.drawable.head_on);
        } else {
            hlsVideoUri = getHlsVideo(currentChannel);
            is_sound_mode = false;

            if (!tv_mode)
                sound_icon.setImageResource(R.drawable.head_off);
        }

        if (!isCastPlaying()) {
            resumePlaying();
        }
    }

    /**
     * doInBackground copies the shared channel list into a new channelsTvProgram, in id order, off
     * the main thread. onPostExecute, on the main thread, selects the channel at
     * positionTvProgram, restores its picture size, refreshes the guide and sets up next/prev and
     * the icon strip. It starts no playback itself.
     */
    private class TaskLoadingPlaylist extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List<String> id = getChannelList().getIds();
                channelsTvProgram = new ArrayList<>();
                ChannelList channelList = getChannelList();

                for (int i = 0; i < id.size(); i++) {
                    channelsTvProgram.add(channelList.getHasMapChannels().get(id.get(i)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                currentChannel = channelsTvProgram.get(positionTvProgram);
                hlsVideoUri = currentChannel.getUrl();

                try {
                    loadColibrationUserVideoParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                on_changed = false;

                setOnCurrentProgram();

                setUpVisibleNextPrevControls();

                if (!tv_mode)
                    setUpRecyclerIcons();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ChannelIconsAdapter channelIconsAdapter;
    private RecyclerView recyclerIcons;

    /**
     * Shows a horizontal strip of channel icons only when there are at least two channels. Tapping
     * an icon switches channel like next/prev does, including the interstitial request and hiding
     * the arrows for half a second.
     */
    private void setUpRecyclerIcons() {
        if (channelsTvProgram != null) {
            if (channelsTvProgram.size() > 1)
                try {
                    channelIconsAdapter = new ChannelIconsAdapter(context, getLayoutInflater(), channelsTvProgram, positionTvProgram, true);

                    channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                        @Override
                        public void onTvChange(int position) {
                            if (positionTvProgram != position) {
                                positionTvProgram = position;

                                channelIconsAdapter.updateCurrentPosition(positionTvProgram);

                                playerInterface.openAdInterstitial(currentChannel);

                                timerFunctionUpdate();

                                currentChannel = channelsTvProgram.get(positionTvProgram);
                                setUpVideoInformation();

                                if (!is_minimize)
                                    playerControlView.show();

                                control_next.setVisibility(View.INVISIBLE);
                                control_prev.setVisibility(View.INVISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUpVisibleNextPrevControls();
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void needToUpdate() {
                            channelIconsAdapter.notifyDataSetChanged();
                        }
                    });

                    recyclerIcons.setAdapter(channelIconsAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    recyclerIcons.setLayoutManager(layoutManager);


                    recyclerIcons.setVisibility(View.VISIBLE);
                    recyclerIcons.scrollToPosition(positionTvProgram);
                } catch (Exception e) {
                    recyclerIcons.setVisibility(View.INVISIBLE);
                }
            else recyclerIcons.setVisibility(View.INVISIBLE);
        } else recyclerIcons.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows next/prev again and scrolls the icon strip to the current channel.
     */
    private void setUpVisibleNextPrevControls() {
        control_next.setVisibility(View.VISIBLE);
        control_prev.setVisibility(View.VISIBLE);

        recyclerIcons.scrollToPosition(positionTvProgram);
    }

    public void setEnableCheckingNetworking(boolean flag) {
        enable_checking_networking = flag;
    }

    public void setBlock(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * The programs passed to execute are not read. The background step stores an empty list under
     * key, and the result step calls setUpEpg if the guide button is still hidden.
     */
    private class TaskCutCurrentProgram extends AsyncTask<List<EpgProgramm>, Void, Void> {
        private String key;

        private TaskCutCurrentProgram(String key) {
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List<EpgProgramm>... lists) {
            List<EpgProgramm> epgProgrammList = new ArrayList<>();
            FileManager.saveEpg(context, key, epgProgrammList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!tv_mode) {
                if (epgButton.getVisibility() != View.VISIBLE) {
                    setUpEpg();
                }
            }
        }
    }

    /**
     * Sets only the flag; unlike minimizeMode, it neither hides the controls nor resizes the
     * picture.
     */
    public void setMinimize(boolean flag) {
        is_minimize = flag;
    }

    public void setOnPlayAllow(boolean isPlayAllow) {
        this.isPlayAllow = isPlayAllow;
    }

    /**
     * The flag is also read by onResume, onStart and onInitValvoroTVPlayer. A Valvoro player that
     * is not yet initialized relies on the last of these.
     */
    public void setAdPlaying(boolean is_playing) {
        if (valvoroTvPlayer != null) {
            if (is_playing) {
                valvoroTvPlayer.stop();
            } else
                valvoroTvPlayer.resume();
        }
        is_playing_ads = is_playing;
    }

    public void setVisibleControl() {
        if (playerControlView != null)
            playerControlView.show();
    }

    public void setTouch(boolean t) {
        is_touch = t;
    }

    /**
     * Restarts both analytics loops; each cancels its pending repeat first, so no loop is doubled.
     */
    public void resumeMonitMediascope() {
        monitFunction();
        mediaScopeFunction();
    }

    /**
     * Cancels the next scheduled monitoring request; a request already running on its own thread
     * is not affected.
     */
    public void stopMonit() {
        try {
            if ((handlerMonit != null) & (runnableMonit != null))
                handlerMonit.removeCallbacks(runnableMonit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMediascope() {
        try {
            if ((handlerMediascope != null) & (runnableMediascope != null))
                handlerMediascope.removeCallbacks(runnableMediascope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host callbacks. Many methods skip them when this is null, but controlNext, controlPrev, the
     * back button and icon taps call it directly.
     */
    @Override
    public void setPlayerInterface(PlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }
}
