/*
 * Plays one channel of a playlist in ExoPlayer through LimePlayer, with channel switching,
 * favourites, a channel list panel, a video quality menu and a floating-window mode. newInstance
 * packs the arguments, onCreate unpacks them, and onActivityCreated builds the view model whose
 * playlist observer picks the channel list and creates the first player. Each channel change goes
 * through switchChannel and initPlayer, which tear down the old player and build a new one. The
 * shared analyticsListener then drives the spinner, control visibility, the quality menu rebuild
 * in qualityControl and the statistics timer on sendWatchTimeHandler. Quality state
 * (basicQualityPosition, videoOverride, rendererVideoIndex, groupIndex) and watch state
 * (isStartWatchSent, isPaused) are fields shared by these callbacks.
 */
package alnera.ru.ctv.VideoPlayer.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alnera.ru.ctv.Adapters.PlayerChannelListAdapter;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Services.BasePlayerWindowService;
import alnera.ru.ctv.Services.PlaylistPlayerWindowService;
import alnera.ru.ctv.Statitics.IptvStatisticsReporter;
import alnera.ru.ctv.Statitics.IptvStatisticsReporter.Content;
import alnera.ru.ctv.VideoPlayer.Interfaces.PlaylistVideoFragmentInterface;
import alnera.ru.ctv.VideoPlayer.LimePlayer;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.ctv.ViewModels.PlaylistVideoFragmentViewModel;
import alnera.ru.ctv.ViewModels.PlaylistVideoFragmentViewModelFactory;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;
import alnera.ru.mathlibrary.SettingsManager;

public class PlaylistVideoFragment extends BaseVideoFragment {
    /**
     * Delay in milliseconds (30 s) before the first watch-time report after playback starts or
     * resumes.
     */
    private static final int minInterval = 30 * 1000;
    /**
     * Period in milliseconds (60 s) between repeated watch-time reports once the first one has
     * fired.
     */
    private static final int watchTimeInterval = 60 * 1000;
    /**
     * Step in milliseconds (10 s) that the time bar moves per key press on a remote or keyboard.
     */
    private static final long seekInterval = 10 * 1000;

    private ProgressBar progressBar;
    private ImageView prevButton, nextButton, favouriteButton;
    private ImageButton playButton, pauseButton;
    private PlaylistVideoFragmentInterface videoFragmentInterface;
    private TextView contentNameTextView;
    private LinearLayout controlLinearLayout;
    private LinearLayout timelineLinearLayout;
    private Toast playingErrorToast;
    private Playlist playlist;
    private List<Channel> channels;
    private PlaylistVideoFragmentViewModel viewModel;
    /**
     * Index into channels, the category-filtered list, not into the whole playlist. The prev, next
     * and list handlers change it before calling switchChannel.
     */
    private int channelPosition;
    /**
     * Stays -1 until the first playlist emission, so the observer can tell the first delivery from
     * later updates in favourites mode.
     */
    private int lastPlaylistSize = -1;

    private View playlistButton;
    private LinearLayout playlistItemLayout;
    private RecyclerView playlistItemRecyclerView;
    private PlayerChannelListAdapter playerChannelListAdapter;

    private LinearLayout settingsWindowLayout;

    private PlaylistSort playlistSort;
    private PlaylistCategory playlistCategory;
    private long playlistId;
    private int categoryIndex;

    private LinearLayout qualityWindowLayout;
    private View qualityButton;
    private ScrollView qualityScrollView;
    private LinearLayout qualityContainer;
    /**
     * Override for the video renderer that setVideoQuality applies; null means adaptive (AUTO)
     * selection. Filled by qualityControl and by the quality menu.
     */
    private DefaultTrackSelector.SelectionOverride videoOverride;
    /**
     * Index of the video renderer found by qualityControl; setVideoQuality uses it as the renderer
     * to change.
     */
    private int rendererVideoIndex = 0;
    /**
     * Group index used when building overrides. qualityControl leaves it at the last group it
     * scanned.
     */
    private int groupIndex = 0;
    private Handler sendWatchTimeHandler;
    private Runnable sendWatchTimeRunnable;
    private BasePlayerWindowService playerWindowService;
    /**
     * Selected quality menu entry: 0 is AUTO and n > 0 maps to trackList.get(n - 1). initPlayer
     * resets it to 0 for each channel.
     */
    private int basicQualityPosition = 0;
    /**
     * True once a start-watching event has been reported for the current playback run. It is
     * cleared on pause and on a new channel, so each run reports exactly one start.
     */
    private boolean isStartWatchSent = false;
    private boolean isPaused = false;

    private ImageView contentImageView;

    private String hlsVideoUri;

    /**
     * Floating-window size in pixels, set by calculateLayoutParamsUnFullMode and saved by
     * startService.
     */
    private float subHeight;
    private float subWidth;

    /**
     * Added to each new ExoPlayer in initPlayer and removed from the current one in onDetach;
     * every callback null-checks player because it may outlive a released instance.
     */
    private final AnalyticsListener analyticsListener = new AnalyticsListener() {

        @Override
        public void onTimelineChanged(EventTime eventTime, int reason) {
            if (player != null && timelineLinearLayout != null) {
                // Visibility is switched while the row is unfocusable, then focusability is
                // restored. The timeline is hidden for dynamic windows, such as live streams, and
                // shown for fixed-length content.
                timelineLinearLayout.setFocusable(false);
                timelineLinearLayout.setVisibility(player.getExoPlayer().isCurrentWindowDynamic() ? View.INVISIBLE : View.VISIBLE);
                timelineLinearLayout.setFocusable(true);
            }
        }

        @Override
        public void onPlaybackStateChanged(EventTime eventTime, int state) {
            if (state == Player.STATE_READY && player != null && player.getExoPlayer() != null) {
                // The first READY state of a run reports the start, typed TV for dynamic windows
                // and VOD otherwise, then schedules the first watch-time report 30 s later.
                if (!isStartWatchSent) {
                    IptvStatisticsReporter.sendStartWatching(true, player.getExoPlayer().isCurrentWindowDynamic() ? Content.TV : Content.VOD, isRunOnTV());
                    isStartWatchSent = true;
                    sendWatchTimeFirst();
                }
            }
            if (progressBar != null) {
                // The spinner is shown only while buffering; every other state hides it.
                progressBar.setVisibility((state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE));
            }
            if (controlLinearLayout != null) {
                if (player != null && player.getExoPlayer() != null) {
                    // The control row is only ever made visible here, for non-dynamic windows; for
                    // dynamic windows it keeps whatever visibility it had.
                    if (!player.getExoPlayer().isCurrentWindowDynamic())
                        controlLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
            // A stop of playback with playWhenReady false is a pause rather than buffering. The
            // timer is stopped and the start flag cleared so that resuming counts as a new start.
            if (!isPlaying) {
                if (player != null && player.getExoPlayer() != null) {
                    if (!player.getExoPlayer().getPlayWhenReady()) {
                        isPaused = true;
                        isStartWatchSent = false;
                        stopWatchTimes();
                    }
                }
            }

            // On resume after a pause, the start is reported again if the player is ready. The
            // pending report is then replaced by a single one 30 s out, so sendWatchTimeFirst's
            // post and this post never both stay queued.
            if (isPlaying && isPaused && !isStartWatchSent) {
                if (player != null && player.getExoPlayer() != null) {
                    if (player.getExoPlayer().getPlaybackState() == Player.STATE_READY) {
                        IptvStatisticsReporter.sendStartWatching(true, player.getExoPlayer().isCurrentWindowDynamic() ? Content.TV : Content.VOD, isRunOnTV());
                        isStartWatchSent = true;
                        sendWatchTimeFirst();
                    }
                }
                isPaused = false;
                stopWatchTimes();
                sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, minInterval);
            }
        }

        @Override
        public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
            // The quality menu is rebuilt on every state change because the mapped track info only
            // exists once the player has prepared the stream.
            qualityControl();
        }

        @Override
        public void onPlayerError(EventTime eventTime, PlaybackException error) {
            // Delegates to the fragment's own handler, which shows the error toast and reports a
            // failed start.
            PlaylistVideoFragment.this.onPlayerError();
        }
    };


    @Override
    protected void hideControlView() {
        hideSettingsWindow();
        if (qualityWindowLayout != null
                && qualityWindowLayout.getVisibility() == View.VISIBLE) {
            qualityWindowLayout.setVisibility(View.GONE);
        }
        if (playlistItemLayout != null
                && playlistItemLayout.getVisibility() == View.VISIBLE) {
            playlistItemLayout.setVisibility(View.GONE);
            IptvStatisticsReporter.sendPlayerList(false, isRunOnTV());
        }
        if (playerControlView != null
                && (playlistItemLayout == null || playerControlView.getVisibility() != View.VISIBLE)) {
            if (playerControlView.getVisibility() == View.VISIBLE) {
                playerControlView.hide();
            } else {
                playerControlView.show();
            }
        }
    }

    @Override
    public void setAdPlaying(boolean adPlaying) {
        // When an ad ends on TV, focus goes back to the control row or the playlist button.
        super.setAdPlaying(adPlaying);
        if (!adPlaying) {
            requestDefaultFocusOnTv();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface receives the interstitial and fullscreen
        // requests; otherwise the field stays null and those calls are skipped.
        if (context instanceof PlaylistVideoFragmentInterface) {
            videoFragmentInterface = (PlaylistVideoFragmentInterface) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory takes the values read from the arguments in onCreate, which the fragment
        // lifecycle runs before this method.
        PlaylistVideoFragmentViewModelFactory playlistVideoFragmentViewModelFactory =
                new PlaylistVideoFragmentViewModelFactory(
                        requireActivity().getApplication(),
                        playlistId,
                        playlistCategory,
                        categoryIndex,
                        playlistSort,
                        channelPosition
                );

        viewModel = playlistVideoFragmentViewModelFactory.create(PlaylistVideoFragmentViewModel.class);
        // The observer is bound to the view lifecycle, so it must be registered after onCreateView
        // has produced the view.
        initPlaylistObserver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance. The keys must match those written there.
        Bundle bundle = getArguments();
        playlistId = bundle.getLong("PLAYER_PLAYLIST_ID");
        playlistCategory = (PlaylistCategory) bundle.getSerializable("PLAYER_CATEGORY");
        categoryIndex = bundle.getInt("PLAYER_CATEGORY_INDEX");
        playlistSort = (PlaylistSort) bundle.getSerializable("PLAYER_PLAYLIST_SORT");
        channelPosition = bundle.getInt("PLAYER_CHANNEL_POSITION");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (!isAdded()) {
            onDetach();
        }

        // TV and touch devices inflate different layouts. initViews expects the shared ids in both
        // and the TV-only or phone-only ids in the matching layout.
        int layoutId = isRunOnTV() ? R.layout.fragment_playlist_player_tv : R.layout.fragment_playlist_player;

        View view = inflater.inflate(layoutId, container, false);
        // The service object is used only for its class when building the start intent in
        // startService.
        playerWindowService = new PlaylistPlayerWindowService();
        initViews(view);
        // The watch-time handler must exist before the analytics callbacks can post to it;
        // stopWatchTimes tolerates it being absent.
        initializationHandlerWatchTime();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending watch-time reports are dropped while the fragment is not visible.
        stopWatchTimes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Playback is stopped before the player is released.
            player.trySetPlayWhenReady(false);
            player.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the current player has the listener removed; earlier players were released by
        // initPlayer.
        if (player != null && player.getExoPlayer() != null) {
            player.getExoPlayer().removeAnalyticsListener(analyticsListener);
        }
    }

    private void initPlaylistObserver() {
        viewModel.getPlaylist().observe(getViewLifecycleOwner(), playlist -> {
            this.playlist = playlist;

            // The channel source depends on the category. initPlayer repeats the same three-way
            // lookup, so both must stay in step.
            if (playlistCategory == PlaylistCategory.ALL) {
                channels = playlist.getChannels();
            } else if (playlistCategory == PlaylistCategory.FAVOURITES) {
                channels = playlist.getFavourite();
                // An empty favourites list, for example after the last favourite is removed,
                // leaves the player through the activity's back handling.
                if (channels.size() < 1) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                    return;
                }

                // On every emission after the first in favourites mode, the position is clamped
                // and the channel restarted. Example: with five favourites and index 4 playing,
                // removing one gives size 4, so the position becomes 3.
                if(lastPlaylistSize >= 0) {
                    if (channelPosition >= channels.size()) {
                        channelPosition = channels.size() - 1;
                    }
                    switchChannel();
                }
            } else {
                channels = playlist.getChannelsByCategory(categoryIndex);
            }

            // The adapter is rebuilt on each emission with the current position. Its click
            // callback ignores positions past the end of the list before switching.
            lastPlaylistSize = channels.size();
            playerChannelListAdapter = new PlayerChannelListAdapter(
                    playlist,
                    channels,
                    channelPosition,
                    position -> {
                        if (position < channels.size()) {
                            showOrHideList();
                            IptvStatisticsReporter.sendChannelOpened(IptvStatisticsReporter.ChannelOpenSource.PLAYER_LIST, isRunOnTV());

                            channelPosition = position;
                            switchChannel();
                        }
                    });
            playlistItemRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            playlistItemRecyclerView.setAdapter(playerChannelListAdapter);
            // The player is created only on the first emission; later emissions in ALL or category
            // mode just refresh the list.
            if (player == null) {
                lastPlayerPosition = null;
                initPlayer();
                updateNavigationButtons();
            }
        });
    }

    private void hideSettingsWindow() {
        // Hides the phone settings window if it is open; on TV the field stays null and nothing
        // happens.
        if (settingsWindowLayout != null && settingsWindowLayout.getVisibility() == View.VISIBLE) {
            settingsWindowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the video renderer and either applies videoOverride or clears overrides so the
     * selector adapts. It does nothing before the tracks are mapped, and a NullPointerException,
     * for example from a null player, is caught and printed.
     */
    private void setVideoQuality()
    {
        try {
            DefaultTrackSelector.Parameters.Builder parametersBuilder = player.getExoPlayerTrackSelector().buildUponParameters();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererVideoIndex);
            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);
            if (videoOverride != null) {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, groups, videoOverride);
            } else {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }

            player.getExoPlayerTrackSelector().setParameters(parametersBuilder);
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }

    /**
     * Order matters here. The hide timer is reset, the arrows are updated for the new index, and a
     * fresh player is built from the default position because lastPlayerPosition is cleared.
     * Controls are shown unless the list covers them, then an interstitial is requested and the
     * list highlight is moved.
     */
    private void switchChannel() {
        timerFunctionUpdate();
        updateNavigationButtons();

        lastPlayerPosition = null;
        initPlayer();

        if (playerControlView != null && (playlistItemLayout == null || playlistItemLayout.getVisibility() != View.VISIBLE)) {
            playerControlView.show();
        }
        if (videoFragmentInterface != null) {
            videoFragmentInterface.openAdInterstitial();
        }
        if (playerChannelListAdapter != null) {
            playerChannelListAdapter.updateCurrentPosition(channelPosition);
        }
    }

    /**
     * Any key press resets the hide timer; the controls are shown only while the channel list is
     * closed.
     */
    public void dispatchKeyEvent(KeyEvent keyEvent) {
        timerFunctionUpdate();
        if (playlistItemLayout != null && playlistItemLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (playerControlView != null) {
            playerControlView.show();
        }
    }

    private void initializationHandlerWatchTime(){
        sendWatchTimeRunnable = this::sendWatchTime;
        sendWatchTimeHandler = new Handler();
    }

    /**
     * Builds a player for channels[channelPosition]. playlist and the views from initViews must
     * already be set, and the position must be in range or the list lookup throws.
     */
    private void initPlayer() {
        // The quality menu is cleared and the button disabled until qualityControl re-enables it
        // for the new stream.
        if (qualityContainer != null) {
            qualityContainer.removeAllViews();
        }
        if (qualityButton != null) {
            qualityButton.setClickable(false);
        }

        if (playingErrorToast != null) {
            playingErrorToast.cancel();
        }

        // Each channel starts at AUTO quality with no pending watch report. The timeline stays
        // hidden until onTimelineChanged decides.
        basicQualityPosition = 0;
        stopWatchTimes();
        timelineLinearLayout.setVisibility(View.INVISIBLE);
        if (player != null) {
            releasePlayer();
        }

        controlLinearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        player = new LimePlayer();

        Channel channel = null;
        if (playlistCategory == PlaylistCategory.ALL) {
            channel = playlist.getChannels().get(channelPosition);
        } else if (playlistCategory == PlaylistCategory.FAVOURITES) {
            channel = playlist.getFavourite().get(channelPosition);
        } else {
            channel = playlist.getChannelsByCategory(categoryIndex).get(channelPosition);
        }


        // Only the TV layout has the logo view; the placeholder is used when the logo is null or
        // fails to load.
        if (isRunOnTV()) {
            if (contentImageView != null) {
                Glide
                        .with(contentImageView)
                        .load(channel.getLogo() != null ? channel.getLogo() : R.drawable.playlist_ic_black_placeholder)
                        .error(R.drawable.playlist_ic_black_placeholder)
                        .into(contentImageView);
            }
        }

        hlsVideoUri = channel.getUrl();
        // The new channel counts as a new playback run for statistics.
        isStartWatchSent = false;
        isPaused = false;
        player.initPlayer(context,
                PlayerType.ExoPlayer,
                hlsVideoUri,
                "http://playertest.longtailvideo.com/adaptive/bipbop/bipbop.m3u8");

        player.getExoPlayer().addAnalyticsListener(analyticsListener);

        // switchChannel and the first playlist load clear lastPlayerPosition first, so a new
        // channel starts at its default position.
        if (lastPlayerPosition != null) {
            player.getExoPlayer().seekTo(lastPlayerPosition);
        }

        // Playback starts at once unless an ad is currently playing.
        player.trySetPlayWhenReady(!isAdPlaying);
        playerView.setPlayer(player.getExoPlayer());
        // The view's built-in controller is disabled; the separate playerControlView drives the
        // same ExoPlayer instead.
        playerView.setUseController(false);
        playerControlView.setPlayer(player.getExoPlayer());

        contentNameTextView.setText(channel.getName());

        updateFavouriteButton();
        // Tracks are usually not mapped yet, so this often returns early and the listener's
        // onPlayerStateChanged rebuilds the menu later.
        qualityControl();

        // When the flag is set, the position saved under player_timeline_position (default 0) is
        // restored once and the flag is cleared so later channels are unaffected.
        if (SettingsManager.PlayerWindowService.getFlagPlayerWindow(context)) {
            try {
                SharedPreferences sPrefs = context.getSharedPreferences("PLAYLIST_PLAYER_PREFERENCES", Context.MODE_PRIVATE);
                long pos = sPrefs.getLong("player_timeline_position", 0);
                player.getExoPlayer().seekTo(pos);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            SettingsManager.PlayerWindowService.setFlagPlayerWindow(context, false);
        }
    }

    private void initViews(View view) {
        framePlayer = view.findViewById(R.id.frame_player);
        // All touches on the frame are consumed: each one resets the hide timer and goes to
        // motionEvent for gesture handling.
        framePlayer.setOnTouchListener((v, event) -> {
            timerFunctionUpdate();
            motionEvent(event);
            return true;
        });
        playerView = view.findViewById(R.id.player_view);
        playerView.setVisibility(View.VISIBLE);
        playerView.setShowPreviousButton(false);

        playerControlView = view.findViewById(R.id.playerControlView);
        playerControlView.setOnClickListener(view1 -> playerControlView.hide());

        // Showing the controller moves focus to its default control. Hiding it returns focus to
        // the frame and closes the quality window, since that window sits in the controller.
        playerControlView.addVisibilityListener(visibility -> {
            if (visibility == View.VISIBLE) {
                requestDefaultFocusOnTv();
            } else {
                framePlayer.requestFocus();
                if (qualityWindowLayout != null
                        && qualityWindowLayout.getVisibility() == View.VISIBLE) {
                    qualityWindowLayout.setVisibility(View.GONE);
                }
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        ImageView closeListImageView = view.findViewById(R.id.close_list_image_view);
        // The settings, floating window, quality back and close-list handlers exist only in the
        // touch layout; the TV branch below hides the close button instead.
        if (!isRunOnTV()) {
            view.findViewById(R.id.settings_button)
                    .setOnClickListener(v -> {
                        if (settingsWindowLayout != null) {
                            settingsWindowLayout.setVisibility(settingsWindowLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }
                    });
            ImageView pipButton = view.findViewById(R.id.pip_button);
            if (pipButton != null) {
                pipButton.setOnClickListener(view1 -> startService());
            }

            settingsWindowLayout = view.findViewById(R.id.settings_window_layout);

            // Going back from the quality window reopens the settings window it was opened from.
            view.findViewById(R.id.quality_window_back_linearlayout).setOnClickListener(view1 -> {
                if (qualityWindowLayout != null) {
                    qualityWindowLayout.setVisibility(View.GONE);
                }
                if(settingsWindowLayout != null && !isRunOnTV()) {
                    settingsWindowLayout.setVisibility(View.VISIBLE);
                }
            });

            closeListImageView.setOnClickListener(view1 -> showOrHideList());
        }

        contentNameTextView = view.findViewById(R.id.content_name_textview);
        controlLinearLayout = view.findViewById(R.id.control_linearlayout);
        qualityWindowLayout = view.findViewById(R.id.quality_window);
        qualityButton = view.findViewById(R.id.quality_button);
        qualityScrollView = view.findViewById(R.id.quality_scrollview);
        qualityContainer = view.findViewById(R.id.quality_container);
        timelineLinearLayout = view.findViewById(R.id.timeline_linearlayout);


        view.findViewById(R.id.back_button).setOnClickListener(view12 -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });


        DefaultTimeBar defaultTimeBar = playerControlView.findViewById(R.id.exo_progress);

        // Each key press on the time bar moves playback by seekInterval.
        defaultTimeBar.setKeyTimeIncrement(seekInterval);

        prevButton = view.findViewById(R.id.prev_button);
        // updateNavigationButtons hides this button at index 0, so the decrement cannot go below
        // the first channel.
        prevButton.setOnClickListener(view13 -> {
            IptvStatisticsReporter.sendChannelOpened(IptvStatisticsReporter.ChannelOpenSource.ARROWS, isRunOnTV());
            channelPosition = channelPosition - 1;
            switchChannel();
        });

        nextButton = view.findViewById(R.id.next_button);
        // updateNavigationButtons hides this button on the last channel, so the increment stays
        // within the list.
        nextButton.setOnClickListener(view14 -> {
            IptvStatisticsReporter.sendChannelOpened(IptvStatisticsReporter.ChannelOpenSource.ARROWS, isRunOnTV());
            channelPosition++;
            switchChannel();
        });

        playlistButton = view.findViewById(R.id.playlist_button);
        playlistButton.setOnClickListener(view15 -> showOrHideList());

        qualityButton = view.findViewById(R.id.quality_button);

        view.findViewById(R.id.crop_button).setOnClickListener(view16 -> changeScreen());

        favouriteButton = view.findViewById(R.id.favourite_button);
        // Toggles the current channel's favourite state through the view model and updates the
        // icon at once. In favourites mode a removal also triggers the observer's clamp and
        // restart.
        favouriteButton.setOnClickListener(view17 -> {
            timerFunctionUpdate();
            if (playlist != null && viewModel != null) {
                if (playlist.isChannelFavourite(channels.get(channelPosition).getId())) {
                    viewModel.removeChannelFromFavourite(channels.get(channelPosition).getId());
                    favouriteButton.setImageResource(R.drawable.channels_ic_favourite_off);
                    IptvStatisticsReporter.sendFavouriteAction(IptvStatisticsReporter.FavouriteAction.DELETING, IptvStatisticsReporter.Screen.PLAYER);
                } else {
                    viewModel.addChannelToFavourite(channels.get(channelPosition).getId());
                    favouriteButton.setImageResource(R.drawable.channels_ic_favourite_on);
                    IptvStatisticsReporter.sendFavouriteAction(IptvStatisticsReporter.FavouriteAction.ADDING, IptvStatisticsReporter.Screen.PLAYER);
                }
            }
        });

        playlistItemLayout = view.findViewById(R.id.playlist_item_layout);

        // The list panel is 40% of the display width; for example a 1920 px display gives 4 * 1920
        // / 10 = 768 px. The cast assumes the panel sits in a FrameLayout.
        if (context instanceof Activity && ((Activity) context).getWindowManager() != null) {
            ViewGroup.LayoutParams params = playlistItemLayout.getLayoutParams();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            layoutParams.width = 4 * ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 10;
            playlistItemLayout.setLayoutParams(layoutParams);
        }

        playlistItemRecyclerView = view.findViewById(R.id.playlist_item_recycler_view);

        layoutBrightnessPanel = view.findViewById(R.id.layoutBrightness);
        layoutSoundPanel = view.findViewById(R.id.layoutSoundPanel);
        textSound = view.findViewById(R.id.textSound);
        textBrightness = view.findViewById(R.id.textBrightness);

        playButton = view.findViewById(R.id.exo_play);
        pauseButton = view.findViewById(R.id.exo_pause);

        if (isRunOnTV()) {
            contentImageView = view.findViewById(R.id.content_image_view);

            // On TV, the quality window closes when focus lands on a view whose parent is not a
            // LinearLayout, or is a LinearLayout other than qualityContainer. When the parent is
            // not a LinearLayout the first clause is true and short-circuits, so the cast is
            // reached only for LinearLayout parents.
            qualityContainer
                    .getViewTreeObserver()
                    .addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
                        if((newFocus != null && !(newFocus.getParent() instanceof LinearLayout))
                                || ((newFocus != null && newFocus.getParent() != null) && (((LinearLayout) newFocus.getParent()).getId() != qualityContainer.getId()))) {
                            if (qualityWindowLayout != null
                                    && qualityWindowLayout.getVisibility() == View.VISIBLE) {
                                qualityWindowLayout.setVisibility(View.GONE);
                            }
                        }
                    });


            // The playlist button gets the initial focus on TV.
            playlistButton.requestFocus();

            closeListImageView.setVisibility(View.GONE);
            framePlayer.setOnClickListener(view18 -> {
                timerFunctionUpdate();
                if (playerControlView != null) {
                    playerControlView.show();
                }
            });

            // On TV the control row works as a play/pause toggle and keeps the controller visible
            // afterwards.
            controlLinearLayout.setOnClickListener(view19 -> {
                if (playButton != null && pauseButton != null && player != null && player.getExoPlayer() != null) {
                    if (player.getExoPlayer().isPlaying()) {
                        player.getExoPlayer().pause();
                    } else {
                        player.getExoPlayer().play();
                    }
                    if (playerControlView != null) {
                        playerControlView.show();
                    }
                }
            });
        }
    }

    /**
     * The previous arrow is hidden on the first channel and the next arrow on the last; a
     * one-channel list hides both. channels must already be loaded.
     */
    private void updateNavigationButtons() {
        prevButton.setVisibility(channelPosition == 0 ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(channelPosition == channels.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * The icon follows whether the playlist reports a favourite position for the current channel's
     * id.
     */
    private void updateFavouriteButton() {
        if (favouriteButton != null) {
            if (playlist.getFavouritePosition(channels.get(channelPosition).getId()) != null) {
                favouriteButton.setImageResource(R.drawable.channels_ic_favourite_on);
            } else {
                favouriteButton.setImageResource(R.drawable.channels_ic_favourite_off);
            }
        }
    }

    /**
     * Returns true when it consumed the press. The channel list closes first, then the quality
     * window, with focus returned to the quality button on TV; otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (playlistItemLayout != null && playlistItemLayout.getVisibility() == View.VISIBLE) {
            showOrHideList();
            return true;
        }
        if (qualityWindowLayout != null && qualityWindowLayout.getVisibility() == View.VISIBLE) {
            if(isRunOnTV() && qualityButton != null) {
                qualityButton.requestFocus();
            }
            qualityWindowLayout.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Does nothing before the first playlist emission, because the adapter is still null. The
     * controller is hidden in both directions.
     */
    private void showOrHideList() {
        timerFunctionUpdate();
        if (playlist != null && playlistItemLayout != null && playerChannelListAdapter != null) {
            if (playlistItemLayout.getVisibility() == View.GONE) {
                playlistItemLayout.setVisibility(View.VISIBLE);
                IptvStatisticsReporter.sendPlayerList(true, isRunOnTV());
                // Scrolling is posted so it runs after the newly visible RecyclerView has laid
                // out.
                playlistItemRecyclerView.post(() -> {
                    playlistItemRecyclerView.scrollToPosition(channelPosition);
                    playerChannelListAdapter.updateCurrentPosition(channelPosition);
                });
                playerControlView.hide();
            } else {
                playerControlView.hide();
                playlistItemLayout.setVisibility(View.GONE);
                IptvStatisticsReporter.sendPlayerList(false, isRunOnTV());
            }
        }
    }

    /**
     * Rebuilds the quality menu from the current tracks. For each renderer that is video and has
     * groups, it records the renderer index and its existing override, then appends every track's
     * in-group index to trackList and its display name to nameList. The result is handled by track
     * count: one, several or none.
     */
    private void qualityControl() {
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = player.getExoPlayerTrackSelector().getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        TrackGroupArray groups;
        TrackGroup trackGroup;
        List<Integer> trackList;
        List<String> nameList;
        Resources res;
        TrackNameProvider trackNameProvider;
        nameList = new ArrayList<>();
        trackList = new ArrayList<>();

        // getResources throws when the fragment is not attached, and the menu is then left as it
        // is.
        try {
            res = getResources();
            trackNameProvider = new DefaultTrackNameProvider(res);
        }
        catch (Exception e)
        {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); ++i) {
            groups = mappedTrackInfo.getTrackGroups(i);
            if (groups.length == 0
                    || player.getExoPlayerRendererType(i) != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            rendererVideoIndex = i;
            videoOverride = player.getExoPlayerTrackSelector().getParameters().getSelectionOverride(i, groups);

            for (int j = 0; j < groups.length; ++j) {
                trackGroup = groups.get(j);
                for (int k = 0; k < trackGroup.length; ++k) {
                    groupIndex = j;
                    trackList.add(k);
                    nameList.add(trackNameProvider.getTrackName(trackGroup.getFormat(k)));
                }
            }
        }

            // With one track the menu holds only AUTO, because the arrays have length
            // trackList.size() = 1.
            if (nameList.size() == 1) {
                String[] qualities = new String[trackList.size()];
                String[] qualitiesAlt = new String[trackList.size()];
                qualityScrollView.setVisibility(View.VISIBLE);
                qualities[0] = "AUTO";
                qualitiesAlt[0] = "0";

                // A remembered choice is reapplied. For example, position 1 with one track
                // overrides to trackList.get(0); then 1 >= qualities.length (1) resets it to 0, so
                // the menu highlights AUTO.
                if (basicQualityPosition != 0 && basicQualityPosition <= trackList.size()) {
                    videoOverride = null;
                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackList.get(basicQualityPosition - 1));
                    setVideoQuality();
                }

                if(basicQualityPosition >= qualities.length)
                {
                    basicQualityPosition = 0;
                }

                qualityButton.setOnClickListener(v ->
                        setVideoQualityFunction(qualities, trackList));

                qualityButton.setClickable(true);

            } else if (nameList.size() > 1) {
                // The menu is AUTO plus one entry per track; for example, three tracks give four
                // entries.
                String[] qualities = new String[trackList.size() + 1];
                String[] qualitiesAlt = new String[trackList.size() + 1];
                qualityScrollView.setVisibility(View.VISIBLE);

                for (int i = 0; i < trackList.size() + 1; i++) {
                    if (i == 0) {
                        qualities[0] = "AUTO";
                        qualitiesAlt[0] = "0";
                    } else {
                        try {

                            // The label is the first space-separated token containing a dot, or a
                            // comma followed by text, cut to 4 characters. For a name like "1280 ×
                            // 720, 2.35 Mbps", "720," splits to one part and is skipped, then
                            // "2.35" is taken and shown as "2.35Mb". qualitiesAlt keeps the bare
                            // number for parsing.
                            for (String s : nameList.get(i - 1).split(" ")) {
                                if (s.contains(".")) {
                                    if (s.length() > 4) {
                                        qualities[i] = s.substring(0, 4);
                                    } else {
                                        qualities[i] = s;
                                    }
                                    break;
                                } else if (s.contains(",")) {
                                    String[] fullQualityString = s.split(",");
                                    if (fullQualityString.length > 1 && fullQualityString[1].length() > 0) {
                                        if (s.length() > 4) {
                                            qualities[i] = s.substring(0, 4);
                                        } else {
                                            qualities[i] = s;
                                        }
                                        break;
                                    }
                                }
                            }
                            qualitiesAlt[i] = qualities[i];
                            qualities[i] += "Mb";
                        } catch (Exception e) {
                            qualitiesAlt[i] = "0";
                            // Any exception gives a numbered label such as "2q" with an
                            // alternative value of "0".
                            qualities[i] = i + "q";
                        }
                    }
                }

                // The smallest and largest rates are assumed to be the first and last parsed
                // labels. The defaults 1 and 2 stand if parsing fails, and a failure resets only
                // the minimum.
                float minBitrate = 1;
                float maxBitrate = 2;

                try {
                    minBitrate = Float.parseFloat(qualitiesAlt[1]);
                    maxBitrate = Float.parseFloat(qualitiesAlt[qualitiesAlt.length - 1]);
                } catch (Exception e) {
                    minBitrate = 1;
                }

                boolean isHighVideo = false;
                boolean isLowVideo = true;

                // Preference settings choose the starting entry. High picks the last track if its
                // rate exceeds the first, otherwise the first; low picks the last if its rate is
                // below the first, otherwise the first. Example: 0.80, 1.50, 3.00 gives 3 for high
                // and 1 for low. A null map value fails on unboxing and falls back to 0 (AUTO).
                try {
                    if (context != null) {
                        HashMap<String, Boolean> settings = SettingsManager.loadParametersSettings(context);
                        isHighVideo = settings.get(SettingsManager.HIGH_VIDEO);
                        isLowVideo = settings.get(SettingsManager.LOW_VIDEO);
                    }

                    if (isHighVideo) {
                        if (maxBitrate > minBitrate) {
                            basicQualityPosition = nameList.size();
                        } else {
                            basicQualityPosition = 1;
                        }
                    } else if (isLowVideo) {
                        if (maxBitrate < minBitrate) {
                            basicQualityPosition = nameList.size();
                        } else {
                            basicQualityPosition = 1;
                        }
                    }
                } catch (NullPointerException npe) {
                    basicQualityPosition = 0;
                }


                // Entry n applies track n - 1 of groupIndex as the override.
                if (basicQualityPosition != 0 && basicQualityPosition <= trackList.size()) {
                    videoOverride = null;
                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackList.get(basicQualityPosition - 1));
                    setVideoQuality();
                }

                // An entry past the end of the menu falls back to AUTO.
                if(basicQualityPosition >= qualities.length)
                {
                    basicQualityPosition = 0;
                }

                qualityButton.setOnClickListener(v ->
                        setVideoQualityFunction(qualities, trackList));

                qualityButton.setClickable(true);
            } else {
                // With no video tracks the list is hidden, but the button still opens an empty
                // window.
                qualityScrollView.setVisibility(View.GONE);
                qualityButton.setOnClickListener(v ->
                        setVideoQualityFunction(new String[]{}, trackList));
                qualityButton.setClickable(true);
            }
    }

    /**
     * Opens the quality window and fills it with one item per entry. On phones it closes the
     * settings window; on TV a second press while the window is open closes it. Items are added
     * from the last index down, so the highest entry sits on top and AUTO at the bottom.
     */
    private void setVideoQualityFunction(String[] qualityArray, List<Integer> trackList) {
        if (qualityButton != null && qualityButton.isClickable()) {
            playerControlView.show();
            timerFunctionUpdate();
            if (!isRunOnTV()) {
                settingsWindowLayout.setVisibility(View.GONE);
            } else if (qualityWindowLayout.getVisibility() == View.VISIBLE) {
                qualityWindowLayout.setVisibility(View.GONE);
                return;
            }
            qualityWindowLayout.setVisibility(View.VISIBLE);
            qualityContainer.removeAllViews();

            for (int i = qualityArray.length - 1; i >= 0; i--) {
                FrameLayout item = (FrameLayout) getLayoutInflater().inflate(R.layout.playlist_quality_item, null);
                final TextView trackNameTextView = item.findViewById(R.id.quality_textview);

                // The scroll height is set once, on the last item added: min(entries,
                // max_quality_count) × item height. For example, 5 entries, a limit of 4 and 48 px
                // items give 192 px.
                if (i == 0) {
                    int qualityHeight = getResources().getDimensionPixelSize(R.dimen.iptv_quality_button_height);
                    int maxQualityCount = getResources().getInteger(R.integer.max_quality_count);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qualityScrollView.getLayoutParams();

                    if (qualityArray.length < maxQualityCount) {
                        params.height = qualityArray.length * qualityHeight;
                    } else {
                        params.height = maxQualityCount * qualityHeight;
                    }
                    qualityScrollView.setLayoutParams(params);
                }

                trackNameTextView.setText(qualityArray[i]);
                // The tag carries the menu index read back by the click handler; the id is derived
                // from the same index.
                trackNameTextView.setTag(i);
                trackNameTextView.setId(i + 314);

                // The current selection gets the selected background and, on TV, focus.
                if (basicQualityPosition == i) {
                    item.setBackground(getResources().getDrawable(R.drawable.bg_player_quality_selected));
                    if (isRunOnTV()) {
                        item.requestFocus();
                    }
                } else {
                    item.setBackground(getResources().getDrawable(R.drawable.bg_player_quality_unselected));
                }

                item.setOnClickListener(v -> {
                            try {
                                if (isRunOnTV() && qualityButton != null) {
                                    qualityButton.requestFocus();
                                }
                                if (qualityWindowLayout != null) {
                                    qualityWindowLayout.setVisibility(View.GONE);
                                }
                                // Entry 0 clears the override for adaptive playback. Entry n
                                // selects track n - 1 of groupIndex; the label is reported before
                                // the selection is applied.
                                basicQualityPosition = (int) trackNameTextView.getTag();

                                if (basicQualityPosition != 0) {
                                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackList.get(basicQualityPosition - 1));
                                } else {
                                    videoOverride = null;
                                }

                                IptvStatisticsReporter.sendPlayerQuality(trackNameTextView.getText().toString(), isRunOnTV());
                                setVideoQuality();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                );

                qualityContainer.addView(item);
            }
        }
    }

    @Override
    public void resumedPlaying() {
        if (playlist != null && channels.get(channelPosition) != null && !isAdPlaying) {
            if (player != null) {
                player.trySetPlayWhenReady(true);
                if (lastPlayerPosition != null) {
                    player.getExoPlayer().seekTo(lastPlayerPosition);
                }
            } else {
                initPlayer();
            }
            if (videoFragmentInterface != null) {
                videoFragmentInterface.needToFullScreen();
            }
        }
    }

    /**
     * Focus goes to the control row when it is visible, otherwise to the playlist button. The
     * request is posted so it runs after the current layout pass.
     */
    private void requestDefaultFocusOnTv() {
        boolean isControlFocus = !(controlLinearLayout == null || controlLinearLayout.getVisibility() != View.VISIBLE);

        if (isControlFocus) {
            controlLinearLayout.post(() -> controlLinearLayout.requestFocus());
        }else if (playlistButton != null){
            playlistButton.post(() -> playlistButton.requestFocus());
        }
    }

    @MainThread
    private void sendWatchTime(){
        try {
            stopWatchTimes();

            if (player != null && player.getExoPlayer() != null) {
                IptvStatisticsReporter.sendWatchTime(player.getExoPlayer().isCurrentWindowDynamic() ? Content.TV : Content.VOD, isRunOnTV());
            }
            sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, watchTimeInterval);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @MainThread
    private void sendWatchTimeFirst(){
        try {
            sendWatchTimeHandler.postDelayed(sendWatchTimeRunnable, minInterval);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Removes every pending report. It does nothing before initializationHandlerWatchTime has run.
     */
    private void stopWatchTimes() {
        try {
            if (sendWatchTimeHandler != null && sendWatchTimeRunnable != null) {
                sendWatchTimeHandler.removeCallbacks(sendWatchTimeRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new error toast replaces any earlier one, and the quality button is disabled. If no start
     * was reported for this run, a failed start is reported once and the flag is set so a later
     * READY state does not report again.
     */
    private void onPlayerError() {
        if (context != null) {
            if (playingErrorToast != null) {
                playingErrorToast.cancel();
            }
            playingErrorToast = Toast.makeText(context, R.string.playlist_video_playing_error, Toast.LENGTH_LONG);
            playingErrorToast.show();
            if (qualityButton != null) {
                qualityButton.setClickable(false);
            }
        }
        if (!isStartWatchSent) {
            IptvStatisticsReporter.sendStartWatching(false, null, isRunOnTV());
            isStartWatchSent = true;
        }
    }


    /**
     * Computes a 16:9 floating-window size. In portrait the width is half the screen, for example
     * 1080 × 1920 gives 540 × 303.75. In landscape the height is a third, for example a 1080 px
     * height gives 360 × 640.
     */
    private void calculateLayoutParamsUnFullMode(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int h = displaymetrics.heightPixels;
        int w = displaymetrics.widthPixels;

        if (h > w) {
            subWidth = w / 2f;
            subHeight = subWidth * 9 / 16f;
        } else {
            subHeight = h / 3f;
            subWidth = subHeight * 16 / 9f;
        }
    }

    /**
     * Saves the window size, stream URL and current position (0 if unavailable) before anything
     * else. On Android M and later without overlay permission, it opens the permission screen and
     * returns without starting the service. Otherwise it starts the window service, reports it and
     * moves the app to the background.
     */
    private void startService(){
        SharedPreferences sPrefs = context.getSharedPreferences("PLAYLIST_PLAYER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();

        calculateLayoutParamsUnFullMode();
        editor.putInt("height_on_window", (int) subHeight);
        editor.putInt("width_on_window", (int) subWidth);
        editor.putString("url_on_window", hlsVideoUri);
        try{
            editor.putLong("player_pos_on_window", player.getExoPlayer().getCurrentPosition());
        }
        catch (Exception e){
            editor.putLong("player_pos_on_window", 0);
        }
        editor.apply();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(myIntent, 123);
                    return;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent(getActivity(), playerWindowService.getClass());
            context.startService(intent);
            IptvStatisticsReporter.sendPlayerPip(isRunOnTV());
            svApp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void svApp() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Packs the arguments under the keys onCreate reads. playlistId is unboxed, so a null id
     * throws a NullPointerException.
     */
    public static PlaylistVideoFragment newInstance(Long playlistId, PlaylistCategory category, int categoryIndex, PlaylistSort playlistSort, int channelPosition) {
        PlaylistVideoFragment playlistVideoFragment = new PlaylistVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("PLAYER_PLAYLIST_ID", playlistId);
        bundle.putSerializable("PLAYER_CATEGORY", category);
        bundle.putInt("PLAYER_CATEGORY_INDEX", categoryIndex);
        bundle.putSerializable("PLAYER_PLAYLIST_SORT", playlistSort);
        bundle.putInt("PLAYER_CHANNEL_POSITION", channelPosition);
        playlistVideoFragment.setArguments(bundle);

        return playlistVideoFragment;
    }
}
