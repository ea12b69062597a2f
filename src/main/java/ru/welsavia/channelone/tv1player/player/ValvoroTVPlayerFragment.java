/*
 * Hosts a video player inside a fragment and drives its whole start-up and recovery cycle. Once
 * the view exists, a remote config is fetched with Retrofit and merged into playerConfiguration.
 * VOD content then starts at once from the current playlist item. Live content first goes through
 * OrbitInfoProvider, then streamDataReceiver, then LiveStreamInfoProvider and playlistListener
 * before startPlayer runs. Player events come back through completionCallbacks, which set the ad
 * and playback flags, retry or fall back between source URLs, advance the playlist, or show an
 * error dialog whose buttons call back into this class to retry or close. Lifecycle callbacks pass
 * the hidden and background state to the player, and onDestroyView cancels pending requests,
 * releases the tracker and stops the player.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener;
import ru.welsavia.channelone.tv1player.api.StreamDataCallback;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.dialog.SelectDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.epg.EpgApiListener;
import ru.welsavia.channelone.tv1player.epg.EpgProvider;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.exceptions.StreamException;
import ru.welsavia.channelone.tv1player.player.VideoPlayer.ErrorCode;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.IdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingRepo;
import ru.welsavia.channelone.tv1player.util.StringUtils;
import ru.welsavia.channelone.tv1player.util.TimeUtils;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.videoPanel.VideoPanelAdapter;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.welsavia.channelone.tv1player.widget.VodVideoControlsView;

/**
 * Implements both dialog listener interfaces because every error dialog and the quality dialog is
 * given this fragment as its target fragment, so their button presses come back to the onPositive,
 * onNegative and onCancel overloads below.
 */
public class ValvoroTVPlayerFragment extends BaseFragment
                                     implements SimpleDialogFragment.DialogActionsListener,
                                                SelectDialogFragment.DialogActionsListener {
    /**
     * Duration of the control panel margin and padding animations, measured in milliseconds.
     */
    public static final int DURATION = 300;
    /**
     * Log tag.
     */
    private static final String TAG = ValvoroTVPlayerFragment.class.getSimpleName();
    /**
     * One tag is shared by the live stream error, proxy block and quality dialogs. Dismissing by
     * this tag removes whichever of them is showing, which is how initializePlayer clears a
     * leftover error dialog before a new attempt.
     */
    private static final String TAG_MESSAGE_DIALOG = "message_dialog";

    /**
     * Keys for the values written in onSaveInstanceState and read back in restoreState.
     */
    private static final String STATE_PRE_ROLL_COMPLETED       = "pre_roll_completed";
    private static final String STATE_MAIN_VIDEO_PLAYBACK_COMPLETED    = "main_video_playback_completed";
    private static final String STATE_PLAYBACK_POSITION        = "video_playback_position";
    private static final String STATE_PLAYLIST_POSITION        = "video_playlist_position";
    private static final String STATE_CLOSE_ACTIVITY_ON_RELEASE = "is_need_close_activity_on_release";

    // Metadata parameter, setup in AndroidManifest.xml. By this parameter you can configure display of the logo on the video.
    // FORMAT OF USING THIS PARAMETER:
    // <meta-data name="one.channel.sdkv2demoapplication.LOGO_IS_VISIBLE" value="true/false"/>
    private static final String LOGO_IS_VISIBLE_METADATA_MANE = "one.channel.sdkv2demoapplication.LOGO_IS_VISIBLE";

    /**
     * Request code for the live stream and proxy block error dialogs; both dialogs report through
     * the same onPositive and onNegative handlers.
     */
    private static final int LIVE_STREAM_INFO_ERROR_REQUEST_CODE = 110;

    /**
     * Request code for the quality selection dialog, whose result arrives in onPositive(Quality,
     * SelectDialogFragment).
     */
    private static final int QUALITY_REQUEST_CODE = 111;

    /**
     * True while the fragment is paused.
     */
    private boolean isHidden;

    /**
     * Video Player UI.
     */
    private LiveStreamControlsView liveStreamVideoPanel;
    private VodVideoControlsView vodVideoPanel;
    private AdVideoControlsView adVideoPanel;

    /**
     * Used only as a rendering surface; its built-in controller is switched off in initPlayerUi,
     * and the live, VOD and ad panels supply the controls instead.
     */
    private PlayerView simpleExoPlayerView;
    private ProgressBar largeProgressBar;
    private ProgressBar logoProgressBar;
    private ImageView valvoroLogo;
    private TextView defaultBlackoutMessage;
    private TextView debugInfo;

    /**
     * Interface for communication between LiveStream videoPanel and Video Previews.
     */
    private PanelShowCallback panelShowCallback;
    /**
     * Assigned only for live content in setupPreviewList; setVodPlaylist dereferences it, so that
     * method depends on setupPreviewList having run first.
     */
    private RecyclerView videoPreviewList;
    private VideoPanelAdapter.Callback panelCallback;
    private DialogButtonListener dialogButtonListener;

    /**
     * {@code ValvoroTvPlayerApi implementation}
     * {@code see ValvoroTvPlayerApi}
     */
    private ValvoroTvPlayerApi mValvoroTVPlayer;
    /**
     * List of active retrofit calls.
     */
    private List<Call> activeCalls;
    /**
     * Held while a request is in flight so that cancelActiveCalls can abort it; playlistListener
     * sets it back to null when the request reports a result.
     */
    private LiveStreamInfoProvider currentLiveStreamInfoProvider = null;
    /**
     * Held while the orbit lookup runs; collectStreamDataSource clears it once a data source has
     * been chosen.
     */
    private OrbitInfoProvider currentOrbitInfoProvider = null;
    /**
     * Built in playlistListener.onComplete from the fetched LiveStreamInfo. It supplies the
     * current stream URL, the pre-roll URLs, the DRM requirement and whether the URL queue is
     * empty, and restartPlayer reuses it unless a retry asks for fresh info.
     */
    private LiveStreamInfoResolver liveStreamInfoResolver;
    /**
     * Recomputed by initDrmInfo at the start of each startPlayer call; it is null for VOD and for
     * live streams that need no DRM.
     */
    private DrmInfo drmInfo;
    private GeoInfo geoInfo;
    /**
     * Mapped from the LiveStreamApiDataSource picked by the orbit provider and passed into the
     * live player data source.
     */
    private OrbitDependentlyDataSource mOrbitDependentlyDataSource;
    /**
     * Created only when an EPG URL is given; when initEpgProvider gets null, the field keeps
     * whatever value it held before.
     */
    private EpgProvider epgProvider;

    /**
     * Set once the pre-roll completes or fails. While true, startPlayer passes null pre-roll URLs,
     * so a restart or a restored fragment does not replay the ad; startNewVideoOrFinish clears it
     * for the next playlist item.
     */
    private boolean mPreRollCompleted;
    /**
     * widevineError and mpegDashError together form the VOD fallback stage read by
     * getVodVideoSource. Both false selects the DRM DASH URL, only the first true selects the
     * plain DASH URL, and both true selects the HLS URL.
     */
    private boolean widevineError;
    private boolean mpegDashError;
    /**
     * Counts player restarts after main video errors. On the sixth consecutive error it is reset
     * to 0 and markSteamsAsNotWorked moves to the next fallback stage.
     */
    private int retryCount;
    /**
     * mainVideoWasStarted and mainVideoPlaybackCompleted only decide, in releasePlayer, whether
     * the host activity is finished.
     */
    private boolean mainVideoWasStarted;
    private boolean mainVideoPlaybackCompleted;
    /**
     * True from restoreState until the next startPlayer. While it is set, the no-argument
     * restartPlayer and the first start pass false for resetting the playback position, so the
     * saved position survives recreation.
     */
    private boolean mRestoring;

    /**
     * when true - activity will be finished when PlayBack is ended
     */
    private boolean closeActivityOnRelease = true;

    /**
     * Kept in a field so that a value set through setPlayerViewFillType before the view exists is
     * still applied in initPlayerUi.
     */
    private int resizeMode = 0;
    /**
     * Set only by the retry button. It makes the next restartPlayer run the orbit and live stream
     * info lookups again instead of reusing liveStreamInfoResolver, and is cleared as soon as it
     * has been used.
     */
    private boolean isNeedToGetNewLiveStreamInfo;
    /**
     * Starts as an empty implementation so that every callback can call it without a null check.
     */
    private ValvoroTVPlayerListener mValvoroTVPlayerListener = new EmptyValvoroTvPlayerListener();

    /**
     * Bottom padding of the player view set by {@link #configurePaddings(int, int)}, -1 when not set.
     */
    private int bottomPaddingSetting = -1;

    /**
     * Bottom margin of the control panels set by {@link #configurePaddings(int, int)}, -1 when not set.
     */
    private int bottomMarginSetting = -1;

    /**
     * Right padding of the quality button set by {@link #configurePaddings(int, int)}, -1 when not set.
     */
    private int rightPaddingSetting = -1;

    /**
     * The panel callbacks are read when setupPreviewList runs after the remote config arrives, so
     * they have to be set before that moment to take effect.
     */
    public void setPanelCallback(VideoPanelAdapter.Callback callback) {
        panelCallback = callback;
    }

    public void setPanelShowCallback(PanelShowCallback callback) {
        panelShowCallback = callback;
    }

    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        this.dialogButtonListener = dialogButtonListener;
    }

    /**
     * Built from the fragment arguments in onCreate and later filled from the remote config. It
     * holds the content type, the playlists, the playlist and playback positions, and the
     * configuration state that onPositive switches on.
     */
    private PlayerConfiguration playerConfiguration;
    /**
     * The ad container view; only ModernValvoroTVPlayer receives it.
     */
    private ViewGroup playerContainer;
    /**
     * May be null. initValvoroTracker replaces it and clearTracker nulls it; the code that calls
     * methods on it checks for null first, while startPlayer passes it to the player as it is.
     */
    private ValvoroStatiscticCallbacks valvoroTrackerCallbacks;
    /**
     * Created by initSecondaryApiErrorListener and handed to the orbit provider, the live data
     * source mapper and the EPG listener.
     */
    private SecondaryApiErrorListener secondaryApiErrorListener;

    //Creates a new instance of ValvoroTVPlayerFragment with given arguments.
    static ValvoroTVPlayerFragment createNewInstance(Bundle args) {
        // The arguments have to be attached here, before the fragment is added, because onCreate
        // builds playerConfiguration from them.
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCalls = new ArrayList<>();
        // Replaces the process-wide default cookie handler, so it affects every connection that
        // consults CookieHandler.getDefault, not just this player.
        setupCookieHandler();

        // The configuration must exist before restoreState, which writes the saved playback and
        // playlist positions into it.
        playerConfiguration = setupConfiguration();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad controls and one set of content controls are inflated into the root of the base
        // layout. The live or VOD choice is made from the argument-based configuration, before any
        // remote config has been fetched.
        View view = inflater.inflate(R.layout.fragment_valvoro_player, container, false);
        inflater.inflate(playerConfiguration.getResAdControls(), (ViewGroup) view, true);
        inflater.inflate(getCorrectPlayerResId(), (ViewGroup) view, true);

        return view;
    }

    private int getCorrectPlayerResId() {
        return isLiveContent() ? playerConfiguration.getResLiveStreamControls()
                               : playerConfiguration.getResVodVideoControls();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views are looked up before the remote config request starts, because the request's
        // callback uses the panels in setupPreviewList and createPlayer.
        initAdContainer(view);
        initVitinaLogo(view);
        initDefaultBlackoutMessageView(view);
        initPlayerUi(view);
        initDebugInfoView(view);
        configVideoPanel(view, getResources().getConfiguration().orientation);

        // Asynchronous: the player is created only when the config response arrives.
        initializePlayerFromRemoteConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is also passed to mValvoroTVPlayer.start, so a player started while paused
        // begins in the hidden state.
        isHidden = false;

        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).setHiddenState(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop pair resumeFromBackground with hidePlayer, while onResume and onPause
        // toggle setHiddenState; both pairs are forwarded only to players that implement
        // ValvoroTvPlayerLifecycleBehaviour.
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).resumeFromBackground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isHidden = true;
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).setHiddenState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(TAG, "onStop");
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTvPlayerLifecycleBehaviour) {
            ((ValvoroTvPlayerLifecycleBehaviour) mValvoroTVPlayer).hidePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(TAG, "onDestroyView");
        // Aborts the config request and any live stream, orbit or EPG request that is still
        // running, and only then tears down the tracker and the player.
        cancelActiveCalls();
        clearTracker();
        // cancelActiveCalls must run before clearTracker. cancelEpgInfoProviderCall reaches the
        // EPG call through valvoroTrackerCallbacks, which clearTracker sets to null.
        releasePlayer(closeActivityOnRelease);
    }

    /**
     * Вызывается когда приложении меняет свою конфигурацию. (перевороты экраности и пр.)
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view is null when the configuration changes before onCreateView. Otherwise the
        // insets are recomputed for the new orientation.
        if (getView() != null) {
            configVideoPanel(getView(), newConfig.orientation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when no player exists. restoreState then reads the defaults: false
        // for both completion flags, a null playback position, playlist position 0 and closing the
        // activity on release.
        super.onSaveInstanceState(outState);
        if (mValvoroTVPlayer != null) {
            Loggi.d(TAG, "onSaveInstanceState" +
                    "mPreRollCompleted=" + mPreRollCompleted + " playListPosition=" + playerConfiguration.getPlayListPosition()
                    + " mValvoroTVPlayer.getCurrentPlaybackPosition()=" + mValvoroTVPlayer.getCurrentPlaybackPosition());
            outState.putBoolean(STATE_PRE_ROLL_COMPLETED, mPreRollCompleted);
            outState.putBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED, mainVideoPlaybackCompleted);
            outState.putSerializable(STATE_PLAYBACK_POSITION,
                    new PlaybackPosition(mValvoroTVPlayer.getCurrentWindowIndex(),
                            mValvoroTVPlayer.getCurrentPlaybackPosition()));
            outState.putInt(STATE_PLAYLIST_POSITION, playerConfiguration.getPlayListPosition());
            outState.putBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, closeActivityOnRelease);
        }
    }

    /**
     * The logo is shown unless the manifest metadata sets the flag to false; missing metadata, a
     * missing key or a failed package lookup all leave it visible. A visible logo comes with the
     * small progress bar, and a hidden logo swaps in the large one.
     */
    private void initVitinaLogo(View view) {
        valvoroLogo = (ImageView) view.findViewById(R.id.logo_valvoro);
        logoProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        largeProgressBar = view.findViewById(R.id.large_progress_bar);
        boolean isLogoVisible = true;
        try {
            ApplicationInfo ai = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Get metadata parameter; the application may declare no metadata at all
            if (ai.metaData != null) {
                isLogoVisible = ai.metaData.getBoolean(LOGO_IS_VISIBLE_METADATA_MANE, true);
            }
        } catch (PackageManager.NameNotFoundException packageEx) {
            Loggi.e("GET_PACKAGE_MANAGER_ERROR", packageEx);
        }

        if (isLogoVisible) {
            showValvoroLogo();
        } else {
            hideValvoroLogo();
        }
    }

    private void initDefaultBlackoutMessageView(View view) {
        defaultBlackoutMessage = (TextView) view.findViewById(R.id.blackout_default_message);
        // INVISIBLE rather than GONE keeps its place in the layout; only onBlackoutStart makes it
        // visible.
        defaultBlackoutMessage.setVisibility(View.INVISIBLE);
    }

    private void initPlayerUi(View view) {
        liveStreamVideoPanel = (LiveStreamControlsView) view.findViewById(R.id.live_stream_controls);
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());

        vodVideoPanel = (VodVideoControlsView) view.findViewById(R.id.vod_video_controls);

        adVideoPanel = (AdVideoControlsView) view.findViewById(R.id.ad_video_controls);
        adVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer());
        // The ad panel stays hidden until the player shows it for an ad break.
        adVideoPanel.gone();

        simpleExoPlayerView = (PlayerView) view.findViewById(R.id.player_view);
        simpleExoPlayerView.setResizeMode(resizeMode);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        // The view background and the shutter shown before the first frame use the same configured
        // color, so there is no color change when the video appears.
        simpleExoPlayerView.setBackgroundColor(playerConfiguration.getBackgroundColor());
        simpleExoPlayerView.setShutterBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    private void initDebugInfoView(View view) {
        debugInfo = view.findViewById(R.id.debug_info);
    }

    private void setupCookieHandler () {
        // Comparison by reference: the default is replaced only when it is not already this exact
        // manager instance.
        if (CookieHandler.getDefault() != DefaultValues.DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DefaultValues.DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * The arguments are applied in three passes (device type, controls, optional behaviour) onto a
     * fresh configuration; the remote config is merged into it later.
     */
    private PlayerConfiguration setupConfiguration() {
        Bundle args = getArguments();
        PlayerConfiguration configuration = PlayerConfiguration.createConfiguration();
        ConfigurationMapper.initDeviceType(args, configuration);
        ConfigurationMapper.initPlayerControls(args, configuration);
        ConfigurationMapper.initOptionalPlayerBehaviour(args, configuration);
        return configuration;
    }

    /**
     * For live content, the preview list lives inside the live panel: it is filled from the panel
     * playlist and wired to the show callback, and the panel is hidden. For VOD, only the VOD
     * panel is hidden.
     */
    private void setupPreviewList() {
        if (isLiveContent()) {
            videoPreviewList = liveStreamVideoPanel.findViewById(R.id.videoPreviewList);
            liveStreamVideoPanel.setCallback(panelShowCallback);
            setVodPlaylist();
            liveStreamVideoPanel.gone();
        } else {
            vodVideoPanel.gone();
        }
    }

    private void initializePlayerFromRemoteConfig () {
        // Falls back to an empty URL when there are no arguments or the key is missing, and the
        // request is still sent.
        String remoteConfigUrl = getArguments() != null ? getArguments().getString("arg_remote_config_url", "") : "";
        Call<JsonRpcResult<Config<RemoteConfig>>> configCall = RetrofitSimpleClient.getClient()
                                                                                   .create(PlayerConfigApi.class)
                                                                                   .getRemoteConfig(remoteConfigUrl);
        // Registered so onDestroyView can cancel it; both outcomes remove it again.
        activeCalls.add(configCall);
        configCall.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(Call<JsonRpcResult<Config<RemoteConfig>>> call, Response<JsonRpcResult<Config<RemoteConfig>>> response) {
                activeCalls.remove(call);
                // An HTTP error or a transport failure maps to API0NW. A body without a config, or
                // a config that is not actual, maps to API0DE. Both become REMOTE_CONFIG in
                // showErrorDialog, and because the configuration is left IN_PROGRESS, retry
                // fetches the config again.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getResult() != null
                            && response.body().getResult().getConfig() != null) {
                        RemoteConfig config = response.body().getResult().getConfig();
                        if (config.isActual()) {
                            playerConfiguration.populateWithRemoteConfig(config);
                            Loggi.d(config.toString());
                            // Marking the configuration complete switches the retry button to
                            // restarting the player instead of refetching the config.
                            playerConfiguration.setConfigurationComplete();
                            // Starts a tracker with no EPG URL; for live content,
                            // collectStreamDataSource replaces it once the EPG URL is known.
                            initValvoroTracker(playerConfiguration.getTracking(), null);
                            setupPreviewList();
                            initializePlayer();
                        } else {
                            showErrorDialog(ErrorCodeType.API0DE, null);
                        }
                    } else {
                        showErrorDialog(ErrorCodeType.API0DE, null);
                    }
                } else {
                    showErrorDialog(ErrorCodeType.API0NW, null);
                }
            }

            @Override
            public void onFailure(Call<JsonRpcResult<Config<RemoteConfig>>> call, Throwable t) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", t);
                activeCalls.remove(call);
                showErrorDialog(ErrorCodeType.API0NW, null);
            }
        });
    }

    private void restoreState(Bundle savedInstanceState) {
        // Flags the next start so the saved position is kept instead of being reset.
        mRestoring = true;
        mPreRollCompleted = savedInstanceState.getBoolean(STATE_PRE_ROLL_COMPLETED);
        playerConfiguration.setPlaybackPosition((PlaybackPosition) savedInstanceState.getSerializable(STATE_PLAYBACK_POSITION));
        // A missing playlist position defaults to the first item.
        playerConfiguration.setPlayListPosition(savedInstanceState.getInt(STATE_PLAYLIST_POSITION, 0));
        mainVideoPlaybackCompleted = savedInstanceState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED);
        // A missing value defaults to true, which is also the field's initial value.
        closeActivityOnRelease = savedInstanceState.getBoolean(STATE_CLOSE_ACTIVITY_ON_RELEASE, true);
        Loggi.d(TAG, "onCreate :: playBackPosition=" + playerConfiguration.getPlaybackPosition() +
                " playListPosition=" + playerConfiguration.getPlayListPosition() + " mRestoring=" + mRestoring);
    }

    /**
     * Sets the activity to be closed when PlayBack is done.
     *
     * @param close active yes or not
     */
    public void setCloseActivityOnRelease(boolean close) {
        // Saved and restored with the instance state, so the choice survives recreation.
        closeActivityOnRelease = close;
    }

    /**
     * Applies {@link ValvoroTVPlayerListener}.
     *
     * @param valvoroTVPlayerListener listener to apply, ignored when null
     */
    public void setValvoroTVPlayerListener(ValvoroTVPlayerListener valvoroTVPlayerListener) {
        // Ignoring null keeps mValvoroTVPlayerListener from ever being null, since it starts as an
        // EmptyValvoroTvPlayerListener.
        if (valvoroTVPlayerListener != null) {
            this.mValvoroTVPlayerListener = valvoroTVPlayerListener;
        }
    }

    /**
     * Selects the resize mode (aspect ratio correction mode) of the player view.
     *
     * @param resizeMode aspect ratio correction mode
     */
    public void setPlayerViewFillType(int resizeMode) {
        // Applied at once when the view exists; otherwise initPlayerUi applies it later.
        this.resizeMode = resizeMode;
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setResizeMode(resizeMode);
        }
    }

    /**
     * Adjusting the list of playable videos.
     *
     * @see VideoPanelAdapter
     */
    public void setVodPlaylist() {
        // Every call builds a new adapter, loaded from the configuration's panel playlist.
        VideoPanelAdapter adapter = new VideoPanelAdapter(getLifecycleActivity());
        videoPreviewList.setAdapter(adapter);
        // загружаем видео
        adapter.swapData(playerConfiguration.getPanelPlayList());
        adapter.setCallback(panelCallback);
    }

    /**
     * Registers a one-shot layout listener that moves the controls clear of the navigation bar. In
     * portrait the panels get a bottom margin and the player a bottom padding equal to the bar
     * height; in landscape the quality button gets a right padding instead. For example, a 48 px
     * bar gives margin 48, quality padding 0 and player padding 48 in portrait, and 0, 48 and 0 in
     * landscape. Values set with configurePaddings replace the computed ones.
     */
    private void configVideoPanel(final View view, final int orientation) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The activity can be gone by the time layout runs; in that case nothing is
                // animated, but the listener is still removed below.
                final FragmentActivity activity = getLifecycleActivity();
                if (activity != null) {
                    SystemUiBarSize systemUiBarSize = new SystemUiBarSize(activity);
                    // this guard prevents changing of UI if device doesn't support Navigation bar
                    // or it is located not in bottom.
                    if (systemUiBarSize.getNavigationBarHeight() > view.getRootView().getHeight() / 4) {
                        return;
                    }

                    int controlViewNewMargin = 0;
                    int qualityControlNewPadding = 0;
                    int playerNewPadding = 0;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        controlViewNewMargin = systemUiBarSize.getNavigationBarHeight();
                    } else {
                        qualityControlNewPadding = systemUiBarSize.getNavigationBarHeight();
                    }

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        playerNewPadding = systemUiBarSize.getNavigationBarHeight();
                    }

                    // A value of -1 means "not set", so configurePaddings(20, 10) gives a margin
                    // of 20, a quality padding of 10 and a player padding of 20 in either
                    // orientation.
                    if (bottomMarginSetting != -1)
                        controlViewNewMargin = bottomMarginSetting;

                    if (rightPaddingSetting != -1)
                        qualityControlNewPadding = rightPaddingSetting;

                    if (bottomPaddingSetting != -1)
                        playerNewPadding = bottomPaddingSetting;

                    // correct margins for control view
                    if (isLiveContent()) {
                        final FrameLayout.LayoutParams liveLayoutParams = (FrameLayout.LayoutParams)
                                liveStreamVideoPanel.getLayoutParams();
                        animateBottomMargin(liveLayoutParams, controlViewNewMargin, liveStreamVideoPanel);
                        animateRightPadding(qualityControlNewPadding, liveStreamVideoPanel.findViewById(R.id.qualityButton));
                    } else {
                        final FrameLayout.LayoutParams vodLayoutParams = (FrameLayout.LayoutParams)
                                vodVideoPanel.getLayoutParams();
                        animateBottomMargin(vodLayoutParams, controlViewNewMargin, vodVideoPanel);
                        animateRightPadding(qualityControlNewPadding, vodVideoPanel.findViewById(R.id.qualityButton));
                    }

                    // The ad panel is adjusted for both content types, since ads can play over
                    // either one.
                    final FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams)
                            adVideoPanel.getLayoutParams();
                    animateBottomMargin(adLayoutParams, controlViewNewMargin, adVideoPanel);

                    // The player view's own bottom padding shrinks the video area so it ends above
                    // the bar.
                    animateBottomPadding(playerNewPadding, simpleExoPlayerView);

                }
                // this listener is called each time when view size is changed.
                // (for example showed or removed keyboard, rotate screen)
                // Hold spaces only the first time the listener is invoked
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The bottom value serves as both the player padding and the panel margin. The values take
     * effect the next time configVideoPanel runs, which happens in onViewCreated and on
     * orientation changes; passing -1 goes back to using the navigation bar height.
     */
    public void configurePaddings(int bottomPadding, int rightPadding) {
        this.bottomPaddingSetting = bottomPadding;
        this.bottomMarginSetting = bottomPadding;
        this.rightPaddingSetting = rightPadding;
    }

    /**
     * Animates from the current margin to the target over DURATION ms. It changes the shared
     * LayoutParams object directly and requests a layout on every frame, since changing a margin
     * field alone does not trigger a re-layout.
     */
    private void animateBottomMargin(final FrameLayout.LayoutParams layoutParams,
                                     int bottom, final View viewId) {
        int from = layoutParams.bottomMargin;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, bottom);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                viewId.requestLayout();
            }
        });
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    /**
     * Only the right padding is animated; the other three sides are read back from the view on
     * each frame, so they are preserved.
     */
    private void animateRightPadding(int right, final View viewId) {
        int from = viewId.getPaddingRight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, right);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewId.setPadding(viewId.getPaddingLeft(),
                        viewId.getPaddingTop(),
                        (int) animation.getAnimatedValue(),
                        viewId.getPaddingBottom());
                viewId.requestLayout();
            }
        });
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    /**
     * Same approach as animateRightPadding, but for the bottom edge.
     */
    private void animateBottomPadding(int bottom, final View viewId) {
        int from = viewId.getPaddingBottom();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, bottom);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewId.setPadding(viewId.getPaddingLeft(),
                        viewId.getPaddingTop(),
                        viewId.getPaddingRight(),
                        (int) animation.getAnimatedValue());
                viewId.requestLayout();
            }
        });
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    /**
     * Each player instance is created without listeners, so these and the skip listeners are
     * attached again after every createPlayer call.
     */
    private void setMetaListeners() {
        mValvoroTVPlayer.setOnMetadataChangeListener(timeline ->
            mValvoroTVPlayerListener.onTimelineChanged(timeline));
    }

    private void setSkipListeners() {
        mValvoroTVPlayer.setOnSkipNextListener(() -> mValvoroTVPlayerListener.onSkipNext());
        mValvoroTVPlayer.setOnSkipPreviousListener(() -> mValvoroTVPlayerListener.onSkipPrevious());
    }

    private void initializePlayer() {
        // Removes an error dialog left over from a failed attempt before the new player is built.
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        mValvoroTVPlayer = createPlayer();
        if (simpleExoPlayerView != null) {
            mValvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }
        // Live content goes from the orbit lookup to streamDataReceiver, then to
        // LiveStreamInfoProvider and playlistListener, and finally to startPlayer. VOD starts
        // directly, resetting the position unless state is being restored.
        if (isLiveContent()) {
            currentOrbitInfoProvider = new OrbitInfoProvider(RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(),
                    playerConfiguration.getConnectTimeout(), playerConfiguration.getReadTimeout()),
                    playerConfiguration, streamDataReceiver, secondaryApiErrorListener);
            currentOrbitInfoProvider.setUpCurrentOrbit();
        } else {
            startPlayer(!mRestoring);
        }
        setSkipListeners();
        setMetaListeners();
        // Only initializePlayer sets the button state here; skipNext and skipPrevious set it
        // themselves after restarting.
        configureSkipControls();
    }

    /**
     * Chooses the implementation from the ads SDK type given by the configuration and returns null
     * for any other type. Both implementations receive the panel that matches the content type.
     */
    private ValvoroTvPlayerApi createPlayer() {
        switch (playerConfiguration.getAdsSdkType()) {
            case ADS_LEGACY: {
                return new LegacyValvoroTVPlayer(adVideoPanel, isLiveContent() ? liveStreamVideoPanel : vodVideoPanel,
                        playerConfiguration.getUrlType(), playerConfiguration.getUserAgent(), simpleExoPlayerView);
            }
            case ADS_MODERN: {
                return new ModernValvoroTVPlayer(adVideoPanel,
                        isLiveContent()
                                ? liveStreamVideoPanel
                                : vodVideoPanel,
                        playerConfiguration.getUrlType(),
                        playerConfiguration.getUserAgent(),
                        playerContainer,
                        playerConfiguration.isTvPlayer(),
                        simpleExoPlayerView);
            }
            default:
                return null;
        }
    }

    /**
     * Reads the content type from the configuration and calls equals on it, so the configuration
     * must always hold a non-null content type.
     */
    private boolean isLiveContent() {
        ContentType contentType = getContentType();
        return contentType.equals(ContentType.LIVE);
    }

    /**
     * Releases any previous tracker first, so only one tracker is active at a time. For live
     * content this runs twice: once after the config with no EPG URL, and again for each stream
     * data source, with its EPG URL.
     */
    private void initValvoroTracker(Tracking tracking, String epgUrl) {
        clearTracker();
        initSecondaryApiErrorListener();
        initEpgProvider(epgUrl);
        TrackingInfo trackingInfo = TrackingConfigMapper.mapConfigToInfo(tracking);
        valvoroTrackerCallbacks = new ValvoroStatisticTracker(trackingInfo, epgProvider);
    }

    private void initSecondaryApiErrorListener() {
        // The lambda reads valvoroTrackerCallbacks at call time, so errors reported after
        // clearTracker are dropped instead of reaching a released tracker.
        secondaryApiErrorListener = (errorType, errorMessage) -> {
            if (null != valvoroTrackerCallbacks) {
                valvoroTrackerCallbacks.apiError(errorType, errorMessage);
            }
        };
    }

    private void initEpgProvider(String url) {
        if (url != null) {
            // EPG API errors are sent through the secondary error listener and so reach the
            // current tracker as apiError.
            EpgApiListener epgApiListener = ((errorType, errorMessage) -> {
                if (null != secondaryApiErrorListener) {
                    secondaryApiErrorListener.onSecondaryApiError(errorType, errorMessage);
                }
            });
            epgProvider = new EpgProvider(url, epgApiListener);
        }
    }

    /**
     * Builds the data source for the content type and starts the player. For live content it takes
     * the resolver's current stream data; for VOD it takes the URL chosen by the fallback stage.
     * It then notifies the listener, refreshes the skip buttons and hides the welcome logo.
     * mRestoring is cleared before any early return, so a later restart resets the position.
     */
    private void startPlayer(boolean isNeedToResetPlaybackPosition) {
        initDrmInfo();
        mRestoring = false;
        PlayerDataSource playerDataSource = null;
        if (isLiveContent()) {
            SourceInfo streamData;
            try {
                // Throws when the resolver has no URL left; the method then shows the LS dialog
                // and returns without starting the player or notifying the listener.
                streamData = liveStreamInfoResolver.getActualStreamData();
            } catch (EmptyUrlsQueueException exception) {
                // Show dialog in case, when we have not any liveStream info.
                showErrorDialog(ErrorCodeType.LS, null);
                return;
            }

            List<String> urls = liveStreamInfoResolver.getPreRollUrls();

            // Once the pre-roll has completed or failed, null URLs keep it from playing again
            // after a restart.
            if (mPreRollCompleted) {
                urls = null;
            }

            playerDataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(liveStreamInfoResolver,
                    streamData, drmInfo, playerConfiguration, isNeedToResetPlaybackPosition, urls, geoInfo,
                    playerConfiguration.getCacheTimeStream(), mOrbitDependentlyDataSource, secondaryApiErrorListener);
            mValvoroTVPlayer.start(playerDataSource, completionCallbacks, isHidden, valvoroTrackerCallbacks);
        } else {
            // VOD pre-roll URLs come from the current playlist item rather than from a resolver.
            List<String> urls = playerConfiguration.getCurrentItem().getmPreRollUrl();

            if (mPreRollCompleted) {
                urls = null;
            }

            Loggi.d(TAG, "playBackPosition=" + playerConfiguration.getPlaybackPosition());
            playerDataSource = PlayerDataSourceMapper.mapDataToVodPlayerDataSource(getVodVideoSource(),
                    drmInfo, playerConfiguration, isNeedToResetPlaybackPosition, urls,
                    playerConfiguration.getCacheTimeStream());
            mValvoroTVPlayer.start(playerDataSource, completionCallbacks, isHidden, valvoroTrackerCallbacks);
        }

        mValvoroTVPlayerListener.onInitValvoroTVPlayer(mValvoroTVPlayer);

        hideSkipControls();
        hideValvoroWelcomeMessage();
    }

    private void restartPlayer() {
        // Resets the playback position unless restoreState has run and no start has happened
        // since.
        restartPlayer(!mRestoring);
    }

    /**
     * The old player is stopped and the tracker released, but the tracker reference is kept and
     * passed to the new player's start. Live content goes back through the orbit lookup only after
     * a retry; otherwise startPlayer reuses the existing resolver and takes its next stream data.
     */
    private void restartPlayer(boolean isNeedToResetPlaybackPosition) {
        Loggi.d(TAG, "restartPlayer");
        if(null!= mValvoroTVPlayer) {
            mValvoroTVPlayer.stop();
        }
        if (null != valvoroTrackerCallbacks) {
            valvoroTrackerCallbacks.releaseTracker();
        }
        mValvoroTVPlayer = createPlayer();
        if(null!=simpleExoPlayerView) {
            mValvoroTVPlayer.setDisplay(simpleExoPlayerView);
        }
        if (isLiveContent() && isNeedToGetNewLiveStreamInfo) {
            isNeedToGetNewLiveStreamInfo = false;
            currentOrbitInfoProvider = new OrbitInfoProvider(RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(),
                    playerConfiguration.getConnectTimeout(), playerConfiguration.getReadTimeout()),
                    playerConfiguration, streamDataReceiver, secondaryApiErrorListener);
            currentOrbitInfoProvider.setUpCurrentOrbit();
        } else {
            startPlayer(isNeedToResetPlaybackPosition);
        }
        setSkipListeners();
        setMetaListeners();
    }

    /**
     * When the flag is set, the activity is finished only if nothing has played yet (no pre-roll
     * done and the main video not started) or the main video has ended. For example, leaving in
     * the middle of the main video, with mainVideoWasStarted true and completion false, stops the
     * player but keeps the activity.
     */
    private void releasePlayer(boolean finishActivityIfExist) {
        if (mValvoroTVPlayer != null) {
            mValvoroTVPlayer.stop();
        }

        if (finishActivityIfExist) {
            if ((!mPreRollCompleted && !mainVideoWasStarted) || mainVideoPlaybackCompleted) {
                finishActivityIfExist();
            }
        }
    }

    /**
     * For live content this only clears mRestoring. For VOD it moves to the next item with an
     * empty position. For example, with 3 items at position 2, the new position 3 is not below 3,
     * so the activity is finished.
     */
    private void startNewVideoOrFinish() {
        mRestoring = false;
        //Show next video only for Vod content (in case if is not last video)
        if (!isLiveContent()) {
            playerConfiguration.incPlayListPosition();
            playerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());
            Loggi.d(TAG, "startNewVideoOrFinish ::" +
                    "playBackPosition=" + playerConfiguration.getPlaybackPosition() +
                    " playListPosition=" + playerConfiguration.getPlayListPosition() +
                    " restore=" + mRestoring);
            if (playerConfiguration.getPlayListPosition() >= playerConfiguration.getVodPlayList()
                                                                                .size()) {
                finishActivityIfExist();
            } else {
                // Cleared so that the next item plays its own pre-roll.
                mPreRollCompleted = false;
                restartPlayer();
                mValvoroTVPlayerListener.onPlaylistNext();
            }
        }
    }

    /**
     * CompletionCallbacks are callbacks from player to UI.
     * Be careful. Do not call any player methods from these callbacks, it can produce deadlock .
     *
     */
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        @Override
        public void onPauseRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollStarted(String contentError) {
            // The string argument is shown as the ad id in the debug overlay when debug info is
            // on; the same pattern applies to the mid-roll, pause-roll and post-roll start
            // callbacks.
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(contentError);
        }


        @Override
        public void onPreRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPostRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPreRollCompleted() {
            // Ad state is reported to the listener as a boolean: true when a break starts, false
            // when it completes.
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            mPreRollCompleted = true;
        }

        @Override
        public void onPreRollError() {
            // A failed pre-roll also counts as done, so it is not retried on restart; the listener
            // is told the error is not fatal.
            mPreRollCompleted = true;
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PreRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onStartMainVideo() {
            // onStartMainVideo and onMainVideoPlaybackCompleted only record flags; releasePlayer
            // reads them.
            mainVideoWasStarted = true;
        }


        @Override
        public void onMainVideoPlaybackCompleted() {
            mainVideoPlaybackCompleted = true;
        }

        /**
         * This callback calls when main video couldn't be played(for different reasons).
         * Shows an error when no other live stream url is left, otherwise restarts the player.
         */
        @Override
        public void onMainVideoPlaybackError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Main Video Playback ErrorType", ErrorCode.MAIN_VIDEO, true);
            // There is nothing left to try when live content has no resolver or an empty URL
            // queue. In that case the error is tracked and the dialog is shown at once;
            // in every other case the player is restarted.
            boolean needToDisplayErrorDialog = isLiveContent()
                    && (liveStreamInfoResolver == null || liveStreamInfoResolver.isUrlsQueueEmpty());

            if (needToDisplayErrorDialog) {
                String errorCode = IdHelper.generateErrorCode();
                // The generated code is both tracked and shown in the dialog, so a code a user
                // reports matches the tracked event. Tracking happens only when the player is a
                // ValvoroTVPlayer.
                if (null != mValvoroTVPlayer && mValvoroTVPlayer instanceof ValvoroTVPlayer) {
                    ErrorCodeType errorCodeType = ErrorCodeType.LS;
                    String errorTitle = StringUtils.createErrorTitle(errorCodeType);
                    ((ValvoroTVPlayer)mValvoroTVPlayer).trackMainContentError(errorTitle, errorCode, errorCodeType);
                }
                removePlayerAndShowError(errorCode);
            } else {
                // For example, errors 1 to 5 raise retryCount to 5 and restart with the same
                // source stage. Error 6 resets it to 0 and calls markSteamsAsNotWorked, which sets
                // widevineError, then mpegDashError on the next round, then removes the player on
                // the round after that. The player is restarted after each of these steps.
                if (retryCount >= 5) {
                    retryCount = 0;
                    markSteamsAsNotWorked(null);
                } else {
                    retryCount++;
                }

                restartPlayer();
            }
        }

        @Override
        public void onPostRollStarted(String contentError) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(contentError);
        }

        @Override
        public void onPostRollCompleted() {
            // The playlist moves forward only after the post-roll completes or fails, not when the
            // main video ends.
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            startNewVideoOrFinish();
        }

        @Override
        public void onPostRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PostRollError", ErrorCode.ADVERT, false);
            startNewVideoOrFinish();
        }


        @Override
        public void onPauseRollStarted(String contentError) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(contentError);
        }

        @Override
        public void onPauseRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPauseRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PauseRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onClickThrough(String url) {
            // Ad click-throughs open an external browser through an implicit intent.
            openBrowser(url);
        }

        @Override
        public void showQualityControl(List<Quality> quality) {
            showQualitySelectDialog(quality);
        }

        @Override
        public void onTimeLineChanged(long progress, long duration) {
            // Progress goes to the listener and, when debug info is on, to the overlay as a
            // formatted time.
            mValvoroTVPlayerListener.onTimelineChanged(progress);
            tryToShowTimeLineInfo(progress);
        }

        @Override
        public void onMute(boolean mute) {
            mValvoroTVPlayerListener.onMute(mute);
        }

        @Override
        public void onPlayClick() {
            mValvoroTVPlayerListener.onPlayClick();
        }

        @Override
        public void onPauseClick() {
            mValvoroTVPlayerListener.onPauseClick();
        }

        @Override
        public void onStopClick() {
            mValvoroTVPlayerListener.onStopClick();
        }

        @Override
        public void onNextClick() {
            mValvoroTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mValvoroTVPlayerListener.onPreviousClick();
        }

        @Override
        public void onSeek(int value) {
            mValvoroTVPlayerListener.onSeek(value);
        }

        @Override
        public void onQualityClick() {
            mValvoroTVPlayerListener.onQualityClick();
        }

        @Override
        public void onMidRollStarted(String contentError) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            tryToShowAdId(contentError);
        }

        @Override
        public void onMidRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onMidRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onMidRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("MidRollError", ErrorCode.ADVERT, false);
        }

        @Override
        public void onBlackoutStart(boolean visible) {
            // The blackout callbacks change the UI only when visible is true. Starting a blackout
            // hides the logo and progress bars and shows the default message; finishing it hides
            // the message again.
            if (visible) {
                hideWelcomeProgressBar();
                hideValvoroWelcomeMessage();
                showDefaultBlackoutMessage();
            }
        }

        @Override
        public void onBlackoutFinish(boolean visible) {
            if (visible) {
                hideDefaultBlackoutMessage();
            }
        }

        @Override
        public void onStreamPlayerDisabled(boolean visible) {
            // The large progress bar marks a disabled stream; enabling the stream hides both
            // progress bars.
            if (visible) {
                largeProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStreamPlayerEnabled(boolean visible) {
            if (visible) {
                logoProgressBar.setVisibility(View.GONE);
                largeProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Receives the result of a LiveStreamInfoProvider request. Each callback first drops the
     * provider reference because the request is over, and results that arrive after the fragment
     * is detached are ignored through isAdded.
     */
    private LiveStreamInfoProvider.LiveStreamPlaylistListener playlistListener = new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
        @Override
        public void onComplete(LiveStreamInfo playListDto) {
            currentLiveStreamInfoProvider = null;
            if (isAdded()) {
                if (playListDto != null) {
                    // Geo info and a new resolver, using the configured source order and per-URL
                    // try limit, are built from the same playlist before the player starts.
                    geoInfo = GeoInfoMapper.mapToGeInfo(playListDto);
                    liveStreamInfoResolver = new LiveStreamInfoResolver(playListDto,
                                                                        playerConfiguration.getSrcOrder(),
                                                                        playerConfiguration.getOneUrlMaxTries());
                    startPlayer(!mRestoring);
                } else {
                    showErrorDialog(ErrorCodeType.LS, null);
                }
            }
        }

        @Override
        public void onSecondaryApiError(String errorType, String errorMessage) {
            // No null check is needed here: the listener is created in initValvoroTracker, which
            // collectStreamDataSource calls before it sends this request.
            secondaryApiErrorListener.onSecondaryApiError(errorType, errorMessage);
        }

        @Override
        public void onAdsConfigFetchError(String errorDescription) {
            // Report the ad config fetch failure as a creative error
            if (null != valvoroTrackerCallbacks) {
                // Ad config fetch failures are reported to the tracker as creative errors, with no
                // creative and a wrapping exception.
                valvoroTrackerCallbacks.creativeError(null, new IllegalArgumentException("Ad config fetch error: " + errorDescription));
            }
        }

        @Override
        public void onError(ErrorCodeType errorType) {
            currentLiveStreamInfoProvider = null;
            if (isAdded()) {
                // A PTB error opens the proxy block dialog. Any other type is tracked with a newly
                // generated code, and that code is shown in the error dialog.
                switch (errorType) {
                    case PTB:
                        showProxyTypeBlockDialog();
                        break;
                    default:
                        String errorCode = IdHelper.generateErrorCode();
                        String errorTitle = StringUtils.createErrorTitle(errorType);
                        Exception exception = new StreamException("Stream balancer config fetch error");
                        trackError(errorTitle, exception, errorCode, errorType);
                        showErrorDialog(errorType, errorCode);
                        break;
                }
            }
        }
    };

    private void openBrowser(String url) {
        Loggi.d(TAG, "Open browser with url = " + url);
        // Removes carriage returns, newlines and tabs, then trims, so a URL ending in a newline
        // still parses. The intent starts only if some activity can handle it, which avoids
        // ActivityNotFoundException.
        String cleanUrl = url.replaceAll("[\\r\\n\\t]", "").trim();
        Uri uri = Uri.parse(cleanUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (getLifecycleActivity() != null && intent.resolveActivity(getLifecycleActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void showErrorDialog(ErrorCodeType errorType, String zendeskID) {

        ErrorCode valvoroErrorCode;
        // API0DE and API0NW map to REMOTE_CONFIG, API1NW and API1UN to NETWORK, and any other type
        // to LIVE_STREAM.
        switch (errorType) {
            case API0DE:
            case API0NW: {
                valvoroErrorCode = ErrorCode.REMOTE_CONFIG;
                break;
            }
            case API1NW:
            case API1UN: {
                valvoroErrorCode = ErrorCode.NETWORK;
                break;
            }
            default: {
                valvoroErrorCode = ErrorCode.LIVE_STREAM;
            }
        }
        // The listener is notified with a fatal error even when the fragment is no longer added
        // and no dialog can be shown.
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Live Stream Info ErrorType", valvoroErrorCode, true);
        if (isAdded()) {
            int errorId = errorType.getErrorCode();
            // For example, error code 12 with no second argument gives " (12)", and with id "ab"
            // it gives " (12 #ab)".
            String zendeskText = zendeskID == null ? " (" + errorId + ")" : " (" + errorId + " #" + zendeskID + ")";

            String messageText = getResources().getString(R.string.video_live_stream_error_text) + zendeskText;

            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_live_stream_error_title))
                    .content(messageText)
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();

            // With this as the target fragment, the retry and exit buttons arrive in onPositive
            // and onNegative here.
            simpleDialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);

            showDialogSafely(simpleDialogFragment, TAG_MESSAGE_DIALOG);
        }
    }

    private void showProxyTypeBlockDialog() {
        // Unlike showErrorDialog, this returns before notifying the listener when there is no
        // activity.
        if (getLifecycleActivity() == null) return;

        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Proxy type BLOCK", ErrorCode.NETWORK, true);

        if (isAdded()) {
            SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.proxy_type_dialog_title))
                    .content(getResources().getString(R.string.proxy_type_block_message))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();

            simpleDialogFragment.setTargetFragment(this, LIVE_STREAM_INFO_ERROR_REQUEST_CODE);

            showDialogSafely(simpleDialogFragment, TAG_MESSAGE_DIALOG);
        }
    }

    /**
     * Retry depends on how far configuration got. COMPLETE clears both fallback flags, forces a
     * fresh live stream lookup and restarts; IN_PROGRESS fetches the remote config again. In any
     * other state the dialog is only dismissed.
     */
    @Override
    public void onPositive(SimpleDialogFragment dialogFragment) {
        // Try to reload live stream info or restart vod after "retry" button clicked.
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        switch (playerConfiguration.getConfigurationState()) {
            case COMPLETE:
                widevineError = false;
                mpegDashError = false;
                isNeedToGetNewLiveStreamInfo = true;
                restartPlayer();
                break;
            case IN_PROGRESS:
                initializePlayerFromRemoteConfig();
                break;
        }
        if (null != dialogButtonListener) {
            dialogButtonListener.onPositivePressed();
        }
    }

    @Override
    public void onNegative(SimpleDialogFragment dialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        // The tracker is released before the activity may finish. When the activity stays, only
        // the progress bars are hidden; no new player is started.
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (null != dialogButtonListener) {
            dialogButtonListener.onNegativePressed();
        }
    }

    @Override
    public void onNeutral(SimpleDialogFragment dialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
    }

    /**
     * Behaves like onNegative, except that the external listener receives onCancelPressed.
     */
    @Override
    public void onCancel(SimpleDialogFragment dialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG);
        clearTracker();
        if (playerConfiguration.isCloseActivityWhenNegative()) {
            finishActivityIfExist();
        } else {
            hideWelcomeProgressBar();
        }
        if (null != dialogButtonListener) {
            dialogButtonListener.onCancelPressed();
        }
    } 

    private void showQualitySelectDialog(List<Quality> qualities) {
        if (getLifecycleActivity() == null) return;

        // The cast requires the list passed in to be an ArrayList at runtime. The previously saved
        // quality is preselected.
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList) qualities)
                .defaultValue(QualitySettingRepo.INSTANCE.getSavedQuality())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();

        selectDialogFragment.setTargetFragment(this, QUALITY_REQUEST_CODE);

        showDialogSafely(selectDialogFragment, TAG_MESSAGE_DIALOG);
    }

    @Override
    public void onPositive(Quality selectedValue, SelectDialogFragment dialogFragment) {
        // The choice is saved as the default for later sessions before it is applied to the
        // current player.
        QualitySettingRepo.INSTANCE.saveDefaultQualityPreset(selectedValue);
        mValvoroTVPlayer.setQuality(selectedValue);
    }

    @Override
    public void onCancel(SelectDialogFragment dialogFragment) {
        // do nothing. Just dismiss dialog after click on "cancel" button.
    }

    @Override
    public void onNegative(SelectDialogFragment dialogFragment) {
        // do nothing. Just dismiss dialog after click on "cancel" button.
    }

    /**
     * The new list replaces the VOD playlist while the playlist position is kept, so that position
     * should be valid in the new list. Any exception from the restart is logged and swallowed.
     */
    public void updatePlaylist(List<PlayListItem> playListItems) {
        playerConfiguration.setVodPlayList(playListItems);
        hideSkipControls();
        try {
            restartPlayer();
        } catch(Exception ex) {
            Loggi.e(TAG, ex.getMessage());
        }
    }

    public void hideSkipControls() {
        // hide Prev/Next button if playlist contains only one video
        if(vodVideoPanel != null) {
            // With zero or one item, both buttons are hidden. Otherwise only Next is shown and
            // Previous is left in its current state.
            if (playerConfiguration.getVodPlayList().size() <= 1) {
                vodVideoPanel.hideNextButton();
                vodVideoPanel.hidePreviousButton();
            } else {
                vodVideoPanel.showNextButton();
            }
        }
    }

    public PlayListItem getPlayedVideo() {
        return playerConfiguration.getCurrentItem();
    }

    public void skipNext() {
        // For example, with 3 items at position 1, 3 > 2 holds, so the position becomes 2, and
        // since 2 equals 3 - 1, Next is hidden. At position 2 the check fails and nothing happens.
        // Live content is never skipped.
        if (playerConfiguration.getVodPlayList().size() > playerConfiguration.getPlayListPosition() + 1
                && !isLiveContent()) {
            playerConfiguration.incPlayListPosition();
            playerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());
            restartPlayer();
            mValvoroTVPlayerListener.onPlaylistNext();
            vodVideoPanel.showPreviousButton();
            if (playerConfiguration.getPlayListPosition() ==
                    playerConfiguration.getVodPlayList().size() - 1) {
                vodVideoPanel.hideNextButton();
            } else {
                vodVideoPanel.showNextButton();
            }
        }
    }

    public void skipPrevious() {
        // Moving back also notifies the listener through onPlaylistNext, the same call used for
        // moving forward.
        if ((playerConfiguration.getPlayListPosition() - 1 >= 0) && !isLiveContent()) {
            playerConfiguration.decPlayListPosition();
            playerConfiguration.setPlaybackPosition(PlaybackPosition.getEmptyPlaybackPosition());
            restartPlayer();
            mValvoroTVPlayerListener.onPlaylistNext();
            vodVideoPanel.showNextButton();
            if (playerConfiguration.getPlayListPosition() == 0) {
                vodVideoPanel.hidePreviousButton();
            }  else {
                vodVideoPanel.showPreviousButton();
            }
        }
    }

    /**
     * Helper for mark stream as not working after old format vod player error or widevine not supported error.
     * We would try to play HLS for VOD after unsuccessful attempts to start the WidewineProtected stream and MPEGDASH stream
     */
    private void markSteamsAsNotWorked(String errorCode) {
        // Each call moves one stage: the first sets widevineError, the second sets mpegDashError,
        // and every later call removes the player and shows the error. The flags only change which
        // VOD URL getVodVideoSource picks.
        if (!widevineError) {
            widevineError = true;
            return;
        }
        if (!mpegDashError) {
            mpegDashError = true;
            return;
        }
        removePlayerAndShowError(errorCode);
    }

    private void removePlayerAndShowError(String errorCode) {
        // Nulling the player makes the lifecycle forwarding and onSaveInstanceState skip it. A
        // null errorCode gives a dialog without an id suffix.
        mValvoroTVPlayer.stop();
        mValvoroTVPlayer = null;
        showErrorDialog(ErrorCodeType.LS, errorCode);
    }

    public void configureSkipControls() {
        if (vodVideoPanel != null) {
            // For example, with 3 items: position 0 hides Previous and shows Next, and position 2
            // shows Previous and hides Next. An empty list gives 0 >= -1, so Next is hidden.
            if (playerConfiguration.getPlayListPosition() > 0) {
                vodVideoPanel.showPreviousButton();
            } else {
                vodVideoPanel.hidePreviousButton();
            }

            if (playerConfiguration.getPlayListPosition() >= playerConfiguration.getVodPlayList()
                                                                                .size() - 1) {
                vodVideoPanel.hideNextButton();
            } else {
                vodVideoPanel.showNextButton();
            }
        }
    }

    private void initDrmInfo() {
        // DRM info is prepared only for live content whose resolver reports that it needs it;
        // everything else starts with null.
        boolean isNeedDrmInfo = isLiveContent() && liveStreamInfoResolver != null
                && liveStreamInfoResolver.isNeedDrmInfo();
        if (isNeedDrmInfo) {
            generateDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    private void initAdContainer(View view) {
        playerContainer = (ViewGroup) view.findViewById(R.id.vastContainer);
        playerContainer.setBackgroundColor(playerConfiguration.getBackgroundColor());
    }

    private void generateDrmInfo() {
        try {
            // If the DRM scheme is unsupported, the exception is only printed and drmInfo keeps
            // the value it had before this call.
            drmInfo = new DrmInfo(DrmUtils.getDrmUuid("widevine"), playerConfiguration.getApiSecureUrl(), null, false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    private SourceInfo getVodVideoSource() {
        SourceInfo data;
        if (!widevineError) {
            data = SourceInfo.createDifferentVideoSourceData(parseMpegDashVideoUrl(playerConfiguration.getCurrentItem()
                                                                                          .getmVideoMpegDashDrmUrl()));
        } else if (!mpegDashError) {
            data = SourceInfo.createDifferentVideoSourceData(parseMpegDashVideoUrl(playerConfiguration.getCurrentItem()
                                                                                          .getmVideoMpegDashUrl()));
        } else {
            data = SourceInfo.createDifferentVideoSourceData(parseHlsVideoUrl(playerConfiguration.getCurrentItem()
                                                                                  .getmVideoUrl()));
        }
        return data;
    }

    /**
     * The field may hold several URLs separated by "#". The first part containing ".m3u8" wins,
     * and with no match the whole string is used; for example "a.mpd#b.m3u8" gives "b.m3u8".
     */
    private String parseHlsVideoUrl(final String videoUrl) {
        String[] videoUrls = videoUrl.split("#");
        String hlsUrl = videoUrl;
        for (String url : videoUrls) {
            if (url.contains(".m3u8")) {
                hlsUrl = url;
                break;
            }
        }
        return hlsUrl;
    }

    private String parseMpegDashVideoUrl(String videoUrl) {
        // Same parsing for ".mpd", except that a null input becomes an empty string instead of
        // being split.
        if (videoUrl != null) {
            String[] videoUrls = videoUrl.split("#");
            for (String url : videoUrls) {
                if (url.contains(".mpd")) {
                    videoUrl = url;
                    break;
                }
            }
        } else {
            videoUrl = "";
        }
        return videoUrl;
    }

    private void finishActivityIfExist() {
        if (getLifecycleActivity() != null) {
            getLifecycleActivity().finish();
        }
    }

    /**
     * Retrofit calls are cancelled directly; the provider requests and the EPG request are
     * cancelled through their owners.
     */
    private void cancelActiveCalls() {
        for (Call call : activeCalls) {
            call.cancel();
        }

        cancelActiveLiveStreamInfoProviderCall();
        cancelActiveOrbitInfoProviderCall();
        cancelEpgInfoProviderCall();
    }

    private void cancelActiveLiveStreamInfoProviderCall() {
        if (currentLiveStreamInfoProvider != null) {
            currentLiveStreamInfoProvider.cancelActiveCall();
            currentLiveStreamInfoProvider = null;
        } else {
            Loggi.d("Current live stream info provider is null. Do nothing.");
        }
    }

    private void cancelActiveOrbitInfoProviderCall() {
        if (currentOrbitInfoProvider != null) {
            currentOrbitInfoProvider.cancelActiveCall();
            currentOrbitInfoProvider = null;
        } else {
            Loggi.d("Current orbits info provider is null. Do nothing.");
        }
    }

    /**
     * The EPG request can be reached only through a ValvoroStatisticTracker, so this must run
     * before clearTracker nulls the field.
     */
    private void cancelEpgInfoProviderCall() {
        if (null != valvoroTrackerCallbacks &&
                valvoroTrackerCallbacks instanceof ValvoroStatisticTracker) {
            ((ValvoroStatisticTracker)valvoroTrackerCallbacks).cancelActiveEpgCall();
        } else {
            Loggi.d("Current tracker is null. Do nothing.");
        }
    }

    private void clearTracker() {
        // Releasing and dropping the reference makes every later null-checked tracker call a no-op
        // until initValvoroTracker runs again.
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.releaseTracker();
            valvoroTrackerCallbacks = null;
        }
    }

    private void setDebugVisibleIfNeed() {
        // The debug view is made visible lazily, the first time debug text is written.
        if (debugInfo.getVisibility() != View.VISIBLE) {
            debugInfo.setVisibility(View.VISIBLE);
        }
    }

    private void tryToShowTimeLineInfo(long progress) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            String time = TimeUtils.getFormattedDate(progress);
            debugInfo.setText(getString(R.string.video_debug_timeline_message, time));
        }
    }

    private void tryToShowAdId(String adId) {
        if (playerConfiguration.isShowDebugInfo()) {
            setDebugVisibleIfNeed();
            debugInfo.setText(getString(R.string.video_debug_ad_id_message, adId));
        }
    }

    /**
     * Receives the stream data source chosen by the orbit provider and requests live stream info for it.
     */
    private StreamDataCallback streamDataReceiver = new StreamDataCallback() {
        @Override
        public void collectStreamDataSource(final LiveStreamApiDataSource liveStreamApiDataSource) {
            // Replaces the config-time tracker with one that knows this source's EPG URL. The
            // orbit step is finished at this point, and the live stream info request it starts
            // reports back to playlistListener.
            initValvoroTracker(playerConfiguration.getTracking(), liveStreamApiDataSource.getEpgUrl());
            currentOrbitInfoProvider = null;
            mOrbitDependentlyDataSource = OrbitDependentlyDataSourceMapper.map(liveStreamApiDataSource);

            currentLiveStreamInfoProvider = new LiveStreamInfoProvider
                (RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), playerConfiguration.getConnectTimeout(),
                                                playerConfiguration.getReadTimeout()), liveStreamApiDataSource);
            currentLiveStreamInfoProvider.requestLiveStreamInfo(playlistListener);
        }

        @Override
        public void sendSelectedTimezone(String timezone) {
            Loggi.d("SELECTED_TIMEZONE", "selected timezone is: " + timezone);
            // The timezone chosen by the orbit provider is passed straight to the listener.
            mValvoroTVPlayerListener.onTimezoneChanged(timezone);
        }
    };

    private void trackError(String errorTitle, Throwable throwable, String errorCode,
                            ErrorCodeType errorCodeType) {
        // Dropped silently when no tracker is active.
        if (valvoroTrackerCallbacks != null) {
            valvoroTrackerCallbacks.mainContentError(errorTitle, throwable, errorCode, errorCodeType);
        }
    }

    private ContentType getContentType() {
        return playerConfiguration.getContentType();
    }

    /**
     * Called from initVitinaLogo according to the manifest flag; hideValvoroWelcomeMessage later
     * hides all three views once playback starts.
     */
    private void showValvoroLogo() {
        if (valvoroLogo != null) valvoroLogo.setVisibility(View.VISIBLE);
        if (logoProgressBar != null) logoProgressBar.setVisibility(View.VISIBLE);
        if (largeProgressBar != null) largeProgressBar.setVisibility(View.GONE);
    }

    private void hideValvoroLogo() {
        if (valvoroLogo != null) valvoroLogo.setVisibility(View.GONE);
        if (logoProgressBar != null) logoProgressBar.setVisibility(View.GONE);
        if (largeProgressBar != null) largeProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideValvoroWelcomeMessage() {
        if (valvoroLogo != null) valvoroLogo.setVisibility(View.GONE);
        if (logoProgressBar != null) logoProgressBar.setVisibility(View.GONE);
        if (largeProgressBar != null) largeProgressBar.setVisibility(View.GONE);
    }

    /**
     * Unlike hideValvoroWelcomeMessage, the logo itself stays visible; this runs after the user
     * declines a retry and when a blackout starts.
     */
    private void hideWelcomeProgressBar() {
        if (logoProgressBar != null) logoProgressBar.setVisibility(View.GONE);
        if (largeProgressBar != null) largeProgressBar.setVisibility(View.GONE);
    }

    private void showDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.VISIBLE);
        }
    }

    private void hideDefaultBlackoutMessage() {
        if (defaultBlackoutMessage != null) {
            defaultBlackoutMessage.setVisibility(View.INVISIBLE);
        }
    }
}
