/*
 * Plays an HLS stream in a floating overlay window that the user can drag, pause, close or expand
 * back into MainActivity. onCreate reads the window size, stream address and start position from
 * the subclass's SharedPreferences, builds the views, creates an ExoPlayer through
 * initializationPlayer and adds the root layout to the WindowManager. The player is torn down by
 * releasePlayer and rebuilt by initializationPlayer on playback errors and in
 * setUpVideoInformation; releasePlayer stores the position the next build seeks to. Subclasses
 * supply the preferences and the showControl, hideControl and startSendStats hooks.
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
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;

import alnera.ru.ctv.MainActivity;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;

public abstract class BasePlayerWindowService extends Service {
    /**
     * Height-to-width factor of each control button: height_control = width_control * 0.83.
     */
    private static final float ration = 0.83f;

    /**
     * SharedPreferences keys; the first four supply the window height, width, stream address and
     * start position in setUpPlayerLayoutParams.
     */
    public static final String height_player_window_mode = "height_on_window";
    public static final String width_player_window_mode = "width_on_window";
    public static final String player_url_window_mode = "url_on_window";
    public static final String player_position_window_mode = "player_pos_on_window";
    public static final String player_position_current = "current_position_player_window";
    public static final String player_channels_list = "player_channel_list";
    public static final String player_timeline_position = "player_timeline_position";

    /**
     * Stream address used for the HLS source each time initializationPlayer runs; loaded from
     * preferences before the first player is built.
     */
    protected String hlsVideoUri;
    private DefaultDataSourceFactory mediaDataSourceFactory;

    /**
     * Current player, or null between releasePlayer and the next initializationPlayer; the error
     * listener checks for null.
     */
    protected SimpleExoPlayer player;

    protected DefaultTrackSelector trackSelector;
    /**
     * Tracks last handled by onTracksChanged, compared by reference; reset to null for each new
     * player so its first tracks are checked.
     */
    private Tracks lastSeenTrackGroupArray;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    private WindowManager.LayoutParams playerWindowServiceLayoutParams;
    private RelativeLayout.LayoutParams playerLayoutViewLayoutParams;
    private RelativeLayout.LayoutParams playerControlsParams;
    protected TrackNameProvider trackNameProvider;

    protected RelativeLayout playerWindowService;
    private RelativeLayout playerLayoutView;
    protected RelativeLayout playerControls;

    private RelativeLayout.LayoutParams imageControlLayoutParamsFull;
    private RelativeLayout.LayoutParams imageControlLayoutParamsPlayStop;
    private RelativeLayout.LayoutParams imageControlLayoutParamsClose;

    private ImageView image_close;
    private ImageView image_full;
    private ImageView image_play_stop;

    private WindowManager windowManager;
    private PlayerView mPlayerView;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Play-when-ready saved by releasePlayer and applied early in initializationPlayer.
     */
    private boolean shouldAutoPlay = false;
    private FrameLayout.LayoutParams playerViewLayoutParams;

    /**
     * Window size in pixels from preferences, 0 when a key is missing; the control sizes derive
     * from width.
     */
    private int height = 0;
    protected int width = 0;
    private int height_control = 0;
    private int width_control = 0;

    /**
     * Position in milliseconds that initializationPlayer seeks to; loaded from preferences and
     * overwritten with the player's position by releasePlayer.
     */
    protected long playerPosition = 0;

    /**
     * The user's play or pause choice from the play/stop button; reapplied after an error rebuild.
     */
    private boolean statePlay = true;
    /**
     * Whether the current player has reached STATE_READY; it limits startSendStats to one call,
     * gates the error rebuild and is reset for each new player.
     */
    protected boolean flagGoodStart = false;
    /**
     * Start time in whole seconds of the current HLS media playlist, or 0 when it cannot be read.
     */
    public long frame_timestamp = 0;

    /**
     * Saves the position and play-when-ready, detaches the player view and controls from
     * playerLayoutView, then releases the player; with no player it does nothing, so repeated
     * calls are harmless.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            playerLayoutView.removeAllViews();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        playerWindowService = new RelativeLayout(getApplicationContext());
        playerLayoutView = new RelativeLayout(getApplicationContext());
        playerControls = new RelativeLayout(getApplicationContext());

        image_close = new ImageView(getApplicationContext());
        image_full = new ImageView(getApplicationContext());
        image_play_stop = new ImageView(getApplicationContext());

        // Must run before initializationPlayer: setUpPlayerLayoutParams loads hlsVideoUri and
        // playerPosition, which the player build uses for its source and its first seek.
        setUpLayoutParams();
        initializationPlayer(getApplicationContext());

        playerLayoutView.setLayoutParams(playerLayoutViewLayoutParams);
        playerLayoutView.setKeepScreenOn(true);

        playerControls.setLayoutParams(playerControlsParams);
        playerControls.setBackgroundColor(getResources().getColor(R.color.colorAlphaBlack));

        image_play_stop.setLayoutParams(imageControlLayoutParamsPlayStop);
        image_full.setLayoutParams(imageControlLayoutParamsFull);
        image_close.setLayoutParams(imageControlLayoutParamsClose);

        image_play_stop.setImageResource(R.drawable.playlist_ic_pip_pause);
        image_full.setImageResource(R.drawable.playlist_ic_full);
        image_close.setImageResource(R.drawable.playlist_ic_close);

        playerControls.addView(image_full);
        playerControls.addView(image_play_stop);
        playerControls.addView(image_close);

        // Toggles between playing and paused, switching statePlay, the icon and play-when-ready
        // together.
        image_play_stop.setOnClickListener(view -> {
            if (statePlay) {
                statePlay = false;
                image_play_stop.setImageResource(R.drawable.playlist_ic_pip_play);
                player.setPlayWhenReady(false);
            } else {
                statePlay = true;
                image_play_stop.setImageResource(R.drawable.playlist_ic_pip_pause);
                player.setPlayWhenReady(true);
            }
        });

        image_close.setOnClickListener(view -> {
            playerPosition = 0;
            destroyPlayer();
        });

        // Brings MainActivity forward, then removes the window and stops the service.
        image_full.setOnClickListener(view -> {
            resumeApplication();
            destroyPlayer();
        });

        playerWindowService.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // This drawable replaces the black background set just before, leaving the root
        // transparent; the black behind the video comes from playerLayoutView.
        playerWindowService.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        playerWindowService.addView(playerLayoutView);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Attaches the root as an overlay window using the params from
        // setUpPlayerWindowServiceLayoutParams.
        windowManager.addView(playerWindowService, playerWindowServiceLayoutParams);

        // Dragging the floating window around the screen
        playerWindowService.setOnTouchListener(new View.OnTouchListener() {
            // Same object as the window params, so the drag changes the params later layout
            // updates use.
            private WindowManager.LayoutParams lp = playerWindowServiceLayoutParams;
            private int iniX;
            private int iniY;
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // showControl runs on every touch event, each move of a drag included.
                showControl();

                switch (event.getAction()) {
                    // Records the window's start offset and the finger's raw screen point.
                    case MotionEvent.ACTION_DOWN:
                        iniX = lp.x;
                        iniY = lp.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    // Moves the window by the finger's offset since ACTION_DOWN. Example: window
                    // at (0, 100), touch down at (50, 300) and moved to (80, 260) gives (30, 60).
                    case MotionEvent.ACTION_MOVE:
                        int x_diff = (int) (event.getRawX() - touchX);
                        int y_diff = (int) (event.getRawY() - touchY);
                        lp.x = iniX + x_diff;
                        lp.y = iniY + y_diff;

                        windowManager.updateViewLayout(playerWindowService, lp);
                        break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the following move events
                // coming to this listener.
                return true;
            }
        });

    }

    /**
     * Hook called on every touch of the floating window, before the drag is handled.
     */
    protected abstract void showControl();

    protected abstract void hideControl();

    private void setUpLayoutParams() {
        setUpPlayerWindowServiceLayoutParams();
        setUpPlayerLayoutParams();
    }

    private void setUpPlayerWindowServiceLayoutParams() {
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; TYPE_PHONE
        // is used below that. FLAG_NOT_FOCUSABLE leaves key input with the window behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            playerWindowServiceLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner; the window
        // starts at (0, 100) and the drag handler changes them.
        playerWindowServiceLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        playerWindowServiceLayoutParams.x = 0;
        playerWindowServiceLayoutParams.y = 100;
    }

    /**
     * Hook called once per player instance, when it first reaches STATE_READY.
     */
    protected abstract void startSendStats();

    /**
     * Builds a new player for hlsVideoUri, seeks to playerPosition and attaches its view and the
     * controls to playerLayoutView. Callers release any previous player first, as onPlayerError
     * and setUpVideoInformation do, because this overwrites player and trackSelector.
     */
    protected void initializationPlayer(Context context) {
        flagGoodStart = false;
        mPlayerView = new PlayerView(context);
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // Requests carry the app's user agent, and the bandwidth meter measures the transfers.
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, UserAgent.getUserAgent(context), bandwidthMeter);

        playerViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mPlayerView.setLayoutParams(playerViewLayoutParams);
        mPlayerView.setUseController(false);

        lastSeenTrackGroupArray = null;

        mPlayerView.requestFocus();

        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

        trackSelector = new DefaultTrackSelector(context);

        trackSelector.setParameters(trackSelectorParameters);

        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);

        player = new SimpleExoPlayer.Builder(context, factory).setLoadControl(defaultLoadControl).setTrackSelector(trackSelector).build();

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build();
        // The true flag makes the player manage audio focus itself.
        player.setAudioAttributes(audioAttributes, true);
        player.setPlayWhenReady(shouldAutoPlay);

        player.addAnalyticsListener(new EventLogger(trackSelector));

        // Each build creates a new HLS source, so a changed hlsVideoUri takes effect on the next
        // initializationPlayer.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(hlsVideoUri)));

        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                try {
                    HlsManifest manifest = (HlsManifest) player.getCurrentManifest();
                    // Converts the playlist start time from microseconds to whole seconds, e.g.
                    // 5,000,000 gives 5. Any failure, such as a manifest that is not HLS or not
                    // loaded yet, leaves 0.
                    frame_timestamp = manifest.mediaPlaylist.startTimeUs / 1000000L;
                } catch (Exception e) {
                    frame_timestamp = 0;
                }
            }

            @Override
            public void onPlayerStateChanged(boolean b, int playabackState) {
                // Only the first READY of each player counts; later READY states after buffering
                // do not call startSendStats again.
                if (playabackState == Player.STATE_READY && !flagGoodStart) {
                    startSendStats();
                    flagGoodStart = true;
                }
            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(PlaybackException e) {

                // Rebuilds the player from the start of the stream after a playback error, only
                // if this player reached STATE_READY. The null check skips errors arriving once
                // the player is released.
                if (player != null && flagGoodStart) {
                    releasePlayer();
                    // The rebuilt player starts from 0, replacing the position releasePlayer just
                    // saved.
                    playerPosition = 0;
                    initializationPlayer(getApplicationContext());
                    // Restores the user's pause choice, because initializationPlayer always sets
                    // play-when-ready to true.
                    player.setPlayWhenReady(statePlay);
                }
            }

            @Override
            public void onTracksChanged(Tracks trackGroups) {

                // Reference comparison; only a new Tracks object is checked, and unsupported video
                // or audio is only logged.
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
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }
        });
        player.prepare(mediaSource);
        // Seeks after preparing so the saved position applies to this source.
        player.seekTo(playerPosition);

        mPlayerView.setPlayer(player);
        // Sets playing once ready, whatever shouldAutoPlay applied above; callers may change it
        // afterwards.
        player.setPlayWhenReady(true);
        mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        // RESIZE_MODE_FILL stretches the video to the window size, ignoring the aspect ratio.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        playerLayoutView.setBackgroundColor(Color.BLACK);
        playerLayoutView.addView(mPlayerView);

        // A view can have only one parent, so the controls are detached from the previous player
        // layout before being added again on top of the video.
        if (playerControls.getParent() != null)
            ((ViewGroup) playerControls.getParent()).removeView(playerControls);

        playerLayoutView.addView(playerControls);
    }

    @Override
    public void onDestroy() {
        // Releasing first keeps the saved position; the checks skip removal when the window was
        // never added or is no longer attached.
        releasePlayer();
        if (windowManager != null && playerWindowService.getParent() != null)
            windowManager.removeView(playerWindowService);
        super.onDestroy();
    }

    protected void destroyPlayer() {
        releasePlayer();
        // Removes the window unconditionally, so it must still be attached here; stopSelf then
        // leads to onDestroy.
        windowManager.removeView(playerWindowService);
        stopSelf();
    }

    protected void resumeApplication() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from a service context; REORDER_TO_FRONT
        // brings a running MainActivity forward instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Source of the window size, stream address and start position; called from onCreate, before
     * any player exists.
     */
    protected abstract SharedPreferences getSharedPreferences();

    protected void setUpPlayerLayoutParams() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        height = sharedPreferences.getInt(height_player_window_mode, 0);
        width = sharedPreferences.getInt(width_player_window_mode, 0);
        hlsVideoUri = sharedPreferences.getString(player_url_window_mode, "");
        playerPosition = sharedPreferences.getLong(player_position_window_mode, 0);
        // Each control is a fifth of the window width wide and 0.83 of that tall. Example: width
        // 640 gives 128 by 106 pixels.
        width_control = (int) (width / 5f);
        height_control = (int) (width_control * ration);

        playerLayoutViewLayoutParams = new RelativeLayout.LayoutParams(width, height);

        // Fullscreen button top-left, play/stop bottom centre, close button top-right.
        imageControlLayoutParamsFull = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsFull.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageControlLayoutParamsFull.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        imageControlLayoutParamsPlayStop = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsPlayStop.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageControlLayoutParamsPlayStop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        imageControlLayoutParamsClose = new RelativeLayout.LayoutParams(width_control, height_control);
        imageControlLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageControlLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // The control layer covers the whole player area and lies over the video, since it is
        // added after the player view.
        playerControlsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerControlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    /**
     * Rebuilds the player for whatever hlsVideoUri holds, starting from the position releasePlayer
     * saves, and resets the controls to the playing state.
     */
    protected void setUpVideoInformation() {
        releasePlayer();
        initializationPlayer(getApplicationContext());

        try {
            statePlay = true;
            image_play_stop.setImageResource(R.drawable.playlist_ic_pause);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
