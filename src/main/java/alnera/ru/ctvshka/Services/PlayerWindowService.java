/*
 * Shows a live HLS stream in a draggable overlay window drawn over other apps, using ExoPlayer,
 * with a bottom bar of three controls (open the full app, play/pause, close) and, when more than
 * one channel is saved, a horizontal strip of channel icons. onCreate reads the window size,
 * stream URL, start position, current channel index and a JSON channel list from the
 * "PLAYER_PREFERENCES" store, builds the views, creates the player and adds the window through
 * WindowManager. The player is torn down and rebuilt through releasePlayer and
 * initializationPlayer when a playback error follows a successful start or when another channel is
 * picked; the last position, play state and channel index are kept in fields across that cycle.
 * Whenever tracks change, setLowQuality pins the video renderer to one chosen track through a
 * selection override.
 */
package alnera.ru.ctvshka.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctvshka.Adapters.ChannelIconsAdapter;
import alnera.ru.ctvshka.MainActivity;
import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.SettingsManager;

/**
 * Started service with no binding; its whole lifetime is the overlay window, which destroyPlayer
 * removes before stopping the service.
 */
public class PlayerWindowService extends Service {

    /**
     * Keys read from the "PLAYER_PREFERENCES" store in setUpPlayerLayoutParams;
     * player_position_current is also written back whenever the channel changes or the full app is
     * opened.
     */
    public final static String height_player_window_mode = "height_on_window";
    public final static String width_player_window_mode = "width_on_window";
    public final static String player_channels_list = "player_channel_list";
    public final static String player_url_window_mode = "url_on_window";
    public final static String player_position_window_mode = "player_pos_on_window";
    public final static String player_position_current = "current_position_player_window";


    /**
     * Height-to-width ratio of each control button; with width 600 a button is 120 wide and
     * (int)(120 * 0.83) = 99 high.
     */
    private final static float ration = (float) 0.83;


    /**
     * Records the play-when-ready flag in releasePlayer; initializationPlayer applies it first,
     * but statePlay is applied later in the same method and takes precedence.
     */
    private boolean shouldAutoPlay = false;

    private int height = 0;
    private int width = 0;

    private int height_control = 0;
    private int width_control = 0;


    /**
     * Playback position in milliseconds, loaded from preferences, refreshed by releasePlayer and
     * used by the seek after prepare; set to 0 on close and on a channel switch.
     */
    private long playerPosition = 0;

    /**
     * True while the user wants playback running; the play/pause button toggles it and it is
     * reapplied to each newly built player.
     */
    private boolean statePlay = true;

    /**
     * Index into channelsTvProgram of the channel now playing.
     */
    private int positionTvProgram = 0;

    private List<Channel> channelsTvProgram;

    private ChannelIconsAdapter channelIconsAdapter;


    /**
     * Set once the current player reaches STATE_READY; onPlayerError only rebuilds the player
     * while it is true.
     */
    private boolean flagGoodStart = false;

    private int timeout_statitics_lime = 60000;
    private int timeout_statitics_lime_pause = 5000;


    private DefaultDataSourceFactory mediaDataSourceFactory;

    private String hlsVideoUri;



    private WindowManager windowManager;
    private RelativeLayout playerWindowService;
    private WindowManager.LayoutParams playerWindowServiceLayoutParams;


    private RelativeLayout playerLayoutView;
    private RelativeLayout.LayoutParams playerLayoutViewLayoutParams;


    private RelativeLayout playerControls;
    private ImageView image_close;
    private ImageView image_full;
    private ImageView image_play_stop;

    private RelativeLayout.LayoutParams playerControlsParams;
    private RelativeLayout.LayoutParams imageControlLayoutParamsFull;
    private RelativeLayout.LayoutParams imageControlLayoutParamsClose;
    private RelativeLayout.LayoutParams imageControlLayoutParamsPlayStop;


    private RecyclerView recyclerIcons;
    private RelativeLayout iconsFastPanelRelative;
    private RelativeLayout.LayoutParams iconsFastPanelRelativeParams;


    private SimpleExoPlayer player;
    private PlayerView mPlayerView;
    private FrameLayout.LayoutParams playerViewLayoutParams;

    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Start time of the HLS media playlist in whole seconds, or 0 when the manifest cannot be
     * read.
     */
    public long frame_timestamp = 0;



    private TrackNameProvider trackNameProvider;

    /**
     * Index of the renderer reporting TRACK_TYPE_VIDEO, found in setLowQuality and used by
     * setVideoQuality.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;


    /**
     * Override handed to setVideoQuality; a null value makes it clear any override on the video
     * renderer instead.
     */
    private DefaultTrackSelector.SelectionOverride videoOverride;

    /**
     * Lets onTracksChanged skip work when the same TrackGroupArray instance is reported again;
     * reset to null for every new player.
     */
    private TrackGroupArray lastSeenTrackGroupArray;




    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The views must exist before setUpLayoutParams, which also creates
        // iconsFastPanelRelative, and that must finish before initializationPlayer, which reads
        // hlsVideoUri loaded there.
        playerWindowService = new RelativeLayout(getApplicationContext());
        playerLayoutView = new RelativeLayout(getApplicationContext());
        playerControls = new RelativeLayout(getApplicationContext());

        image_close = new ImageView(getApplicationContext());
        image_full = new ImageView(getApplicationContext());
        image_play_stop = new ImageView(getApplicationContext());

        setUpLayoutParams();

        initializationPlayer(getApplicationContext());


        playerLayoutView.setLayoutParams(playerLayoutViewLayoutParams);
        playerLayoutView.setKeepScreenOn(true);


        playerControls.setLayoutParams(playerControlsParams);
        playerControls.setBackgroundColor(getResources().getColor(R.color.IlIllllII1));

        image_play_stop.setLayoutParams(imageControlLayoutParamsPlayStop);
        image_full.setLayoutParams(imageControlLayoutParamsFull);
        image_close.setLayoutParams(imageControlLayoutParamsClose);


        image_play_stop.setImageResource(2131231267);
        image_full.setImageResource(R.drawable.lll1lllI11);
        image_close.setImageResource(2131231264);


        playerControls.addView(image_full);
        playerControls.addView(image_play_stop);
        playerControls.addView(image_close);

        image_play_stop.setOnClickListener(view -> {
            // Only the play-when-ready flag changes, so the stream stays prepared while paused.
            if (statePlay){
                    statePlay = false;
                    image_play_stop.setImageResource(R.drawable.llIIll1III);
                    player.setPlayWhenReady(false);
            }else{
                    statePlay = true;
                    image_play_stop.setImageResource(2131231267);
                    player.setPlayWhenReady(true);
            }
        });

        image_close.setOnClickListener(view -> {
            // Zeroing the position makes closing discard where playback stood.
            playerPosition = 0;
            destroyPlayer();
        });

        // The app is brought forward first, so the channel index it reads is already stored before
        // the overlay goes away.
        image_full.setOnClickListener(view -> {
            resumeApplication();
            destroyPlayer();
        });


        playerWindowService.setBackgroundColor(getResources().getColor(2131099740));
        playerWindowService.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Player area first, then the icon strip, which has no placement rule and so sits over the
        // top of the player.
        playerWindowService.addView(playerLayoutView);
        playerWindowService.addView(iconsFastPanelRelative);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        windowManager.addView(playerWindowService, playerWindowServiceLayoutParams);

        playerWindowService.setOnTouchListener(new View.OnTouchListener() {
            // Edits the same LayoutParams object that was passed to addView, so each update moves
            // the existing window.
            private WindowManager.LayoutParams lp = playerWindowServiceLayoutParams;
            private int iniX;
            private int iniY;
            private float touchX;
            private float touchY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch while the controls are hidden shows them and the icon strip, and
                // schedules them to hide again.
                if (playerControls.getVisibility() == View.GONE){
                    playerControls.setVisibility(View.VISIBLE);
                    iconsFastPanelRelative.setVisibility(View.VISIBLE);
                    hideControl();
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the window origin and the finger's screen position at touch
                        // start; moves are measured from these.
                        iniX = lp.x;
                        iniY = lp.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New origin is the start origin plus the finger's travel; starting at (0,
                        // 100) with a down at (200, 300), a move to (250, 280) puts the window at
                        // (50, 80).
                        lp.x = iniX + (int) (event.getRawX() - touchX);
                        lp.y = iniY + (int) (event. getRawY() - touchY);
                        windowManager.updateViewLayout(playerWindowService, lp);
                        break;
                }
                // Consuming every event keeps the down, move and up of one gesture coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Hides the controls and icon strip 5000 ms later; touches made while they are visible
     * schedule nothing, so they hide 5 s after they were shown.
     */
    private void hideControl(){
        // Built on the thread that calls it, which for this service's callbacks is the main
        // thread, so the Runnable may touch views.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
                    playerControls.setVisibility(View.GONE);
                    iconsFastPanelRelative.setVisibility(View.GONE);
                    },
                5000);
    }

    private void initializationPlayer(Context context) {
        // A new player starts unproven, so if it fails before reaching STATE_READY onPlayerError
        // does not rebuild it again.
        flagGoodStart = false;

        mPlayerView = new PlayerView(context);
        bandwidthMeter = new DefaultBandwidthMeter();
        // Every HTTP request for the stream carries the app's user agent and feeds the bandwidth
        // meter used by adaptive selection.
        mediaDataSourceFactory = new DefaultDataSourceFactory(context,  UserAgent.getUserAgent(context), bandwidthMeter);

        playerViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        mPlayerView.setLayoutParams(playerViewLayoutParams);

        // The built-in controller is off; the custom bar in playerControls handles play and pause.
        mPlayerView.setUseController(false);

        lastSeenTrackGroupArray = null;

        mPlayerView.requestFocus();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        LoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();

        // Passing true makes the player request and follow audio focus itself.
        player.setAudioAttributes(audioAttributes,true);

        player.setPlayWhenReady(shouldAutoPlay);
        player.addAnalyticsListener(new EventLogger(trackSelector));


        MediaSource videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                .createMediaSource(Uri.parse(hlsVideoUri));



        player.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                try {
                    // startTimeUs is in microseconds, so dividing by 1,000,000 gives seconds;
                    // 1,500,000,000,000,000 µs becomes 1,500,000,000 s. A null or non-HLS manifest
                    // throws here and falls back to 0.
                    frame_timestamp = ((HlsManifest) manifest).mediaPlaylist.startTimeUs / (long) 1000000;
                }catch (Exception exception){
                    frame_timestamp = 0;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                // Compares instances, so work runs only when a new set of track groups arrives,
                // and then the quality override is reapplied for it.
                if (trackGroups != lastSeenTrackGroupArray) {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null) {
                        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            Log.e("logs", "error_unsupported_video");
                        }
                        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            Log.e("logs", "error_unsupported_audio");
                        }
                    }
                    lastSeenTrackGroupArray = trackGroups;
                    setLowQuality();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Rebuilds the same stream after a playback error, only once this player reached
            // STATE_READY. releasePlayer keeps the current position.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (player != null && flagGoodStart){
                    releasePlayer();
                    initializationPlayer(getApplicationContext());
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY ) {
                    if (!flagGoodStart){
                        flagGoodStart = true;
                    }
                }
            }

            @Override
            public void onSeekProcessed() {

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
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
        });

        // Prepare first, then seek, so playback resumes at the stored or saved position rather
        // than at the start.
        player.prepare(videoSource);
        player.seekTo(playerPosition);

        mPlayerView.setPlayer(player);

        // Also called from onTracksChanged, because the override can only be built once mapped
        // track info exists.
        setLowQuality();
        player.setPlayWhenReady(statePlay);
        mPlayerView.setShowBuffering(true);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        playerLayoutView.setBackgroundColor(Color.BLACK);
        // The controls are added after the video view so they draw on top; releasePlayer clears
        // this container, so every rebuild adds both again.
        playerLayoutView.addView(mPlayerView);
        playerLayoutView.addView(playerControls);

        hideControl();
    }

    /**
     * True when either CDN setting is on; any exception while reading them counts as false.
     */
    private boolean isCdnVideo(){
        boolean answer = false;
        try {
            if (SettingsManager.Player.getUseCDNTrigger(getApplicationContext()) || SettingsManager.Player.getUserCdn(getApplicationContext())) {
                answer = true;
            }
        }catch (Exception ex){}

        return answer;
    }

    private void releasePlayer(){
        if (player != null) {
            // Position and play flag are saved before release, so the next initializationPlayer
            // can resume at the same place.
            playerPosition = player.getCurrentPosition();
            playerLayoutView.removeAllViews();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            // Nulling the player makes setLowQuality return early and the player != null check in
            // onPlayerError fail until a new one is built.
            player = null;
            trackSelector = null;

        }
    }

    private void destroyPlayer(){
        releasePlayer();

        // The view must be detached before stopSelf; onDestroy checks getParent so it does not
        // remove it a second time.
        windowManager.removeView(playerWindowService);

        stopSelf();
    }


    private void resumeApplication(){
        // Stores the current channel index and opens MainActivity; NEW_TASK is needed because a
        // service context starts it, and REORDER_TO_FRONT brings an existing instance forward
        // instead of stacking another.
        SettingsManager.PlayerWindowService.setFlagPlayerWindow(getApplicationContext(),true);

        SharedPreferences.Editor editor =  getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE).edit();
        editor.putInt(player_position_current,positionTvProgram);
        editor.apply();
        editor.commit();

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        getApplicationContext().startActivity(notificationIntent);
    }

    private void setLowQuality() {
        if (player == null) return;

        // Null until the track selector has mapped tracks, so calls made right after prepare
        // return here.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) return;

        // Parallel lists, one entry per video track: groups holds the group index, bitrates the
        // track index inside that group, resolution the display name.
        List<Integer> bitrates = new ArrayList<>();
        List<String> resolution = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();


        trackNameProvider = new DefaultTrackNameProvider(getResources());

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);

            if (rendererTrackGroups.length == 0) {
                continue;
            }

            // When several renderers are video, the last one with tracks wins rendererVideoIndex.
            int trackType = player.getRendererType(i);

            if (trackType == C.TRACK_TYPE_VIDEO) {
                rendererVideoIndex = i;
                // Current override for this renderer, replaced below when a track is picked.
                videoOverride = trackSelector.getParameters().getSelectionOverride(i, rendererTrackGroups);

                for (int j = 0; j < rendererTrackGroups.length; j++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        // Each collected track keeps its own group, which the override below uses.
                        groupIndex = j;
                        groups.add(j);
                        bitrates.add(k);
                        resolution.add(trackNameProvider.getTrackName(trackGroup.getFormat(k)));
                    }
                }
            }
        }

        // Only acts when there are at least two video tracks to choose from.
        if (resolution.size() > 1) {
            String[] arr_new = new String[ bitrates.size() + 1];

            float height = 1;
            float height_temp = 2;

            // When either parse throws, the defaults 1 and 2 stay, so height_temp is not below
            // height and code is 1, choosing the first collected track.
            try{height = Float.parseFloat(arr_new[1]);
            height_temp = Float.parseFloat(arr_new[arr_new.length - 1]);}catch(Exception ex){}
            int code = 0;

            // code is a 1-based position in the lists: the last track when height_temp < height,
            // otherwise the first.
            if (height_temp < height){
                code = resolution.size();
            }else{
                code = 1;}

            // Bounds check before the 1-based lookup; with three tracks and code 1, groups.get(0)
            // and bitrates.get(0) give the group and track of the first entry.
            if ( (code != 0) & (code <= bitrates.size()) ){
                videoOverride = null;
                groupIndex = groups.get(code - 1);
                videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, bitrates.get(code - 1));
                setVideoQuality();
            }
        }
    }

    private void setVideoQuality() {
        try {
            // Starts from the current parameters so settings for other renderers are kept.
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            TrackGroupArray rendererTrackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererVideoIndex);
            // Re-enables the video renderer in case it was off before the override is set.
            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);

            if (videoOverride != null) {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, rendererTrackGroups, videoOverride);
            } else {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }
            trackSelector.setParameters(parametersBuilder);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setUpLayoutParams(){
        setUpPlayerWindowServiceLayoutParams();
        setUpPlayerLayoutParams();
    }


    private void setUpPlayerLayoutParams(){
        SharedPreferences sharedPreferences = getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE);

        // Missing values read as 0, which gives a zero-size player and zero-size controls.
        height = sharedPreferences.getInt(height_player_window_mode, 0);
        width = sharedPreferences.getInt(width_player_window_mode, 0);

        hlsVideoUri = sharedPreferences.getString(player_url_window_mode, "");
        playerPosition = sharedPreferences.getLong(player_position_window_mode, 0);
        positionTvProgram = sharedPreferences.getInt(player_position_current, 0);

        String serializedObject = sharedPreferences.getString(player_channels_list, null);

        if (serializedObject != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Channel>>(){}.getType();
            // Gson rebuilds the channel list from the stored JSON array.
            channelsTvProgram = gson.fromJson(serializedObject, type);
        }else{
            channelsTvProgram = new ArrayList<>();
        }

        // Each of the three buttons takes a fifth of the window width; the bar is as tall as one
        // button.
        width_control = (int) (width / 5f);
        height_control = (int) (width_control * ration);



        playerLayoutViewLayoutParams = new RelativeLayout.LayoutParams(width,height);

        imageControlLayoutParamsFull = new RelativeLayout.LayoutParams(width_control, height_control);
        // -1 is RelativeLayout.TRUE; the full-app button sits left, play/pause in the centre,
        // close on the right.
        imageControlLayoutParamsFull.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);

        imageControlLayoutParamsPlayStop = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsPlayStop.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);

        imageControlLayoutParamsClose = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);


        playerControlsParams = new RelativeLayout.LayoutParams(width, height_control);
        // The control bar hugs the bottom edge of the player area.
        playerControlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

        iconsFastPanelRelativeParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run before the next line, because setUpRecyclerIcons creates
        // iconsFastPanelRelative.
        setUpRecyclerIcons();

        iconsFastPanelRelative.setLayoutParams(iconsFastPanelRelativeParams);
    }


    private void setUpPlayerWindowServiceLayoutParams(){
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        playerWindowServiceLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        playerWindowServiceLayoutParams.x = 0;
        // Starting offset from the top-left corner; the drag handler changes x and y from here.
        playerWindowServiceLayoutParams.y = 100;
    }

    private void setUpRecyclerIcons(){
                    recyclerIcons = new RecyclerView(getApplicationContext());
                    iconsFastPanelRelative = new RelativeLayout(getApplicationContext());
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The icon strip is filled only when there are at least two channels;
                    // otherwise the panel stays empty and the list is hidden.
                    if (channelsTvProgram != null){
                        if (channelsTvProgram.size() > 1){
                            try {
                                channelIconsAdapter = new ChannelIconsAdapter(
                                        getApplicationContext(),
                                        inflater,
                                        channelsTvProgram,
                                        positionTvProgram
                                );
                                channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                                    @Override
                                    public void needToUpdate() {
                                        channelIconsAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTvChange(int position) {
                                        // Picking the channel that is already playing does
                                        // nothing.
                                        if (positionTvProgram != position){
                                            positionTvProgram = position;
                                            channelIconsAdapter.updateCurrentPosition(positionTvProgram);

                                            // Saves the new index so the full app opens on the
                                            // same channel.
                                            SharedPreferences.Editor editor =  getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE).edit();
                                            editor.putInt(player_position_current,positionTvProgram);
                                            editor.apply();
                                            editor.commit();
                                            setUpVideoInformation();
                                        }
                                    }
                                });
                                recyclerIcons.setAdapter(channelIconsAdapter);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

                                recyclerIcons.setLayoutManager(linearLayoutManager);

                                recyclerIcons.setVisibility(View.VISIBLE);
                                // Opens the strip scrolled to the channel now playing.
                                recyclerIcons.scrollToPosition(positionTvProgram);
                                iconsFastPanelRelative.addView(recyclerIcons);
                            }catch (Exception ex){
                                recyclerIcons.setVisibility(View.GONE);
                            }
                        }else{
                            recyclerIcons.setVisibility(View.GONE);
                        }
                    }else{
                        recyclerIcons.setVisibility(View.GONE);
                    }
    }

    private void setUpVideoInformation(){
        if (isCdnVideo()){
            // Uses the CDN address when either CDN setting is on, otherwise the plain stream URL.
            hlsVideoUri = channelsTvProgram.get(positionTvProgram).getCdn();
        }else{
            hlsVideoUri = channelsTvProgram.get(positionTvProgram).getUrl();
        }

        releasePlayer();
        // Zeroed after releasePlayer, which had saved the old channel's position, so the new
        // channel starts from its beginning.
        playerPosition = 0;
        initializationPlayer(getApplicationContext());
        try{
            // A channel switch always resumes playback and resets the button icon, even if the old
            // channel was paused.
            statePlay = true;
            image_play_stop.setImageResource(2131231267);
            player.setPlayWhenReady(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Covers system-initiated stops too; the getParent check skips removal when destroyPlayer
        // already removed the window.
        releasePlayer();
        if (windowManager != null && playerWindowService.getParent() != null)
            windowManager.removeView(playerWindowService);
        super.onDestroy();
    }
}
