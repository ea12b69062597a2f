/*
 * Shows a draggable floating window over other apps that plays a channel's HLS stream with
 * ExoPlayer, with play/pause, close and full-screen buttons and a strip of channel icons. onCreate
 * reads the window size, stream address, position and channel list from "PLAYER_PREFERENCES",
 * builds the views, creates the player and adds the root view to WindowManager. When a player
 * instance first reaches READY, its listener starts the statistics timers, and the buttons pause
 * or cancel them. Changing channel and recovering from an error both call releasePlayer and then
 * initializationPlayer, in that order, because the second re-adds views that the first detaches.
 */
package alnera.ru.ctv.Services;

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
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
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

import alnera.ru.ctv.Adapters.ChannelIconsAdapter;
import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.ctv.MainActivity;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.SettingsManager;

/**
 * Holds the overlay views, the current player with its track selector, and three Handler timers
 * for statistics. The Handlers are created in onCreate, so their runnables run on the main looper.
 * Only the mediascope request runs on a thread of its own. onBind returns null, so the service is
 * only started, never bound.
 */
public class PlayerWindowService extends Service
{
    /**
     * Keys in "PLAYER_PREFERENCES" that setUpPlayerLayoutParams reads: window height and width in
     * pixels, stream address, start position in milliseconds, current channel index and the
     * channel list as Gson JSON. player_position_current is also written back when the channel
     * changes or the full-screen button is pressed.
     */
    public static final String height_player_window_mode = "height_on_window";
    public static final String width_player_window_mode = "width_on_window";
    public static final String player_url_window_mode = "url_on_window";
    public static final String player_position_window_mode = "player_pos_on_window";
    public static final String player_position_current = "current_position_player_window";
    public static final String player_channels_list = "player_channel_list";
    /**
     * Copied from the player's play-when-ready in releasePlayer and given to the next instance
     * before prepare.
     */
    private boolean shouldAutoPlay = false;
    private int height = 0;
    private int width = 0;
    /**
     * Size in pixels of each control button, derived from width in setUpPlayerLayoutParams.
     */
    private int height_control = 0;
    private int width_control = 0;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private String hlsVideoUri;
    private PlayerView mPlayerView;
    private Tracks lastSeenTrackGroupArray;
    /**
     * Milliseconds to seek to after prepare: the saved value at start, the released player's
     * position after an error rebuild, and 0 after a channel change.
     */
    private long playerPosition = 0;
    /**
     * Height-to-width factor of a control button; see setUpPlayerLayoutParams.
     */
    private static final float ration = 0.83f;
    private RelativeLayout playerControls;
    private ImageView image_close;
    private ImageView image_play_stop;
    private ImageView image_full;
    private RecyclerView recyclerIcons;
    private List<Channel> channelsTvProgram;
    /**
     * True while the play/pause button shows the stop icon, meaning playback is wanted. The button
     * toggles it, and every player rebuild sets it back to true.
     */
    private boolean statePlay = true;
    private WindowManager windowManager;
    /**
     * Index into channelsTvProgram of the playing channel. Each statistics call reads the channel
     * at this index, so it has to stay inside the list.
     */
    private int positionTvProgram = 0;
    private ChannelIconsAdapter channelIconsAdapter;
    private RelativeLayout.LayoutParams iconsFastPanelRelativeParams;
    private RelativeLayout iconsFastPanelRelative;
    /**
     * Set when the current player instance first reaches STATE_READY and cleared by
     * initializationPlayer. It decides whether resuming restarts statistics and whether an error
     * rebuilds the player.
     */
    private boolean flagGoodStart = false;

    private RelativeLayout.LayoutParams playerLayoutViewLayoutParams;
    private RelativeLayout.LayoutParams playerControlsParams;
    private RelativeLayout.LayoutParams imageControlLayoutParamsFull;
    private RelativeLayout.LayoutParams imageControlLayoutParamsPlayStop;
    private RelativeLayout.LayoutParams imageControlLayoutParamsClose;
    private WindowManager.LayoutParams playerWindowServiceLayoutParams;
    private RelativeLayout playerWindowService;
    private RelativeLayout playerLayoutView;
    private FrameLayout.LayoutParams playerViewLayoutParams;

    // Statitics
    private AnalysticMonitRequest analysticMonitRequest;

    /**
     * Milliseconds between mediascope requests (30 s).
     */
    private int timeout_statitics_mediascope = 1000 * 30;

    private Handler handlerMediascope;
    private Runnable runnableMediascope;

    /**
     * Milliseconds between repeated watch-time reports (60 s).
     */
    private int timeout_statitics_lime = 1000 * 60;

    private Runnable runnableWatchTime;
    private Handler handlerWatchTime;

    /**
     * Delay in milliseconds before the first watch-time report after playback starts or resumes (5
     * s).
     */
    private int timeout_statitics_lime_pause = 1000 * 5;

    private Runnable runnableWatchTimePause;
    private Handler handlerWatchTimePause;

    // Время начала плейлиста в секундах
    public long frame_timestamp = 0;

    /**
     * Renderer and group chosen by setLowQuality and applied by setVideoQuality.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;

    // Tracks
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Override for the video renderer. When it is null, setVideoQuality clears the overrides and
     * adaptive selection applies.
     */
    @Nullable
    private DefaultTrackSelector.SelectionOverride videoOverride;
    @Nullable
    private TrackNameProvider trackNameProvider;

    @Override
    public void onCreate()
    {
        super.onCreate();
        playerWindowService = new RelativeLayout(getApplicationContext());
        playerLayoutView = new RelativeLayout(getApplicationContext());
        playerControls = new RelativeLayout(getApplicationContext());
        image_close = new ImageView(getApplicationContext());
        image_full = new ImageView(getApplicationContext());
        image_play_stop = new ImageView(getApplicationContext());
        analysticMonitRequest = new AnalysticMonitRequest(getApplicationContext());
        // Has to run before the lines below. It loads channelsTvProgram and positionTvProgram,
        // builds each LayoutParams used here and creates iconsFastPanelRelative, which is added to
        // the window further down.
        setUpLayoutParams(); // Get player values
        // With an empty channel list, get throws IndexOutOfBoundsException; the catch only prints
        // it and start-up continues.
        try {
            ApplicationStatisticsReporter.sendWindowInWindow(channelsTvProgram.get(positionTvProgram));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Needs hlsVideoUri and the layout params from setUpLayoutParams, and adds mPlayerView and
        // playerControls to playerLayoutView.
        initializationPlayer(getApplicationContext());

        playerLayoutView.setLayoutParams(playerLayoutViewLayoutParams);
        playerLayoutView.setKeepScreenOn(true);

        playerControls.setLayoutParams(playerControlsParams);
        playerControls.setBackgroundColor(getResources().getColor(R.color.colorAlphaBlack));

        image_play_stop.setLayoutParams(imageControlLayoutParamsPlayStop);
        image_full.setLayoutParams(imageControlLayoutParamsFull);
        image_close.setLayoutParams(imageControlLayoutParamsClose);

        image_play_stop.setImageResource(R.drawable.player_service_stop);
        image_full.setImageResource(R.drawable.player_service_full);
        image_close.setImageResource(R.drawable.player_service_close);

        playerControls.addView(image_full);
        playerControls.addView(image_play_stop);
        playerControls.addView(image_close);
        // Pausing cancels every statistics timer. Resuming restarts mediascope and the delayed
        // watch-time report only if this player instance already reached READY; otherwise the
        // first READY callback starts them.
        image_play_stop.setOnClickListener((v) -> {
            if (statePlay)
            {
                statePlay = false;
                image_play_stop.setImageResource(R.drawable.player_service_play);
                player.setPlayWhenReady(false);
                stopWatchTimes();
            }
            else
            {
                statePlay = true;
                image_play_stop.setImageResource(R.drawable.player_service_stop);
                player.setPlayWhenReady(true);
                if (flagGoodStart)
                {
                    mediaScopeFunction();
                    sendWatchTimeFirst();
                }
            }
        });
        image_close.setOnClickListener((v) -> {
            playerPosition = 0;
            destroyPlayer();
        });
        // resumeApplication saves the channel index and opens the activity before destroyPlayer
        // removes the window and stops the service.
        image_full.setOnClickListener((v) -> {
            resumeApplication();
            destroyPlayer();
        });

        playerWindowService.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // The transparent drawable replaces the black colour set on the line above.
        playerWindowService.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        playerWindowService.addView(playerLayoutView);
        playerWindowService.addView(iconsFastPanelRelative);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(playerWindowService, playerWindowServiceLayoutParams);

        // Drags the window. ACTION_DOWN stores the window origin and the raw finger point, and
        // each ACTION_MOVE sets the origin to the stored one plus the finger's travel. Example: a
        // window at (0, 100), finger down at (50, 300) and moved to (80, 350) gives (30, 150). A
        // touch also shows hidden controls for 5 s. Returning true consumes the events, so the
        // MOVE events keep coming.
        playerWindowService.setOnTouchListener(new View.OnTouchListener(){
            private float touchX, touchY;
            private int iniX, iniY;
            // Same object as playerWindowServiceLayoutParams, so drag offsets stay in the field.
            private WindowManager.LayoutParams lp = playerWindowServiceLayoutParams;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playerControls.getVisibility() == View.GONE) {
                    playerControls.setVisibility(View.VISIBLE);
                    iconsFastPanelRelative.setVisibility(View.VISIBLE);
                    hideControl();
                }

                switch(event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        iniX = lp.x;
                        iniY = lp.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        lp.x = iniX + (int) (event.getRawX() - touchX);
                        lp.y = iniY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(playerWindowService, lp);
                        break;
                }
                return true;
            }
        });

        // Created after the player exists. Statistics start only from a READY callback, which
        // arrives later on the main looper, so these Handlers exist by then.
        initializationHandlersWatchTime();
    }

    /**
     * The delayed first report and the repeating report both run sendWatchTime, but as distinct
     * Runnable objects on separate Handlers, so each can be removed alone.
     */
    private void initializationHandlersWatchTime()
    {
        runnableMediascope = this::mediaScopeFunction;
        handlerMediascope = new Handler();
        runnableWatchTime = this::sendWatchTime;
        handlerWatchTime = new Handler();
        runnableWatchTimePause = this::sendWatchTime;
        handlerWatchTimePause = new Handler();
    }

    /**
     * The first watch-time report fires 5 s after playback starts or resumes. From then on,
     * sendWatchTime reposts itself every 60 s.
     */
    private void sendWatchTimeFirst()
    {
        try {
            handlerWatchTimePause.postDelayed(runnableWatchTimePause, timeout_statitics_lime_pause);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The call from initializationPlayer inside onCreate comes before
     * initializationHandlersWatchTime, so the Handler is still null there. The caught
     * NullPointerException is then the only effect.
     */
    private void removeRunnableWatchTimePause()
    {
        try {
            handlerWatchTimePause.removeCallbacks(runnableWatchTimePause);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A self-rescheduling loop. It removes any pending run so only one stays queued, reports, then
     * posts itself again after 60 s. A channel id that is not a number makes parseLong throw,
     * which skips both the report and the re-post and ends the loop.
     */
    private void sendWatchTime()
    {
        try
        {
            handlerWatchTime.removeCallbacks(runnableWatchTime);

            if (analysticMonitRequest != null)
            {
                try
                {
                    analysticMonitRequest.setVcid(Long.parseLong(channelsTvProgram.get(positionTvProgram).getId()));
                    sendWatchTimeStatitics();
                    handlerWatchTime.postDelayed(runnableWatchTime, timeout_statitics_lime);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same watch data to ApplicationStatisticsReporter and to analysticMonitRequest. The
     * user time zone is cut at its first colon, so "+03:00" is sent as "+03".
     */
    private void sendWatchTimeStatitics()
    {
        try
        {
            String userTimeZone = SettingsManager.UserTimeZone.getUserTimeZone(getApplicationContext());
            Channel channel = channelsTvProgram.get(positionTvProgram);
            String timeZone = String.valueOf(channel.getTimeZone());
            ApplicationStatisticsReporter.sendTimeWatching(channel.getId(),
                    channel.getName_ru(),
                    PlayerType.ExoPlayer,
                    true,
                    false,
                    isCdnVideo(),
                    false,
                    channel.getIs_foreign(),
                    userTimeZone.split(":")[0],
                    timeZone);
            analysticMonitRequest.requestMonit(channel.getId(),
                    false,
                    channel.getName_ru(),
                    PlayerType.ExoPlayer,
                    true,
                    false,
                    isCdnVideo(), false,
                    channel.getIs_foreign(), userTimeZone.split(":")[0], timeZone);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the repeating report. The null checks cover calls made before
     * initializationHandlersWatchTime has run.
     */
    private void stopMonit()
    {
        try
        {
            if ((handlerWatchTime != null) & (runnableWatchTime != null))
            {
                handlerWatchTime.removeCallbacks(runnableWatchTime);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while frame_timestamp is 0, which is its value when the manifest start time could
     * not be read. The request runs on a new thread and passes the current Unix time in whole
     * seconds.
     */
    private void requestMediascope()
    {
        if (frame_timestamp > 0)
        {
            new Thread(() -> {
                long currentSecondThread = (long)(System.currentTimeMillis()/1000);
                analysticMonitRequest.requestMediascope(frame_timestamp, currentSecondThread);
            }).start();
        }
    }

    /**
     * A 30-second loop like sendWatchTime, but it continues only while setVcid returns true. A
     * false result or a non-numeric channel id stops it until the next start.
     */
    private void mediaScopeFunction()
    {
        try
        {
            handlerMediascope.removeCallbacks(runnableMediascope);

            if (analysticMonitRequest != null)
            {
                try
                {
                    if (analysticMonitRequest.setVcid(Long.parseLong(channelsTvProgram.get(positionTvProgram).getId())))
                    {
                        requestMediascope();
                        handlerMediascope.postDelayed(runnableMediascope, timeout_statitics_mediascope);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopMediascope()
    {
        try
        {
            if ((handlerMediascope != null) & (runnableMediascope != null))
            {
                handlerMediascope.removeCallbacks(runnableMediascope);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels all three timers. It is called on pause, full-screen, close and destroy.
     */
    public void stopWatchTimes()
    {
        stopMediascope();
        stopMonit();
        removeRunnableWatchTimePause();
    }

    /**
     * Builds the channel icon strip. The panel RelativeLayout is created in every case, because
     * onCreate adds it to the window and the touch listener and hideControl change its visibility.
     * The RecyclerView goes into the panel only when there are at least two channels and the
     * adapter is set up without an exception.
     */
    private void setUpRecyclerIcons()
    {
        recyclerIcons = new RecyclerView(getApplicationContext());
        iconsFastPanelRelative = new RelativeLayout(getApplicationContext());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (channelsTvProgram != null)
        {
            if (channelsTvProgram.size() > 1)
            {
                try
                {
                    channelIconsAdapter = new ChannelIconsAdapter(getApplicationContext(), inflater, channelsTvProgram, positionTvProgram);
                    channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                        @Override
                        public void onTvChange(int position)
                        {
                            // A tap on the channel already playing does nothing. Otherwise the
                            // index is saved under player_position_current, the key read at start,
                            // and the player is rebuilt on the new channel.
                            if (positionTvProgram != position)
                            {
                                positionTvProgram = position;
                                channelIconsAdapter.updateCurrentPosition(positionTvProgram);
                                SharedPreferences preferences = getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt(player_position_current, positionTvProgram);
                                editor.apply();
                                editor.commit();
                                setUpVideoInformation();
                            }
                        }

                        @Override
                        public void needToUpdate()
                        {
                            channelIconsAdapter.notifyDataSetChanged();
                        }
                    });
                    recyclerIcons.setAdapter(channelIconsAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    recyclerIcons.setLayoutManager(linearLayoutManager);
                    recyclerIcons.setVisibility(View.VISIBLE);
                    // Scrolls so the current channel's icon is in view.
                    recyclerIcons.scrollToPosition(positionTvProgram);
                    iconsFastPanelRelative.addView(recyclerIcons);
                }
                catch (Exception e)
                {
                    recyclerIcons.setVisibility(View.GONE);
                }
            }
            else
            {
                recyclerIcons.setVisibility(View.GONE);
            }
        }
        else
        {
            recyclerIcons.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the CDN or plain address of the selected channel by the same settings that isCdnVideo
     * reports to statistics, then replaces the player. Release has to come first, since
     * releasePlayer clears playerLayoutView and initializationPlayer adds views to it again.
     */
    private void setUpVideoInformation()
    {
        if (isCdnVideo())
        {
            hlsVideoUri = channelsTvProgram.get(positionTvProgram).getCdn();
        }
        else
        {
            hlsVideoUri = channelsTvProgram.get(positionTvProgram).getUrl();
        }
        ApplicationStatisticsReporter.sendWindowInWindow(channelsTvProgram.get(positionTvProgram));
        releasePlayer();
        // A new channel starts from its beginning, not at the old channel's position.
        playerPosition = 0;
        initializationPlayer(getApplicationContext());
        try
        {
            statePlay = true;
            image_play_stop.setImageResource(R.drawable.player_service_stop);
            player.setPlayWhenReady(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True if either CDN setting is on; a failure reading the settings counts as false.
     */
    private boolean isCdnVideo()
    {
        boolean result = false;
        try
        {
            result = (SettingsManager.Player.getUseCDNTrigger(getApplicationContext()))
                    || (SettingsManager.Player.getUserCdn(getApplicationContext()));
        }
        catch (Exception ignored)
        {

        }
        return result;
    }

    /**
     * Builds a fresh PlayerView, track selector and SimpleExoPlayer for hlsVideoUri and places
     * them under playerLayoutView, so the previous player has to be released first. Clearing
     * flagGoodStart and the pending first report means statistics start again only when this
     * instance reaches READY.
     */
    private void initializationPlayer(Context context)
    {
        removeRunnableWatchTimePause();
        flagGoodStart = false;
        mPlayerView = new PlayerView(context);
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        mediaDataSourceFactory = new DefaultDataSourceFactory(
                context,
                UserAgent.getUserAgent(context),
                bandwidthMeter
        );
        playerViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mPlayerView.setLayoutParams(playerViewLayoutParams);
        mPlayerView.setUseController(false);
        // Reset so the first onTracksChanged of the new player always runs the track checks.
        lastSeenTrackGroupArray = null;
        mPlayerView.requestFocus();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);

        LoadControl loadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(
                        context,
                        new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();
        player.setAudioAttributes(audioAttributes, true);

        player.setPlayWhenReady(shouldAutoPlay);
        player.addAnalyticsListener(new EventLogger(trackSelector));
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(hlsVideoUri)));

        player.addListener(new Player.Listener()
        {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason)
            {
                try
                {
                    // startTimeUs is in microseconds; dividing by 1,000,000 gives seconds, so
                    // 5,000,000 becomes 5. A null or non-HLS manifest throws here, and the catch
                    // sets 0, which keeps requestMediascope from sending.
                    long timeStamp = ((HlsManifest) player.getCurrentManifest()).mediaPlaylist.startTimeUs;
                    frame_timestamp = (long) (timeStamp/1000000);
                }
                catch (Exception e)
                {
                    frame_timestamp = 0;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading)
            {

            }

            @Override
            public void onTracksChanged(
                    Tracks trackGroups)
            {
                // A reference comparison, so the checks run once for each new Tracks object. They
                // log unsupported video or audio, then reapply the fixed track choice, because the
                // mapped track info may have changed.
                if (trackGroups != lastSeenTrackGroupArray)
                {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo != null)
                    {
                        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
                        {
                            Log.e("logs", "error_unsupported_video");
                        }
                        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
                        {
                            Log.e("logs", "error_unsupported_audio");
                        }
                    }
                    lastSeenTrackGroupArray = trackGroups;
                    setLowQuality();
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
            {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                // Runs only on the first READY of this instance: it starts mediascope, schedules
                // the first watch-time report and sends the start-watching event. Later buffering
                // and READY cycles don't repeat them.
                if ((playbackState == Player.STATE_READY) && (!flagGoodStart))
                {
                    mediaScopeFunction();
                    sendWatchTimeFirst();
                    flagGoodStart = true;
                    sendStartWatching();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode)
            {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
            {

            }

            @Override
            public void onPlayerError(PlaybackException e)
            {
                // An error before the first READY is ignored, so a stream that never starts is not
                // retried. The rebuilt instance starts with flagGoodStart false, so it is rebuilt
                // again only after it too has reached READY.
                if ((player != null) && flagGoodStart)
                {
                    releasePlayer();
                    // Rebuilds the player after a playback error once this instance had started.
                    // releasePlayer saves the position and play-when-ready first, and the new
                    // instance seeks back to that position.
                    initializationPlayer(getApplicationContext());
                    statePlay = true;
                    image_play_stop.setImageResource(R.drawable.player_service_stop);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason)
            {

            }
        });

        player.prepare(mediaSource);
        // Seeks after prepare, so playback begins at playerPosition instead of the stream's
        // default start.
        player.seekTo(playerPosition);
        mPlayerView.setPlayer(player);
        // Returns without change while the selector has no mapped track info yet; onTracksChanged
        // applies it once the tracks are known.
        setLowQuality();
        player.setPlayWhenReady(true);
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerLayoutView.setBackgroundColor(Color.BLACK);
        // playerControls is added again on every rebuild. This works only because releasePlayer's
        // removeAllViews detached it, since adding a view that still has a parent throws
        // IllegalStateException.
        playerLayoutView.addView(mPlayerView);
        playerLayoutView.addView(playerControls);
        hideControl();
    }

    /**
     * Each call posts its own one-shot hide after 5000 ms on a new Handler. Earlier posts are not
     * removed, so the controls hide 5 s after the oldest pending call.
     */
    private void hideControl()
    {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            playerControls.setVisibility(View.GONE);
            iconsFastPanelRelative.setVisibility(View.GONE);
        }, 5000);
    }

    // Просто собираем все layout params
    private void setUpLayoutParams()
    {
        setUpPlayerWindowServiceLayoutParams();
        setUpPlayerLayoutParams();
    }

    // Читаем сохранённые размеры окна, адрес, позицию и список каналов
    private void setUpPlayerLayoutParams()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE);
        height = sharedPreferences.getInt(height_player_window_mode, 0);
        width = sharedPreferences.getInt(width_player_window_mode, 0);
        hlsVideoUri = sharedPreferences.getString(player_url_window_mode, "");
        playerPosition = sharedPreferences.getLong(player_position_window_mode, 0);
        positionTvProgram = sharedPreferences.getInt(player_position_current, 0);
        // Without a saved list, the channel list is empty. Statistics calls that read the current
        // channel then throw and are caught, and the icon strip stays hidden.
        String json = sharedPreferences.getString(player_channels_list, null);
        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Channel>>(){}.getType();
            channelsTvProgram = gson.fromJson(json, type);
        } else {
            channelsTvProgram = new ArrayList<>();
        }
        // Button size comes from the window width. A width of 500 gives buttons 100 wide and
        // (int)(100 × 0.83) = 83 high, and the control bar spans the full width at that height
        // along the bottom. A missing width reads as 0 and gives views of size 0.
        width_control = (int) (width / 5f);
        height_control = (int) (width_control * ration);

        playerLayoutViewLayoutParams = new RelativeLayout.LayoutParams(width, height);

        imageControlLayoutParamsFull = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsFull.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        imageControlLayoutParamsPlayStop = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsPlayStop.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        imageControlLayoutParamsClose = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        playerControlsParams = new RelativeLayout.LayoutParams(width, height_control);
        playerControlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        iconsFastPanelRelativeParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Has to come after the channel list and index are loaded and before the next line,
        // because it creates iconsFastPanelRelative.
        setUpRecyclerIcons();

        iconsFastPanelRelative.setLayoutParams(iconsFastPanelRelativeParams);
    }

    private void setUpPlayerWindowServiceLayoutParams()
    {
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the window behind. WRAP_CONTENT
        // sizes the window to playerLayoutView's fixed width and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        else
        {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so the window
        // starts 100 px below the top. The drag listener updates these same fields.
        playerWindowServiceLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        playerWindowServiceLayoutParams.x = 0;
        playerWindowServiceLayoutParams.y = 100;
    }

    /**
     * Sent once per player instance, from the first READY callback.
     */
    private void sendStartWatching()
    {
        try
        {
            String userTimeZone = SettingsManager.UserTimeZone.getUserTimeZone(getApplicationContext());
            Channel channel = channelsTvProgram.get(positionTvProgram);
            ApplicationStatisticsReporter.sendStartWatching(channel.getCurrentProgram(),
                    channel.getId(),
                    channel.getName_ru(),
                    PlayerType.ExoPlayer,
                    isCdnVideo(),
                    false,
                    channel.getIs_foreign(),
                    userTimeZone.split(":")[0],
                    channel.getTimeZone());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves position and play-when-ready before release, since they can't be read afterwards. Once
     * trackSelector is null, setVideoQuality throws a NullPointerException that it catches, and
     * setLowQuality returns early because player is null.
     */
    private void releasePlayer()
    {
        if (player != null)
        {
            playerPosition = player.getCurrentPosition();
            playerLayoutView.removeAllViews();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * Ends the overlay from the close or full-screen button. The view is removed here, so the
     * parent check in onDestroy skips a second removeView, which would throw.
     */
    private void destroyPlayer()
    {
        releasePlayer();
        windowManager.removeView(playerWindowService);
        stopWatchTimes();
        stopSelf();
    }

    @Override
    public void onDestroy()
    {
        // destroyPlayer cleans up before stopSelf; this covers any other end of the service.
        releasePlayer();
        stopWatchTimes();
        if (windowManager != null && playerWindowService.getParent() != null)
            windowManager.removeView(playerWindowService);
        super.onDestroy();
    }

    /**
     * Enables the video renderer and applies videoOverride to its current groups, or clears the
     * overrides when videoOverride is null. A NullPointerException from a released selector or
     * missing mapped info is caught, and nothing changes.
     */
    private void setVideoQuality()
    {
        try
        {
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
            TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererVideoIndex);
            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);
            if (videoOverride != null)
            {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, trackGroups, videoOverride);
            }
            else
            {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }
            trackSelector.setParameters(parametersBuilder);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pins the video renderer to one track when it offers more than one. Returns without change
     * while the player is released or the tracks are not mapped yet.
     */
    private void setLowQuality()
    {
        if (player == null)
        {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null)
        {
            return;
        }
        List<Integer> listIndexQuality = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();
        List<String> listBitrateName = new ArrayList<>();
        trackNameProvider = new DefaultTrackNameProvider(getResources());

        // The last non-empty video renderer wins. listIndexQuality holds track indices within
        // their groups, in scan order, and groups the group of each.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++)
        {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
            int trackType = player.getRendererType(i);
            if ((rendererTrackGroups.length != 0) && (trackType == C.TRACK_TYPE_VIDEO))
            {
                rendererVideoIndex = i;
                videoOverride = trackSelector.getParameters().getSelectionOverride(rendererVideoIndex,
                        rendererTrackGroups);
                for (int j = 0; j < rendererTrackGroups.length; j++)
                {
                    TrackGroup trackGroup = rendererTrackGroups.get(j);
                    for (int k = 0; k < trackGroup.length; k++)
                    {
                        groups.add(j);
                        listIndexQuality.add(k);
                        listBitrateName.add((trackNameProvider.getTrackName(trackGroup.getFormat(k))));
                    }
                }
            }
        }
        // There is one name per track, so with fewer than two tracks adaptive selection is left as
        // it is.
        if (listBitrateName.size() > 1)
        {
            // Массив имён качеств не заполняется, поэтому разбор падает и выбирается первый трек
            int qualityCount = listIndexQuality.size() + 1;
            String[] qualityNames = new String[qualityCount];
            float lastQuality = 2;
            float firstQuality;
            try
            {
                firstQuality = Float.parseFloat(qualityNames[1]);
                lastQuality = Float.parseFloat(qualityNames[qualityCount - 1]);
            }
            catch (Exception e)
            {
                firstQuality = 1;
            }
            // Traced: each qualityNames element is null, so parseFloat throws on the first read,
            // firstQuality becomes 1 and lastQuality stays 2. Since 2 is not less than 1, position
            // becomes 1.
            int position;
            if (lastQuality < firstQuality)
            {
                position = 0;
                try
                {
                    position = listBitrateName.size();
                }
                catch (NullPointerException e)
                {
                }
            }
            else
            {
                position = 1;
            }
            // position counts from 1: position p selects groups[p - 1] and listIndexQuality[p -
            // 1]. Example: one group with three tracks gives groups [0, 0, 0] and indices [0, 1,
            // 2], so position 1 overrides to group 0, track 0, and position 3 to group 0, track 2.
            if ((position != 0) & (position <= listIndexQuality.size()))
            {
                videoOverride = null;
                groupIndex = groups.get(position - 1);
                videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, listIndexQuality.get(position - 1));
                setVideoQuality();
            }
        }
    }

    /**
     * Stops statistics, sets the player-window flag in SettingsManager, saves the channel index
     * and opens MainActivity. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
     * service context, and REORDER_TO_FRONT brings an existing instance forward instead of
     * stacking a new one.
     */
    private void resumeApplication()
    {
        stopWatchTimes();
        SettingsManager.PlayerWindowService.setFlagPlayerWindow(getApplicationContext(), true);
        SharedPreferences preferences = getSharedPreferences("PLAYER_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(player_position_current, positionTvProgram);
        editor.apply();
        editor.commit();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Binding is not supported; onBind returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
