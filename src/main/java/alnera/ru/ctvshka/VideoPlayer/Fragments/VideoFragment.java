/*
 * Plays a TV channel inside a fragment, either through an ExoPlayer-backed LimePlayer for an HLS
 * address or through a WebView when the channel has a web address. On top of the video it lays
 * controls for channel switching, quality, aspect ratio, sound-only mode, volume, brightness,
 * locking and a program guide. onCreate copies the argument channel into channelData. onCreateView
 * binds the views, registers a network receiver, builds the channel list in a background task and
 * schedules guide refreshes and a sleep timer. Lifecycle callbacks and every channel switch,
 * through setUpVideoInformation, release and rebuild the player via resumePlaying and initPlayer.
 * Guide entries come from saved files or are downloaded, then shown by setOnCurrentProgram.
 */
package alnera.ru.ctvshka.VideoPlayer.Fragments;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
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
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import alnera.ru.ctvshka.Adapters.ChannelIconsAdapter;
import alnera.ru.ctvshka.Download.DownloadEpg;
import alnera.ru.ctvshka.Download.DownloadPlaylist;
import alnera.ru.ctvshka.Download.Interface.IDownloadEpgInterface;
import alnera.ru.ctvshka.Download.Interface.IDownloadInterface;
import alnera.ru.ctvshka.Fragments.FragmentEpg;
import alnera.ru.ctvshka.NetworkChangeReceiver;
import alnera.ru.ctvshka.Others.ChannelData;
import alnera.ru.ctvshka.Others.CtvWebViewClient;
import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.R;
import alnera.ru.ctvshka.Services.PlayerWindowService;
import alnera.ru.ctvshka.VideoPlayer.LimePlayer;
import alnera.ru.ctvshka.VideoPlayer.Players.Strategy.PlayerType;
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

/**
 * Receives controller visibility changes from PlayerControlView and connection-type changes from
 * NetworkChangeReceiver. is_sound_mode, playerType, playerInterface, getHlsVideo and getPlayerType
 * are not declared here and are inherited from VideoFragmentBase.
 */
public class VideoFragment extends VideoFragmentBase
        implements PlayerControlView.VisibilityListener,
        NetworkChangeReceiver.NetworkChangeReceiverInterface {


    /** ПОЛЯ **/
    private Channel currentChannel;
    /**
     * releasePlayer sets this to null, and initPlayer creates it only on the HLS path, so it stays
     * null while a WebView plays or before the first start; most callers null-check it.
     */
    private LimePlayer player;
    /**
     * Holds the current channel's stream, sound, CDN and web addresses, its position in the list
     * and the whole ChannelList; setUpVideoInformation rewrites the addresses on every switch, and
     * checkValidate replaces the list.
     */
    private ChannelData channelData;
    private Context context;
    private Bundle savedInstanceState;

    private WebView webView;

    /**
     * Index into the labels built by qualityControl: 0 means AUTO and clears any override, while k
     * ≥ 1 selects the track at indexes.get(k - 1). With three video tracks the labels are AUTO
     * plus three entries, so valid values run from 0 to 3.
     */
    private int basicQualityPosition = 0;
    /**
     * Address that initPlayer plays; an empty or null value fails isCorrectHlsVideoUri, so no
     * player is built. In sound mode changeOnSound swaps in the sound-only address.
     */
    private String hlsVideoUri = "";
    /**
     * Passed to trySetPlayWhenReady when a player is built; releasePlayer clears it and
     * resumePlayingNotYaLog sets it again just before initPlayer.
     */
    private boolean shouldAutoPlay;


    private RelativeLayout webPlayerLayout;
    private RecyclerView recyclerIcons;
    private ChannelIconsAdapter channelIconsAdapter;
    private FrameLayout framePlayer;

    private RelativeLayout controllerPanel;
    private ImageView lockBtn;

    private RelativeLayout relativeLayoutFragmentEpg;
    private FragmentEpg fragmentEpg;
    private TextView epgButton;
    private LinearLayout tvGuideLayout;

    private LinearLayout layoutSoundPanel;
    private TextView textSound;
    private LinearLayout layoutBrightnessPanel;
    private TextView textBrightness;

    private LinearLayout backIcon;
    private ImageView channelIcon;

    private Handler handerEpgUpdate;
    private Runnable runnableEpgUpdate;

    private LinearLayout qualityControl;
    private LinearLayout relativeControl;
    private ImageView crop_icon;
    private HorizontalScrollView scrollQualityRoot;
    private ImageView sound_icon;
    private LinearLayout soundLayoutMode;

    private LinearLayout durDuration;
    private LinearLayout panelTime;

    private RelativeLayout relativeChannels;
    private RelativeLayout playerControlPanel;

    private ProgressBar progress_bar;
    private TextView exo_dur;
    private TextView exo_pos;

    private ImageView control_prev;
    private ImageView control_next;

    private PlayerView mPlayerView;

    private RelativeLayout listQuality;
    private TextView buttonQuality;
    private TextView buttonQualityLabel; /** Отображает "качество"рядом с цифрами**/



    private HlsManifest memoryManifest;
    private PlayerControlView playerControlView;

    private TextView epgInformation; /**Отвечает за отображение текущей передачи, на данный момент**/
    private TextView epgNextInformation; /**Отвечает за отображение следующей передачи **/
    private TextView programInformation; /**Название канала передачи**/

    private final static int timeout_statitics_lime = 60000;
    private final static int timeout_statitics_lime_pause = 30000;

    /**
     * A null value means adaptive selection: setVideoQuality then clears the renderer's overrides
     * instead of pinning a track.
     */
    private DefaultTrackSelector.SelectionOverride videoOverride;
    private TrackGroupArray lastSeenTrackGroupArray; /**Последний полученный набор треков **/
    private TrackNameProvider trackNameProvider;

    /**
     * Both are written by the renderer scan in qualityControl and then used to build
     * SelectionOverride objects for the video renderer.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;

    private Handler handlerTimer;
    private Runnable timerRunnable;

    /**
     * Gates the repeating guide runnable. setOnCurrentProgram clears it on entry and
     * setFlagTimerTrue sets it once the guide is resolved; a run that finds it false does not
     * repost itself, and only startEpgHandler posts it again.
     */
    private boolean flag_timer = false;
    /**
     * Set on ACTION_DOWN when the touch lands inside the inner 80% of the screen on both axes;
     * only such gestures may change volume or brightness.
     */
    private boolean flag_available_control = false;
    /**
     * True when the gesture started on the right half of the screen, which drives volume; the left
     * half drives brightness.
     */
    private boolean flag_switch_control = false;

    /**
     * mem_y is the anchor Y for the drag and moves to the current point after each step;
     * sound_diff is the step size, height / 50. On a 1920 px tall screen that is 38.4 px of travel
     * per volume or brightness step.
     */
    private float mem_y = 0;
    private float diff_y = 0;
    private float mem_x = 0;
    private float sound_diff = 0;

    /**
     * Defaults used until onCreateView reads the user's zone hours and minutes from
     * SettingsManager; both are strings, as TimeEpg expects.
     */
    private String user_time_zone = "3";
    private String user_minutes = "0";
    private String text_next_epg;

    /**
     * Passed to TimeEpg formatting together with the zone values; false when there is no context.
     */
    private boolean flagTz = false;
    private boolean soundFlag = true;
    private boolean brightnessFlag = true;
    private boolean propirtesFlag = true;

    /**
     * Becomes true once the user picks a quality by hand. qualityControl then keeps
     * basicQualityPosition instead of recomputing it from settings; channel changes and playlist
     * reloads reset it to false.
     */
    private boolean on_changed = false;

    private PlayerWindowService playerWindowService;

    private ImageView favButton;
    private ImageView buttonImageInImage;
    private MediaRouteButton castBtn;
    private ImageView closeCastBtn;

    private Handler handlerQualityVisibile;
    private Runnable runnableQualityVisible;

    /**
     * Milliseconds before the quality list hides itself after opening.
     */
    private int handlerQualityLimit = 5000;

    private TextView textGoogleCast;

    /**
     * Set from UiModeManager in onCreateView. sound_icon, lockBtn, epgButton, castBtn,
     * closeCastBtn and textGoogleCast are bound only when it is false, so code that touches them
     * checks this flag first.
     */
    private boolean tv_mode = false;
    private boolean is_minimize = false;


    /**
     * Milliseconds between guide refreshes posted by runnableEpgUpdate.
     */
    private int epg_timeout_update_range = 60000;

    /**
     * Set by castReady and cleared by castStop. While it is true the local player stays released:
     * lifecycle callbacks do not resume it, channel switches only update the cast, and volume and
     * brightness gestures are ignored.
     */
    private boolean isCastPlaying = false;

    /**
     * Set by setBackPress and cleared each time initPlayer runs.
     */
    private boolean is_back_button_press = false;

    /**
     * Connection type last reported by onChangeInternet; qualityControl treats the value 2,
     * together with the mobile-priority setting, as a reason to force low quality.
     */
    private int TYPE_INTERNET = 1;

    /**
     * Throttles guide downloads: downloadPlaylist starts one only while this is true, clears it,
     * and posts a reset to true 2 s later. setUpVideoInformation also resets it so that a new
     * channel can download at once.
     */
    private boolean flag_downloaded = true;
    /**
     * Set on the first download attempt and cleared only when the player reaches STATE_READY, so
     * each playback start gets at most one guide download attempt.
     */
    private boolean isEpgTryToDownloading = false;
    /**
     * Lock state toggled by lockProcedure; while it is true, initPlayer does not show the
     * controller panel or lock button again.
     */
    private boolean block_is_on = false;
    private boolean isFragmentEpgShowing = false;
    /**
     * Written by TaskCatchingTags as the media playlist's start time in whole seconds, or 0 when
     * no manifest is available.
     */
    private long frame_timestamp = 0;

    /**
     * Makes the player report a good start to SettingsManager only once per start; onResume and
     * setUpVideoInformation reset it.
     */
    private boolean flagGoodStart = false;


    /** ОПРЕДЕЛЕНИЕ РАЗМЕРОВ ЭКРАНА **/
    int width;
    int height;

    /**
     * Aspect mode from 0 to 10 applied by setOnBasicColibrate; changeScreen advances it, and any
     * value past 10 wraps back to 0.
     */
    int basicScreenPosition = 0;
    /**
     * Size of the floating window, computed by calculateLayoutParamsUnFullMode and stored by
     * startService.
     */
    private float sub_width;
    private float sub_height;


    /**
     * When false, checkNetworking does nothing, so player errors do not trigger the delayed
     * rebuild.
     */
    private boolean enable_checking_networking = true;


    private boolean first_attempt_webview = false;

    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Prevents overlapping checkValidate runs. It is cleared right after a successful reload, or
     * 60 s after a failed one through validatePause.
     */
    private boolean validate_started = false;

    /**
     * Ordered channel list built by TaskLoadingPlaylist. It stays null until that task finishes,
     * which is why prev, next and the icon strip check it first.
     */
    private List<Channel> channelsTvProgram;

    private  boolean isCueOutTagFinding = false;
    private boolean isCueInTagFinding = false;
    private boolean isShowHasAttempt = false;
    private boolean isStopHasAttempt = false;
    private boolean is_handler_stop_started = false;

    /**Вспомогательные поля **/
    boolean blocked = false;

    /**
     * Playback starts from onStart or onResume only after the host has set this through
     * setOnPlayAllow.
     */
    private boolean isPlayAllow = false;
    /**
     * When false, motionEvent ignores every touch, including the controller toggle.
     */
    private boolean is_touch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments under "channel_list", "channel" and "position"; a missing channel throws
        // at channel.getUrl() before any view exists.
        super.onCreate(savedInstanceState);
        ChannelList channelList = (ChannelList) getArguments().getSerializable("channel_list");
        Channel channel = (Channel) getArguments().getSerializable("channel");
        int current_position = getArguments().getInt("position");

        channelData = new ChannelData();
        channelData.setUrl(channel.getUrl());
        channelData.setUrlSound(channel.getUrl_sound());
        channelData.setCdn(channel.getCdn());
        channelData.setUrlWeb(channel.getHref());
        channelData.setNameChannel(channel.getName_ru());
        channelData.setCurrentPosition(current_position);
        channelData.setChannelList(channelList);
        channelData.setCurrentChannels(channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // getActivity() must be non-null here; requireNonNull throws otherwise. TV mode picks a
        // different layout and leaves the touch-only controls unbound.
        UiModeManager uiModeManager = (UiModeManager) Objects.requireNonNull(getActivity()).getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }
        View view;
        if (!tv_mode) {
            view = inflater.inflate(R.layout.I1111lI1I1, container, false);
        }else{
            view = inflater.inflate(R.layout.lI1IlI1I1l, container, false);
        }
        // currentChannel must be set before setUpControls, which shows the channel name, and
        // before the background playlist task replaces it with the list entry.
        this.currentChannel = channelData.getCurrentChannels();
        setUpControls(view);


        handlerQualityVisibile = new Handler();
        // Posted with a delay of handlerQualityLimit whenever the quality list opens, so the list
        // closes itself after 5 s.
        runnableQualityVisible = () -> scrollQualityRoot.setVisibility(View.GONE);
        // Runs after setUpControls because it writes to the guide views bound there.
        cleanEpgs();
        playerWindowService = new PlayerWindowService();
        this.context = getActivity();

        networkChangeReceiver = new NetworkChangeReceiver();

        if (context != null) {
            user_time_zone = SettingsManager.UserTimeZone.getUserTimeZone(context); /** установка поясного времени **/
            user_minutes = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
            flagTz = SettingsManager.UserTimeZone.getMoscowFlag(context);

            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the activity context and unregistered in onDestroyView; the receiver
            // calls onChangeInternet when the connection type changes.
            context.registerReceiver(networkChangeReceiver, intentFilter);
            networkChangeReceiver.setNetworkChangeReceiverInterface(this);

        } else {
            flagTz = false;
        }
        // Computed from the argument channel here and computed again once TaskLoadingPlaylist
        // settles on the list entry.
        hlsVideoUri = getHlsVideo(context, channelData.getCurrentChannels());
        on_changed = false;
        setUpVideo();
        if (context != null) {
            soundFlag = SettingsManager.loadSoundSettings(context);
            brightnessFlag = SettingsManager.loadBrightnessSettings(context);
        }
        text_next_epg = getString(R.string.l111l1Il1I);


        // The channel list is built off the UI thread; currentChannel, casting, the guide and the
        // icon strip are finished in its onPostExecute.
        TaskLoadingPlaylist taskLoadingPlaylist = new TaskLoadingPlaylist();
        taskLoadingPlaylist.execute();

        /** запуск обработчика передачи **/
        initializationEpgHandler();
        startEpgHandler();

        // Drops any earlier sleep-timer post before the runnable is replaced. timerFunctionOff
        // sends the user to the home screen when the timer expires.
        if (handlerTimer != null) handlerTimer.removeCallbacks(timerRunnable);
        timerRunnable = this::timerFunctionOff;
        handlerTimer = new Handler();
        timerSetUp();

        return view;
    }


    /**
     * Creates the handler and runnable only once, so repeated calls keep a single refresh chain.
     * Each run refreshes the program line and reposts itself after epg_timeout_update_range.
     */
    private void initializationEpgHandler() {
        /** инициализация handler епг **/
        if (handerEpgUpdate == null) handerEpgUpdate = new Handler();
        if (runnableEpgUpdate == null) {
            runnableEpgUpdate = new Runnable() {
                @Override
                public void run() {
                    if (flag_timer) {
                        setOnCurrentProgram();
                        handerEpgUpdate.postDelayed(this, epg_timeout_update_range);
                    }
                }
            };
        }
    }

    /**
     * Removes pending refresh posts; setBackPress calls it so that no refresh runs while the
     * screen is leaving.
     */
    private void removeEpgHandler() {
        if (handerEpgUpdate != null)
            if (runnableEpgUpdate != null)
                handerEpgUpdate.removeCallbacks(runnableEpgUpdate);
    }

    private void startEpgHandler() {
        if (handerEpgUpdate != null)
            if (runnableEpgUpdate != null)
                handerEpgUpdate.postDelayed(runnableEpgUpdate, epg_timeout_update_range);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API levels above 23 playback resumes in onStart; on older levels the onResume branch
        // does it. Casting and sound mode are skipped because those keep running or use no local
        // video.
        if (isPlayAllow && Util.SDK_INT > 23) {
            if (!isCastPlaying & !is_sound_mode) {
                resumePlaying(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sound mode keeps its player through onStop so audio continues in the background;
        // otherwise the player is released, and onStart rebuilds it.
        if (!is_sound_mode && Util.SDK_INT > 23) releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean need_to_reset_player = false;
        flagGoodStart = false;
        // Resumes only when the host allows playback and neither casting nor sound mode is active.
        // It asks the host for full screen unless the fragment is minimized.
        if (!(isCastPlaying | is_sound_mode) && isPlayAllow) {
            if (player != null) {
                player.trySetPlayWhenReady(true);
            }

            if (playerInterface != null && !is_minimize) {
                playerInterface.needToFullScreen();
            }

            // The player is rebuilt when the API is 23 or lower, since onStart does not do it
            // there, or when no player exists. In the second case the rebuild runs with
            // need_to_reset true.
            if ((Util.SDK_INT <= 23 || this.player == null)
                    ) {
                if (this.player == null) {
                    need_to_reset_player = true;
                }
                pausePlaying();
                resumePlaying(need_to_reset_player);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In multi-window mode the fragment can be paused while still on screen, so playback
        // continues; sound mode also keeps playing.
        if (!is_sound_mode && isNotDoubleScreen()) {
            pausePlaying();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound-only player outlives onStop; it ends with the fragment.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView; context is null only when the
        // activity was missing at creation.
        if (context != null && networkChangeReceiver != null) {
            context.unregisterReceiver(networkChangeReceiver);
        }
    }


    /**
     * Handles return from the floating window. If its flag is set, the flag is cleared first and
     * the window's channel position is read from PLAYER_PREFERENCES; a different position switches
     * channels through setUpVideoInformation, which calls back here and now takes the plain
     * restart branch. Otherwise it restarts the player directly.
     */
    private void resumePlaying(boolean need_to_reset) {
        if (context != null
                && channelData != null
        ) {
            if (SettingsManager.PlayerWindowService.getFlagPlayerWindow(context)) {
                SettingsManager.PlayerWindowService.setFlagPlayerWindow(context, false);
                SharedPreferences settingPlayer = context.getSharedPreferences("PLAYER_PREFERENCES", Context.MODE_PRIVATE);
                int new_current_position;
                try {
                    new_current_position = settingPlayer.getInt("current_position_player_window",
                            channelData.getCurrentPosition());
                } catch (Exception e) {
                    new_current_position = 0;
                }
                if (new_current_position != channelData.getCurrentPosition()) {
                    channelData.setCurrentPosition(new_current_position);
                    // Relies on channelsTvProgram having been loaded; the position came from
                    // startService, which stored the same list's index.
                    currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
                    setUpVideoInformation();
                    if (channelIconsAdapter != null){
                        channelIconsAdapter.updateCurrentPosition(channelData.getCurrentPosition());
                    }

                }else{
                    resumePlayingNotYaLog(need_to_reset);
                }
            } else{

                resumePlayingNotYaLog(need_to_reset);
            }
        }else{
            resumePlayingNotYaLog(need_to_reset);
        }
    }

    /**
     * Always releases before building a new player, so two players or WebViews never coexist.
     */
    private void resumePlayingNotYaLog(boolean need_to_reset) {
        releasePlayer(); /** стопаем плеер **/
        shouldAutoPlay = true; /** перезапускаем плеер **/
        initPlayer(need_to_reset);
    }


    /**
     * Clears the cached current and next program so the guide is re-evaluated for this start. A
     * channel with a web address plays in a WebView; otherwise a non-empty HLS address builds an
     * ExoPlayer; with neither, nothing is shown.
     */
    private void initPlayer(boolean need_to_reset){
        is_back_button_press = false;
        currentChannel.setCurrentProgram(null);
        currentChannel.setNextCurrentProgram(null);
        if (context == null) {
            return;
        }


        // The web branch hides the native player and its controls and builds a fresh WebView,
        // which releasePlayer destroys later.
        if (channelData.getUrlWeb() != null && channelData.getUrlWeb().length() > 0) {
            playerType = PlayerType.WebView;
            mPlayerView.setVisibility(View.GONE);
            webView = new WebView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(lp);
            webPlayerLayout.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new CtvWebViewClient());
            WebSettings webSettings = webView.getSettings();
            if (progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);

            controllerPanel.setVisibility(View.INVISIBLE);
            if (lockBtn != null)
            {
                lockBtn.setVisibility(View.INVISIBLE);
            }

            webView.loadUrl(channelData.getUrlWeb());
            webView.setBackgroundColor(Color.BLACK);
            // A tap toggles the shared controller. Returning false lets the WebView still handle
            // the touch for its own page.
            webView.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (playerControlView.isVisible()) {
                        playerControlView.hide();
                    }else{
                        playerControlView.show();
                    }
                }
                return false;
            });
            // Clearing the container first leaves exactly one WebView in it after a restart.
            webPlayerLayout.removeAllViews();
            webPlayerLayout.addView(webView);
            recyclerIcons.setVisibility(View.INVISIBLE);
            crop_icon.setVisibility(View.GONE);
            if (!tv_mode)
            {
                sound_icon.setVisibility(View.GONE);
                if (false & !is_sound_mode) {
                    buttonImageInImage.setVisibility(View.GONE);
                }
            }

            if (first_attempt_webview) {
                firstAttemptWebViewLogic();
            }
            if (!first_attempt_webview) {
                first_attempt_webview = true;
            }
        }else if (isCorrectHlsVideoUri()){

            // set up View
            if (!block_is_on)
            {
                // The controller panel and lock button return only when the screen is not locked,
                // so a restart keeps the lock.
                controllerPanel.setVisibility(View.VISIBLE);
                if (lockBtn != null) lockBtn.setVisibility(View.VISIBLE);
            }
            mPlayerView.setVisibility(View.VISIBLE);
            recyclerIcons.setVisibility(View.VISIBLE);
            webPlayerLayout.setVisibility(View.GONE);
            webPlayerLayout.removeAllViews();
            // Cleared so that the first onTracksChanged of the new player is recorded.
            lastSeenTrackGroupArray = null;

            // Initializing player
            player = new LimePlayer();
            // playerType and hlsVideoUri are recomputed from currentChannel here, so a channel
            // switch that updated currentChannel is picked up even if hlsVideoUri was stale.
            playerType = getPlayerType(currentChannel);
            hlsVideoUri = getHlsVideo(context, currentChannel);

            if (playerType == PlayerType.ExoPlayer){

                //set up video
                mPlayerView.setVisibility(View.VISIBLE);
                mPlayerView.requestFocus();

                player.initPlayer(context, PlayerType.ExoPlayer, hlsVideoUri, "http://playertest.longtailvideo.com/adaptive/bipbop/bipbop.m3u8");
                // Passing true makes LimePlayer run its chandeOnVideoHlsVideo setup for this
                // context before the view is made visible.
                initializationExoPlayerVideo(true, View.VISIBLE);
                player.trySetPlayWhenReady(shouldAutoPlay);
                player.addAnalyticsListener();
                player.getExoPlayer().addAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

                    }
                });

                player.addListener(new Player.EventListener(){
                    @Override
                    public void onLoadingChanged(boolean isLoading){

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters){

                    }

                    // On a playback error it starts at most one playlist reload, for non-foreign
                    // channels only, to refresh stream addresses; then checkNetworking rebuilds
                    // the player after 2 s.
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                        if (!validate_started) {
                            try {
                                if (!currentChannel.getIs_foreign()) {
                                    checkValidate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (context != null) {
                            checkNetworking();
                        }
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        if (playbackState == Player.STATE_ENDED) {
                            resumePlayingNotYaLog(false);
                        }
                        else
                        if (playbackState == Player.STATE_READY) {
                            isEpgTryToDownloading = false;
                            if (playWhenReady & playerInterface != null & currentChannel != null) {

                                playerInterface.onPlayerReady(currentChannel);
                                if (!flagGoodStart) {
                                    if (context != null) {
                                        SettingsManager.setVideoIsGoodOrNot(context, true);
                                    }
                                    flagGoodStart = true;
                                }
                            }
                        }
                        qualityControl();

                        if (playbackState == Player.STATE_BUFFERING) {
                            if (progress_bar != null) progress_bar.setVisibility(View.VISIBLE);
                            if (context != null) {
                                SettingsManager.setVideoIsGoodOrNot(context, false);
                            }
                        } else {
                            if (progress_bar != null) progress_bar.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason){

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode){

                    }

                    @Override
                    public void onSeekProcessed(){

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled){

                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason){
                            // The manifest is cast to HlsManifest because this branch only plays
                            // HLS; a null manifest makes the task store 0 as frame_timestamp.
                            new TaskCatchingTags((HlsManifest) player.getExoPlayer().getCurrentManifest()).execute();
                    }


                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections){
                        if (trackGroups != lastSeenTrackGroupArray) {
                            lastSeenTrackGroupArray = trackGroups;
                        }
                    }
                });

                // The PlayerView's own controller is disabled in setUpControls, so the separate
                // PlayerControlView is the one shown, and it must be bound to the same ExoPlayer.
                playerControlView.setPlayer(player.getExoPlayer());
                playerControlView.addVisibilityListener(this);
                mPlayerView.setPlayer(player.getExoPlayer());
            }
            // Runs again after setup so the quality button and sound icon match the new channel
            // even before any track events arrive.
            qualityControl();
            updateViewForSoundMode();
        }

    }



    /**
     * Does nothing after setEnableCheckingNetworking(false).
     */
    private void checkNetworking(){
        if(enable_checking_networking)
        {
            // After 2 s, if the screen is still started or sound mode plays on, the player is
            // rebuilt whether or not the network is back. Without any active network, a toast is shown first.
            new android.os.Handler().postDelayed(() -> {
                if (!is_sound_mode && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
                if (!isNetworkConnected()){
                    Toast.makeText(context, "Отсутствует интернет соединение", Toast.LENGTH_LONG).show();
                }
                resumePlayingNotYaLog(false);
            }, 2000);
        }
    }


    /**
     * Treats any non-null active network as connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }


    @Override
    public void onChangeInternet(int type) {
        // Stores the new type and recomputes quality, so switching to a mobile connection can
        // force low quality at once.
        TYPE_INTERNET = type;
        qualityControl();
    }

    private boolean isCorrectHlsVideoUri(){ return hlsVideoUri != null && hlsVideoUri.length() > 0 ;}

    /**
     * With enabledDrmSession false only the visibility changes.
     */
    private void initializationExoPlayerVideo(boolean enabledDrmSession, int visibility) {
        if (enabledDrmSession) player.chandeOnVideoHlsVideo(context);
        mPlayerView.setVisibility(visibility);
    }

    /** FIRST ATTEMPT WEBVIEW **/
    private void firstAttemptWebViewLogic() {
        first_attempt_webview = false;
    }

    /**
     * Pausing fully releases the player, so any later resume goes through initPlayer.
     */
    public void pausePlaying() {
        if (player != null) player.trySetPlayWhenReady(false);
        releasePlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            // Clears auto-play first so that nothing restarts during teardown. Then it stops,
            // releases, drops the track selector and forgets the player, so later calls see null.
            shouldAutoPlay = false;
            player.trySetPlayWhenReady(false);
            player.release();
            player.setExoPlayerTrackSelector(null);
            player = null;
        }
        if (channelData != null) {
            // The WebView is destroyed whenever one exists, whatever the current web URL.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        }
    }

    public void showPlayerController() {
        // A minimized fragment never shows the controller, though it can still hide it.
        if (playerControlView.isVisible()) {
            playerControlView.hide();
        }else {
            if (!is_minimize) {
                playerControlView.show();
            }
        }
    }

    public void setTouch(boolean is_touch) {
        this.is_touch = is_touch;
    }

    /**
     * Обработка нажатия back
     */
    public void setBackPress() {
        // Stops guide refreshes and marks the back press; initPlayer clears the mark if playback
        // restarts.
        removeEpgHandler();
        is_back_button_press = true;
    }

    /**
     * Shared action: while the guide panel is visible it scrolls the guide down, otherwise it
     * cycles the aspect mode. Either path restarts the sleep timer except the scroll.
     */
    public void setVideoCrop() {
        if (fragmentEpg != null) {
            if (relativeLayoutFragmentEpg.getVisibility() == View.VISIBLE) {
                fragmentEpg.scrollDown();
            } else {
                timerFunctionUpdate();
                changeScreen();
            }
        } else {
            timerFunctionUpdate();
            changeScreen();
        }
    }


    public void setBlock(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Because && binds tighter than |, the controller is forced back on whenever casting, even
        // minimized, and in sound mode only when not minimized.
        if (isCastPlaying | is_sound_mode && !is_minimize) playerControlView.show();
        // Hiding the controller also hides the quality list and, unless blocked or minimized, asks
        // the host for full screen. relativeLayoutFragmentEpg is checked only to make sure the
        // views exist.
        if (visibility != View.VISIBLE) {
            listQuality.setVisibility(View.INVISIBLE);

            if (!blocked) {
                if (playerInterface != null)
                    if (relativeLayoutFragmentEpg != null)
                        if (!is_minimize)
                            playerInterface.needToFullScreen();
            }
        }
    }

    /**
     * Switches the screen to cast display: local controls are hidden, the local player is
     * released, and only the controller with the close-cast button and cast label remains. It
     * touches views that are bound only outside TV mode.
     */
    public void castReady() {
        isCastPlaying = true;
        mPlayerView.setVisibility(View.GONE);
        playerControlPanel.setVisibility(View.GONE);
        lockBtn.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        if (buttonImageInImage != null) {
            buttonImageInImage.setVisibility(View.GONE);
        }
        buttonQualityLabel.setVisibility(View.GONE);
        releasePlayer();
        playerControlView.show();
        soundLayoutMode.setVisibility(View.GONE);
        castBtn.setVisibility(View.GONE);
        qualityControl.setVisibility(View.GONE);
        buttonQuality.setVisibility(View.GONE);
        relativeControl.setVisibility(View.GONE);
        closeCastBtn.setVisibility(View.VISIBLE);
        sound_icon.setVisibility(View.GONE);
        setCenterPanel();
    }


    /**
     * Restores the local controls, re-applies the TV and sound-mode button rules, and restarts
     * local playback of the current channel through setUpVideoInformation.
     */
    public void castStop() {
        isCastPlaying = false;
        mPlayerView.setVisibility(View.VISIBLE);
        playerControlPanel.setVisibility(View.VISIBLE);
        lockBtn.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        buttonQualityLabel.setVisibility(View.VISIBLE);
        checkTvAvailabile();
        setUpVideoInformation();
        closeCastBtn.setVisibility(View.GONE);
        qualityControl.setVisibility(View.VISIBLE);
        relativeControl.setVisibility(View.VISIBLE);
        setDefaultPanel();
    }

    /**
     * реализация обработки кнопки Наверх
     * Предыдущая трансляция
     */
    public void controlPrev() {
        // Wraps around: with 10 channels, position 0 goes to 9. Nothing happens until the channel
        // list has loaded.
        if (channelsTvProgram != null) {
            channelData.setCurrentPosition(channelData.getCurrentPosition() - 1);
            if (channelData.getCurrentPosition() < 0)
                channelData.setCurrentPosition(channelsTvProgram.size() - 1);
            changeChannelPosition();
        }
    }

    /**
     * реализация обработки кнопку вниз
     * следующая трансляция.
     */
    public void controlNext() {
        // Wraps around: with 10 channels, position 9 goes back to 0.
        if (channelsTvProgram != null) {
            channelData.setCurrentPosition(channelData.getCurrentPosition() + 1);
            if (channelData.getCurrentPosition() >= channelsTvProgram.size())
                channelData.setCurrentPosition(0);
            changeChannelPosition();
        }
    }

    /**
     * Отправка жалобы на текущий канал
     *
     * @param view
     */
    public void onReportClick(View view) {
        if (playerInterface != null) {
            playerInterface.sendReportOnChannel(currentChannel);
        }
    }

    public void setDoubleMode() {
        if (buttonImageInImage != null) {
            buttonImageInImage.setVisibility(View.GONE);
        }
    }

    public void setMinimize(boolean is_minimize) {
        this.is_minimize = is_minimize;
    }

    public void hideRelativeLayoutFragmentEpg() {
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
    }

    public boolean getVisibilityEpgPanel() {
        return relativeLayoutFragmentEpg != null && relativeLayoutFragmentEpg.getVisibility() == View.VISIBLE;
    }


    private void qualityViewIsGone(){
        buttonQualityLabel.setVisibility(View.GONE);
        listQuality.setVisibility(View.GONE);
        buttonQuality.setVisibility(View.GONE);
    }

    /**
     * Toggles the quality list. Opening it builds one button per label, tagged with its index and
     * highlighted when it matches basicQualityPosition, and posts the 5 s auto-hide. Each tap
     * resets the sleep timer.
     */
    private void setVideoQualityFunction(String[] labels, List<Integer> indexes, boolean save) {
        timerFunctionUpdate();
        if (scrollQualityRoot.getVisibility() == View.VISIBLE){
            scrollQualityRoot.setVisibility(View.GONE);
            removeQualityHandler();
        }else{
            playerControlView.hide();
            qualityControl.removeAllViews();
            scrollQualityRoot.setVisibility(View.VISIBLE);
            handlerQualityVisibile.postDelayed(runnableQualityVisible, handlerQualityLimit);
            for (int i = 0; i < labels.length; i++) {
                TextView qualityButton = (TextView) getLayoutInflater().inflate(R.layout.qyality_btn, null);
                qualityButton.setTextColor(getResources().getColor(R.color.color_text_blue));
                qualityButton.setText(labels[i]);
                qualityButton.setTextSize(14);
                qualityButton.setTag(i);
                qualityButton.setId(i + 314);

                if (basicQualityPosition == i) {
                    qualityButton.setShadowLayer(2, 0, 0, Color.WHITE);
                    qualityButton.setTextSize(16);
                }
                // A tap stores the index, saves it per channel when save is true, and pins track
                // indexes.get(index - 1) or, for index 0, returns to adaptive. on_changed then
                // keeps this choice when qualityControl runs again.
                qualityButton.setOnClickListener(view -> {
                    try {
                        basicQualityPosition = (int) qualityButton.getTag();

                        if (save) {
                            SettingsManager.saveQualityFromKey(context, currentChannel.getId(), basicQualityPosition);
                        }

                        if (basicQualityPosition != 0) {
                            videoOverride = null;
                            videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, indexes.get(basicQualityPosition - 1));
                            setVideoQuality();
                            on_changed = true;
                        } else {
                            videoOverride = null;
                            setVideoQuality();
                            on_changed = true;
                        }

                        scrollQualityRoot.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                qualityControl.addView(qualityButton);
            }
        }
    }

    /**
     * Rebuilds the selector parameters from the current ones, enables the video renderer, and
     * either sets the pinned override or clears all overrides. A missing player or missing mapped
     * track info ends in the caught NullPointerException and leaves selection unchanged.
     */
    private void setVideoQuality() {
        try {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = player.getExoPlayerTrackSelector().buildUponParameters();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererVideoIndex);

            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);

            if (videoOverride != null) {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, trackGroupArray, videoOverride);

            } else {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }
            player.getExoPlayerTrackSelector().setParameters(parametersBuilder);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void removeQualityHandler() {
        try {
            handlerQualityVisibile.removeCallbacks(runnableQualityVisible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles sound-only playback. changeSoundBtn runs first, while is_sound_mode still holds the
     * old state, then the address and flag flip. The player restarts only when not casting; while
     * casting, the change applies the next time playback is rebuilt.
     */
    private void changeOnSound() {
        changeSoundBtn();
        if (!is_sound_mode) {
            hlsVideoUri = channelData.getUrlSound();
            is_sound_mode = true;
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.l11IIl1I1I);
            }
        }else{

            hlsVideoUri = getHlsVideo(context, currentChannel);
            is_sound_mode = false;
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.lIllIIIIl1);
            }
        }
        if (!isCastPlaying()) {

            resumePlayingNotYaLog(false);
        }
    }


    /**
     * Reads the state before it flips: entering sound mode hides the window button and shows the
     * sound layout, leaving restores both.
     */
    private void changeSoundBtn() {
        if (!is_sound_mode) {
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.l11IIl1I1I);
                if (buttonImageInImage != null) {
                    buttonImageInImage.setVisibility(View.GONE);
                }
            }
            soundLayoutMode.setVisibility(View.VISIBLE);
        }else{
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.lIllIIIIl1);
                if (buttonImageInImage != null) {
                    buttonImageInImage.setVisibility(View.VISIBLE);
                }
            }
            soundLayoutMode.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Открываем фрагмент epg или прокручиваем его наверх
     */
    public void fragmentEpgLayer() {
        if (fragmentEpg == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putString("key", currentChannel.getId());
            fragmentEpg = FragmentEpg.createFragmentEpg();
            fragmentEpg.setArguments(args);
            fragmentEpg.setOnFragmentInterface(new FragmentEpg.FragmentEpgInterface() {
                @Override
                public void closeEpg() {
                    hideRelativeLayoutFragmentEpg();
                    isFragmentEpgShowing = false;
                    if (playerInterface != null)
                        if (!is_minimize)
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
            fragmentTransaction.replace(R.id.IlI1l1IIIl, fragmentEpg);
            // The commit is allowed after state saving, so opening the guide during a state change
            // does not throw; the transaction may then be lost.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                isFragmentEpgShowing = true;
                relativeLayoutFragmentEpg.setVisibility(View.VISIBLE);
            }else{
                fragmentEpg.scrollUp();
            }
        }
    }

    public float getVolume() {
        // Returns full volume, 1, when no player exists.
        float volume = 1;
        if (player != null) {
            volume = player.getExoPlayer().getVolume();
        }
        return volume;
    }

    public boolean getPlayWhenReady() {
        boolean playWhenReady = false;
        // Any exception, including a null player, yields false.
        try {
            playWhenReady = player.getPlayWhenReady();
        } catch (Exception e) {
        }
        return playWhenReady;
    }

    public boolean isCastPlaying() {
        return isCastPlaying;
    }

    private void updateCastTranslation() {
        try {
            playerInterface.updateCastFunction(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the media route button and lets the host prepare casting for the current channel;
     * failures are printed and leave casting unset.
     */
    private void initializationCastTranslation() {
        try {
            CastButtonFactory.setUpMediaRouteButton(getActivity(), castBtn);
            playerInterface.initializationCastFunction(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run 500 ms after a switch; the buttons are hidden in between, and the icon strip scrolls to
     * the new channel.
     */
    private void setUpVisibleNextPrevControls() {
        control_next.setVisibility(View.VISIBLE);
        control_prev.setVisibility(View.VISIBLE);
        recyclerIcons.scrollToPosition(channelData.getCurrentPosition());
    }

    public void updateVideoPosition(int position) {
        // The current position is ignored, so the player does not restart for the channel already
        // showing.
        if (position != channelData.getCurrentPosition()) {
            channelData.setCurrentPosition(position);
            changeChannelPosition();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    /**
     * Multi-window exists only from API 24; with no context or an older API the screen counts as
     * single. The context must be an Activity for the cast.
     */
    private boolean isNotDoubleScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context != null) {
                return !((Activity) context).isInMultiWindowMode();
            }else{
                return true;
            }
        } else {
            return true;
        }
    }


    public void setOnPlayAllow(boolean allow) {
        this.isPlayAllow = allow;
    }

    public void setEnableCheckingNetworking(boolean enableCheckingNetworking) {
        this.enable_checking_networking = enableCheckingNetworking;
    }

    private void setFlagTimerTrue() {
        flag_timer = true;
    }


    /**
     * The icon strip appears only with more than one channel and outside WebView playback; any
     * failure while building it just hides it.
     */
    private void setUpRecyclerIcons() {
        if (channelsTvProgram != null) {
            if (channelsTvProgram.size() > 1) {
                try {
                    channelIconsAdapter =
                            new ChannelIconsAdapter(context,
                                    getLayoutInflater(),
                                    channelsTvProgram,
                                    channelData.getCurrentPosition());
                    channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                        @Override
                        public void onTvChange(int position) {
                            // Mirrors changeChannelPosition but also updates the adapter's
                            // highlight first; tapping the current icon does nothing.
                            if (channelData.getCurrentPosition() != position) {
                                channelData.setCurrentPosition(position);
                                channelIconsAdapter.updateCurrentPosition(channelData.getCurrentPosition());
                                timerFunctionUpdate();
                                currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
                                setUpVideoInformation();

                                if (!is_minimize) playerControlView.show();
                                control_next.setVisibility(View.INVISIBLE);
                                control_prev.setVisibility(View.INVISIBLE);

                                new Handler().postDelayed(() -> setUpVisibleNextPrevControls(), 500);
                                updateFavButton();

                            }
                        }

                        @Override
                        public void needToUpdate() {
                            channelIconsAdapter.notifyDataSetChanged();
                        }
                    });

                    recyclerIcons.setAdapter(channelIconsAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerIcons.setLayoutManager(layoutManager);

                    if (playerType != PlayerType.WebView) {
                        recyclerIcons.setVisibility(View.VISIBLE);
                    }
                    recyclerIcons.scrollToPosition(channelData.getCurrentPosition());
                } catch (Exception e) {
                    recyclerIcons.setVisibility(View.INVISIBLE);
                }
            } else {
                recyclerIcons.setVisibility(View.INVISIBLE);
            }
        } else {
            recyclerIcons.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Добавление канала в избранное или удаление из него
     *
     * @param view
     */
    private void onFavButtonClick(View view) {
        // Flips the flag and then uses the old value to choose between removing the channel from
        // the saved favourites and adding it, so file and flag stay in step.
        timerFunctionUpdate();
        boolean fav_flag = currentChannel.getFav_flag();
        currentChannel.setFav_flag(!fav_flag);
        if (fav_flag) {
            FileManager.delFavChannel(getContext(), currentChannel);
        } else {
            FileManager.addFavChannel(getContext(), currentChannel);
        }
        updateFavButton();
        if (channelIconsAdapter != null) {
            channelIconsAdapter.updateFav(currentChannel);
        }
    }

    /**
     * On a TV device or in sound mode the floating window and cast buttons are hidden. If anything
     * throws, both are hidden when both exist.
     */
    private void checkTvAvailabile() {
        try {
            if (!is_sound_mode) {
                UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    buttonImageInImage.setVisibility(View.GONE);
                    castBtn.setVisibility(View.GONE);
                }
            } else {
                buttonImageInImage.setVisibility(View.GONE);
                castBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (buttonImageInImage != null & castBtn != null) {
                buttonImageInImage.setVisibility(View.GONE);
                castBtn.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    private void updateFavButton() {
    }

    /**
     * Sound mode always hides the crop button; otherwise ExoPlayer playback shows it except on TV.
     * For WebView playback the visibility is left as initPlayer set it.
     */
    private void updateViewForSoundMode() {
        if (is_sound_mode) {
            crop_icon.setVisibility(View.GONE);
            return;
        }
        if (playerType == PlayerType.ExoPlayer) {
            if (!tv_mode) {
                crop_icon.setVisibility(View.VISIBLE);
            } else {
                crop_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds channelsTvProgram in the order given by getIds on a background thread, then finishes
     * setup on the UI thread.
     */
    private class TaskLoadingPlaylist extends AsyncTask<Void, Void, Void>{

        private List<Channel> loadedChannels;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ChannelList channelList = channelData.getChannelList();
                List<String> ids = channelList.getIds();
                List<Channel> list = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    list.add(channelList.getChannelList().get(ids.get(i)));
                }
                loadedChannels = list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed build keeps the previous list. If none exists the get below throws, is
            // caught, and the rest of the setup is skipped.
            if (loadedChannels != null) channelsTvProgram = loadedChannels;
            try {
                // Uses the list entry rather than the argument object, so favourites and guide
                // data attach to the shared channel objects.
                currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
                try {
                    initializationCastTranslation(); /** трансляция для кастинга **/
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hlsVideoUri = getHlsVideo(context, currentChannel);

                try {
                    FileManager.Channel.setLastChannelId(context, channelData.getNameChannel(), currentChannel.getId());
                    FileManager.Channel.setLastChannelIsForeign(context, currentChannel.getIs_foreign());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    loadColibrationUserVideoParameters(); /** colibrate user Settings **/
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the guide loads so that the next quality rebuild applies saved or
                // default quality for this channel.
                on_changed = false;
                setOnCurrentProgram(); /** загрузить данную из эпг **/
                setUpVisibleNextPrevControls();

                // The icon strip is built only outside TV mode, where its view is used.
                if (!tv_mode) {
                    setUpRecyclerIcons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers make sure channelsTvProgram is loaded. The prev and next arrows are hidden for 500
     * ms while the new channel starts.
     */
    private void changeChannelPosition() {

        timerFunctionUpdate();
        /** нужно в "currentChannel" положить объект из массива **/
        currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
        /** после изменения State устанавливаем параметры видео **/
        setUpVideoInformation();

        if (channelIconsAdapter != null) {
            channelIconsAdapter.updateCurrentPosition(channelData.getCurrentPosition());
        }

        if (!is_minimize) playerControlView.show();

        control_next.setVisibility(View.INVISIBLE);
        control_prev.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(() -> setUpVisibleNextPrevControls(), 500);
        updateFavButton();
    }

    public void setUpVideoInformation(){
        // Order matters: quality resets to AUTO and the channel's saved aspect is applied, sound
        // mode is left (changeSoundBtn runs while the flag is still set, to restore the icons),
        // guide views are cleared, the channel's addresses are copied, and only then does playback
        // restart or the cast update.
        flagGoodStart =false;
        if (playerInterface != null) {
            playerInterface.downloadCdnInfoFromChannelSwitch();
        }
        basicQualityPosition = 0;
        loadColibrationUserVideoParameters();

        if (is_sound_mode){
            changeSoundBtn();
        }

        is_sound_mode = false;
        cleanEpgs();
        channelData.setUrl(currentChannel.getUrl());
        channelData.setCdn(currentChannel.getCdn());
        channelData.setUrlSound(currentChannel.getUrl_sound());
        channelData.setUrlWeb(currentChannel.getHref());

        hlsVideoUri = getHlsVideo(context, currentChannel);
        on_changed = false;
        channelData.setNameChannel(currentChannel.getName_ru());

        try {
            FileManager.Channel.setLastChannelId(context, channelData.getNameChannel(), currentChannel.getId());
            FileManager.Channel.setLastChannelIsForeign(context, currentChannel.getIs_foreign());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While casting, only the cast receives the new channel; the local player stays released.
        if (!isCastPlaying) {
            resumePlaying(false);
        }else {
            updateCastTranslation();
        }

        programInformation.setText(channelData.getNameChannel());
        setOnCurrentProgram(); /**Отображение названия передачи **/
        qualityViewIsGone();

        // Dropping the fragment makes the next guide open build one for the new channel, and
        // flag_downloaded lets its download start at once.
        if (fragmentEpg != null) {
            fragmentEpg = null;
        }
        flag_downloaded = true;
    }




    public void timerRemove(){
        try {
            handlerTimer.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Функции для таймера!!! **/
    private void timerSetUp(){
        if (context != null) {
            timerRemove();
            if (SettingsManager.getTimerFlag(context)) { /** and need to setup **/
                int time = SettingsManager.getTimerTime(context);
                time *= 60000;
                handlerTimer.postDelayed(timerRunnable, time);
            }
        }
    }
    /**
     * Called on user interactions, so the sleep timer counts from the last interaction rather than
     * from the start.
     */
    private void timerFunctionUpdate() {
        try{
        handlerTimer.removeCallbacks(timerRunnable);
        timerSetUp();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void timerFunctionOff() {
        svApp();
    }


    /**
     * Shows a brightness percentage that the host computed; the panel hides again 5 s after the
     * finger lifts.
     */
    public void setBrightness(int index){
        textBrightness.setText(index + "%");
        if (layoutBrightnessPanel.getVisibility() != View.VISIBLE) {
            layoutBrightnessPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host changes the brightness; a missing host throws and is caught.
     */
    private void setBrightness(boolean isChange) {
        try {
            if (!isCastPlaying) {
                playerInterface.changeBrigness(isChange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the music stream by one step and clamps it to the range 0 to max; a step past either
     * end changes nothing. With a maximum of 15 and a level of 7, raising gives 8 and shows 53%,
     * from 100 × 8 / 15 = 53.3.
     */
    private void setSound(boolean isChange) {
        if (!isCastPlaying) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int level = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            boolean allow_change = false;
            if (isChange) {
                vol++;
                if (vol <= level) {
                    allow_change = true;
                }
            } else {
                vol--;
                if (vol >= 0) {
                    allow_change = true;
                }
            }

            if (allow_change) {
                try {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                    float last_percent = (float) 100 * vol / level;
                    textSound.setText(((int) last_percent) + "%");
                    if (layoutSoundPanel.getVisibility() != View.VISIBLE) {
                        layoutSoundPanel.setVisibility(View.VISIBLE);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Portrait uses half the width at 16:9: 1080 × 1920 gives 540 × 303.75. Landscape uses a third
     * of the height: 1920 × 1080 gives a height of 360 and a width of 640.
     */
    private void calculateLayoutParamsUnFullMode(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        if ( height > width ){
            sub_width = (float) width / 2;
            sub_height = 9 * sub_width / 16;
        }else{
            sub_height = (float) height / 3 ;
            sub_width = 16 * sub_height / 9;
        }
    }


    /** Логика для работы зв возвращением домашнего экрана **/
    private void svApp() {
        // Sends the user to the home screen in a new task; the sleep timer and the floating window
        // both use it.
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the window size, stream address, playback position (0 without a player), channel
     * index and the channel list as JSON in PLAYER_PREFERENCES. resumePlaying reads the index back
     * on return.
     */
    private void startService() {
        SharedPreferences settingPlayer = context.getSharedPreferences("PLAYER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor player_editor = settingPlayer.edit();

        calculateLayoutParamsUnFullMode();
        player_editor.putInt("height_on_window", (int) sub_height);
        player_editor.putInt("width_on_window", (int) sub_width);
        player_editor.putString("url_on_window", hlsVideoUri);
        try {
            player_editor.putLong("player_pos_on_window", player.getExoPlayer().getCurrentPosition());
        } catch (Exception e) {
            player_editor.putLong("player_pos_on_window", 0);
        }
        player_editor.putInt("current_position_player_window", channelData.getCurrentPosition());
        player_editor.putString("player_channel_list", new Gson().toJson(channelsTvProgram));

        player_editor.apply();
        player_editor.commit();
        try {
            // Without overlay permission on API 23 and later it opens the permission screen with
            // request code 123 and returns, so the service starts only when the user tries again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                //If the draw over permission is not available open the settings screen
                // to grant the permission.
                startActivityForResult(
                        new Intent(Settings
                                .ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())),123);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Starts the window service and leaves the app, so the window keeps playing.
            Intent pw = new Intent(getActivity(), playerWindowService.getClass());
            context.startService(pw);
            svApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores an empty guide list under key on a background thread, whatever list is passed to
     * execute. Afterwards, outside TV mode, it resets the guide panel if the guide button is
     * hidden.
     */
    private class TaskCutCurrentProgram extends android.os.AsyncTask<List<EpgProgramm>, Void, Void>{

        private String key;

        private TaskCutCurrentProgram(String key) {
            this.key = key;
        }

        @Override
        protected Void doInBackground(List<EpgProgramm>... lists) {
                ArrayList<EpgProgramm> list = new ArrayList<>();
                FileManager.saveEpg(context, key, list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!tv_mode) {
                if (epgButton.getVisibility() != View.VISIBLE){
                    preSetUpEpg();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Hides the guide panel and drops the fragment so that the next open creates a fresh one.
     */
    private void preSetUpEpg(){
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
        if (fragmentEpg != null) {
            fragmentEpg = null;
        }
    }

    public static VideoFragment createFragmentPlayer() {
        return new VideoFragment();
    }

    /**
     * Builds 24 one-hour placeholder entries starting at the current UTC day boundary in seconds
     * and saves them for the channel. For now = 100,000 s the day starts at 86,400, giving
     * 86,400–90,000 through 169,200–172,800. The context must be an Activity to refresh on the UI
     * thread.
     */
    private void downloadUnSuccess(String CHANNEL_ID) {
        try {
            List<EpgProgramm> list = new ArrayList<>();
            long currentDay = System.currentTimeMillis() / 1000;
            currentDay = currentDay - currentDay % (24 * 60 * 60);
            for (int i = 0; i < 24; i++) {
                long next_hour = currentDay + 60 * 60;
                list.add(new EpgProgramm(currentDay, next_hour, "Информация о ТВ передаче отсутствует", "Описание отсутствует"));
                currentDay += 60 * 60;
            }
            FileManager.saveEpg(context, CHANNEL_ID, list); /** сохраняем в память **/
            ((Activity) context).runOnUiThread(() -> setOnCurrentProgram());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFlagTimerTrue();
    }
    /**
     * Downloads the guide for the current channel at most once per playback start, through
     * isEpgTryToDownloading, and at most once per 2 s, through flag_downloaded. A channel without
     * a guide gets the placeholder at once. The guide button stays hidden until a program is
     * shown.
     */
    private void downloadPlaylist() {
        if (!isEpgTryToDownloading) {
            isEpgTryToDownloading = true;

            if (!tv_mode) {
                epgButton.setVisibility(View.INVISIBLE);
            }

            boolean moscowTime = false;
            if (context != null) {
                moscowTime = SettingsManager.UserTimeZone.getMoscowFlag(context);
            }


            if (flag_downloaded) {
                flag_downloaded = false;
                try {
                    String channel_id = currentChannel.getId();
                    DownloadEpg downloadEpg = new DownloadEpg(currentChannel.getId(),
                            SettingsManager.UserTimeZone.getUserTimeZone(context), moscowTime);
                    downloadEpg.setCallBackDownloadInterface(new IDownloadEpgInterface() {
                        @Override
                        public void callBackDownloadSuccess(String data, String CHANNEL_ID){
                            callBackDownloadedSuccessProcedure(data, CHANNEL_ID);
                        }

                        @Override
                        public void callBackDownloadError() {
                            setFlagTimerTrue();
                            downloadUnSuccess(channel_id);
                        }

                        @Override
                        public void callBackDownloadException(Exception e) {
                            setFlagTimerTrue();
                            downloadUnSuccess(channel_id);
                        }
                    });
                    if (currentChannel.getHasEpg()) {
                        downloadEpg.loadingRequestEpg(UserAgent.getUserAgent(context)); /** запуск загрузки epg **/
                    } else {
                        downloadUnSuccess(channel_id); /**если у канала нет epg, заполняем эпг заглушкой **/
                    }
                }catch (IllegalStateException s){
                    setFlagTimerTrue();
                }
                new android.os.Handler().postDelayed(() -> flag_downloaded = true, 2000);
            }
        }
    }


    /**
     * Expects a JSON object whose "data" array holds one guide entry per element, saves them under
     * the channel id, and redraws on the UI thread. A parse error leaves the saved guide
     * unchanged.
     */
    private void callBackDownloadedSuccessProcedure(String data, String CHANNEL_ID){
        try {
            List<EpgProgramm> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                EpgProgramm createdEpg = new EpgProgramm(jsonArray.getJSONObject(i));
                list.add(createdEpg);
            }
            FileManager.saveEpg(context, CHANNEL_ID, list);
            ((Activity) context).runOnUiThread(() -> setOnCurrentProgram());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFlagTimerTrue();
    }

    /**
     * Finds a saved guide whose index entry, before the first ":", equals the channel id. The
     * current program is the entry that TimeEpg reports as running now, with the following entry
     * as next. When itIsFullLower is true for the first start, a placeholder is shown with the
     * first entry as next. A download starts when no entry was found.
     */
    private void logicEpg(){
        List<String> listEpgId = FileManager.loadEpgList(context);
        List<EpgProgramm> list;
        if (listEpgId != null) {
            if (listEpgId.size() != 0) {
                boolean isCurrentProgramSet = false;
                for (int i = 0; i < listEpgId.size(); i++) {
                    if (listEpgId.get(i).split(":")[0].equals(currentChannel.getId())) {
                        list = FileManager.loadEpgFromId(context, currentChannel.getId());
                        if (list != null && list.size() > 0) {
                            /** проверка на то, выбранное время от текущего, ранее или нет **/
                            if (!TimeEpg.itIsFullLower(list.get(0).getTimestart())) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (TimeEpg.itIsCurrentTimeProgram(list.get(j).getTimestart(), list.get(j).getTimestop(), user_time_zone)) {
                                        if (j + 1 < list.size()) {
                                            setOnCurrentProgram(list.get(j), list.get(j + 1));
                                        } else {
                                            setOnCurrentProgram(list.get(j), null);
                                        }
                                        isCurrentProgramSet = true;
                                        break;
                                    }
                                }
                                if (!tv_mode) {
                                    if (epgButton.getVisibility() != View.VISIBLE) {
                                        TaskCutCurrentProgram removeCurrentEpg = new TaskCutCurrentProgram(currentChannel.getId());
                                        removeCurrentEpg.execute(list);
                                    }
                                }
                            } else {
                                setOnCurrentProgram(new EpgProgramm("Информация о ТВ передаче отсутствует"), list.get(0));
                                isCurrentProgramSet = true;
                            }
                        }
                        // flag_timer is set as soon as the channel's file was found, even when no
                        // program in it matched.
                        setFlagTimerTrue();
                        break;
                    }
                }
                if (!isCurrentProgramSet) downloadPlaylist();
            } else {
                downloadPlaylist();
            }
        } else {
            downloadPlaylist();
        }
    }

    /**
     * Clears flag_timer, then shows the cached current program when it is still running; the next
     * program comes from the cache, the saved file or a download. A changed time zone first wipes
     * the saved guide index and the cache. Any NullPointerException, such as from unbound views,
     * falls back to downloading.
     */
    private void setOnCurrentProgram() {
        flag_timer = false;
        try {
            try {
                if (tv_mode) {
                    Glide.with(context)
                            .load(currentChannel.getImage())
                            .into(channelIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (SettingsManager.UserTimeZone.getFlagChangeUserTimeZone(context)) {
                ArrayList<String> delListEpg = new ArrayList<>();
                FileManager.saveEpgList(context, delListEpg);
                SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(context, false);
                currentChannel.setCurrentProgram(null);
            }

            String start_current = null;
            String stop_current = null;

            if (currentChannel.getCurrentProgram() != null) {
                start_current = currentChannel.getCurrentProgram().getTimestart();
                stop_current = currentChannel.getCurrentProgram().getTimestop();
            }

            // A null start or stop, as when nothing is cached, is expected to fail this check and
            // send control to logicEpg.
            if (TimeEpg.itIsCurrentTimeProgram(start_current, stop_current, user_minutes)) {
                String start_txt = TimeEpg.timeStampToString(start_current, "HH:mm", user_time_zone, user_minutes, flagTz);
                String stop_txt = TimeEpg.timeStampToString(stop_current, "HH:mm", user_time_zone, user_minutes, flagTz);
                String title = currentChannel.getCurrentProgram().getTitle();
                epgInformation.setText(title);
                exo_pos.setText(start_txt);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(stop_txt);
                exo_dur.setVisibility(View.VISIBLE);
                setDurDuration(start_current, stop_current);
                epgInformation.setVisibility(View.VISIBLE);
                if (currentChannel.getNextCurrentProgram() != null) {
                    setEpgNextInformation(
                            currentChannel.getNextCurrentProgram().getTitle(),
                            currentChannel.getNextCurrentProgram().getTimestart(),
                            currentChannel.getNextCurrentProgram().getTimestop()
                    );
                } else {
                    List<EpgProgramm> epgList = FileManager.loadEpgFromId(context, currentChannel.getId());
                    if (epgList == null) {
                        downloadPlaylist();
                    } else {
                        logicEpg();
                    }
                }
                setFlagTimerTrue();

                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);
                        preSetUpEpg();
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
     * Shows a program's title, times and progress, and caches it and the next program on the
     * channel's ChannelList entry. A channel missing from that list throws NullPointerException,
     * which the no-argument setOnCurrentProgram catches.
     */
    private void setOnCurrentProgram(EpgProgramm programm, EpgProgramm next){
        ChannelList channelList = channelData.getChannelList();
        if (programm != null){
            String start = programm.getTimestart();
            String stop = programm.getTimestop();
            if (start != null & stop!= null){
                String start_time = TimeEpg.timeStampToString(start, "HH:mm", user_time_zone, user_minutes, flagTz);
                String stop_time = TimeEpg.timeStampToString(stop, "HH:mm", user_time_zone, user_minutes, flagTz);
               String text = programm.getTitle();
                epgInformation.setText(text);
                epgInformation.setVisibility(View.VISIBLE);
                exo_pos.setText(start_time);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(stop_time);
                exo_dur.setVisibility(View.VISIBLE);

                setDurDuration(start, stop);
                Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setCurrentProgram(programm);


                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);
                        preSetUpEpg();
                    }
                }
            }
        }
        if (next != null){
            Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setNextCurrentProgram(next);
            setEpgNextInformation(next.getTitle(), next.getTimestart(), next.getTimestop());
        }else{
            // A null next clears both the cache and the next-program line.
            Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setNextCurrentProgram(null);
            setEpgNextInformation(null, null, null);
        }
    }

    private void  setUpVideo() {
        shouldAutoPlay = true;
    }

    /**
     * Binds the views and wires their clicks. Controls that exist only in the phone layout are
     * bound only outside TV mode. It also records the screen size and the gesture step used by
     * motionEvent.
     */
    private void setUpControls(View view) {
        if (!tv_mode) {
            castBtn = view.findViewById(R.id.IlIl1II1Il);
            castBtn.setRemoteIndicatorDrawable(getResources().getDrawable(R.drawable.I1II1ll111));
            closeCastBtn = view.findViewById(R.id.II1llllIII);
            closeCastBtn.setOnClickListener(view1 -> {
                if (playerInterface != null)
                    playerInterface.forceCloseCast();
            });
            textGoogleCast = view.findViewById(R.id.l1lIl1ll1I);
        }

        qualityControl = view.findViewById(R.id.lI1I111ll1);
        relativeControl = view.findViewById(R.id.lIlIIlIII1);
        scrollQualityRoot = view.findViewById(R.id.IlIlIIII1);
        webPlayerLayout = view.findViewById(R.id.lII1llIlIl);
        soundLayoutMode = view.findViewById(R.id.IlIl1Il111);


        crop_icon = view.findViewById(R.id.II111III11);
        crop_icon.setOnClickListener(view1 -> {
            timerFunctionUpdate();
            listQuality.setVisibility(View.GONE);
            changeScreen();
        });

        if (!tv_mode) {
            sound_icon = view.findViewById(R.id.Il1I11II1l);
            sound_icon.setOnClickListener(view1 -> changeOnSound());
        }
        playerControlPanel = view.findViewById(R.id.playerControlPanel);
        relativeChannels = view.findViewById(R.id.IlIllIIIll);
        recyclerIcons = view.findViewById(R.id.I1IlIII1l1);


        controllerPanel = view.findViewById(R.id.controllerPanel);
        if (!tv_mode)
        {
            lockBtn = view.findViewById(R.id.II1ll1l1ll);
            lockBtn.setOnClickListener(view1 -> {
                lockProcedure();
                timerFunctionUpdate();
            });
        }

        relativeLayoutFragmentEpg = view.findViewById(R.id.IlI1l1IIIl);
        if (!tv_mode) {
            epgButton = view.findViewById(R.id.l11Il11lll);
            epgButton.setOnClickListener(view1 -> {
                fragmentEpgLayer();
                timerFunctionUpdate();
            });
        }

        tvGuideLayout = view.findViewById(R.id.l111IIl1I1);
        tvGuideLayout.setOnClickListener(view1 -> {
            if (!tv_mode) {
                if (epgButton.getVisibility() == View.VISIBLE) {
                    fragmentEpgLayer();
                    timerFunctionUpdate();
                }
            }
        });

        layoutSoundPanel = view.findViewById(R.id.lI11lIlllI);
        textSound = view.findViewById(R.id.Il11IllI1l);
        layoutBrightnessPanel = view.findViewById(R.id.l1III11l1l);
        textBrightness = view.findViewById(R.id.lI1Ill1l11);

        backIcon = view.findViewById(R.id.ll1II1Ill1);
        // playerInterface must be set before the back icon is tapped.
        backIcon.setOnClickListener(view1 -> playerInterface.onBackPressPlayer());
        channelIcon = view.findViewById(R.id.l1I11I1Il1);
        durDuration = view.findViewById(R.id.IIII1111lI);
        panelTime = view.findViewById(R.id.linearExoPanel);
        progress_bar = view.findViewById(R.id.llI1Ill1II);
        exo_dur = view.findViewById(R.id.I1lIl1IIII);
        exo_pos = view.findViewById(R.id.I1Ill11Ill);
        control_prev = view.findViewById(R.id.lIlIl1l11I);
        control_prev.setOnClickListener(view1 -> {
            controlPrev();
            control_prev.setFocusable(false);
        });
        control_next = view.findViewById(R.id.IlIllllIlI);
        control_next.setOnClickListener(view1 -> {
            controlNext();
            control_next.setFocusable(false);
        });

        mPlayerView = view.findViewById(R.id.exoplayer);

        buttonQuality = view.findViewById(R.id.I1l1I1ll1I);
        buttonQualityLabel = view.findViewById(R.id.l1lIlIlIlI);
        epgInformation = view.findViewById(R.id.epgInformation);
        epgNextInformation = view.findViewById(R.id.epgInformationNext);
        programInformation = view.findViewById(R.id.channelInformation);
        programInformation.setText(channelData.getNameChannel());
        listQuality = view.findViewById(R.id.IlIIIl11l1);
        playerControlView = view.findViewById(R.id.exo_controller);
        // The PlayerView's own controller is off; the standalone PlayerControlView bound in
        // initPlayer is shown instead.
        mPlayerView.setUseController(false);
        framePlayer = view.findViewById(R.id.II11ll1II1);


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        sound_diff = (float) height / 50;

        // Returning true consumes every touch on the frame, so swipes never reach the views
        // beneath.
        framePlayer.setOnTouchListener((view1, motionEvent) -> {
            motionEvent(motionEvent);
            return true;
        });
        updateFavButton();
    }

    private void onWindowButtonClick(View view) {
        startService();
    }

    /**
     * ACTION_DOWN records the anchor, decides whether the touch is inside the active zone and
     * toggles the controller. On a 1080 px wide screen the zone spans x from 108 to 972, and x
     * above 540 means volume. Every event restarts the sleep timer.
     */
    private void motionEvent(MotionEvent motionEvent) {
        if (is_touch) {
            timerFunctionUpdate();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mem_y = motionEvent.getY();
                int partsWidth = width / 10;
                int partHeight = height / 10;
                mem_x = motionEvent.getX();
                if (mem_x > partsWidth & mem_x < partsWidth * 9 & mem_y > partHeight & mem_y < partHeight * 9) {
                    flag_available_control = true;
                    flag_switch_control = mem_x > width / 2;
                } else {
                    flag_available_control = false;
                }
                if (playerControlView.isVisible()) {
                    playerControlView.hide();
                } else {
                    playerControlView.show();
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Each full step of vertical travel moves volume or brightness by one unit and
                // re-anchors; upward travel raises. Nothing changes while the controller panel is
                // hidden, as it is under the lock.
                if (flag_available_control) {
                    diff_y = motionEvent.getY();
                    float more = mem_y - diff_y;
                    if (more > 0) {
                        if (more > sound_diff) {
                            mem_y = diff_y;
                            if (controllerPanel.getVisibility() == View.VISIBLE) {
                                if (flag_switch_control) {
                                    if (soundFlag) setSound(true);
                                } else {
                                    if (brightnessFlag) setBrightness(true);
                                }
                            }
                        }
                    } else {
                        float diff = Math.abs(more);
                        if (diff > sound_diff) {
                            mem_y = diff_y;
                            if (controllerPanel.getVisibility() == View.VISIBLE) {
                                if (flag_switch_control) {
                                    if (soundFlag) setSound(false);
                                } else {
                                    if (brightnessFlag) setBrightness(false);
                                }
                            }
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The value panel lingers for 5 s after the finger lifts, then hides.
                if (flag_available_control) {
                    android.os.Handler handler = new android.os.Handler();
                    if (flag_switch_control) {
                        handler.postDelayed(() -> layoutSoundPanel.setVisibility(View.GONE), 5000);
                    } else {
                        handler.postDelayed(() -> layoutBrightnessPanel.setVisibility(View.GONE), 5000);
                    }
                }
            }
        }
    }


    /**
     * Hides and empties all four guide texts and the progress bar; the views must already be
     * bound.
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
     * Rebuilds the quality menu from the current track mapping. Every video track across the
     * renderer's groups is collected as a track index and a name. With more than one track the
     * labels become AUTO plus one per track, a starting quality is chosen, and the button gets its
     * text and click handler. Without mapping info it returns early with the menu hidden.
     */
    private void qualityControl() {
        qualityViewIsGone();
        if (!tv_mode) {
            // The sound icon is hidden first and then shown again by checkSound when the channel
            // has a sound address.
            sound_icon.setVisibility(View.INVISIBLE);
        }
        checkSound();

        if (player != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null) return;
            List<Integer> indexes = new ArrayList<>();
            List<String> resolutionAuditionFor = new ArrayList<>();


            try {
                trackNameProvider = new DefaultTrackNameProvider(getResources());
            } catch (Exception e) {
                return;
            }
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (trackGroups.length != 0) {
                    int rendererType = player.getExoPlayerRendererType(rendererIndex);
                    boolean isVideoRenderer = rendererType == C.TRACK_TYPE_VIDEO;
                    if (isVideoRenderer) {
                        rendererVideoIndex = rendererIndex;
                        videoOverride = player.getExoPlayerTrackSelector().getParameters().getSelectionOverride(rendererIndex, trackGroups);
                        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                            TrackGroup group = trackGroups.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                                // groupIndex is written for every track, so it ends as the index
                                // of the last group that has tracks.
                                this.groupIndex = groupIndex;
                                indexes.add(trackIndex);
                                resolutionAuditionFor.add(trackNameProvider.getTrackName(group.getFormat(trackIndex)));
                            }
                        }
                    }
                }
            }

            if (resolutionAuditionFor.size() > 1) {
                if (!tv_mode) {
                    buttonQuality.setVisibility(View.VISIBLE);
                    buttonQualityLabel.setVisibility(View.VISIBLE);
                }

                String[] labels = new String[indexes.size() + 1];
                String[] values = new String[indexes.size() + 1];

                for (int i = 0; i < indexes.size() + 1; i++) {
                        if (i == 0) {
                            labels[0] = " AUTO";
                            values[0] = "0";
                        } else {
                            try {
                                // The label is the first space-separated token containing "." or a
                                // "," with text after it, cut to four characters. For a name such
                                // as "1280 × 720, 2.50 Mbps", "720," splits to one part and is
                                // skipped, so "2.50" gives label "2.50Mb" and value "2.50". A name
                                // with no such token gets "iq", where i is its position, and value
                                // "0".
                                String[] quality_values = resolutionAuditionFor.get(i - 1).split(" ");
                                for (String temp : quality_values) {
                                    boolean flag_q = false;
                                    if (temp.contains(".")) {
                                        if (temp.length() > 4) {
                                            labels[i] = temp.substring(0, 4);
                                        } else {
                                            labels[i] = temp;
                                        }
                                        flag_q = true;
                                    }
                                    else if (temp.contains(",")){
                                        String[] a = temp.split(",");
                                        if (a.length > 1 &&  a[1].length() > 0) {
                                            if (temp.length() > 4) {
                                                labels[i] = temp.substring(0, 4);
                                            } else {
                                                labels[i] = temp;
                                            }
                                            flag_q = true;
                                        }
                                    }
                                    if (flag_q) {
                                        break;
                                    }
                                }

                                if (labels[i] == null) {
                                    values[i] = "0";
                                    labels[i] = i + "q";
                                } else {
                                    values[i] = labels[i];
                                    labels[i] += "Mb";
                                }
                            } catch (Exception e) {
                                values[i] = "0";
                                labels[i] = i + "q";
                            }
                        }
                }


                /** Стартовое значение качества **/
                float last;
                // last is the first track's value and first the final track's; if parsing fails,
                // last becomes 1 and first keeps the default 2 or its parsed value.
                float first = 2;
                try {
                    last = Float.parseFloat(values[1]);
                    first = Float.parseFloat(values[values.length -1]);
                } catch (Exception e) {
                    last = 1;
                }
                boolean userAuto = false;
                boolean highQ = false;
                boolean lowQ = true;
                boolean save = true;


                boolean getNormalQuality = false; /** БЕЗ ПОНЯТИЯ ДЛЯ ЧЕГО** **/
                try {
                    if (context != null) {
                        HashMap<String, Boolean> qualities = SettingsManager.loadParametersSettings(context);
                        userAuto = qualities.get(SettingsManager.AUTO_VIDEO);
                        highQ = qualities.get(SettingsManager.HIGH_VIDEO);
                        lowQ = qualities.get(SettingsManager.LOW_VIDEO);
                        save = qualities.get(SettingsManager.MANUAL_VIDEO);

                        boolean user_role_mobile_play_format = SettingsManager.getMobilePriority(context);
                        boolean userCdn = SettingsManager.Player.getUserCdn(context); /** Флаг определения cdn пользоваться или нет **/

                        boolean isForeign;
                        try {
                            isForeign = currentChannel.getIs_foreign();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isForeign = false;
                        }

                        // When the user enables CDN use and a non-foreign channel has a CDN
                        // address, the choice is forced to low quality; a mobile connection with
                        // mobile priority does the same below.
                        if (userCdn) {
                            if (channelData.getCdn() != null) {
                                if (channelData.getCdn().length() > 0) {
                                    if (!isForeign) { // для заграничного канала cdn не учитываем
                                        if (getNormalQuality) {
                                            save = false;
                                            getNormalQuality = false;
                                            userAuto = false;
                                            highQ = false;
                                            qualityViewIsGone();
                                            lowQ = true;
                                            save = false;
                                        } else {
                                            userAuto = false;
                                            highQ = false;
                                            lowQ = true;
                                        }
                                    }
                                }
                            }
                        }

                        if (TYPE_INTERNET == 2 & user_role_mobile_play_format) {
                            userAuto = false;
                            highQ = false;
                            lowQ = true;
                        }
                    }

                    // Without a manual pick, a saved per-channel index is used when saving is on;
                    // otherwise, or when nothing is saved (-1), AUTO, high or low decides. With
                    // values "2.50" and "0.80", high picks position 1 and low picks position 2,
                    // since only the first and last tracks are compared.
                    if (!on_changed) {
                        if(save) {
                            basicQualityPosition = SettingsManager.loadQualityFromKey(context, currentChannel.getId());
                        }
                        if (!save | basicQualityPosition == -1) {
                            if (userAuto) {
                                basicQualityPosition = 0;
                            } else if (highQ) {
                                if (first > last) { /** если второе меньше нужного варианта,то меняем **/
                                    basicQualityPosition = resolutionAuditionFor.size();
                                } else {
                                    basicQualityPosition = 1;
                                }
                            } else if (lowQ) {
                                if (first < last) { /** если первое меньше варианта,то меняем **/
                                    basicQualityPosition = resolutionAuditionFor.size();
                                } else {
                                    basicQualityPosition = 1;
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    basicQualityPosition = 0;
                }
                boolean b = basicQualityPosition != 0;
                // Pins the chosen track only when it is within range; position 0 keeps adaptive
                // selection.
                if (b & (basicQualityPosition <= indexes.size())){
                    videoOverride = null;
                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, indexes.get(basicQualityPosition - 1));
                    setVideoQuality();
                }

                /** по идеи в этот блок не заходит **/
                if (basicQualityPosition >= labels.length) {
                    basicQualityPosition = 0;
                }

                buttonQuality.setText(labels[basicQualityPosition]);

                // The save flag is captured in a final local so that the click lambdas can use it.
                boolean finalUserAuto = save;
               buttonQualityLabel.setOnClickListener(view -> setVideoQualityFunction(labels, indexes, finalUserAuto));
               buttonQuality.setOnClickListener(view -> setVideoQualityFunction(labels, indexes, finalUserAuto));

            } else {
                qualityViewIsGone();
            }
        }

    }


    private void setDefaultPanel() {
        textGoogleCast.setVisibility(View.GONE);
    }

    private void setCenterPanel() {
        if (context != null) {
            textGoogleCast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A WebView hides the sound icon; a non-empty sound address shows it; a null one hides it. An
     * empty address leaves it as qualityControl left it, invisible.
     */
    private void checkSound() {
        if (playerType == PlayerType.WebView) {
            if (!tv_mode) {
                sound_icon.setVisibility(View.GONE);
            }
        } else {
            if (channelData.getUrlSound() != null) {
                if (channelData.getUrlSound().length() > 0) {
                    if (!tv_mode) {
                        sound_icon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!tv_mode) {
                    sound_icon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /** Полоса прогресса текущей передачи **/
    private void setDurDuration(String start, String stop) {
        if (start != null & stop != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels - (int) Dimensions.pxFromDp(context, 0);
            long dur = TimeEpg.getDuration(start, stop, user_minutes);
            int percent = (int) (TimeEpg.getCurrent(start, user_minutes) * 100f / dur);
            int dp = (int) (width / 100f * percent);

            durDuration.setVisibility(View.VISIBLE);
            panelTime.setVisibility(View.VISIBLE);
            durDuration.setLayoutParams(new LinearLayout.LayoutParams(dp, (int) context.getResources().getDimension(R.dimen.Il1lI11l1l)));
        } else {
            durDuration.setVisibility(View.INVISIBLE);
            panelTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Text reads as the next-program prefix, a space, the title and the time range in brackets; a
     * null title hides the line.
     */
    private void setEpgNextInformation(String txt, String start, String stop) {
        if (txt != null) {
            String epg = text_next_epg + " " + txt;
            epg += "(" + TimeEpg.getTimeTeleprogramm(start, stop, user_time_zone, user_minutes, flagTz) + ")";
            epgNextInformation.setText(epg);
            epgNextInformation.setVisibility(View.VISIBLE);
        } else {
            epgNextInformation.setText("");
            epgNextInformation.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reloads the channel playlist after a playback error. On success it hands the JSON to the
     * host, replaces the ChannelList, copies fresh stream and CDN addresses onto the loaded
     * channels by id, and rebuilds the channel list. The zone is cut at ":", so "3:30" is sent as
     * "3".
     */
    private void checkValidate() {
        validate_started = true;
        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadError() {
                setFlagTimerTrue();
                validatePause();
            }

            @Override
            public void callBackDownloadException(Exception e) {
                setFlagTimerTrue();
                validatePause();
            }

            @Override
            public void callBackDownloadSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (playerInterface != null) {
                        playerInterface.onUpdatedResponse(jsonObject);
                    }
                    channelData.setChannelList(JSONparser.ParseChannelsFromJson(jsonObject));
                    for (int i = 0; i < channelsTvProgram.size(); i++) {
                        try {
                            String url = Objects.requireNonNull(channelData.getChannelList().getChannelList().get(channelsTvProgram.get(i).getId())).getUrl();
                            String cdn = Objects.requireNonNull(channelData.getChannelList().getChannelList().get(channelsTvProgram.get(i).getId())).getCdn();
                            channelsTvProgram.get(i).setUrl(url);
                            channelsTvProgram.get(i).setCdn(cdn);
                        } catch (Exception ignored) {
                        }
                    }
                    flag_timer = false;
                    TaskLoadingPlaylist taskLoadingPlaylist = new TaskLoadingPlaylist();
                    taskLoadingPlaylist.execute();
                    validate_started = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String timezone = "3";
        boolean moscowTime = false;
        if (context != null) {
            timezone = SettingsManager.UserTimeZone.getUserTimeZone(context);
            moscowTime = SettingsManager.UserTimeZone.getMoscowFlag(context);
        }
        downloadPlaylist.loadingPlaylist(context, timezone.split(":")[0], moscowTime);
    }

    /**
     * On failure, another reload is allowed only after 60 s.
     */
    private void validatePause() {
        try {
            new Handler().postDelayed(() -> validate_started = false, 60000);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the lock: the panels and window button are hidden or shown together, and the lock
     * icon changes outside TV mode. While locked, gestures do not change volume or brightness.
     */
    private void lockProcedure() {
        if (controllerPanel.getVisibility() == View.VISIBLE) {
            controllerPanel.setVisibility(View.GONE);
            playerControlPanel.setVisibility(View.GONE);
            relativeChannels.setVisibility(View.GONE);
            if (buttonImageInImage != null) buttonImageInImage.setVisibility(View.GONE);
            if (!tv_mode)
            {
                lockBtn.setImageResource(R.drawable.IlIII111II);
            }
            block_is_on = true;
        }else{
            controllerPanel.setVisibility(View.VISIBLE);
            playerControlPanel.setVisibility(View.VISIBLE);
            relativeChannels.setVisibility(View.VISIBLE);
            if (buttonImageInImage != null) buttonImageInImage.setVisibility(View.VISIBLE);
            if (!tv_mode) {
                lockBtn.setImageResource(R.drawable.III1llI111);
            }
            block_is_on = false;
        }
    }

    /**
     * Uses the aspect mode saved for this channel when per-channel proportions are enabled, or
     * mode 0 otherwise, and applies it at once.
     */
    private void loadColibrationUserVideoParameters() {
        try {
            if (context != null) {
                propirtesFlag = SettingsManager.loadProportionSettings(context);
                if (propirtesFlag) {
                        basicScreenPosition = SettingsManager.loadScreenFromKey(context, currentChannel.getId());
                }else{
                    basicScreenPosition = 0;
                }
                setOnBasicColibrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the aspect mode and saves it per channel when proportions are enabled. A minimized
     * fragment does not advance or save, and always gets the fitted base layout.
     */
    private void changeScreen() {
        if (!is_minimize) {
            basicScreenPosition++;
        }
        setOnBasicColibrate();
        try {
            if (context != null) {
                propirtesFlag = SettingsManager.loadProportionSettings(context);
            }
            if (propirtesFlag & !is_minimize) {
                    SettingsManager.saveScreenFromKey(context, currentChannel.getId(), basicScreenPosition);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0, and any value outside 1 to 10, fills the view and resets the position to 0, which
     * makes the cycle wrap after 10. Modes 1 to 3 fit the screen at 4:3, 16:9 or 2:1, modes 4 to 9
     * enlarge those ratios by 15% or 30%, and mode 10 fits the video inside the view.
     */
    private void setOnBasicColibrate() {
        switch (is_minimize ? 0 : basicScreenPosition) {
            default: {
                if (!is_minimize) {
                    basicScreenPosition = 0;
                    setVideoOnFull();
                } else {
                    setVideoOnBase();
                }
                break;
            }
            case 1: {
                setVideoNonMVideo(4, 3);
                break;
            }
            case 2: {
                setVideoNonMVideo(16, 9);
                break;
            }
            case 3: {
                setVideoNonMVideo(2, 1);
                break;
            }
            case 4: {
                setVideoFullPercent(4, 3, 15);
                break;
            }
            case 5: {
                setVideoFullPercent(4, 3, 30);
                break;
            }
            case 6: {
                setVideoFullPercent(16, 9, 15);
                break;
            }
            case 7: {
                setVideoFullPercent(16, 9, 30);
                break;
            }
            case 8: {
                setVideoFullPercent(2, 1, 15);
                break;
            }
            case 9: {
                setVideoFullPercent(2, 1, 30);
                break;
            }
            case 10: {
                setVideoOnBase();
                break;
            }
        }
    }

    /**
     * Keeps the shorter side and derives the other from the ratio: 1920 × 1080 at 4:3 gives 1440 ×
     * 1080, and portrait 1080 × 1920 at 16:9 gives 1080 × 607.5.
     */
    private void setVideoNonMVideo(int x, int y) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;
        if (width < height) {
            height = y * width / x;
        } else {
            width = x * height / y;
        }
        setVideoResize(width, height);
    }

    /**
     * Enlarges both sides by percent, then applies the ratio to the shorter side. 1920 × 1080 at
     * 16:9 with 15% becomes 2208 × 1242, which crops past the screen edges.
     */
    private void setVideoFullPercent(int x, int y, int percent) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float height = displayMetrics.heightPixels;
        float width = displayMetrics.widthPixels;
        float height_plus_percent = height + height / 100f * percent;
        float width_plus_percent = width + width / 100f * percent;
        if (width_plus_percent < height_plus_percent) {
            height = y * width_plus_percent / x;
            width = width_plus_percent;
        } else {
            width = x * height_plus_percent / y;
            height = height_plus_percent;
        }
        setVideoResize(width, height);
    }

    /**
     * Wraps the view around its content, centred, and fits the video inside it.
     */
    private void setVideoOnBase() {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(lp);
    }

    private void setVideoOnFull() {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(lp);
    }

    /**
     * Sizes the player view to exactly the computed pixels, centred, and fills it with the video.
     */
    private void setVideoResize(float width, float height) {
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width,
                (int) height,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(lp);
    }




    /**
     * Reads timing data from the HLS media playlist off the UI thread. The player position is
     * captured in onPreExecute on the UI thread, so a player must exist when the task is executed.
     */
    private class TaskCatchingTags extends android.os.AsyncTask<Void, Void, Void>{
        HlsManifest hlsManifest;

        long delayMsFromStartAd;
        long curentPlayerPositionInMs;
        long durationWindowUs;
        long startTimeParsing = System.currentTimeMillis();

        private TaskCatchingTags(HlsManifest hlsManifest){
            this.hlsManifest = hlsManifest;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (hlsManifest != null & context != null) {
                    // durationWindowUs holds the playlist duration converted from microseconds to
                    // milliseconds; frame_timestamp holds the start time in whole seconds.
                    durationWindowUs = hlsManifest.mediaPlaylist.durationUs / 1000;
                    frame_timestamp = (long) (hlsManifest.mediaPlaylist.startTimeUs / 1000000);
                }else{
                    frame_timestamp = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            curentPlayerPositionInMs = player.getExoPlayer().getCurrentPosition();
        }
    }

}
