/*
 * Plays one channel at a time from a channel list inside a fragment. Each start goes through
 * initPlayer, which uses a WebView for channels with a web URL and otherwise ExoPlayer or the
 * Valvoro fragment, depending on the player type. Channel changes from the arrows, the icon strip,
 * the floating window return path and updateVideoPosition all pass through setUpVideoInformation,
 * which stops the statistics loops, resets per-channel state and restarts playback through
 * resumePlaying, releasePlayer and initPlayer. The shared state is currentChannel, channelData's
 * position and URLs, and channelsTvProgram, which stays null until TaskLoadingPlaylist finishes.
 * EPG text comes from the program cached on the channel, from saved files or from a download, and
 * a one-minute Handler loop repeats that lookup while flag_timer is set.
 */
package alnera.ru.ctv.VideoPlayer.Fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import alnera.ru.ctv.Adapters.ChannelIconsAdapter;
import alnera.ru.ctv.Advert.Managment.ManagmentInterfaces.MidrollInterface;
import alnera.ru.ctv.Advert.Managment.MidrollManager;
import alnera.ru.ctv.Advert.Parser.HLSCueParcer;
import alnera.ru.ctv.Advert.Parser.ScteClass;
import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.ctv.BumpWebView.WebViewCompat;
import alnera.ru.ctv.BumpWebView.WebViewInterface;
import alnera.ru.ctv.Download.DownloadEpg;
import alnera.ru.ctv.Download.DownloadPlaylist;
import alnera.ru.ctv.Download.Interface.IDownloadEpgInterface;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Fragments.FragmentEpg;
import alnera.ru.ctv.NetworkChangeReceiver;
import alnera.ru.ctv.Others.ChannelData;
import alnera.ru.ctv.Others.CtvWebViewClient;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Services.PlayerWindowService;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.ctv.VideoPlayer.LimePlayer;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.jsonparser.JSONparser;
import alnera.ru.mathlibrary.Advertasing;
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
 * Player screen for a channel list. It chooses a WebView, ExoPlayer or the Valvoro fragment per
 * channel, overlays EPG, quality, sound-only, cast and gesture controls, and runs several
 * Handler-driven statistics and refresh loops.
 */
public class VideoFragment extends VideoFragmentBase implements PlayerControlView.VisibilityListener, NetworkChangeReceiver.NetworkChangeReceiverInterface {

    /**
     * Holds the current position, the channel list and the URLs of the playing channel;
     * setUpVideoInformation copies the new channel's URLs into it on every switch, and the sound
     * toggle and quality rules read them back from here.
     */
    private ChannelData channelData;
    /**
     * Wrapper around ExoPlayer, created by the stream branch of initPlayer and nulled by
     * releasePlayer, so many methods test it for null to tell whether native playback is set up.
     */
    private LimePlayer player;

    /**
     * Set once the user picks a quality from the list; while it is true qualityControl keeps the
     * current basicQualityPosition instead of recomputing it from settings. Channel starts clear
     * it again.
     */
    private boolean on_changed = false;

    private TextView buttonQuality, buttonQualityLabel;
    private ImageView buttonImageInImage;

    /**
     * sendReport, lockBtn and sound_icon exist only in the phone layout and stay null in TV mode,
     * so code that touches them checks tv_mode first.
     */
    private ImageView sendReport, crop_icon, lockBtn, sound_icon, channelIcon;

    /**
     * Child EPG fragment built lazily by fragmentEpgLayer for the current channel; it is set to
     * null on a channel switch so the next opening builds one for the new channel id.
     */
    private FragmentEpg fragmentEpg;

    private ImageView control_prev, control_next;

    private PlayerView mPlayerView;

    private HorizontalScrollView scrollQualityRoot;

    /**
     * qualityControl holds the quality entries built by setVideoQualityFunction; a method with the
     * same name rebuilds the quality button.
     */
    private LinearLayout qualityControl, relativeControl, layoutSoundPanel, soundLayoutMode;

    private WebViewCompat webViewCompat;
    private WebViewInterface webViewInterface;

    /**
     * Page player for channels with a web URL; initPlayer creates a new one on each start and
     * releasePlayer destroys it.
     */
    private WebView webView;

    private ProgressBar progress_bar;

    private AnalysticMonitRequest analysticMonitRequest;

    private RelativeLayout webPlayerLayout, listQuality, player_control_panel, relative_channels,
            relativeLayoutFragmentEpg, relative_midroll_touch;

    private LinearLayout  layoutBrightnessPanel,back_icon,tvGuideLayout;

    private LinearLayout durDuration, panelTime;

    private ImageView closeCastBtn;

    private TextView epgInformation, epgNextInformation, textGoogleCast, textSound, textBrightness, programInformation,exo_dur, exo_pos;

    private TextView epgButton;

    private ImageView favButton;

    private PlayerControlView playerControlView;

    private MediaRouteButton castBtn;

    private AdView googleCastBanner;

    /**
     * Channels in the order of the channel list ids, filled by TaskLoadingPlaylist. It is null
     * until that task finishes, which is why controlPrev and controlNext do nothing before then;
     * channelData's position indexes into it.
     */
    private List<Channel> channelsTvProgram;

    /**
     * Set when the Valvoro fragment reports it is ready; used to stop or resume that player around
     * ads and when the fragment is closed.
     */
    private ValvoroTvPlayerApi valvoroTvPlayer;

    /**
     * Registered for connectivity changes in onCreateView and unregistered in onDestroyView; its
     * callback is onChangeInternet, which rebuilds the quality choice.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    private RelativeLayout playerAdView;

    private PlayerWindowService playerWindowService;

    /**
     * Adapter of the channel icon strip; it is only created on phones with more than one channel,
     * so channel switches check it for null before moving its highlight.
     */
    private ChannelIconsAdapter channelIconsAdapter;

    private RecyclerView recyclerIcons;

    /**
     * Switches to a channel by index from outside and does nothing when that index is already
     * current, so a repeated request does not restart playback. The index goes straight into
     * channelsTvProgram through changeChannelPosition.
     */
    public void updateVideoPosition(int position) {
        if (position != channelData.getCurrentPosition()){
            channelData.setCurrentPosition(position);
            changeChannelPosition();
        }
    }

    /**
     * Hides the midroll container and stops midroll ads only while the container is still shown; a
     * container that is already gone leaves the manager untouched.
     */
    public void hideAdUiCOntainer() {
        if (midroll_ui_container != null){
            if (midroll_ui_container.getVisibility() != View.GONE){
                midroll_ui_container.setVisibility(View.GONE);
                if (midrollManager != null) {
                    midrollManager.stopAds();
                }
            }
        }
    }

    /**
     * Host activity, captured in onCreateView after setUpControls; many calls are skipped when it
     * is null, and several places cast it to Activity.
     */
    private Context context;
    /**
     * Display size in pixels read in setUpControls; the touch handler uses it to find the edge
     * zones and to split the screen into left and right halves.
     */
    int height;
    int width;

    private RelativeLayout controller_panel;

    private FrameLayout frame_player;

    /**
     * Gate for the one-minute EPG refresh. setOnCurrentProgram clears it on entry and the EPG
     * paths set it again through setFlagTimerTrue when they finish, succeed or fail, so a slow
     * lookup is not started a second time by the loop.
     */
    private boolean flag_timer = false;
    /**
     * True when the last touch went down inside the central 80% of the screen; only then do
     * vertical drags change sound or brightness.
     */
    private boolean flag_available_control = false;
    /**
     * True when that touch landed on the right half (volume), false on the left half (brightness).
     */
    private boolean flag_switch_control = false;

    /**
     * mem_y is the y of the last applied step; each applied step moves it to the current y, so the
     * next step needs another sound_diff pixels of travel.
     */
    private float mem_y = 0, diff_y=0, mem_x = 0;
    /**
     * sub_height and sub_width hold the floating window size from calculateLayoutParamsUnFullMode.
     * sound_diff is the drag distance for one volume or brightness step, height / 50, for example
     * 38.4 pixels on a 1920-pixel-high display.
     */
    private float sub_height, sub_width, sound_diff = 0;

    /**
     * Set by initPlayer when a saved midroll channel entry contains the current channel id;
     * cleared at the beginning of every start.
     */
    boolean is_midroll_enabled;

    /**
     * Returns an empty fragment; the caller must add arguments under channel_list, channel and
     * position, because onCreate reads all three without null checks.
     */
    public static VideoFragment createFragmentPlayer(){
        return new VideoFragment();
    }


    /**
     * True between castReady and castStop; while it is set, channel switches go to the cast
     * session and local playback, volume and brightness gestures stay off.
     */
    public boolean isCastPlaying(){
        return isCastPlaying;
    }

    private boolean isCastPlaying = false;

    /**
     * Removes any earlier banner first, so repeated cast starts do not stack banners in
     * playerAdView. Nothing is done without a context.
     */
    private void initializationCastBanner(){
        if (context != null) {
            removeCastBanner();
            googleCastBanner = new AdView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            googleCastBanner.setLayoutParams(layoutParams);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            googleCastBanner.setAdSize(AdSize.LARGE_BANNER);
            googleCastBanner.setAdUnitId("");
            RelativeLayout container = playerAdView;
            container.addView(googleCastBanner);
        }
    }

    /**
     * Clears every child of playerAdView, not only the banner, and then destroys the banner.
     */
    private void removeCastBanner(){
        if (playerAdView != null && googleCastBanner != null) {
            playerAdView.removeAllViews();
            googleCastBanner.destroy();
        }
    }

    /**
     * Enters cast mode: the first watch-time countdown is restarted and the mediascope loop kicked
     * so statistics keep counting while the cast device plays, the local player is released, and
     * the local controls are hidden. The control view stays shown and the center panel shows the
     * cast text and, when ads are on, a banner.
     */
    public void castReady(){
        isCastPlaying = true;
        removeRunnableWatchTimePause();
        sendWatchTimeFirst();
        mediaScopeFunction();
        mPlayerView.setVisibility(View.GONE);
        player_control_panel.setVisibility(View.GONE);
        lockBtn.setVisibility(View.GONE);
        back_icon.setVisibility(View.GONE);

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
     * isCastPlaying is cleared before setUpVideoInformation runs, because that method restarts
     * local playback only when the flag is false; with it still set, the channel would be sent to
     * the cast session again instead.
     */
    public void castStop(){
        isCastPlaying = false;
        mPlayerView.setVisibility(View.VISIBLE);
        player_control_panel.setVisibility(View.VISIBLE);
        lockBtn.setVisibility(View.VISIBLE);
        back_icon.setVisibility(View.VISIBLE);
        buttonQualityLabel.setVisibility(View.VISIBLE);

        checkTvAvailabile();
        setUpVideoInformation();
        closeCastBtn.setVisibility(View.GONE);
        qualityControl.setVisibility(View.VISIBLE);
        relativeControl.setVisibility(View.VISIBLE);

        setDefaultPanel();
    }

    /**
     * The banner is added only when Advertasing.getAdv returns true; the cast text is shown either
     * way.
     */
    private void setCenterPanel(){
        if (context != null) {
            if (Advertasing.getAdv(context)) {
                playerAdView.setVisibility(View.VISIBLE);
                initializationCastBanner();
            }
            textGoogleCast.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultPanel(){
        playerAdView.setVisibility(View.GONE);
        textGoogleCast.setVisibility(View.GONE);
    }
    /**
     * Binds the cast button to the media router and hands the current channel to the host; called
     * once the channel list has loaded. Any exception, for example a null playerInterface, is
     * printed and ignored.
     */
    private void initializationCastTranslation(){

        try {
            CastButtonFactory.setUpMediaRouteButton(getActivity(), castBtn);
            playerInterface.initializationCastFunction(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the newly selected channel to the host's cast session; used by setUpVideoInformation
     * while casting.
     */
    private void updateCastTranslation() {

        try {
            playerInterface.updateCastFunction(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three arguments must be present: without the channel, channels is null and the first
        // setter throws. Only the channel's URLs and name are copied here; currentChannel itself
        // is set in onCreateView.
        ChannelList channelList = (ChannelList) getArguments().getSerializable(CHANNEL_LIST);
        Channel channels = (Channel) getArguments().getSerializable(CHANNEL);
        int position = getArguments().getInt(POSITION);
        channelData = new ChannelData();

        channelData.setUrl(channels.getUrl());
        channelData.setUrlSound(channels.getUrl_sound());
        channelData.setCdn(channels.getCdn());
        channelData.setUrlWeb(channels.getHref());
        channelData.setNameChannel(channels.getName_ru());
        channelData.setCurrentPosition(position);
        channelData.setChannelList(channelList);
        channelData.setCurrentChannels(channels);
    }

    private Bundle savedInstanceState;

    private boolean tv_mode = false;

    private boolean is_minimize = false;

    int basicScreenPosition = 0;
    private int basicQualityPosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initPlayer can tell a fresh start from a restored one when deciding whether to
        // rebuild the Valvoro builder.
        this.savedInstanceState = savedInstanceState;
        // TV mode is decided before inflation because it picks the layout, and setUpControls then
        // skips the views the TV layout lacks.
        UiModeManager uiModeManager = (UiModeManager) Objects.requireNonNull(getActivity()).getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }

        View view;
        if (!tv_mode) {
            view = inflater.inflate(R.layout.fragment_player, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_player_tv, container, false);
        }

        // Starts as the argument channel; TaskLoadingPlaylist later replaces it with the list
        // entry at the same position.
        currentChannel = channelData.getCurrentChannels();
        setUpControls(view);
        // The quality list hides itself through this runnable handlerQualityLimit (5,000 ms) after
        // it is opened.
        handlerQualityVisibile = new Handler();
        runnableQualityVisible = () -> scrollQualityRoot.setVisibility(View.GONE);
        // Needs the views bound by setUpControls, so it must follow that call.
        cleanEpgs();
        playerWindowService = new PlayerWindowService();
        // context is only assigned here, after setUpControls, which therefore reads display
        // metrics through getResources rather than context.
        context = getActivity();
        networkChangeReceiver = new NetworkChangeReceiver();
        if (context != null) {
            // Time-zone settings used to format EPG times; without a context the field defaults
            // "3" and "0" stay and flagTz is false.
            user_time_zone = SettingsManager.UserTimeZone.getUserTimeZone(context);
            user_minutes = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
            flagTz = SettingsManager.UserTimeZone.getMoscowFlag(context);
            analysticMonitRequest = new AnalysticMonitRequest(context);
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Pairs with unregisterReceiver in onDestroyView; connection changes arrive in
            // onChangeInternet.
            context.registerReceiver(networkChangeReceiver, intentFilter);
            networkChangeReceiver.setNetworkChangeReceiverInterface(this);
        } else {
            flagTz = false;
        }
        // initPlayer requires this to be non-empty before it starts a native player, then resolves
        // the URI again for the player it builds.
        hlsVideoUri = getHlsVideo(context, channelData.getCurrentChannels());
        on_changed = false;
        // Only enables autoplay; playback itself starts from onStart or onResume once
        // setOnPlayAllow(true) has been called.
        setUpVideo();


        if (context != null) {
            soundFlag = SettingsManager.loadSoundSettings(context);
            brightnessFlag = SettingsManager.loadBrightnessSettings(context);
        }

        // Prefix of the next-program line built in setEpgNextInformation.
        text_next_epg = getString(R.string.text_next_epg);

        // Builds channelsTvProgram in the background; its onPostExecute loads the EPG, shows the
        // arrows and builds the icon strip.
        TaskLoadingPlaylist taskLoadingPlaylist = new TaskLoadingPlaylist();
        taskLoadingPlaylist.execute();
        // The EPG loop first runs one minute after creation and then every minute.
        initializationEpgHandler();
        startEpgHandler();
        VideoFragment fragment = this;
        // Sleep timer: when it elapses timerFunctionOff sends the app to the home screen, and user
        // actions call timerFunctionUpdate to start the countdown again.
        timerRunnable = () -> fragment.timerFunctionOff();
        handlerTimer = new Handler();
        timerSetUp();

        // Must run before any watch-time or mediascope call; those methods wrap their Handler use
        // in try/catch, so an earlier call would only print an exception and report nothing.
        initializationHandlersWatchTime();
        return view;
    }

    private Handler handerEpgUpdate;
    private Runnable runnableEpgUpdate;
    /**
     * Period of the EPG loop in milliseconds, one minute.
     */
    private int epg_timeout_update_range = 60000;

    /**
     * The runnable reposts itself on every tick and refreshes only while flag_timer is true.
     * setOnCurrentProgram clears the flag, and only setFlagTimerTrue sets it again.
     */
    private void initializationEpgHandler(){
        if (handerEpgUpdate == null) {
            handerEpgUpdate = new Handler();
        }

        if (runnableEpgUpdate == null) {
            runnableEpgUpdate = new Runnable() {
                @Override
                public void run() {
                    if (flag_timer) {
                        setOnCurrentProgram();
                    }
                    handerEpgUpdate.postDelayed(this, epg_timeout_update_range);
                }
            };
        }
    }
    /**
     * Posts the first tick only; because the runnable reposts itself, calling this a second time
     * would run two loops side by side.
     */
    private void startEpgHandler(){
        if (handerEpgUpdate != null && runnableEpgUpdate != null) {
            handerEpgUpdate.postDelayed(runnableEpgUpdate, epg_timeout_update_range);
        }
    }

    /**
     * Stops the EPG loop; used on back press and in onDestroyView.
     */
    private void removeEpgHandler(){
        if (handerEpgUpdate != null && runnableEpgUpdate != null) {
            handerEpgUpdate.removeCallbacks(runnableEpgUpdate);
        }
    }

    /**
     * Two statistics loops share these: the pause runnable fires once, 30 s after a start, and
     * calls sendWatchTime, which then repeats every 60 s on handlerWatchTime; the mediascope
     * runnable repeats every 30 s on its own handler.
     */
    private Runnable runnableMediascope;
    private Handler handlerMediascope;
    private Runnable runnableWatchTimePause;
    private Runnable runnableWatchTime;
    private Handler handlerWatchTime;
    private Handler handlerWatchTimePause;

    /**
     * Periods in milliseconds. With the 30 s first delay, a stream that starts at time 0 reports
     * watch time at 30 s, 90 s, 150 s and so on.
     */
    private static final int timeout_statitics_lime = 60000;
    private static final int timeout_statitics_lime_pause = 30000;
    private static final int timeout_statitics_mediascope = 30000;

    /**
     * Both watch-time runnables call sendWatchTime, but they sit on separate handlers so the
     * one-shot first report can be cancelled without touching the repeating loop.
     */
    private void initializationHandlersWatchTime() {
        VideoFragment fragment = this;
        runnableMediascope = () -> fragment.mediaScopeFunction();
        handlerMediascope = new Handler();
        runnableWatchTime = () -> fragment.sendWatchTime();
        handlerWatchTime = new Handler();
        runnableWatchTimePause = () -> fragment.sendWatchTime();
        handlerWatchTimePause = new Handler();
    }

    /**
     * Schedules the first watch-time report 30 s ahead without cancelling an earlier pending one;
     * castReady and firstAttemptWebViewLogic cancel first so only one is queued.
     */
    private void sendWatchTimeFirst() {
        try {
            handlerWatchTimePause.postDelayed(runnableWatchTimePause, timeout_statitics_lime_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending first report only; a loop already running on handlerWatchTime continues
     * until stopMonit.
     */
    private void removeRunnableWatchTimePause() {
        try {
            handlerWatchTimePause.removeCallbacks(runnableWatchTimePause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any pending tick before sending, so the loop never runs twice, then sends the report
     * and reposts itself 60 s ahead. With currentChannel null nothing is sent and the loop ends.
     */
    private void sendWatchTime() {
        try {
            handlerWatchTime.removeCallbacks(runnableWatchTime);

            try {
                if (currentChannel != null) {
                    sendWatchTimeStatitics();
                    handlerWatchTime.postDelayed(runnableWatchTime, timeout_statitics_lime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one watch-time record to the statistics reporter (TV or phone variant) and the same
     * fields to the monitoring request; the user time zone and the channel's own time zone go as
     * strings.
     */
    private void sendWatchTimeStatitics() {
        String userDefaultTimeZone = String.valueOf(currentChannel.getTimeZone());
        if (tv_mode) {
            ApplicationStatisticsReporter.sendTimeWatchingTv(currentChannel.getId(), currentChannel.getName_ru(),
                    playerType, false, false, isCDNFlag(context), is_sound_mode, currentChannel.getIs_foreign(), user_time_zone, userDefaultTimeZone);

        } else {
            ApplicationStatisticsReporter.sendTimeWatching(currentChannel.getId(), currentChannel.getName_ru(),
                    playerType, false, false, isCDNFlag(context), is_sound_mode, currentChannel.getIs_foreign(), user_time_zone, userDefaultTimeZone);

        }
        analysticMonitRequest.requestMonit(currentChannel.getId(), tv_mode, currentChannel.getName_ru(),
                playerType, false, false, isCDNFlag(context), is_sound_mode, currentChannel.getIs_foreign(), user_time_zone, userDefaultTimeZone);
    }

    /**
     * Stops the repeating watch-time loop; the pending first report is cancelled separately by
     * removeRunnableWatchTimePause.
     */
    private void stopMonit() {
        try {
            if (handlerWatchTime != null & runnableWatchTime != null) {
                handlerWatchTime.removeCallbacks(runnableWatchTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start time of the live playlist in whole seconds, startTimeUs / 1,000,000 from the HLS
     * manifest, refreshed on each timeline change; 0 when no manifest is present, which turns
     * requestMediascope into a no-op.
     */
    private long frame_timestamp = 0;

    /**
     * Runs on a new thread; the reported window runs from frame_timestamp to the current time in
     * epoch seconds.
     */
    private void requestMediascope() {
        if (frame_timestamp > 0) {
            new Thread(() -> {
                long end_time = System.currentTimeMillis() / 1000;
                analysticMonitRequest.requestMediascope(frame_timestamp, end_time);
            }).start();
        }
    }

    /**
     * Repeats every 30 s while setVcid accepts the channel id parsed as a long; a non-numeric id
     * throws NumberFormatException, which is caught and ends the loop without a report.
     */
    private void mediaScopeFunction() {
        try {
            handlerMediascope.removeCallbacks(runnableMediascope);
            if (analysticMonitRequest != null & currentChannel != null) {
                try {
                    if (analysticMonitRequest.setVcid(Long.parseLong(currentChannel.getId()))) {
                        requestMediascope();
                        handlerMediascope.postDelayed(runnableMediascope, timeout_statitics_mediascope);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMediascope() {
        try {
            if (handlerMediascope != null & runnableMediascope != null) {
                handlerMediascope.removeCallbacks(runnableMediascope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the mediascope loop, the watch-time loop and the pending first report; used on channel
     * switches and in onStop.
     */
    public void stopWatchTimes() {
        stopMediascope();
        stopMonit();
        removeRunnableWatchTimePause();
    }

    /**
     * While minimized, toggles and channel switches never show the control view, and
     * setOnBasicColibrate forces the fit layout.
     */
    public void setMinimize(boolean is_minimize) {
        this.is_minimize = is_minimize;
    }

    /**
     * Toggles the control view; when minimized it can only hide it.
     */
    public void showPlayerController(){
        if (playerControlView.isVisible()) {
            playerControlView.hide();
        } else {
            if (!is_minimize) {
                playerControlView.show();
            }
        }
    }

    /**
     * The frame's touch handler passes every event to motionEvent and returns true, so the frame
     * keeps receiving the MOVE and UP events that follow DOWN.
     */
    private boolean onTouchOne(View view, MotionEvent motionEvent) {
        motionEvent(motionEvent);
        return true;
    }

    private boolean onTouchTwo(View view, MotionEvent motionEvent) {
        motionEvent(motionEvent);
        return true;
    }

    private void onControllerToggle(View view){
        showPlayerController();
    }

    /**
     * Binds views and listeners. Views that exist only in the phone layout are looked up under
     * !tv_mode and stay null on TV.
     */
    private void setUpControls(View view) {

        if (!tv_mode) {
            castBtn = (MediaRouteButton) view.findViewById(R.id.castBtn);
            castBtn.setRemoteIndicatorDrawable(getResources().getDrawable(R.drawable.cast_button_drawable));

            closeCastBtn = (ImageView) view.findViewById(R.id.closeCastBtn);
            closeCastBtn.setOnClickListener((view1)-> {
                if (playerInterface != null) {
                    playerInterface.forceCloseCast();
                }
            });
            textGoogleCast = view.findViewById(R.id.textGoogleCast);
            playerAdView = view.findViewById(R.id.playerAdView);
            buttonImageInImage = view.findViewById(R.id.buttonImageInImage);
            // Starts the floating player window through startService.
            buttonImageInImage.setOnClickListener(this::onServiceStart);
        }
        qualityControl = view.findViewById(R.id.quality_control);
        relativeControl = view.findViewById(R.id.relative_control);
        scrollQualityRoot = view.findViewById(R.id.scroll_quality_root);
        webPlayerLayout = (RelativeLayout) view.findViewById(R.id.webPlayer);
        soundLayoutMode = (LinearLayout) view.findViewById(R.id.soundLayoutMode);
        if (!tv_mode) {
            sendReport = view.findViewById(R.id.send_report);
            sendReport.setOnClickListener((View view1) -> {
                if (playerInterface != null) {
                    playerInterface.sendReportOnChannel(currentChannel);
                }
            });
        }
        crop_icon = view.findViewById(R.id.crop_icon);
        // Each tap moves to the next screen mode and hides the quality list.
        crop_icon.setOnClickListener((View view1) -> {
            timerFunctionUpdate();
            listQuality.setVisibility(View.GONE);
            changeScreen();
        });

        if (!tv_mode) {
            sound_icon = view.findViewById(R.id.sound_icon);
            sound_icon.setOnClickListener((view1) -> {
                changeOnSound();
            });
        }

        player_control_panel = view.findViewById(R.id.player_control_panel);

        relative_channels =  view.findViewById(R.id.relativeChannels);

        recyclerIcons = view.findViewById(R.id.recyclerIcons);

        controller_panel = view.findViewById(R.id.controllerPanel);

        if (!tv_mode) {
            lockBtn = (ImageView) view.findViewById(R.id.lockBtn);
            lockBtn.setOnClickListener((treeVToOne) -> {
                lockProcedure();
                timerFunctionUpdate();
            });
        }

        relativeLayoutFragmentEpg = (RelativeLayout) view.findViewById(R.id.containerEpg);

        if (!tv_mode) {
            epgButton = (TextView) view.findViewById(R.id.epgButton);
            epgButton.setOnClickListener((View) -> {
                fragmentEpgLayer();
                timerFunctionUpdate();
            });
        }

        tvGuideLayout = view.findViewById(R.id.tvGuideLayout);
        // On TV epgButton is null, so this listener does nothing there; on phones it opens the
        // guide only while the EPG button is shown, which happens once EPG data for the channel is
        // known.
        tvGuideLayout.setOnClickListener((View) -> {
            if (!tv_mode) {
                if (epgButton.getVisibility() == View.VISIBLE) {
                    fragmentEpgLayer();
                    timerFunctionUpdate();
                }
            }
        });

        layoutSoundPanel =  (view.findViewById(R.id.layoutSoundPanel));
        textSound =  (view.findViewById(R.id.textSound));

        layoutBrightnessPanel = (view.findViewById(R.id.layoutBrightness));
        textBrightness =  (view.findViewById(R.id.textBrightness));

        back_icon = view.findViewById(R.id.back_icon);
        // The host is told about the back press first, then the Valvoro fragment is removed so
        // that player stops.
        back_icon.setOnClickListener((View) -> {
            playerInterface.onBackPressPlayer();
            closeValvoroTvPlayer();
        });
        channelIcon = view.findViewById(R.id.channelIcon);
        durDuration = view.findViewById(R.id.durDuration);
        panelTime = view.findViewById(R.id.panelTime);

        exo_dur = view.findViewById(R.id.exo_dur);
        exo_pos = view.findViewById(R.id.exo_pos);


        control_prev = (ImageView) view.findViewById(R.id.control_prev);
        // Focus is dropped after the click, so the D-pad no longer rests on the arrow.
        control_prev.setOnClickListener((View) -> {
            controlPrev();
            control_prev.setFocusable(false);
        });

        control_next = (ImageView) view.findViewById(R.id.control_next);
        control_next.setOnClickListener((View) -> {
            controlNext();
            control_next.setFocusable(false);
        });

        mPlayerView = (PlayerView) view.findViewById(R.id.player_view);

        buttonQuality = (TextView) view.findViewById(R.id.buttonQuality);

        buttonQualityLabel = (TextView) view.findViewById(R.id.buttonQualityLabel);

        epgInformation = (TextView) view.findViewById(R.id.epgInformation);

        epgNextInformation = (TextView) view.findViewById(R.id.epgNextInformation);

        programInformation = (TextView) view.findViewById(R.id.programInformation);
        programInformation.setText(channelData.getNameChannel());
        listQuality = (RelativeLayout) view.findViewById(R.id.listQuality);

        playerControlView =  view.findViewById(R.id.playerControlView);

        // PlayerView's own controller is off; the separate playerControlView is bound to the same
        // ExoPlayer in initPlayer.
        mPlayerView.setUseController(false);

        frame_player = (FrameLayout) view.findViewById(R.id.frame_player);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // One volume or brightness step per height / 50 pixels of vertical drag.
        sound_diff =  height / 50f;

        // Gestures are read on the frame that holds the video rather than on the PlayerView.
        frame_player.setOnTouchListener((view1, motionEvent) -> {
           return onTouchOne(view1, motionEvent);
        });

        updateFavButton();

    }

    private void onServiceStart(View view) {
        startService();
    }

    private void onFavouriteToggle(View view){
        timerFunctionUpdate();
        boolean is_fav = currentChannel.getFav_flag();
        currentChannel.setFav_flag(!is_fav);
        if (is_fav) {
            FileManager.delFavChannel(getContext(), currentChannel);
        } else {
            FileManager.addFavChannel(getContext(), currentChannel);
        }
        updateFavButton();
        if (channelIconsAdapter != null){
            channelIconsAdapter.updateFav(currentChannel);
        }
    }

    private void updateFavButton(){
    }

    /**
     * Handles gestures only while is_touch is set, and every event restarts the sleep timer. DOWN
     * decides whether a drag controls volume or brightness and toggles the control view; MOVE
     * applies one step per sound_diff pixels; UP hides the value panel 5 s later.
     */
    private void motionEvent(MotionEvent motionEvent) {
        if (is_touch) {
            timerFunctionUpdate();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mem_y = motionEvent.getY();
                    // Central zone: on a 1080 × 1920 display width_edge is 108, width_mult 972,
                    // height_edge 192 and height_mult 1728, so a touch at x = 50 is outside and a
                    // drag from there changes nothing.
                    int width_edge = width / 10;
                    int height_edge = height / 10;
                    int width_mult = width_edge * 9;
                    int height_mult = height_edge * 9;
                    mem_x = motionEvent.getX();

                    flag_available_control = mem_x > width_edge & mem_x < width_mult & mem_y > height_edge & mem_y < height_mult;
                    if (flag_available_control) {
                        // Right of the middle means volume: x = 700 on a 1080-pixel-wide screen
                        // selects volume, x = 300 brightness.
                        flag_switch_control = mem_x > width / 2;
                    }

                    if (playerControlView.isVisible()) {
                        playerControlView.hide();
                    } else {
                        playerControlView.show();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (flag_available_control) {
                        diff_y=motionEvent.getY();
                        // A positive difference means the finger moved up, which raises the level;
                        // a negative one lowers it.
                        float sub_y_mem = mem_y-diff_y;
                        if (sub_y_mem > 0f) {
                            if (sub_y_mem > sound_diff) {
                                // mem_y moves only when a step is applied, so a slow drag
                                // accumulates distance until it passes sound_diff.
                                mem_y = diff_y;
                                // Steps apply only while the controller panel is shown;
                                // lockProcedure hides it and web channels make it invisible.
                                if (controller_panel.getVisibility() == View.VISIBLE) {
                                    if (flag_switch_control) {
                                        if (soundFlag) {
                                            setSound(true);
                                        }

                                    } else {
                                        if (brightnessFlag) {
                                            setBrightness(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (Math.abs(sub_y_mem) > sound_diff) {
                                mem_y = diff_y;
                                if (controller_panel.getVisibility() == View.VISIBLE) {
                                    if (flag_switch_control) {
                                        if (soundFlag) {
                                            setSound(false);
                                        }

                                    } else {
                                        if (brightnessFlag) {
                                            setBrightness(false);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (flag_available_control) {
                        // Hides the panel that was being changed 5 s after the finger lifts.
                        Handler handler_layout_visibile = new Handler();
                        if (flag_switch_control) {
                            handler_layout_visibile.postDelayed(() -> {
                                layoutSoundPanel.setVisibility(View.GONE);
                            }, 5000);
                        } else {
                            handler_layout_visibile.postDelayed(() -> {
                                layoutBrightnessPanel.setVisibility(View.GONE);
                            }, 5000);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Moves back one channel and wraps: with 10 channels, position 0 becomes -1 and then 9.
     * Nothing happens until channelsTvProgram has loaded; afterwards the host may show an
     * interstitial for the new channel.
     */
    public void controlPrev(){
        if (channelsTvProgram != null) {
            channelData.setCurrentPosition(channelData.getCurrentPosition() - 1);
            if (channelData.getCurrentPosition() < 0){
                channelData.setCurrentPosition(channelsTvProgram.size()-1);
            }
            changeChannelPosition();
            playerInterface.openAdInterstitial(currentChannel);
        }
    }

    /**
     * Moves forward one channel and wraps: with 10 channels, position 9 becomes 10 and then 0.
     */
    public void controlNext(){
        if (channelsTvProgram != null) {
            channelData.setCurrentPosition(channelData.getCurrentPosition() + 1);
            if (channelData.getCurrentPosition() >= channelsTvProgram.size()){
                channelData.setCurrentPosition(0);
            }

            changeChannelPosition();
            playerInterface.openAdInterstitial(currentChannel);
        }
    }
    /**
     * Reads the channel at channelData's position, which the caller has already set, and restarts
     * playback through setUpVideoInformation. The arrows are hidden and shown again 500 ms later,
     * when the icon strip also scrolls to the new position.
     */
    private void changeChannelPosition(){
        timerFunctionUpdate();
        currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
        setUpVideoInformation();

        if (channelIconsAdapter != null){
            channelIconsAdapter.updateCurrentPosition(channelData.getCurrentPosition());
        }
        if (!is_minimize) {
            playerControlView.show();
        }
        control_next.setVisibility(View.INVISIBLE);
        control_prev.setVisibility(View.INVISIBLE);

        Handler hand = new Handler();

        hand.postDelayed(this::setUpVisibleNextPrevControls, 500);
        updateFavButton();
    }

    /**
     * Shows the icon strip only when there is more than one channel; with one channel, none, or
     * any exception during setup it stays invisible. For a web channel the strip is built but left
     * hidden.
     */
    private void setUpRecyclerIcons(){
        if (channelsTvProgram != null) {
            if (channelsTvProgram.size() > 1) {
                try {
                    channelIconsAdapter = new ChannelIconsAdapter(context, getLayoutInflater(), channelsTvProgram, channelData.getCurrentPosition());
                    channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                        @Override
                        public void onTvChange(int position) {
                            if (channelData.getCurrentPosition() != position) {
                                channelData.setCurrentPosition(position);
                                channelIconsAdapter.updateCurrentPosition(channelData.getCurrentPosition());
                                timerFunctionUpdate();
                                currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
                                setUpVideoInformation();
                                if (!is_minimize) {
                                    playerControlView.show();
                                }
                                control_next.setVisibility(View.INVISIBLE);
                                control_prev.setVisibility(View.INVISIBLE);

                                Handler hand = new Handler();

                                hand.postDelayed(() -> setUpVisibleNextPrevControls(), 500);
                                playerInterface.openAdInterstitial(currentChannel);
                                updateFavButton();
                            }
                        }

                        @Override
                        public void needToUpdate() {
                            channelIconsAdapter.notifyDataSetChanged();
                        }
                    });
                    recyclerIcons.setAdapter(channelIconsAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    recyclerIcons.setLayoutManager(linearLayoutManager);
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

    private Handler handlerTimer;

    private Runnable timerRunnable;

    /**
     * Cancels any pending timer and, when the sleep timer is enabled in settings, posts
     * timerRunnable after the configured minutes: 30 minutes gives 30 × 60,000 = 1,800,000 ms.
     */
    private void timerSetUp(){
        if (context != null) {
            timerRemove();
            if (SettingsManager.getTimerFlag(context)) {
                int time = SettingsManager.getTimerTime(context) * 60000;
                handlerTimer.postDelayed(timerRunnable, time);
            }
        }
    }

    public void timerRemove(){
        try {
            handlerTimer.removeCallbacks(timerRunnable);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void timerFunctionOff() { svApp(); }

    /**
     * Starts the countdown again from its full length; user actions call it, so the timer measures
     * time since the last action.
     */
    private void timerFunctionUpdate() {
        try {
            handlerTimer.removeCallbacks(timerRunnable);
            timerSetUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the HOME intent, which puts the app in the background without finishing it.
     */
    private void svApp() {
        try {
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        }  catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Last connection type reported by the network receiver; qualityControl forces low quality
     * when it is 2 and mobile priority is on.
     */
    private int TYPE_INTERNET = 1;

    /**
     * A connection change reruns quality selection with the new type.
     */
    @Override
    public void onChangeInternet(int TypeInternet) {
        this.TYPE_INTERNET = TypeInternet;
        qualityControl();
    }

    /**
     * Screen mode per channel: with the proportions setting on it is the mode saved for the
     * channel id, otherwise 0 (fill). It is applied at once.
     */
    private void loadColibrationUserVideoParameters(){
        try {
            if (context != null) {
                propirtesFlag = SettingsManager.loadProportionSettings(context);
                if (propirtesFlag) {
                    basicScreenPosition = SettingsManager.loadScreenFromKey(context, currentChannel.getId());
                } else {
                    basicScreenPosition = 0;
                }
                setOnBasicColibrate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults used until onCreateView reads the settings; TimeEpg takes them as strings.
     */
    private String user_time_zone = "3";
    private String user_minutes = "0";

    private String text_next_epg;

    /**
     * Flag from the time-zone settings, passed to every TimeEpg formatting call.
     */
    private boolean flagTz =false;
    /**
     * The bar width is the elapsed share of the program: if getCurrent is a quarter of
     * getDuration, pros is 25, and on a 1080-pixel-wide display the bar gets 1080 / 100 × 25 = 270
     * pixels. Null times hide both the bar and the time panel.
     */
    private void setDurDuration(String str_timestamp_start, String str_timestamp_stop){
        if (str_timestamp_stop != null & str_timestamp_start != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels - (int) Dimensions.pxFromDp(context, 0);
            long length = TimeEpg.getDuration(str_timestamp_start, str_timestamp_stop, user_minutes);
            int pros = (int) (TimeEpg.getCurrent(str_timestamp_start, user_minutes) * 100f / length);
            int new_width = (int) (width / 100f * pros);
            durDuration.setVisibility(View.VISIBLE);
            panelTime.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layout_params = new LinearLayout.LayoutParams(new_width,
                    (int) context.getResources().getDimension(R.dimen.timeBarHeight));

            durDuration.setLayoutParams(layout_params);

        } else {

            durDuration.setVisibility(View.INVISIBLE);
            panelTime.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Clears the EPG text, time labels and progress bar before the new channel's data arrives, so
     * program information from the previous channel does not stay on screen.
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

        setDurDuration(null,null);
    }

    /**
     * Builds prefix, title and the TimeEpg time range in parentheses; a null title hides the line.
     */
    private void setEpgNextInformation(String epg, String start_timestamp, String end_timestamp) {
        if (epg != null) {
            String new_epg = text_next_epg + " " + epg + "("+TimeEpg.getTimeTeleprogramm(
                    start_timestamp, end_timestamp, user_time_zone, user_minutes, flagTz)+")";

            epgNextInformation.setText(new_epg);
            epgNextInformation.setVisibility(View.VISIBLE);
        } else {
            epgNextInformation.setText("");
            epgNextInformation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the arrows again and scrolls the icon strip to the current channel.
     */
    private void setUpVisibleNextPrevControls(){
        control_next.setVisibility(View.VISIBLE);
        control_prev.setVisibility(View.VISIBLE);
        recyclerIcons.scrollToPosition(channelData.getCurrentPosition());
    }

    /**
     * Shows the current program for currentChannel from the cheapest source: the program cached on
     * the channel, else saved files through logicEpg, else a download. flag_timer is cleared first
     * and set again here on success or by the paths it calls. A NullPointerException anywhere, for
     * example before the channel list is ready, falls back to downloadPlaylist.
     */
    private void setOnCurrentProgram() {
        flag_timer = false;

        try {
            try {
                if (tv_mode) {
                    // The channel logo is shown only in the TV layout.
                    Glide.with(context).load(currentChannel.getImage()).into(channelIcon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean changeUserTimeZone = SettingsManager.UserTimeZone.getFlagChangeUserTimeZone(context);
            String timestart = null;
            String timeend = null;
            // After a time-zone change, saved EPG is dropped: the saved list of EPG entries is
            // replaced by an empty one and the cached program cleared, so the lookup below falls
            // through to a download with the new zone.
            if (changeUserTimeZone) {
                ArrayList<String> epg_list = new ArrayList<>();
                FileManager.saveEpgList(context,epg_list);
                SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(context,false);
                currentChannel.setCurrentProgram(null);
            }

            // Only a cached program that is still running is shown directly; otherwise logicEpg
            // looks it up again.
            if (currentChannel.getCurrentProgram() != null) {
                timestart = currentChannel.getCurrentProgram().getTimestart();
                timeend = currentChannel.getCurrentProgram().getTimestop();
            }

            if (TimeEpg.itIsCurrentTimeProgram(timestart, timeend, user_minutes)) {
                String start = TimeEpg.timeStampToString(timestart, "HH:mm", user_time_zone, user_minutes, flagTz);
                String end = TimeEpg.timeStampToString(timeend, "HH:mm", user_time_zone, user_minutes, flagTz);

                String epg = currentChannel.getCurrentProgram().getTitle();
                epgInformation.setText(epg);
                exo_pos.setText(start);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(end);
                exo_dur.setVisibility(View.VISIBLE);
                setDurDuration(timestart,timeend);
                epgInformation.setVisibility(View.VISIBLE);
                // Next program: the cached one if present; else a saved EPG file for the channel
                // is scanned by logicEpg; else a download starts.
                if (currentChannel.getNextCurrentProgram() != null) {
                    setEpgNextInformation(currentChannel.getNextCurrentProgram().getTitle(), currentChannel.getNextCurrentProgram().getTimestart(),
                            currentChannel.getNextCurrentProgram().getTimestop());
                } else {
                    if (FileManager.loadEpgFromId(context, currentChannel.getId()) == null) {
                        downloadPlaylist();
                    } else {
                        logicEpg();
                    }
                }

                setFlagTimerTrue();
                // The first time EPG shows for a channel on a phone, the EPG button appears and
                // any old guide fragment is dropped, so the guide opens for this channel.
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
     * Looks up saved EPG. Each saved entry starts with a channel id before the first colon; for
     * the matching entry the saved programs are scanned for the one running now, which is shown
     * together with its successor, or null for the last program. When nothing is shown (no list,
     * an empty list, no matching entry, or no running program), it ends in downloadPlaylist.
     */
    private void logicEpg(){
        List<String> epg_list = FileManager.loadEpgList(context);
        if (epg_list != null) {
            if (epg_list.size() != 0) {
                boolean flag_update_epg = true;
                for (int i= 0 ; i < epg_list.size(); i++) {
                    // An entry "42:..." gives the id "42"; an entry without a colon is compared
                    // whole.
                    String id = epg_list.get(i).split(":")[0];
                    if (id.equals(currentChannel.getId())) {
                        List<EpgProgramm> epg_list_2 = FileManager.loadEpgFromId(context, currentChannel.getId());
                        if (epg_list_2 != null && epg_list_2.size() > 0) {
                            // When itIsFullLower is true for the first program's start, a
                            // placeholder current program is shown with the first saved program as
                            // next.
                            if (!TimeEpg.itIsFullLower(epg_list_2.get(0).getTimestart())) {
                                for (int j = 0; j < epg_list_2.size(); j++) {
                                    if (TimeEpg.itIsCurrentTimeProgram(epg_list_2.get(j).getTimestart(),
                                            epg_list_2.get(j).getTimestop(), user_minutes)) {
                                        if (j + 1 < epg_list_2.size()) {
                                            setOnCurrentProgram(epg_list_2.get(j), epg_list_2.get(j + 1));
                                        } else {
                                            setOnCurrentProgram(epg_list_2.get(j), null);
                                        }
                                        flag_update_epg = false;
                                        break;
                                    }
                                }
                                if (!tv_mode) {
                                    if (epgButton.getVisibility() != View.VISIBLE) {
                                        // Saves an empty program list under the channel id in the
                                        // background and resets the guide panel afterwards; it
                                        // runs only on phones while the EPG button is hidden.
                                        new TaskCutCurrentProgram(currentChannel.getId()).execute(epg_list_2);
                                    }
                                }
                            } else {
                                setOnCurrentProgram(new EpgProgramm("Информация о ТВ передаче отсутствует"), epg_list_2.get(0));
                                flag_update_epg = false;
                            }
                        }
                        // A matching entry re-enables the refresh whether or not a program was
                        // shown, and the scan stops.
                        setFlagTimerTrue();
                        break;
                    }
                }

                if (flag_update_epg) {
                    downloadPlaylist();
                }
            } else {
                downloadPlaylist();
            }
        } else {
            downloadPlaylist();
        }
    }

    /**
     * Shows current_program and stores it, together with the next program, on the channel stored
     * under the current id in channelData's channel list, so the next no-argument call can use the
     * cache. A current program without both times is not shown. The id must be in that list,
     * because requireNonNull throws otherwise; when reached from the no-argument
     * setOnCurrentProgram, that exception becomes a download.
     */
    private void setOnCurrentProgram(EpgProgramm current_program, EpgProgramm epgProgramm) {
        ChannelList channelList = channelData.getChannelList();
        if (current_program != null) {
            String timestart = current_program.getTimestart();
            String timeend = current_program.getTimestop();
            if (timestart != null & timeend != null) {
                String start = TimeEpg.timeStampToString(timestart, "HH:mm", user_time_zone, user_minutes, flagTz);
                String end = TimeEpg.timeStampToString(timeend, "HH:mm", user_time_zone, user_minutes, flagTz);
                String epg = current_program.getTitle();
                epgInformation.setText(epg);
                EpgProgramm epg_current_programm = current_program;
                epgInformation.setVisibility(View.VISIBLE);
                exo_pos.setText(start);
                exo_pos.setVisibility(View.VISIBLE);
                exo_dur.setText(end);
                exo_dur.setVisibility(View.VISIBLE);
                setDurDuration(timestart,timeend);
                Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setCurrentProgram(epg_current_programm);

                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);
                        preSetUpEpg();
                    }
                }
            }
        }

        if (epgProgramm != null) {
            Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setNextCurrentProgram(epgProgramm);
            setEpgNextInformation(epgProgramm.getTitle(), epgProgramm.getTimestart(), epgProgramm.getTimestop());
        } else {
            Objects.requireNonNull(channelList.getChannelList().get(currentChannel.getId())).setNextCurrentProgram(null);
            setEpgNextInformation(null, null, null);
        }
    }

    /**
     * Debounce for EPG downloads: cleared when a request starts and set again 2 s later or on a
     * channel switch, so requests within the same channel are at least 2 s apart.
     */
    private boolean flag_downloaded = true;
    /**
     * Set by the first downloadPlaylist call and cleared only when ExoPlayer reaches READY, so at
     * most one download is attempted between two successful stream starts.
     */
    private boolean isEpgTryToDownloading = false;

    /**
     * Each branch re-enables the minute refresh through setFlagTimerTrue, either directly or in
     * the callbacks. Channels without EPG get placeholders at once without a request, and the EPG
     * button is hidden while a download runs.
     */
    private void downloadPlaylist() {
        if (!isEpgTryToDownloading) {
            isEpgTryToDownloading = true;
            if (!tv_mode) {
                epgButton.setVisibility(View.INVISIBLE);
            }
            boolean isMoscow = false;
            if (context != null) {
                isMoscow = SettingsManager.UserTimeZone.getMoscowFlag(context);
            }
            if (flag_downloaded) {
                flag_downloaded = false;

                try {
                    DownloadEpg downloadEpg;
                    String channel_id;
                    // The id is captured now, so the error callbacks save placeholders under the
                    // channel that was current when the request started, even after a switch.
                    channel_id = currentChannel.getId();
                    downloadEpg = new DownloadEpg(currentChannel.getId(), SettingsManager.UserTimeZone.getUserTimeZone(context), isMoscow);
                    downloadEpg.setCallBackDownloadInterface(new IDownloadEpgInterface() {
                        @Override
                        public void callBackDownloadSuccess(String jsonResponse, String token) {
                            callBackDownloadedSuccessProcedure(jsonResponse, token);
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
                        downloadEpg.loadingRequestEpg(UserAgent.getUserAgent(context));
                    } else {
                        downloadUnSuccess(channel_id);
                    }

                } catch (IllegalStateException e) {
                    setFlagTimerTrue();
                }
                Handler handler = new Handler();
                handler.postDelayed(() -> flag_downloaded = true, 2000);
            } else {
                setFlagTimerTrue();
            }
        } else {
            setFlagTimerTrue();
        }
    }

    /**
     * Saving placeholders lets the next logicEpg lookup succeed instead of downloading again. The
     * first start is the epoch-seconds day boundary: at cur_time = 90,000, 90,000 % 86,400 =
     * 3,600, so the programs cover 86,400 to 172,800.
     */
    private void downloadUnSuccess(String channel_id) {
        try {
            List<EpgProgramm> epgProgrammList = new ArrayList<>();
            long cur_time = System.currentTimeMillis() / 1000;

            // 24 one-hour placeholder programs starting at the beginning of the current day
            long full = cur_time - (cur_time % 86400);
            for (int i = 0; i < 24; i++) {
                long start = full;
                full += 3600;
                EpgProgramm epgProgramm = new EpgProgramm(start, full,
                        "Информация о ТВ передаче отсутствует",
                        "Описание отсутствует");
                epgProgrammList.add(epgProgramm);
            }
            FileManager.saveEpg(context, channel_id, epgProgrammList);
            // The redisplay is posted with runOnUiThread, so the views are touched on the main
            // thread whichever thread delivered the callback.
            Activity activity = (Activity) context;
            activity.runOnUiThread(() -> VideoFragment.this.setOnCurrentProgram());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFlagTimerTrue();

    }

    /**
     * Parses the data array of the response into programs, saves them under the token the
     * downloader passes back, and redisplays on the UI thread. A parse error is printed and leaves
     * the saved EPG unchanged; the refresh is re-enabled either way.
     */
    private void callBackDownloadedSuccessProcedure(String jsonResponse, String token) {
        try {
            List<EpgProgramm> epgProgrammList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray jsonArray = jsonObject.getJSONArray(DATA_JSON);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject j_obj = jsonArray.getJSONObject(i);
                EpgProgramm epgProgramm = new EpgProgramm(j_obj);
                epgProgrammList.add(epgProgramm);
            }

            FileManager.saveEpg(context, token, epgProgrammList);

            Activity activity = (Activity) context;
            activity.runOnUiThread( () -> {
                VideoFragment.this.setOnCurrentProgram();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        setFlagTimerTrue();
    }

    private void setFlagTimerTrue(){
        flag_timer = true;
    }

    /**
     * Stream URI for the next start: the regular stream from getHlsVideo, or the sound-only URL
     * set by changeOnSound. When it is null or empty, initPlayer starts no native player.
     */
    private String hlsVideoUri ="";

    /**
     * The channel now playing; EPG, statistics, casting and quality settings all read from it, and
     * it is replaced whenever channelData's position changes.
     */
    private Channel currentChannel;

    /**
     * Order matters here. Statistics and per-channel flags are reset before playback restarts.
     * changeSoundBtn runs while is_sound_mode still holds the old value, so leaving sound mode
     * restores the phone buttons. The new URLs are copied into channelData before resumePlaying,
     * which reads them through initPlayer.
     */
    public void setUpVideoInformation() {
        flagGoodStart = false;
        // flagGoodStart is cleared so the first READY of the new channel sends start statistics,
        // and the old channel's reports stop here.
        stopWatchTimes();

        if (playerInterface != null) {
            playerInterface.downloadCdnInfoFromChannelSwitch();
        }
        // The quality returns to AUTO until qualityControl restores the saved or preferred choice
        // for the new channel.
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
            playerInterface.changeVideo(currentChannel.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While casting, the local player stays released and only the cast session changes
        // channel.
        if (!isCastPlaying){
            resumePlaying(false);
        } else {
            updateCastTranslation();
        }
        programInformation.setText(channelData.getNameChannel());

        setOnCurrentProgram();

        qualityViewIsGone();

        // The guide fragment is dropped so the next opening builds one for this channel, and
        // flag_downloaded is reset so an EPG download may start at once.
        if (fragmentEpg != null) {
            fragmentEpg = null;
        }
        flag_downloaded = true;
    }

    /**
     * Lock state; while it is set, initPlayer does not show the controller panel and lock button
     * again on a restart.
     */
    private boolean block_is_on = false;
    /**
     * Toggles the lock, choosing the direction from the controller panel's current visibility, so
     * a tap while locked unlocks. It is only reachable on phones, where lockBtn exists.
     */
    private void lockProcedure() {
        if (controller_panel.getVisibility() == View.VISIBLE) {
            controller_panel.setVisibility(View.GONE);
            player_control_panel.setVisibility(View.GONE);
            sendReport.setVisibility(View.GONE);
            relative_channels.setVisibility(View.GONE);

            if (buttonImageInImage != null) {
                buttonImageInImage.setVisibility(View.GONE);
            }
            castBtn.setVisibility(View.GONE);

            if (!tv_mode) {
                lockBtn.setImageResource(R.drawable.lock);
            }
            block_is_on = true;

        } else {
            controller_panel.setVisibility(View.VISIBLE);
            player_control_panel.setVisibility(View.VISIBLE);
            sendReport.setVisibility(View.VISIBLE);
            relative_channels.setVisibility(View.VISIBLE);
            if (buttonImageInImage != null) {
                buttonImageInImage.setVisibility(View.VISIBLE);
            }

            castBtn.setVisibility(View.VISIBLE);
            if (!tv_mode) {
                lockBtn.setImageResource(R.drawable.unlock);
            }

            block_is_on = false;

        }
    }
    /**
     * Whether the guide panel is open; set when the panel is shown and cleared by the fragment's
     * close callback.
     */
    private boolean isFragmentEpgShowing = false;
    /**
     * The first call builds the guide fragment for currentChannel's id, passed under "key", and
     * shows the panel only when the fragment reports completeEpg. Later calls show a hidden panel,
     * or scroll the guide up when it is already shown.
     */
    public void fragmentEpgLayer() {
        if (fragmentEpg == null) {
            FragmentTransaction fragment_transaction = getChildFragmentManager().beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("key", currentChannel.getId());

            fragmentEpg = FragmentEpg.createFragmentEpg();
            fragmentEpg.setArguments(bundle);

            fragmentEpg.setOnFragmentInterface(new FragmentEpg.FragmentEpgInterface() {
                @Override
                public void closeEpg() {
                    hideRelativeLayoutFragmentEpg();
                    isFragmentEpgShowing = false;
                    if (playerInterface != null) {
                        if (!is_minimize) {
                            playerInterface.needToFullScreen();
                        }
                    }
                }

                @Override
                public void completeEpg() {
                    if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                        isFragmentEpgShowing = true;
                        relativeLayoutFragmentEpg.setVisibility(View.VISIBLE);
                    }
                }
            });

            fragment_transaction.replace(R.id.containerEpg, fragmentEpg);
            // commitAllowingStateLoss lets the transaction run even after state has been saved; it
            // is then not kept on restore.
            fragment_transaction.commitAllowingStateLoss();
        } else {

            if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {
                isFragmentEpgShowing = true;
                relativeLayoutFragmentEpg.setVisibility(View.VISIBLE);

            } else {
                fragmentEpg.scrollUp();

            }
        }
    }

    public void hideRelativeLayoutFragmentEpg() {
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the guide panel and drops the fragment, so the next fragmentEpgLayer builds a new one
     * for the current channel.
     */
    private void preSetUpEpg(){
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
        if (fragmentEpg != null) {
            fragmentEpg = null;
        }
    }

    /**
     * Video renderer index, track group index and current override found by qualityControl;
     * setVideoQuality applies videoOverride to that renderer, and a null override means AUTO.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;
    private DefaultTrackSelector.SelectionOverride videoOverride;

    /**
     * Gesture settings loaded in onCreateView; when one is false the matching drag does nothing.
     */
    private boolean soundFlag = true;
    private boolean brightnessFlag = true;

    /**
     * Moves the music volume by one step, except while casting. Steps past either end are ignored:
     * at 15 of 15, raising gives 16 > 15 and nothing changes. The panel shows a whole percent,
     * e.g. 8 of 15 gives 100 × 8 / 15 = 53%.
     */
    private void setSound(boolean flag) {
        if (!isCastPlaying) {
            int max_sound;
            boolean flag_value = true;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            max_sound = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int sound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (flag) {
                sound += 1;
                if (sound > max_sound) {
                    flag_value = false;
                }
            } else {
                sound -= 1;
                if (sound < 0) {
                    flag_value = false;
                }
            }
            if (flag_value) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sound, 0);
                    float proc = 100;
                    proc = proc * sound / max_sound;
                    String s = ((int) proc) + "%";
                    textSound.setText(s);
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
     * The brightness itself is changed by the host; nothing is done while casting, and errors such
     * as a missing playerInterface are printed.
     */
    private void setBrightness(boolean flag) {
        try {
            if (!isCastPlaying) {
                playerInterface.changeBrigness(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a brightness percentage given by the caller; the touch handler hides the panel 5 s
     * after the finger lifts.
     */
    public void setBrightness(int brightness) {
        String s = brightness + "%";
        textBrightness.setText(s);
        if (layoutBrightnessPanel.getVisibility() != View.VISIBLE) {
            layoutBrightnessPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The proportions setting: when true, screen modes are saved and restored per channel. It is
     * reloaded before each use.
     */
    private boolean propirtesFlag = true;
    private String urltest123 = "http://playertest.longtailvideo.com/adaptive/bipbop/bipbop.m3u8";

    /**
     * Stops the Valvoro player and removes its fragment. commitAllowingStateLoss lets this run
     * after state is saved.
     */
    public void closeValvoroTvPlayer(){
        if (valvoroTVPlayerFragment != null) {
            if (valvoroTvPlayer != null) {
                valvoroTvPlayer.stop();
            }
            try {
                getChildFragmentManager().beginTransaction().remove(valvoroTVPlayerFragment).commitAllowingStateLoss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts statistics for a web channel, which has no READY event: the first-report countdown is
     * restarted and the start event sent. first_attempt_webview is cleared so a pending start is
     * used only once.
     */
    private void firstAttemptWebViewLogic(){
        removeRunnableWatchTimePause();
        sendWatchTimeFirst();
        sendStartWatching(currentChannel);
        first_attempt_webview = false;
    }
    /**
     * Set when a web channel started while an ad was playing, so the next start without an ad
     * sends the start statistics.
     */
    private boolean first_attempt_webview = false;
    /**
     * Runs on every (re)start. A non-empty web URL takes precedence and loads a WebView. Otherwise
     * a non-empty stream URI is required, and the player type picks ExoPlayer or the Valvoro
     * fragment. Any other type throws IllegalArgumentException.
     */
    private void initPlayer(boolean isFirstlaunch) {
        // Reset for each start: back-press state, midroll enablement, and the cached current and
        // next program, which makes the EPG look the program up again.
        is_back_button_press = false;
        is_midroll_enabled = false;

        currentChannel.setCurrentProgram(null);
        currentChannel.setNextCurrentProgram(null);

        // Any Valvoro fragment from the previous start is removed before the new player is chosen.
        closeValvoroTvPlayer();
        if (context != null) {

                if (channelData.getUrlWeb() != null && channelData.getUrlWeb().length() > 0) {

                    playerType = PlayerType.WebView;

                    mPlayerView.setVisibility(View.GONE);

                    String url = channelData.getUrlWeb();

                    // A new WebView is created on every start. releasePlayer destroys the previous
                    // one.
                    webView = new WebView(context);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    webView.setLayoutParams(layoutParams);

                    webPlayerLayout.setVisibility(View.VISIBLE);
                    webView.setWebViewClient(new CtvWebViewClient());

                    WebSettings webSettings = webView.getSettings();
                    if (progress_bar != null) {
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAppCacheEnabled(true);

                    // Native controls (panel, lock, crop, sound, cast, floating window, report)
                    // are hidden for web channels; a tap on the page still toggles the control
                    // view.
                    controller_panel.setVisibility(View.INVISIBLE);
                    if (lockBtn != null) {
                        lockBtn.setVisibility(View.INVISIBLE);
                    }
                    webView.loadUrl(url);
                    int color = 0xFF000000;
                    webView.setBackgroundColor(color);
                    webView.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (playerControlView.isVisible()) {
                                playerControlView.hide();
                            } else {
                                playerControlView.show();

                            }
                        }
                        // Returning false lets the page receive the touch as well; only DOWN
                        // toggles the controls.
                        return false;
                    });

                    webPlayerLayout.removeAllViews();
                    webPlayerLayout.addView(webView);

                    recyclerIcons.setVisibility(View.INVISIBLE);
                    crop_icon.setVisibility(View.GONE);
                    if (!tv_mode) {
                        sound_icon.setVisibility(View.GONE);
                        if (!is_sound_mode) {
                            castBtn.setVisibility(View.GONE);
                        }

                        if (buttonImageInImage != null & !is_sound_mode) {
                            buttonImageInImage.setVisibility(View.GONE);
                        }
                        sendReport.setVisibility(View.GONE);
                    }
                    // Web statistics: a later start without an ad reports at once; a first launch
                    // reports only if an earlier start during an ad left first_attempt_webview
                    // set; a start during an ad sets that flag for later.
                    if (!is_playing_ads & !isFirstlaunch) {
                        firstAttemptWebViewLogic();
                    }

                    if (!is_playing_ads & first_attempt_webview) {
                        firstAttemptWebViewLogic();
                    }

                    if (is_playing_ads & !first_attempt_webview){
                        first_attempt_webview = true;
                    }
                } else {
                    // Native starts cancel any pending first report from a web start; ExoPlayer
                    // reports from its READY event and the Valvoro path from its init callback.
                    removeRunnableWatchTimePause();
                    if (isCorrectHlsVideoUri()) {
                        if (!block_is_on) {
                            controller_panel.setVisibility(View.VISIBLE);
                            if (lockBtn != null) {
                                lockBtn.setVisibility(View.VISIBLE);
                            }
                        }
                        mPlayerView.setVisibility(View.VISIBLE);

                        recyclerIcons.setVisibility(View.VISIBLE);

                        webPlayerLayout.setVisibility(View.GONE);
                        if (!tv_mode) {
                            if (!is_sound_mode) {
                                castBtn.setVisibility(View.VISIBLE);
                            }

                            if (buttonImageInImage != null & !is_sound_mode) {
                                buttonImageInImage.setVisibility(View.VISIBLE);
                            }
                            sendReport.setVisibility(View.VISIBLE);
                        }
                        webPlayerLayout.removeAllViews();
                        // Track information from the previous player is discarded.
                        lastSeenTrackGroupArray = null;
                        player = new LimePlayer();
                        // Player type and stream URI are resolved from currentChannel on every
                        // start.
                        playerType = getPlayerType(currentChannel);

                        hlsVideoUri = getHlsVideo(context, currentChannel);

                        if (playerType == PlayerType.ExoPlayer) {
                            mPlayerView.setVisibility(View.VISIBLE);
                            mPlayerView.requestFocus();
                            player.initPlayer(context, playerType, hlsVideoUri, urltest123);
                            // Midroll is enabled when any saved entry, trimmed, contains the
                            // trimmed channel id as a substring.
                            List<String> list_midroll_id = SettingsManager.DataLoadAds.loadDataAdsMidrollChannels(context);
                            for (int i = 0; i < list_midroll_id.size(); i++) {
                                if (list_midroll_id.get(i).trim().contains(currentChannel.getId().trim())) {
                                    is_midroll_enabled = true;
                                    break;
                                }
                            }
                            // If a midroll break was paused, the ads resume while the stream stays
                            // muted and hidden; otherwise midroll state is rebuilt and the stream
                            // is shown normally.
                            if (isMidrollHasAllow() & is_midroll_enabled) {
                                if (midrollManager != null && midrollManager.isAdsPlayingStarted() && midrollManager.adsIsPausing()) {
                                    midrollManager.resumeAds();
                                    player.getExoPlayer().setVolume(0f);
                                    initializationExoPlayerVideo(false, View.INVISIBLE);
                                } else {
                                    deinitializationMidrollLogics();
                                    initializationMidrollLogics();
                                    initializationExoPlayerVideo(true, View.VISIBLE);
                                }
                            } else {
                              initializationExoPlayerVideo(true, View.VISIBLE);
                            }

                            // shouldAutoPlay is true here, because resumePlayingNotYaLog sets it
                            // after releasePlayer cleared it.
                            player.trySetPlayWhenReady(shouldAutoPlay);

                            player.addAnalyticsListener();
                            player.getExoPlayer().addAnalyticsListener(new AnalyticsListener() {
                                @Override
                                public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                                }
                            });
                            player.addListener(new Player.Listener() {
                                @Override
                                public void onLoadingChanged(boolean isLoading) {
                                }

                                @Override
                                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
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
                                public void onTimelineChanged(Timeline timeline, int reason) {
                                    // Each timeline change rechecks the manifest for its start
                                    // time and for cue tags.
                                    catchingSctueTags(player.getExoPlayer().getCurrentManifest());

                                }

                                @Override
                                public void onTracksChanged(Tracks trackGroups) {
                                    // Only the latest Tracks object is kept; the quality list is
                                    // rebuilt from the track selector, not from this value.
                                    if (trackGroups != lastSeenTrackGroupArray) {

                                        lastSeenTrackGroupArray = trackGroups;
                                    }
                                }

                                @Override
                                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                    // A finished live stream is restarted from scratch through
                                    // releasePlayer and initPlayer.
                                    if (playbackState == Player.STATE_ENDED) {
                                        resumePlayingNotYaLog(false);

                                    } else if (playbackState == Player.STATE_READY) {
                                        // Reaching READY allows the next EPG download attempt.
                                        isEpgTryToDownloading = false;
                                        if (playWhenReady & playerInterface != null & currentChannel != null) {
                                            playerInterface.onPlayerReady(currentChannel);

                                            // flagGoodStart makes start statistics, the mediascope
                                            // loop and the first watch-time countdown run once per
                                            // start; setUpVideoInformation and onResume clear it.
                                            // The stream is also recorded as good in settings.
                                            if (!VideoFragment.this.flagGoodStart) {
                                                mediaScopeFunction();
                                                sendWatchTimeFirst();
                                                if (context != null) {
                                                    SettingsManager.setVideoIsGoodOrNot(context, true);
                                                }

                                                VideoFragment.this.flagGoodStart = true;

                                                if (currentChannel != null) {
                                                    sendStartWatching(currentChannel);
                                                }
                                            }
                                        }
                                    }

                                    // The quality list is rebuilt on every state change, because
                                    // mapped track information exists only once the manifest has
                                    // loaded.
                                    qualityControl();

                                    // Buffering shows the spinner and records the stream as not
                                    // good; any other state hides the spinner.
                                    if (playbackState == Player.STATE_BUFFERING) {
                                        if (progress_bar != null) {
                                            progress_bar.setVisibility(View.VISIBLE);
                                        }
                                        if (context != null) {
                                            SettingsManager.setVideoIsGoodOrNot(context, false);
                                        }
                                    } else {
                                        if (progress_bar != null) {
                                            progress_bar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onPlayerError(PlaybackException e) {
                                    // On an error the channel list is revalidated only for
                                    // non-foreign channels and only when no validation is running,
                                    // then checkNetworking schedules a restart.
                                    if (!validate_started) {
                                        try {
                                            if (!currentChannel.getIs_foreign()) {
                                                checkValidate();
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }

                                    if (context != null) {
                                        checkNetworking();
                                    }
                                }
                            });
                            // The control view and the PlayerView drive the same ExoPlayer, and
                            // this fragment listens to the control view's visibility.
                            playerControlView.setPlayer(player.getExoPlayer());
                            playerControlView.addVisibilityListener(this);

                            mPlayerView.setPlayer(player.getExoPlayer());
                        } else if (playerType == PlayerType.ValvoroPlayer) {
                            if (progress_bar != null) {
                                progress_bar.setVisibility(View.INVISIBLE);
                            }
                            mPlayerView.setVisibility(View.GONE);
                            try {
                                // When the fragment was restored from saved state and a builder
                                // already exists, that builder and its configuration are reused;
                                // otherwise a new one is configured with the stream URI and custom
                                // controls.
                                if (savedInstanceState == null || playerLiveFragmentBuilder == null) {
                                    playerLiveFragmentBuilder = new PlayerLiveFragmentBuilder();

                                    playerLiveFragmentBuilder.buildWithRemoteConfig(hlsVideoUri);
                                    playerLiveFragmentBuilder.setTimezone("Europe/Samara");
                                    playerLiveFragmentBuilder.addCustomControlsResource(R.layout.media_controller_valvoro);
                                    playerLiveFragmentBuilder.setCloseFragmentWhenExitPressed(false);
                                }

                                // Listeners are attached before the commit, so the fragment's init
                                // callback reaches tv1PlayerListener.
                                valvoroTVPlayerFragment = playerLiveFragmentBuilder.getResult();


                                valvoroTVPlayerFragment.configurePaddings(0, 0);
                                valvoroTVPlayerFragment.setDialogButtonListener(dialogListener);


                                valvoroTVPlayerFragment.setCloseActivityOnRelease(false);

                                valvoroTVPlayerFragment.setValvoroTVPlayerListener(tv1PlayerListener);
                                try {
                                    getChildFragmentManager().beginTransaction().replace(R.id.frame_layout_valvoro_container, valvoroTVPlayerFragment).commitAllowingStateLoss();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            throw new IllegalArgumentException("Не определена инициализация для данного плеера");
                        }

                        // Quality and sound-mode views are updated for both native player types.
                        qualityControl();

                        updateViewForSoundMode();
                    }
                }
            }
    }

    /**
     * flag true plays the channel stream and false the midroll source; visible sets the PlayerView
     * visibility, for example INVISIBLE while a midroll plays.
     */
    private void initializationExoPlayerVideo(boolean flag, int visible) {
        if (flag) {
            player.chandeOnVideoHlsVideo(context);
        } else {
            player.changeOnMidRollHlsVideo(context);
        }
        mPlayerView.setVisibility(visible);

    }

    private boolean flagGoodStart = false;

    private ScteClass.CueIn cueInTag;
    private ScteClass.CueOut cueOutTag;
    private boolean is_back_button_press = false;
    /**
     * Last manifest processed for cue tags; an equal manifest is skipped so the same playlist is
     * not parsed twice.
     */
    private Object memoryManifest;
    /**
     * Runs on each timeline change. It records the playlist start time; with midroll allowed and
     * enabled it looks for a cue-out, schedules the ad start from it, then looks for the cue-in
     * and schedules the stop. A manifest that is not an HlsManifest throws ClassCastException,
     * which is caught and printed.
     */
    private void catchingSctueTags(Object manifest) {
        try {
            if (manifest != null && context != null) {

                frame_timestamp = ((HlsManifest) manifest).mediaPlaylist.startTimeUs / 1000000;
                if (isMidrollHasAllow() & is_midroll_enabled) {
                    if (memoryManifest == null) {
                        memoryManifest = manifest;
                    } else {
                        if (memoryManifest.equals(manifest)) {
                            return;
                        } else {
                            memoryManifest = manifest;
                        }
                    }

                    if (isMidrollHasAllow() & !is_sound_mode) {
                        // A cue-out is searched for until one is found; after that only the cue-in
                        // is searched for, until the stop runnable resets both flags.
                        if (!isCueOutTagFinding) {
                            cueOutTag = checkOnCueOut((HlsManifest) manifest);
                        } else {
                            if (!isCueInTagFinding) {
                                cueInTag = checkOnCueIn((HlsManifest) manifest);
                            }
                        }
                        if (cueOutTag.isCue_out_tag_exsist() ) {
                            isCueOutTagFinding = true;
                            if (isMidrollAllowStarted & isMidrollAllowLoadingAds) {
                                initializationAdsHandlers();
                                if (currentChannel != null) {
                                    midrollManager.sendStatiticsSlot(currentChannel.getName_ru(), currentChannel.getId());
                                }
                                webViewCompat.loadDataBeat(context, currentChannel.getId());
                                webViewCompat.loadBump();
                                midrollManager.loadAds();
                                isMidrollAllowLoadingAds = false;
                                // Delay until the ad start: the playlist duration in ms minus the
                                // durations of the last getTurn_on_chunk segments, minus the
                                // playback position. For a 60,000 ms playlist whose last 2
                                // segments last 6,000 ms each, that is 48,000; at position 45,000
                                // the delay is 3,000, then 2,000 after the one-second lead below.
                                long video_pos = player.getExoPlayer().getCurrentPosition();
                                long time_duration = ((HlsManifest) manifest).mediaPlaylist.durationUs / 1000;
                                long sub_time_chunks = 0;
                                for (int i = ((HlsManifest) manifest).mediaPlaylist.segments.size() - 1;
                                     i >= ((HlsManifest) manifest).mediaPlaylist.segments.size()- cueOutTag.getTurn_on_chunk(); i--){
                                    long cur_sub_time = ((HlsManifest) manifest).mediaPlaylist.segments.get(i).durationUs/1000;
                                    sub_time_chunks += cur_sub_time;
                                }

                                long time_end_difference = time_duration - sub_time_chunks;

                                long until_end_launch = time_end_difference - video_pos;

                                if (until_end_launch > 0) {
                                    // Delays over 1,001 ms start one second early. A result of 0
                                    // or less means the cue is already behind playback, so the
                                    // search starts over with the flags reset.
                                    if (until_end_launch > 1001){
                                        until_end_launch -= 1000;
                                    }
                                    if (cueInTag != null){
                                        cueInTag.setCue_in_tag_exist(false);
                                    }

                                    // When the cue marks the start of a label the start waits the
                                    // computed delay; otherwise ads are attempted at once.
                                    if (cueOutTag.isStart_of_label()) {
                                        attemptShowAdsHandler.postDelayed(attemptShowAdsRunnable, until_end_launch);
                                        Toast.makeText(context, "До начала метки:"+until_end_launch, Toast.LENGTH_SHORT).show();
                                    } else {
                                        attemptShowAdsHandler.postDelayed(attemptShowAdsRunnable, 0);
                                        Toast.makeText(context, "До начала метки: 0", Toast.LENGTH_SHORT).show();

                                    }

                                    isMidrollAllowStarted = false;
                                } else {
                                    isCueOutTagFinding = false;
                                    isMidrollAllowLoadingAds = true;
                                    isMidrollAllowStarted = true;

                                }
                            }

                        }

                        if (isCueOutTagFinding) {
                            // The stop is scheduled the same way from the cue-in segments, one
                            // second after the computed point, or at once if that point has
                            // passed.
                            if (cueInTag.isCue_in_tag_exist() & isMidrollAllowStoppingAds) {
                                isMidrollAllowStoppingAds = false;
                                isCueInTagFinding = false;
                                long video_pos = player.getExoPlayer().getCurrentPosition();
                                long time_duration = ((HlsManifest) manifest).mediaPlaylist.durationUs / 1000;
                                long sub_time_chunks = 0;
                                for (int i = ((HlsManifest) manifest).mediaPlaylist.segments.size() - 1;
                                     i >= ((HlsManifest) manifest).mediaPlaylist.segments.size()- cueInTag.getTurn_on_chunk(); i--){
                                    long cur_sub_time = ((HlsManifest) manifest).mediaPlaylist.segments.get(i).durationUs/1000;
                                    sub_time_chunks += cur_sub_time;
                                }

                                long time_end_difference = time_duration - sub_time_chunks;

                                long until_end_launch = time_end_difference - video_pos;

                                if (until_end_launch > 0) {
                                    launchStopAds(until_end_launch+1000);
                                } else {
                                    launchStopAds(0);
                                }
                            }
                        }
                        }
                }
            } else {
                frame_timestamp = 0;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private ScteClass.CueOut checkOnCueOut(HlsManifest manifest) {

        return HLSCueParcer.checkPlaylistONCueOut(manifest);
    }

    private ScteClass.CueIn checkOnCueIn(HlsManifest manifest) {
        return HLSCueParcer.checkPlaylistONCueIn(manifest);
    }
    /**
     * These flags form the midroll cycle; initializationMidrollLogics and stopAdsRunnable both
     * restore the starting values.
     */
    private boolean isMidrollAllowStarted = true;
    private boolean isCueOutTagFinding = false;
    private boolean isMidrollAllowLoadingAds = true;

    /**
     * Starts the break only after the cue-out cleared isMidrollAllowStarted; it hides the
     * sound-only button and shows the bumper. When ads are not ready yet, it tries again every
     * 1,000 ms.
     */
    private void showMidrollAds(){


        if (!isMidrollAllowStarted) {
            midrollManager.setMidrollAdsIsNowAllow(true);
            if (!tv_mode) {

                if (channelData.getUrlSound() != null) {
                    if (channelData.getUrlSound().length() > 0) {
                        sound_icon.setVisibility(View.GONE);
                    }
                }
            }
            showBumpWebViewAds();
            Toast.makeText(context, "Идет вставка", Toast.LENGTH_SHORT).show();

            if (getActivity() != null && midrollManager.adsIsAvailable()) {
                getActivity().runOnUiThread(() -> {
                    midrollManager.showAds();

                });
            } else {
                attemptShowAdsHandler.postDelayed(attemptShowAdsRunnable, 1000);
            }
        }
    }

    /**
     * Only the first stop request of a break is scheduled; stopAdsRunnable clears
     * is_handler_stop_started.
     */
    private void launchStopAds(long launch_time){
        if (!is_handler_stop_started) {
            is_handler_stop_started = true;
            stopAdsHandler.postDelayed(stopAdsRunnable, launch_time);
        }
    }

    private boolean isMidrollAllowStoppingAds = true;
    private boolean isCueInTagFinding = false;
    private boolean is_handler_stop_started = false;
    private Handler stopAdsHandler;
    private Runnable stopAdsRunnable;
    private Handler attemptShowAdsHandler;
    private Runnable attemptShowAdsRunnable ;

    /**
     * Handlers and runnables are created once and reused for every break.
     */
    private void initializationAdsHandlers() {

        if (stopAdsHandler == null) {
            stopAdsHandler = new Handler();
        }
        if (stopAdsRunnable == null) {
            // Ends the break and restores every midroll flag to its starting value, ready for the
            // next cue-out.
            stopAdsRunnable = () -> {

                        deinitializationMidrollLogics();

                        isMidrollAllowStarted = true;
                        isCueOutTagFinding = false;
                        isCueInTagFinding = false;
                        isMidrollAllowLoadingAds = true;
                        isMidrollAllowStoppingAds = true;
                        is_handler_stop_started = false;
                        Toast.makeText(context, "Кончилась вставка", Toast.LENGTH_SHORT).show();
                        };
        }

        if (attemptShowAdsHandler == null) {
            attemptShowAdsHandler = new Handler();
        }
        if (attemptShowAdsRunnable == null) {
            attemptShowAdsRunnable = () -> showMidrollAds();
        }

    }

    /**
     * Cancels both a pending ad start and a pending stop.
     */
    private void removeAdsRunnables(){
        removeStopAdsRunnable();

        removeAttemptAdsRunnable();
    }

    private void removeStopAdsRunnable(){
        try {
            if (stopAdsHandler != null && stopAdsRunnable != null) {
                stopAdsHandler.removeCallbacks(stopAdsRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeAttemptAdsRunnable(){
        try {
            if (attemptShowAdsHandler != null && attemptShowAdsRunnable != null) {
                attemptShowAdsHandler.removeCallbacks(attemptShowAdsRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * True only for a non-null, non-empty URI; a null from getHlsVideo or an empty sound URL
     * fails.
     */
    private boolean isCorrectHlsVideoUri() {
        boolean is_correct = false;
        if (hlsVideoUri != null) {
            if (hlsVideoUri.length() > 0) {
                is_correct = true;
            }
        }
        return is_correct;
    }

    /**
     * Stops the EPG loop and sets is_back_button_press, which initPlayer clears on the next start.
     */
    public void setBackPress(){

        removeEpgHandler();
        is_back_button_press = true;
    }

    private MidrollManager midrollManager;
    private ViewGroup midroll_ui_container;

    /**
     * Creates the midroll manager on first use or points it at the new channel, resets the break
     * flags, and installs callbacks that mute and hide the stream while an ad plays and restore
     * volume and video afterwards.
     */
    private void initializationMidrollLogics(){
        if (isMidrollHasAllow()) {
            if (midrollManager == null) {
                midrollManager = new MidrollManager(context,midroll_ui_container, tv_mode, currentChannel);
            } else  {
                midrollManager.upDateChannel(currentChannel);
            }
            isMidrollAllowStarted = true;
            isCueOutTagFinding = false;
            isCueInTagFinding = false;
            isMidrollAllowLoadingAds = true;
            isMidrollAllowStoppingAds = true;
            is_handler_stop_started = false;

            midrollManager.setMidrollInterface(new MidrollInterface() {
                @Override
                public void isMidrollAdsPlaying(boolean flag) {
                    if (player != null) {
                        if (flag) {
                            player.getExoPlayer().setVolume(0f);
                            initializationExoPlayerVideo(false, View.INVISIBLE);
                            webViewInterface.stopMusic();
                            webViewCompat.setVisibility(View.INVISIBLE);
                        } else {
                            showBumpWebViewAds();
                        }
                    } else {
                        deinitializationMidrollLogics();
                    }
                }

                @Override
                public void midrollAdsPlayingFinish() {
                    if (player != null) {
                        player.getExoPlayer().setVolume(1f);
                        initializationExoPlayerVideo(true, View.VISIBLE);
                        if (!tv_mode) {
                            if (channelData.getUrlSound() != null) {
                                if (channelData.getUrlSound().length() > 0) {
                                    sound_icon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void setTouchVisibility(int isVisibile) {
                    relative_midroll_touch.setVisibility(isVisibile);
                }
            });
        }
    }

    /**
     * Shows the bumper with its music and mutes the stream, only while midroll ads are allowed and
     * not paused.
     */
    private void showBumpWebViewAds(){
        if (midrollManager.getMidrollAdsIsNowAllow() & !midrollManager.adsIsPausing()) {
            player.getExoPlayer().setVolume(0f);
            webViewInterface.playMusic();
            webViewCompat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pending ad runnables are always cancelled; ads and the bumper are stopped only when midrolls
     * are allowed and a manager exists.
     */
    private void deinitializationMidrollLogics(){
        removeAdsRunnables();
        if (isMidrollHasAllow()) {
            if (midrollManager != null) {
                midrollManager.stopAds();
                midrollManager.destroyAds();
                if (webViewCompat != null & webViewInterface != null) {
                    webViewInterface.stopMusic();
                    webViewCompat.setVisibility(View.INVISIBLE);
                }
                midrollManager.setMidrollAdsIsNowAllow(false);
            }
        }
    }

    /**
     * Crop is hidden in sound mode, on TV and for the Valvoro player; web channels are not handled
     * here because initPlayer already hid it.
     */
    private void updateViewForSoundMode() {
        if (is_sound_mode){
            crop_icon.setVisibility(View.GONE);
        } else {
            if (playerType == PlayerType.ExoPlayer) {
                if (!tv_mode) {
                    crop_icon.setVisibility(View.VISIBLE);
                } else {
                    crop_icon.setVisibility(View.GONE);
                }
            } else if (playerType == PlayerType.ValvoroPlayer) {
                crop_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the start-watching event with the current program, player type, CDN flag, sound mode
     * and both time zones, in the TV or phone variant.
     */
    private void sendStartWatching(Channel currentChannel) {
        if (context != null && currentChannel != null) {
            if (tv_mode) {
                ApplicationStatisticsReporter.sendStartWatchingTv(currentChannel.getCurrentProgram(),
                        currentChannel.getId(), currentChannel.getName_ru(), playerType, isCDNFlag(context),
                        is_sound_mode, currentChannel.getIs_foreign(), user_time_zone, currentChannel.getTimeZone());
            } else {
                ApplicationStatisticsReporter.sendStartWatching(currentChannel.getCurrentProgram(), currentChannel.getId(),
                        currentChannel.getName_ru(), playerType, isCDNFlag(context), is_sound_mode,
                        currentChannel.getIs_foreign(), user_time_zone, currentChannel.getTimeZone());
            }
        }
    }

    /**
     * Returns false when no player exists.
     */
    public boolean getPlayWhenReady(){
        try{
            return player.getPlayWhenReady();
        } catch (Exception e){
            return false;
        }

    }

    /**
     * Lets the host turn off the automatic restart after player errors.
     */
    private boolean enable_checking_networking = true;
    public void setEnableCheckingNetworking(boolean new_flag){
        this.enable_checking_networking = new_flag;
    }

    /**
     * Waits 2 s, shows a toast when offline, then restarts the channel either way, if the screen
     * is still started or sound mode plays on. Each player
     * error queues another attempt. setEnableCheckingNetworking(false) turns this off.
     */
    private void checkNetworking() {
        if (enable_checking_networking) {

            Handler handlerNetwork = new Handler();
            handlerNetwork.postDelayed(() -> {
                if (!is_sound_mode && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
                if (!isNetworkConnected()) {
                    Toast.makeText(context, "Отсутствует интернет соединение", Toast.LENGTH_LONG).show();

                }
                resumePlayingNotYaLog(false);
            }, 2000);
        }
    }

    /**
     * Tests only that an active network exists, not that it reaches any server.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Allows one revalidation at a time; it is cleared at once on success and 60 s after a failure
     * by validatePause, so failing checks run at most once a minute.
     */
    private boolean validate_started = false;
    /**
     * Downloads the channel list again after a playback error. On success the host gets the JSON,
     * channelData's list is replaced, each channel in channelsTvProgram takes the new URL and CDN
     * by id (channels missing from the new list keep theirs), and TaskLoadingPlaylist reloads the
     * list. flag_timer is cleared until the reload runs setOnCurrentProgram.
     */
    private void checkValidate() {
        validate_started = true;
        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String jsonResponce) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponce);
                    if (playerInterface != null) {
                        playerInterface.onUpdatedResponse(jsonObject);
                    }
                    channelData.setChannelList(JSONparser.ParseChannelsFromJson(jsonObject));
                    for (int i = 0; i < channelsTvProgram.size() ; i++) {
                        try {
                            String url = Objects.requireNonNull(channelData.getChannelList().getChannelList().get(channelsTvProgram.get(i).getId())).getUrl();
                            String cdn = channelData.getChannelList().getChannelList().get(channelsTvProgram.get(i).getId()).getCdn();
                            channelsTvProgram.get(i).setUrl(url);
                            channelsTvProgram.get(i).setCdn(cdn);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    flag_timer = false;
                    TaskLoadingPlaylist taskLoadingPlaylist = new TaskLoadingPlaylist();
                    taskLoadingPlaylist.execute();
                    validate_started = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    validatePause();
                }
            }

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
        });
        String userTimeZone ="";
        boolean isMoscowTz = false;
        if (context != null) {
            userTimeZone = SettingsManager.UserTimeZone.getUserTimeZone(context);
            isMoscowTz = SettingsManager.UserTimeZone.getMoscowFlag(context);
        } else {
            userTimeZone = "3";
        }

        // Only the text before the first colon of the time zone is sent: "3:30" gives "3", and "3"
        // stays "3".
        downloadPlaylist.loadingPlaylist(context,userTimeZone.split(":")[0], isMoscowTz);

    }

    /**
     * Lifts the validation lock after 60 s.
     */
    private void validatePause() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                validate_started = false;
            }, 60000);
        }  catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables autoplay; called once from onCreateView.
     */
    private void setUpVideo() {
        shouldAutoPlay = true;
    }

    private boolean shouldAutoPlay;

    /**
     * Toggles sound-only mode. changeSoundBtn runs first with the old flag, then the URI switches
     * to the sound URL or back to the stream, and playback restarts unless casting.
     */
    private void changeOnSound() {
        changeSoundBtn();
        if (!is_sound_mode) {
            hlsVideoUri = channelData.getUrlSound();
            is_sound_mode = true;
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.head_on);
            }
        } else {
            hlsVideoUri = getHlsVideo(context, currentChannel);
            is_sound_mode = false;
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.head_off);
            }
        }

        if (!isCastPlaying()) {
            resumePlayingNotYaLog(false);
        }
    }

    /**
     * Called from outside: with the guide open it scrolls the guide down, otherwise it cycles the
     * screen mode like the crop button.
     */
    public void setVideoCrop(){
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
    /**
     * Reads is_sound_mode before it flips: leaving sound mode shows the floating window and cast
     * buttons and hides the sound layout; entering does the opposite.
     */
    private void changeSoundBtn() {
        if (is_sound_mode) {
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.head_off);
                if (buttonImageInImage != null) {
                    buttonImageInImage.setVisibility(View.VISIBLE);
                }

                if (castBtn != null) {
                    castBtn.setVisibility(View.VISIBLE);
                }
            }

            soundLayoutMode.setVisibility(View.INVISIBLE);
        } else {
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.head_on);
                if (buttonImageInImage != null) {
                    buttonImageInImage.setVisibility(View.GONE);
                }

                if (castBtn != null) {
                    castBtn.setVisibility(View.GONE);
                }
            }

            soundLayoutMode.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sound-only button: hidden for web channels, shown for a non-empty sound URL, invisible for a
     * null one; an empty non-null URL leaves it as it was.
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

    private TrackNameProvider trackNameProvider;

    /**
     * Rebuilds the quality list from the video renderer's tracks. It returns early until the track
     * selector has mapped track info, and does nothing for the Valvoro player.
     */
    private void qualityControl() {
        // Everything is hidden first and shown again only when more than one video track is found.
        qualityViewIsGone();
        if (!tv_mode) {
            sound_icon.setVisibility(View.INVISIBLE);
        }


        checkSound();

        if (player != null && playerType != PlayerType.ValvoroPlayer) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null) {
                return;
            }
            List<String> strings = new ArrayList<>();
            List<Integer> integers = new ArrayList<>();

            try {
                trackNameProvider =  new DefaultTrackNameProvider(getResources());
            } catch (Exception e){
                return;
            }

            // Collects every track of every video group in order: integers holds each track's
            // index inside its group and strings its display name.
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (rendererTrackGroups.length == 0) {
                    continue;
                }
                int trackType = player.getExoPlayerRendererType(rendererIndex);
                if (trackType == C.TRACK_TYPE_VIDEO ) {
                    rendererVideoIndex = rendererIndex;
                    videoOverride = player.getExoPlayerTrackSelector().getParameters().getSelectionOverride(rendererIndex, rendererTrackGroups);
                    for (int j = 0; j < rendererTrackGroups.length; j++) {
                        TrackGroup trackGroup = rendererTrackGroups.get(j);
                        for (int k = 0; k < trackGroup.length; k++) {
                            groupIndex = j;
                            integers.add(k);
                            strings.add(trackNameProvider.getTrackName(trackGroup.getFormat(k)));
                        }
                    }
                }
            }
            // A single track leaves the list hidden. Entry 0 of array is AUTO, and entry i matches
            // integers.get(i - 1).
            if (strings.size() > 1) {
                if (!tv_mode) {
                    buttonQuality.setVisibility(View.VISIBLE);
                    buttonQualityLabel.setVisibility(View.VISIBLE);
                }
                String[] array = new String[integers.size() + 1];
                String[] array1 = new String[integers.size() + 1];

                for (int i = 0; i < integers.size() + 1; i++) {
                    if (i == 0) {
                        array[0] = " AUTO";
                        array1[0] = "0";
                    } else {
                        // The label is the first word that contains a dot or an inner comma, cut
                        // to 4 characters. For a name such as "1280 × 720, 2.50 Mbps", "720," is
                        // skipped because nothing follows its comma, and "2.50" gives the label
                        // "2.50Mb" with "2.50" stored in array1; "12.345" would be cut to "12.3".
                        try {
                            String[] s1 = strings.get(i - 1).split(" ");
                            for (String s : s1) {
                                if (s.contains(".")) {
                                    if (s.length() > 4) {
                                        array[i] = s.substring(0, 4);
                                    } else {
                                        array[i] = s;
                                    }
                                    break;
                                } else if (s.contains(",")) {
                                    String[] str = s.split(",");
                                    if (str.length > 1) {
                                        if (str[1].length() > 0) {
                                            if (s.length() > 4) {
                                                array[i] = s.substring(0, 4);
                                            } else {
                                                array[i] = s;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // Without such a word the label is the position plus "q", so the third
                            // entry reads "3q", and array1 gets "0".
                            if (array[i] == null) {
                                array1[i] = "0";
                                array[i] = i + "q";
                            } else {
                                array1[i] = array[i];
                                array[i] += "Mb";
                            }
                        } catch (Exception e) {
                            array1[i] = "0";
                            array[i] = i + "q";
                        }

                    }
                }
                // last is the value of the first listed track and first the value of the last
                // listed track; they only decide which end of the list is higher quality. If
                // either parse fails, last is 1 and first stays 2, so the last entry counts as
                // higher.
                float last = 1;
                float first = 2;
                try {
                    last = Float.parseFloat(array1[1]);
                    first = Float.parseFloat(array1[array1.length - 1]);
                } catch (Exception e8) {
                    last = 1;
                }

                // Defaults used when no context is available: low and manual quality on.
                boolean autoVideoQuality = false;
                boolean highVideoQuality = false;
                boolean lowVideoQuality = true;
                boolean manualVideoQuality = true;

                try {
                    if (context != null) {
                        HashMap<String, Boolean> hashMap = SettingsManager.loadParametersSettings(context);
                        autoVideoQuality = hashMap.get(SettingsManager.AUTO_VIDEO);
                        highVideoQuality = hashMap.get(SettingsManager.HIGH_VIDEO);
                        lowVideoQuality = hashMap.get(SettingsManager.LOW_VIDEO);
                        manualVideoQuality = hashMap.get(SettingsManager.MANUAL_VIDEO);
                    }

                    if (context != null) {
                        boolean isMobilePriority = SettingsManager.getMobilePriority(context);
                        // With the user CDN setting on, a non-foreign channel with a CDN is forced
                        // to low quality; when Advertasing.getAdv is true, manual choice is also
                        // turned off and the quality button hidden.
                        if (SettingsManager.Player.getUserCdn(context)) {
                            boolean isVideoAdvEnable = !Advertasing.getAdv(context);
                            boolean is_foreign = false;

                            try {
                                is_foreign = currentChannel.getIs_foreign();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (channelData.getCdn() != null && !is_foreign) {
                                if (channelData.getCdn().length() > 0) {
                                    if (!isVideoAdvEnable) {
                                        manualVideoQuality = false;
                                        qualityViewIsGone();

                                        autoVideoQuality = false;
                                        highVideoQuality = false;
                                        lowVideoQuality = true;
                                    } else {
                                        autoVideoQuality = false;
                                        highVideoQuality = false;
                                        lowVideoQuality = true;
                                    }
                                }
                            }
                        }

                        // Mobile priority with TYPE_INTERNET 2 also forces low quality.
                        if (isMobilePriority & TYPE_INTERNET == 2) {
                            autoVideoQuality = false;
                            highVideoQuality = false;
                            lowVideoQuality = true;
                        }
                   }
                    // Unless the user picked a quality since the channel started: with manual on,
                    // the saved choice for the channel is used; with manual off or nothing saved
                    // (-1), the preference picks AUTO (0), the higher end or the lower end. With
                    // tracks 0.8, 1.5 and 3.0, last = 0.8 and first = 3.0, so high picks position
                    // 3 and low picks 1.
                    if (!on_changed) {
                        if (manualVideoQuality) {
                            basicQualityPosition = SettingsManager.loadQualityFromKey(context, currentChannel.getId());
                        }

                        if (!manualVideoQuality | basicQualityPosition == -1) {
                            if (autoVideoQuality) {
                                basicQualityPosition = 0;
                            } else {
                                if (highVideoQuality) {
                                    if (first > last) {
                                        basicQualityPosition = strings.size();
                                    } else {
                                        basicQualityPosition = 1;
                                    }
                                } else {
                                    if (lowVideoQuality) {
                                        if (first < last) {
                                            basicQualityPosition = strings.size();
                                        } else {
                                            basicQualityPosition = 1;
                                        }
                                    }
                                }
                            }
                        }
                        // With no preference flag set, a missing saved choice falls back to AUTO.
                        if (basicQualityPosition == -1) {
                            basicQualityPosition = 0;
                        }
                    }
                } catch (NullPointerException e) {
                    basicQualityPosition = 0;
                }

                // A position from 1 to the number of tracks sets an override to that track; AUTO
                // (0) sets no override here.
                boolean pos_chech_notnull = basicQualityPosition != 0;
                boolean pos_check_on_size = basicQualityPosition <= integers.size();


                if (pos_chech_notnull & pos_check_on_size) {
                    videoOverride = null;
                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, integers.get(basicQualityPosition - 1));
                    setVideoQuality();
                }

                // A saved position beyond the list, e.g. 5 with 3 tracks, shows AUTO on the
                // button; no override was set for it above.
                if (basicQualityPosition >= array.length) {
                    basicQualityPosition = 0;
                }

                buttonQuality.setText(array[basicQualityPosition]);

                boolean finalManualVideoQuality = manualVideoQuality;
                // The button and its label open the same list.
                buttonQualityLabel.setOnClickListener((view -> {
                    setVideoQualityFunction(array,integers,  finalManualVideoQuality);
                }));

                buttonQuality.setOnClickListener(view -> {
                    setVideoQualityFunction(array,integers,  finalManualVideoQuality);
                });
            } else {

                qualityViewIsGone();
            }
        }
    }

    /**
     * Toggles the quality list. Opening hides the control view, builds one entry per label with
     * the current one highlighted, and hides the list after 5 s. Tapping an entry saves it per
     * channel when manual choice is on, applies it (0 clears the override) and sets on_changed so
     * later rebuilds keep it.
     */
    private void setVideoQualityFunction(String[] array, List<Integer> integers, boolean finalManualVideoQuality) {
        timerFunctionUpdate();
        if (scrollQualityRoot.getVisibility() == View.VISIBLE) {
            scrollQualityRoot.setVisibility(View.GONE);
            removeQualityHandler();
        } else {
            playerControlView.hide();
            qualityControl.removeAllViews();
            scrollQualityRoot.setVisibility(View.VISIBLE);
            handlerQualityVisibile.postDelayed(runnableQualityVisible, handlerQualityLimit);
            for (int i = 0; i < array.length; i++) {
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.text_view_quality, null);
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
                textView.setText(array[i]);
                textView.setTextSize(14);
                textView.setTag(i);
                textView.setId(i + 314);

                if (basicQualityPosition == i) {
                    textView.setShadowLayer((float) 2.0, 0, 0, Color.WHITE);
                    textView.setTextSize(16);
                }

                textView.setOnClickListener((view) -> {
                    try {
                        int postalCode = (int) textView.getTag();
                        basicQualityPosition = postalCode;

                        if (finalManualVideoQuality) {
                            SettingsManager.saveQualityFromKey(context, currentChannel.getId(), basicQualityPosition);
                        }

                        if (postalCode != 0) {
                            videoOverride = null;
                            videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, integers.get(postalCode - 1));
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
                qualityControl.addView(textView);
            }
        }
    }

    private Runnable runnableQualityVisible;
    private Handler handlerQualityVisibile;
    private int handlerQualityLimit = 5000;

    /**
     * Cancels the automatic hide when the list is closed by hand.
     */
    private void removeQualityHandler(){

        try{
            handlerQualityVisibile.removeCallbacks(runnableQualityVisible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the quality button, its label and the list.
     */
    private void qualityViewIsGone(){
        buttonQualityLabel.setVisibility(View.GONE);
        listQuality.setVisibility(View.GONE);
        buttonQuality.setVisibility(View.GONE);
    }

    /**
     * True only when the guide panel exists and is shown.
     */
    public boolean getVisibilityEpgPanel(){
        return relativeLayoutFragmentEpg != null && relativeLayoutFragmentEpg.getVisibility() == View.VISIBLE;
    }

    private Tracks lastSeenTrackGroupArray;

    /**
     * Applies videoOverride to the video renderer found by qualityControl, or clears its overrides
     * for AUTO, and keeps that renderer enabled. Without a player or mapped track information the
     * NullPointerException is printed and nothing changes.
     */
    private void setVideoQuality() {
        try {
            DefaultTrackSelector.Parameters.Builder parametersBuilder = player.getExoPlayerTrackSelector().buildUponParameters();
            TrackGroupArray rendererTrackGroups = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo().getTrackGroups(rendererVideoIndex);
            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);
            if (videoOverride != null) {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, rendererTrackGroups, videoOverride);
            } else {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }

            player.getExoPlayerTrackSelector().setParameters(parametersBuilder);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * While casting or in sound mode the control view is kept shown unless minimized. visibility
     * != 0 means hidden (View.VISIBLE is 0): the quality list is hidden and, unless blocked or
     * minimized, the host is asked for full screen.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (isCastPlaying | is_sound_mode) {
            if (!is_minimize) {
                playerControlView.show();
            }
        }
        if (visibility != 0) {
            listQuality.setVisibility(View.INVISIBLE);
            if (!blocked) {
                if (playerInterface != null) {
                    if (relativeLayoutFragmentEpg != null) {
                        if (!is_minimize) {
                            playerInterface.needToFullScreen();
                        }
                    }
                }
            }
        }
    }

    boolean blocked = false;

    /**
     * While blocked, hiding the controls does not ask the host for full screen.
     */
    public void setBlock(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Can be called repeatedly: player is nulled, so later calls skip the release. The WebView is
     * destroyed whenever one exists, whatever the current web URL.
     */
    public void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = false;
            player.trySetPlayWhenReady(false);
            player.release();
            player.setExoPlayerTrackSelector(null);
            player = null;
            deinitializationMidrollLogics();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Playback starts from onStart and onResume only after the host has set this.
     */
    private boolean isPlayAllow = false;

    public void setOnPlayAllow(boolean allow){
        isPlayAllow = allow;
    }

    /**
     * On API 24 and up playback restarts here, and onResume covers older versions; nothing starts
     * while casting, in sound mode or during an ad.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isPlayAllow){
            if (Util.SDK_INT > 23 & !isCastPlaying & !is_sound_mode & !is_playing_ads) {
                resumePlaying(false);
            }
        }
    }

    private boolean is_playing_ads = false;

    /**
     * The Valvoro player is stopped or resumed here. ExoPlayer starts are held back through the
     * is_playing_ads checks in onStart, onResume and initPlayer.
     */
    public void setAdPlaying(boolean is_ads){

        if (valvoroTvPlayer != null) {
            if (is_ads) {
                valvoroTvPlayer.stop();
            } else {
                valvoroTvPlayer.resume();
            }
        }
        is_playing_ads = is_ads;
    }

    /**
     * On API 23 and below, or when no player exists, the player is rebuilt here; isFirst tells
     * initPlayer whether this is the first launch for web statistics. On API 24 and up with an
     * existing player it only resumes play.
     */
    @Override
    public void onResume() {
        super.onResume();
        flagGoodStart = false;
        if (!isCastPlaying & !is_sound_mode & !is_playing_ads) {
            if (isPlayAllow) {
                if (player != null) {
                    player.trySetPlayWhenReady(true);
                }
                if (playerInterface != null) {
                    if (!is_minimize) {
                        playerInterface.needToFullScreen();
                    }
                }
                if (Util.SDK_INT <= 23 | player == null) {
                    boolean isFirst = player == null;

                    pausePlaying();

                    resumePlaying(isFirst);
                }
            }
        }
    }

    /**
     * Logs the channel visit, then restarts the current channel or, after the floating window was
     * used, returns to the channel the window showed. The window flag is cleared before
     * setUpVideoInformation, which calls back into this method, so the second pass takes the plain
     * restart.
     */
    private void resumePlaying(boolean isFirst) {

        Channel channel = currentChannel;
        if (channel != null) {
            ApplicationStatisticsReporter.sendMoveOnChannel(channel);
        } else {
            try {
                // Without currentChannel, the channel is found through the list's ids at the
                // current position.
                Channel channel1 = channelData.getChannelList().getChannelList().get(channelData.getChannelList().getIds().get(channelData.getCurrentPosition()));
                ApplicationStatisticsReporter.sendMoveOnChannel(channel1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (context != null) {
            if (channelData != null) {
                if (SettingsManager.PlayerWindowService.getFlagPlayerWindow(context)) {
                    SettingsManager.PlayerWindowService.setFlagPlayerWindow(context, false);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("PLAYER_PREFERENCES", Context.MODE_PRIVATE);


                    int pos;
                    try {
                        // Position saved by startService; the current position is the fallback.
                        pos = sharedPreferences.getInt("current_position_player_window", channelData.getCurrentPosition());
                    } catch (Exception e) {
                        pos = 0;
                    }

                    if (pos != channelData.getCurrentPosition()) {
                        channelData.setCurrentPosition(pos);

                        // channelsTvProgram must be loaded here, since a null list throws.
                        currentChannel = channelsTvProgram.get(pos);

                        setUpVideoInformation();

                        if (channelIconsAdapter != null) {
                            channelIconsAdapter.updateCurrentPosition(pos);
                        }
                    } else {

                        resumePlayingNotYaLog(isFirst);
                    }
                } else {

                    resumePlayingNotYaLog(isFirst);
                }
            } else {

                resumePlayingNotYaLog(isFirst);
            }
        } else {

            resumePlayingNotYaLog(isFirst);
        }
    }

    /**
     * Full restart: release, allow autoplay, rebuild for the current channel.
     */
    private void resumePlayingNotYaLog(boolean isFirst){

        releasePlayer();
        shouldAutoPlay = true;
        initPlayer(isFirst);
    }

    public void setTouch(boolean is_touch){
        this.is_touch = is_touch;
    }

    /**
     * While false, the touch handler ignores all gestures.
     */
    private boolean is_touch = true;

    /**
     * Sound-only mode keeps playing in the background, and in multi-window mode on API 24 and up
     * playback continues as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!is_sound_mode) {
            if (isNotDoubleScreen()) {
                pausePlaying();
            }
        }
    }

    /**
     * Releases the player entirely rather than pausing it; the next resume builds a new one.
     */
    public void pausePlaying(){
        if (player != null) {
            player.trySetPlayWhenReady(false);
        }

        releasePlayer();
    }

    /**
     * Statistics stop and, on API 24 and up, the player is released; sound-only mode skips both.
     */
    @Override
    public void onStop() {

        super.onStop();
        if (!is_sound_mode) {
            try {
                stopWatchTimes();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        }
    }

    /**
     * True when not in multi-window mode; before API 24 or without a context it is always true.
     */
    private boolean isNotDoubleScreen() {
        boolean multi = true;
        if (Build.VERSION.SDK_INT >= 24) {
            if (context != null) {
                multi = !((Activity) context).isInMultiWindowMode();
            }
        }
        return multi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound-only player outlives onStop; it ends with the fragment.
        releasePlayer();
    }

    /**
     * Undoes onCreateView's receiver registration and stops the EPG loop and the sleep timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (context != null && networkChangeReceiver != null) {
            context.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        removeEpgHandler();
        timerRemove();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }



    /**
     * Advances to the next screen mode unless minimized, applies it, and saves it per channel when
     * the proportions setting is on.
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
     * Modes: 0 fill; 1 to 3 fixed 4:3, 16:9 and 2:1; 4 to 9 those ratios enlarged by 15% or 30%;
     * 10 fit. Any other value goes back to 0, so tapping from 10 gives 11 and returns to fill.
     * When minimized the fit layout is used and the stored mode is kept.
     */
    private void setOnBasicColibrate(){

        int currentPosition = basicScreenPosition;
        if (is_minimize) {
            currentPosition = 0;
        }
        switch (currentPosition){
            case 0:
                if (!is_minimize) {
                    basicScreenPosition = 0;
                    setVideoOnFull();
                } else {
                    setVideoOnBase();
                }
                break;
            case 1:
                setVideoNonMVideo(4, 3);
                break;
            case 2:
                setVideoNonMVideo(16, 9);
                break;
            case 3:
                setVideoNonMVideo(2, 1);
                break;
            case 4:
                setVideoFullPercent(4, 3,15);
                break;
            case 5:
                setVideoFullPercent(4, 3,30);
                break;
            case 6:
                setVideoFullPercent(16, 9, 15);
                break;
            case 7:
                setVideoFullPercent(16, 9, 30);
                break;
            case 8:
                setVideoFullPercent(2, 1,15);
                break;
            case 9:
                setVideoFullPercent(2, 1,30);
                break;
            case 10:
                setVideoOnBase();
                break;

            default:
                if (!is_minimize) {
                    basicScreenPosition = 0;
                    setVideoOnFull();
                } else {
                    setVideoOnBase();
                }
                break;
        }
    }

    /**
     * Enlarges the screen by percent and fits the ratio to the smaller result. Portrait 1080 ×
     * 1920 at 15% with 4:3: widths give 1242 < 2208, so the view is 1242 × 931.5. Landscape 1920 ×
     * 1080: heights give 1242, so the view is 1242 × 4 / 3 = 1656 wide by 1242 high.
     */
    private  void setVideoFullPercent(int width, int height, int percent){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float h = displayMetrics.heightPixels;
        float w = displayMetrics.widthPixels;

        float withd_max = h + ((h/100f) * percent);
        float widt_max = w + ((w/100f) * percent);
        if (widt_max < withd_max) {
            float heit_main = widt_max * height;
            heit_main = heit_main / width;
            setVideoResize(widt_max, heit_main);
        } else {
            float widt_main = withd_max * width;
            widt_main = widt_main / height;
            setVideoResize(widt_main, withd_max);
        }
    }

    /**
     * Fits the ratio to the shorter side. Portrait 1080 × 1920 with 4:3 gives 1080 × 810;
     * landscape 1920 × 1080 gives 1440 × 1080.
     */
    private void setVideoNonMVideo(int width, int height){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float h = displayMetrics.heightPixels;
        float w = displayMetrics.widthPixels;

        if (w < h) {
            float heit_main = w * height;
            float widt_main = heit_main / width;
            setVideoResize(w, widt_main);
        } else {
            float widt_main = h * width;
            float heit_main = widt_main / height;
            setVideoResize(heit_main, h);
        }
    }
    /**
     * FILL stretches the video into this exact pixel box, centred in the frame.
     */
    private void setVideoResize(float width, float height){
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                (int) width, (int)height, Gravity.CENTER);
        mPlayerView.setLayoutParams(lParams);
    }

    /**
     * Wraps the video and keeps its own aspect ratio (FIT), centred.
     */
    private void setVideoOnBase(){

        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(lParams);
    }

    /**
     * Fills the whole frame, stretching the video if needed.
     */
    private void setVideoOnFull(){

        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(lParams);
    }

    /**
     * Hands playback to the floating window service through the PLAYER_PREFERENCES store: window
     * size, stream URI, position (0 without a player), channel index and the channel list as Gson
     * JSON. On API 23 and up without overlay permission it opens the permission screen and stops;
     * otherwise it starts the service and sends the app home.
     */
    private void startService(){
        removeRunnableWatchTimePause();
        SharedPreferences sharedPreferences = context.getSharedPreferences("PLAYER_PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        calculateLayoutParamsUnFullMode();
        editor.putInt("height_on_window", (int) sub_height);
        editor.putInt("width_on_window", (int) sub_width);
        editor.putString("url_on_window", hlsVideoUri);
        try {
            long cur_pos = player.getExoPlayer().getCurrentPosition();
            editor.putLong("player_pos_on_window", cur_pos);
        } catch (Exception e) {
            editor.putLong("player_pos_on_window", 0);
        }


        editor.putInt("current_position_player_window", channelData.getCurrentPosition());

        String json = new Gson().toJson(channelsTvProgram);
        editor.putString("player_channel_list", json);

        editor.apply();
        editor.commit();

        try {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent2, 123);
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent(getActivity(), playerWindowService.getClass());
            context.startService(intent);
            svApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Window size in 16:9: portrait 1080 × 1920 gives 540 × 303.75, landscape 1920 × 1080 gives
     * 640 × 360.
     */
    private void calculateLayoutParamsUnFullMode(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;

        if (h > w) {
            sub_width = w / 2.0f;
            sub_height = (sub_width * 9.0f) / 16.0f;
        } else {
            sub_height = h / 3.0f;
            sub_width = (sub_height * 16.0f) / 9.0f;
        }
    }

    /**
     * Shows the floating window and cast buttons on phones outside sound mode; hides them on TV,
     * in sound mode, or on any exception, such as null views in the TV layout.
     */
    private void checkTvAvailabile(){
        try {
            if (!is_sound_mode) {
                UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    buttonImageInImage.setVisibility(View.GONE);
                    castBtn.setVisibility(View.GONE);
                } else {
                    buttonImageInImage.setVisibility(View.VISIBLE);
                    castBtn.setVisibility(View.VISIBLE);
                }
            } else {

                buttonImageInImage.setVisibility(View.GONE);
                castBtn.setVisibility(View.GONE);
            }
        } catch (Exception e){
            if (buttonImageInImage != null & castBtn != null) {
                buttonImageInImage.setVisibility(View.GONE);
                castBtn.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * Hides the floating window button.
     */
    public void setDoubleMode(){
        if (buttonImageInImage != null) {
            buttonImageInImage.setVisibility(View.GONE);
        }
    }

    // Midroll ads are switched off
    private boolean isMidrollHasAllow() {
        return false;
    }

    /**
     * Saves an empty program list under the given key on a background thread, without using the
     * list passed to execute, then resets the guide panel on phones while the EPG button is
     * hidden.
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
        protected Void doInBackground(List<EpgProgramm>...lists) {

            List<EpgProgramm> epg_list = new ArrayList<>();
            FileManager.saveEpg(context, key, epg_list);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!tv_mode) {
                if (epgButton.getVisibility() != View.VISIBLE) {
                    preSetUpEpg();
                }
            }
        }
    }

    /**
     * Builds the channel list in id order off the main thread, then on the main thread sets
     * channelsTvProgram and currentChannel from the saved position and finishes setup: cast,
     * stream URI, last channel, screen mode, EPG, arrows and the icon strip.
     */
    private class TaskLoadingPlaylist extends AsyncTask<Void,Void,Void> {

        private List<Channel> loadedChannels;

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                ChannelList channelList = channelData.getChannelList();
                List<String> id = channelList.getIds();
                List<Channel> list = new ArrayList<>();

                for (int i = 0; i < id.size(); i++){
                    list.add(channelList.getChannelList().get(id.get(i)));
                }
                loadedChannels = list;


            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed build keeps the previous list; if the very first build fails, the list
            // stays null and the get below throws, which is printed.
            if (loadedChannels != null) channelsTvProgram = loadedChannels;
            try {
                currentChannel = channelsTvProgram.get(channelData.getCurrentPosition());
                try {
                    initializationCastTranslation();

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
                    loadColibrationUserVideoParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                on_changed = false;
                setOnCurrentProgram();
                setUpVisibleNextPrevControls();

                if (!tv_mode) {
                    setUpRecyclerIcons();
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private PlayerLiveFragmentBuilder playerLiveFragmentBuilder;
    /**
     * Argument keys read in onCreate.
     */
    private static final String CHANNEL_LIST = "channel_list";
    private static final String CHANNEL = "channel";
    private static final String POSITION = "position";
    /**
     * Key of the program array in the EPG download response.
     */
    private static final String DATA_JSON = "data";

    private ValvoroTVPlayerFragment valvoroTVPlayerFragment;

    /**
     * The Valvoro player's dialog buttons have no effect here.
     */
    private  DialogButtonListener dialogListener = new DialogButtonListener() {
        @Override
        public void onCancelPressed() {

        }

        @Override
        public void onPositivePressed() {

        }

        @Override
        public void onNegativePressed() {
        }
    };

    /**
     * Statistics for the Valvoro path start here, since it has no ExoPlayer READY callback. If an
     * ad is running, the player is stopped at once instead.
     */
    private ValvoroTVPlayerListener tv1PlayerListener = new ValvoroTVPlayerListener() {
        @Override
        public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTvPlayerApi) {
            valvoroTvPlayer = valvoroTvPlayerApi;
            if (is_playing_ads) {
                valvoroTvPlayer.stop();
            } else {
                sendWatchTimeFirst();
                sendStartWatching(currentChannel);
            }
            valvoroTVPlayerFragment.setPlayerViewFillType(1);
        }

        @Override
        public void onTimezoneChanged(String s) {

        }

        @Override
        public void onPreviousClick() {

        }

        @Override
        public void onSkipPrevious() {

        }

        @Override
        public void onPauseClick() {

        }

        @Override
        public void onPlayClick() {


        }

        @Override
        public void onStopClick() {

        }

        @Override
        public void onNextClick() {

        }

        @Override
        public void onSkipNext() {

        }

        @Override
        public void onErrorValvoroTVPlayer(String s, VideoPlayer.ErrorCode errorCode, boolean b) {

        }

        @Override
        public void onPlaylistNext() {

        }

        @Override
        public void onAdvertValvoroTVPlayer(boolean b) {

        }

        @Override
        public void onPausedAdvertValvoroTVPlayer() {

        }

        @Override
        public void onTimelineChanged(long position) {

        }

        @Override
        public void onSeek(int position) {

        }

        @Override
        public void onQualityClick() {

        }

        @Override
        public void onMute(boolean b) {

        }
    };


}
