/*
 * Plays an HLS channel stream in ExoPlayer inside a fragment, with channel switching, a current
 * and next programme line, swipe gestures for volume and brightness, a quality picker and an
 * audio-only toggle. createFragmentPlayer puts the launch channel into static fields, and
 * onCreateView then inflates a phone or TV layout, wires the widgets, picks hlsVideoUri and starts
 * TaskLoadingPlaylist, which sets currentChannel. Playback starts from onStart or onResume once
 * setOnPlayAllow(true) has been called, and on a channel change through setUpVideoInformation,
 * which rebuilds the player through releasePlayer and initializePlayer. Programme data goes from
 * saved files through setOnCurrentProgram and logicEpg, and falls back to downloadPlaylist;
 * flag_timer keeps the per-minute refresh idle while a lookup is pending. Player callbacks drive
 * qualityControl, and a playback error starts a playlist reload and a delayed restart.
 */
package alnera.ru.ctvshka.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alnera.ru.ctvshka.Adapters.ChannelIconsAdapter;
import alnera.ru.ctvshka.Download.DownloadEpg;
import alnera.ru.ctvshka.Download.DownloadPlaylist;
import alnera.ru.ctvshka.NetworkChangeReceiver;
import alnera.ru.ctvshka.Others.Ua;
import alnera.ru.ctvshka.R;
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

public class PlayerFragment extends Fragment implements
        PlayerControlView.VisibilityListener, NetworkChangeReceiver.NetworkChangeReceiverInterface {

    /**
     * Static so that createFragmentPlayer can fill them before an instance exists; every
     * PlayerFragment instance shares them, and a later call overwrites them for an existing one.
     */
    private static String name;
    private static String url;
    private static String cdn;

    /**
     * Index into the quality list built by qualityControl: 0 is AUTO with no override, and 1..n
     * map to the video tracks in list order. setUpVideoInformation resets it to 0 on a channel
     * change.
     */
    private int basicQualityPosition = 0;

    /**
     * Stream that initializePlayer prepares; while it is null or empty initializePlayer builds
     * nothing. It is filled from cdn or url at start and on a channel change, and from url_sound
     * in audio-only mode.
     */
    private String hlsVideoUri = "";

    private DefaultDataSourceFactory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private TrackNameProvider trackNameProvider;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Passed to setPlayWhenReady when a player is built. releasePlayer clears it, so callers set
     * it to true again after releasing and before initializePlayer.
     */
    private boolean shouldAutoPlay;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Renderer and group positions remembered by qualityControl; setVideoQuality applies overrides
     * to rendererVideoIndex, and groupIndex is the group the override is built with.
     */
    private int rendererVideoIndex = 0;
    private int groupIndex = 0;
    private int textVideoIndex = 0;
    private int textIndex = 0;

    private PlayerInterface playerInterface;

    /**
     * Position of the current channel in channelsTvProgram. Being static, it is shared across
     * instances and outlives a recreated fragment; controlNext and controlPrev wrap it at the list
     * ends.
     */
    private static int positionTvProgram;
    /**
     * Full channel map keyed by id; checkValidate replaces it after reloading the playlist, and
     * setOnCurrentProgram(EpgProgramm, EpgProgramm) stores the programmes it shows on the entry
     * for currentChannel's id.
     */
    private static ChannelList channelList;
    /**
     * Ordered channels used for switching, built by TaskLoadingPlaylist from channelList's id
     * order. It stays null until that task finishes, so controlNext and controlPrev do nothing
     * before then.
     */
    private List<Channel> channelsTvProgram;

    private ProgressBar progress_bar;
    private ImageView control_next;
    private ImageView control_prev;
    private LinearLayout soundLayoutMode;
    private ImageView sound_icon;
    private ImageView crop_icon;
    private RelativeLayout playerControlPanel;
    private ImageView back_icon;
    private ImageView channelIcon;
    private TextView programInformation;
    private ImageView lockBtn;
    private TextView epgButton;
    private RelativeLayout qualityContainer;
    private TextView buttonQuality;
    private FrameLayout framePlayer;
    private PlayerView mPlayerView;
    private PlayerControlView playerControlView;
    private TextView epgInformation;
    private TextView epgNextInformation;
    private RelativeLayout listQuality;
    private RelativeLayout relativeLayoutFragmentEpg;
    private RelativeLayout controllerPanel;
    private FragmentEpg fragmentEpg;
    private NetworkChangeReceiver networkChangeReceiver;
    private TextView textSound;

    private TextView textBrightness;

    private LinearLayout layoutSoundPanel;

    private LinearLayout layoutBrightnessPanel;

    private LinearLayout tvGuideLayout;
    private LinearLayout durDuration;
    private LinearLayout panelTime;
    private TextView exo_dur;
    private TextView exo_pos;
    private Context context;
    private ChannelIconsAdapter channelIconsAdapter;
    private RecyclerView recyclerIcons;


    /**
     * handlerTimer runs the sleep timer (timerRunnable) and handlerEpgMinute runs the per-minute
     * programme refresh; onDestroyView clears both.
     */
    private Handler handlerTimer;
    private Handler handlerEpgMinute;
    private Runnable timerRunnable;

    /**
     * True when the per-minute handler may call setOnCurrentProgram; the lookup clears it at its
     * start and its completion paths set it again through setFlagTimerTrue.
     */
    private boolean flag_timer = false;

    /**
     * Gesture state for framePlayer's touch listener: mem_x and mem_y hold the anchor point,
     * flag_available_control records whether the touch began in the central zone, and
     * flag_switch_control chooses volume (right half) over brightness (left half).
     */
    private float sub_width;
    private float sub_height;
    private boolean flag_available_control = false;
    private boolean flag_switch_control = false;
    private float mem_y = 0;
    private float diff_y = 0;
    private float mem_x = 0;
    /**
     * Vertical drag distance in pixels per volume or brightness step, set in setUpControls to a
     * fiftieth of the screen height, e.g. 40 px on a 2000 px tall screen.
     */
    private float sound_diff = 0;
    int width;
    int height;
    private Channel currentChannel;
    /**
     * Time zone as "hours:minutes"; this default stays when there is no context, otherwise
     * onCreateView loads the stored value.
     */
    private String tz = "3:0";
    private boolean flagTz = false;
    private boolean soundFlag = true;
    private boolean brightnessFlag = true;
    private boolean propirtesFlag = true;
    /**
     * Set when the user picks a quality by hand; while true, qualityControl keeps
     * basicQualityPosition instead of recomputing it from settings on each state change. A channel
     * change clears it.
     */
    private boolean on_changed = false;
    private boolean setStopWatching = false;
    /**
     * Set in onCreateView when the device UI mode is television. The TV layout has no sound, lock
     * or EPG button, so sound_icon, lockBtn and epgButton stay null and their uses sit behind
     * !tv_mode checks.
     */
    private boolean tv_mode = false;
    /**
     * While true the player sits in a small window: setOnBasicColibrate uses base fit, the
     * controls are not shown, and a tap on the picture restores full size.
     */
    private boolean is_minimize = false;
    private String text_next_epg;
    /**
     * Network type passed in through onChangeInternet; in qualityControl a value of 2 together
     * with the mobile-priority setting forces the lowest quality.
     */
    private int TYPE_INTERNET = 1;
    /**
     * Event code plus the current time-zone and swipe flags as key/value pairs, rebuilt by
     * paramsMonit(String).
     */
    private ArrayList<String[]> paramsMonit;
    /**
     * Throttle for downloadPlaylist: cleared when a download starts and set again 2 s later, so a
     * request within that window only sets flag_timer back.
     */
    private boolean flag_downloaded = true;
    /**
     * Allows one programme download per playback start: downloadPlaylist sets it and only the
     * player's READY state clears it. Without it, a guide with no matching entry would cycle
     * setOnCurrentProgram, logicEpg and downloadPlaylist.
     */
    private boolean isEpgTryToDownloading = false;
    private boolean isFragmentEpgShowing = false;
    /**
     * Start of the HLS media playlist in whole seconds, taken from the manifest in
     * onTimelineChanged; any failure there, such as a manifest that is not HLS, sets 0.
     */
    private long frame_timestamp = 0;
    /**
     * Makes the "video is good" setting be written at most once per built player; initializePlayer
     * resets it.
     */
    private boolean flagGoodStart = false;

    /**
     * When false, checkNetworking neither shows the no-connection toast nor restarts the player
     * after an error.
     */
    private boolean enable_checking_networking = true;

    /**
     * The values go to static fields, not a Bundle; the new instance reads them in onCreateView,
     * so this must run before the fragment's view is created.
     */
    public static PlayerFragment createFragmentPlayer(String url_, String url_sound_, String name_, int position, ChannelList channelList_, String cdn_) {
        url = url_;
        url_sound = url_sound_;
        cdn = cdn_;
        name = name_;
        positionTvProgram = position;
        channelList = channelList_;

        return new PlayerFragment();
    }

    /**
     * The first call creates a child FragmentEpg for currentChannel's id, and the panel appears
     * only when the child reports completeEpg. Later calls show a hidden panel or, when it is
     * already visible, ask the child to scroll up. preSetUpEpg and setUpVideoInformation null the
     * field so that the next call builds a child for the new channel.
     */
    public void fragmentEpgLayer() {

        //метод установки и настройки списка передач.
        if (fragmentEpg == null) {

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // Needs currentChannel, which TaskLoadingPlaylist sets; a call before that throws
            // NullPointerException.
            String key = currentChannel.getId();
            bundle.putString("key", key);
            fragmentEpg = FragmentEpg.createFragmentEpg();
            fragmentEpg.setArguments(bundle);

            fragmentEpg.setOnFragmentInterface(new FragmentEpg.FragmentEpgInterface() {
                @Override
                public void closeEpg() {
                    hideRelativeLayoutFragmentEpg();
                    isFragmentEpgShowing = false;
                    //Здесь надо показать весь фрагмент
                    if (playerInterface != null && !is_minimize) {

                        // Closing the guide asks the activity for full screen again, unless the
                        // player is minimized.
                        playerInterface.needToFullScreen();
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

            fragmentTransaction.replace(R.id.relative_layout_fragment_epg, fragmentEpg);
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // saved its state, where commit would throw.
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
     * Returns false when there is no player; the catch turns the null player's exception into that
     * answer.
     */
    public boolean getPlayWhenReady(){

        try {
            return player.getPlayWhenReady();
        }catch (Exception ex){

            return false;
        }
    }

    public void hideRelativeLayoutFragmentEpg() {
        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);
    }

    public void setVisibleControl() {
        if (playerControlView != null) {
            playerControlView.show();
        }
    }

    //Установка списка каналов (картинки).
    private void setUpRecyclerIcons() {
        // The icon strip is shown only when there are at least two channels; an exception while
        // building the adapter hides it instead.
        if (channelsTvProgram != null) {
            if (channelsTvProgram.size() > 1) {
                try {
                    channelIconsAdapter = new ChannelIconsAdapter(context, getLayoutInflater(),
                            channelsTvProgram, positionTvProgram, true);

                    channelIconsAdapter.setOnChangeTvInterface(new ChannelIconsAdapter.ChangeTvInterface() {
                        @Override
                        public void onTvChange(int position) {
                            // Tapping the channel already playing is ignored, so it does not
                            // restart the stream.
                            if (positionTvProgram != position) {

                                positionTvProgram = position;
                                channelIconsAdapter.updateCurrentPosition(positionTvProgram);

                                timerFunctionUpdate();

                                // Sets currentChannel before setUpVideoInformation, which reads
                                // its URLs, id and name.
                                currentChannel = channelsTvProgram.get(positionTvProgram);

                                setUpVideoInformation();

                                if (!is_minimize) {

                                    playerControlView.show();
                                }


                                // The arrows are hidden during the switch and come back 500 ms
                                // later through setUpVisibleNextPrevControls, which also scrolls
                                // the strip to the new channel.
                                control_next.setVisibility(View.INVISIBLE);
                                control_prev.setVisibility(View.INVISIBLE);

                                new Handler().postDelayed(new Runnable() {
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

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                    recyclerIcons.setLayoutManager(linearLayoutManager);

                    recyclerIcons.setVisibility(View.VISIBLE);

                    recyclerIcons.scrollToPosition(positionTvProgram);

                } catch (Exception ex) {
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
     * Shows the next and previous arrows and scrolls the icon strip to positionTvProgram.
     */
    private void setUpVisibleNextPrevControls() {
        control_next.setVisibility(View.VISIBLE);
        control_prev.setVisibility(View.VISIBLE);

        recyclerIcons.scrollToPosition(positionTvProgram);
    }


    //функция установки и иницилизации виджетов.
    @SuppressLint("ClickableViewAccessibility")
    private void setUpControls(View v) {

        // onCreateView calls this first, and every later method relies on the fields it fills.
        // Widgets missing from the TV layout are looked up only when tv_mode is false.
        soundLayoutMode=v.findViewById(R.id.sound_layout_mode);

        crop_icon = v.findViewById(R.id.crop_icon);

        crop_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User actions restart the sleep timer through timerFunctionUpdate; the other
                // listeners here do the same.
                timerFunctionUpdate();


                listQuality.setVisibility(View.GONE);

                changeScreen();
            }
        });

        if (!tv_mode) {
            sound_icon = v.findViewById(R.id.icon_sound);

            sound_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    changeOnSound();

                }
            });
        }


        playerControlPanel = v.findViewById(R.id.player_control_panel);

        recyclerIcons = v.findViewById(R.id.recycler_icons);

        controllerPanel = v.findViewById(R.id.controller_panel);

        if (!tv_mode) {
            lockBtn = v.findViewById(R.id.lock_btn);


            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockProcedure();
                    timerFunctionUpdate();
                }
            });
        }

        relativeLayoutFragmentEpg = v.findViewById(R.id.relative_layout_fragment_epg);

        if (!tv_mode) {
            epgButton = v.findViewById(R.id.epg);

            epgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fragmentEpgLayer();
                    timerFunctionUpdate();
                }
            });
        }

        tvGuideLayout = v.findViewById(R.id.tv_guide_layout);

        tvGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tv_mode) {

                    // epgButton turns visible once programme data for the channel is on screen, so
                    // this tap opens the guide only after that.
                    if (epgButton.getVisibility() == View.VISIBLE) {

                        fragmentEpgLayer();
                        timerFunctionUpdate();
                    }
                }
            }
        });

        layoutSoundPanel = v.findViewById(R.id.layout_sound_panel);

        textSound = v.findViewById(R.id.text_sound);

        layoutBrightnessPanel = v.findViewById(R.id.layout_brightness_panel);

        textBrightness = v.findViewById(R.id.text_brightness);

        back_icon = v.findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No null check here: back_icon needs setPlayerInterface to have been called.
                playerInterface.onBackPressPlayer();
            }
        });

        channelIcon = v.findViewById(R.id.channel_icon);
        durDuration = v.findViewById(R.id.dur_duration);
        panelTime = v.findViewById(R.id.panel_time);
        progress_bar = v.findViewById(R.id.progress_bar);
        exo_dur = v.findViewById(R.id.exo_duration);
        exo_pos = v.findViewById(R.id.exo_position);

        control_prev = v.findViewById(R.id.exo_prev);
        control_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPrev();
                // Dropping focus after a press moves key focus away from the arrow, which hides
                // for 500 ms during the switch.
                control_prev.setFocusable(false);
            }
        });

        control_next = v.findViewById(R.id.exo_next);
        control_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlNext();
                control_next.setFocusable(false);
            }
        });

        mPlayerView = v.findViewById(R.id.player_view);

        buttonQuality = v.findViewById(R.id.button_quality);
        qualityContainer = v.findViewById(R.id.qualityContainer);

        epgInformation = v.findViewById(R.id.epg_information);
        epgNextInformation = v.findViewById(R.id.epg_next_information);

        programInformation = v.findViewById(R.id.program_information);


        programInformation.setText(name);

        listQuality = v.findViewById(R.id.layoutListQuality);

        playerControlView = v.findViewById(R.id.player_control_view);
        // The PlayerView's own controller is switched off; playerControlView, attached in
        // initializePlayer, is the one shown and hidden.
        mPlayerView.setUseController(false);


        framePlayer = v.findViewById(R.id.frame_player);

        // Screen size in pixels at setup time; the touch listener's zones are computed from these
        // values.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        sound_diff = height / 50f;

        // Touches are handled only while is_touch is true, and the listener returns true in every
        // case so the frame consumes the event. ACTION_DOWN toggles the controls and records
        // whether the gesture may adjust levels, ACTION_MOVE turns each sound_diff of vertical
        // travel into one step, and ACTION_UP hides the level panel 5 s later.
        framePlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (is_touch) {

                    timerFunctionUpdate();

                    // Each border is a tenth of the screen, so a gesture must start in the central
                    // 80% on both axes; on 1080 x 2000 that is x between 108 and 972 and y between
                    // 200 and 1800.
                    int zone_width = width / 10;

                    int zone_height = height / 10;

                    int type_event = motionEvent.getAction();

                    if (type_event == MotionEvent.ACTION_DOWN) {
                        mem_y = motionEvent.getY();

                        int left_boarder = zone_width;

                        int right_boarder = (zone_width) * 9;

                        int upper_boarder = zone_height;

                        int bottom_boarder = (zone_height) * 9;

                        mem_x = motionEvent.getX();

                        flag_available_control = mem_x > left_boarder & mem_x < right_boarder &
                                mem_y > upper_boarder & mem_y < bottom_boarder;

                        if (flag_available_control) {
                            // A start right of the middle adjusts volume, otherwise brightness.
                            flag_switch_control = mem_x > width / 2;
                        }

                        if (playerControlView.isVisible()) {
                            playerControlView.hide();
                        } else {
                            if (!is_minimize) {
                                playerControlView.show();
                            } else {
                                // A tap on a minimized player restores it instead of showing the
                                // controls; clearing flag_available_control stops the same gesture
                                // from changing a level.
                                if (playerInterface != null) {

                                    flag_available_control = false;

                                    is_minimize = false;

                                    playerControlView.show();

                                    playerInterface.onMaximizeWindow();
                                    playerInterface.needToFullScreen();
                                }
                            }
                        }

                    } else if (type_event == MotionEvent.ACTION_MOVE) {

                        if (flag_available_control) {

                            diff_y = motionEvent.getY();

                            // Positive when the finger moved up since the anchor. The anchor moves
                            // only after a full step, so a slow drag adds up until it passes
                            // sound_diff.
                            float procent_y = mem_y - diff_y;

                            if (procent_y > 0) {

                                // двигаем вверх
                                if (procent_y > sound_diff) {

                                    mem_y = diff_y;

                                    // Gestures act only while controllerPanel is visible, that is
                                    // while lockProcedure has not hidden the controls.
                                    if(controllerPanel.getVisibility()==View.VISIBLE) {

                                        if (flag_switch_control) {
                                            // soundFlag and brightnessFlag are the user's settings
                                            // for the two swipe gestures, loaded in onCreateView.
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

                                // двигаем вниз
                                if (Math.abs(procent_y) > sound_diff) {

                                    mem_y = diff_y;

                                    if(controllerPanel.getVisibility()==View.VISIBLE){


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
                    } else if (type_event == MotionEvent.ACTION_UP) {
                        if (flag_available_control) {


                            if (flag_switch_control) {

                                // The level panel disappears 5 s after the finger lifts; each
                                // release posts a new delayed hide.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        layoutSoundPanel.setVisibility(View.INVISIBLE);

                                    }
                                }, 5000);

                            } else {


                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        layoutBrightnessPanel.setVisibility(View.INVISIBLE);

                                    }
                                }, 5000);

                            }


                        } else {

                            // After a gesture that began outside the zone, or a tap that restored
                            // a minimized player, the flag is set again; the next ACTION_DOWN
                            // recomputes it anyway.
                            flag_available_control = true;
                        }
                    }
                }
                return true;
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //Функция установки настроек видео.
    private void setUpVideo(){
        // Builds the bandwidth meter and the data source factory that every later initializePlayer
        // reuses, so it must run before the first player is built; onCreateView calls it before
        // playback can start.
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();

        mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                Ua.getUa(context), bandwidthMeter);
    }

    //Функция, возвращающая состояние о возможности работы с двойным окном.
    private boolean isNotDoubleScreen(){

        // Multi-window mode exists from API 24; on earlier versions, or without a context, the
        // screen counts as single.
        if (Build.VERSION.SDK_INT >= 24) {

            if(context!=null) {

                // The cast relies on context coming from getActivity in onCreateView.
                return !((Activity) (context)).isInMultiWindowMode();
            }
        }

        return true;
    }

    //Режим свернутного окна.
    public void minimizeMode(){
        // Acts only on the first call while not minimized. changeScreen does not advance
        // basicScreenPosition while minimized, so setOnBasicColibrate falls to base fit.
        if(!is_minimize){

            is_minimize=true;

            playerControlView.hide();
            changeScreen();
        }
    }

    //Изменение яркости жестом передаётся в активити.
    private void setBrightness(boolean up) {
        // The activity changes the brightness and reports the level back through
        // setBrightness(int); a missing interface or a failure in it is printed and ignored.
        try {
            playerInterface.changeBrigness(up);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Отображение уровня яркости экрана.
    public void setBrightness(int value) {

        // Value is a percentage, e.g. 40 shows "40%"; the panel is hidden again by the delayed
        // task posted on ACTION_UP.
        String temp_value = value + "%";

        textBrightness.setText(temp_value);

        if (layoutBrightnessPanel.getVisibility() != View.VISIBLE) {
            layoutBrightnessPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While true, onStart and onResume do not restart playback.
     */
    public void setAdPlaying(boolean is_playing_ads_) {
        is_playing_ads = is_playing_ads_;
    }

    /**
     * While true, onStart and onResume leave playback alone, changeOnSound does not rebuild the
     * player, and onVisibilityChange keeps the controls on screen.
     */
    private boolean isCastPlaying = false;
    private boolean isPlayAllow = false;
    private boolean is_playing_ads = false;

    /**
     * Switched by setTouch; while false, framePlayer ignores touches apart from consuming them.
     */
    private boolean is_touch = true;

    /**
     * While blocked, hiding the controls does not ask the activity for full screen.
     */
    public void setBlock(boolean block_) {
        blocked = block_;
    }

    public boolean isCastPlaying() {
        return isCastPlaying;
    }

    /**
     * Downloads the programme guide for currentChannel, at most once per playback start
     * (isEpgTryToDownloading) and once per 2 s (flag_downloaded). Paths that start no download set
     * flag_timer back so the minute refresh goes on. Both the success and failure callbacks store
     * a guide and then call setOnCurrentProgram on the UI thread.
     */
    private void downloadPlaylist() {

        if (!isEpgTryToDownloading) {

            isEpgTryToDownloading = true;

            // The EPG button stays hidden until setOnCurrentProgram shows data for the channel
            // again.
            if (!tv_mode) {

                epgButton.setVisibility(View.INVISIBLE);
            }

            // This local shadows the field of the same name and reads the setting afresh for the
            // request.
            boolean flagTz = false;

            if (context != null) {
                flagTz = SettingsManager.getMoscowFlag(context);
            }

            if (flag_downloaded) {
                flag_downloaded = false;

                try {

                    String channel_id = currentChannel.getId();

                    // Only the hour part of the stored zone goes to the request, e.g. "3:0" gives
                    // 3.
                    DownloadEpg downloadEpg = new DownloadEpg(currentChannel.getId(),
                            Integer.parseInt(SettingsManager.getTimeZone(context).split(":")[0]), flagTz);
                    downloadEpg.registerCallBackDownloaded(new DownloadEpg.CallBackDownloadedEpg() {
                        @Override
                        public void callBackDownloadedSuccessEpg(String text, String channel_id) {
                            callBackDownloadedSuccessProcedure(text, channel_id);

                        }

                        @Override
                        public void callBackDownloadedUnSuccessEpg() {


                            setFlagTimerTrue();

                            // channel_id is captured before the request, so placeholders are
                            // stored under the channel that was asked for even if the user
                            // switched meanwhile.
                            downloadUnSuccess(channel_id);
                        }

                        @Override
                        public void callBackDownloadedUnSuccessEpg(Exception e) {

                            setFlagTimerTrue();

                            downloadUnSuccess(channel_id);

                        }

                    });

                    // Channels without a guide skip the request and get a day of placeholders
                    // straight away.
                    if (currentChannel.getHasEpg()) {
                        downloadEpg.loadingRequestEpg(Ua.getUa(context));
                    } else {

                        downloadUnSuccess(channel_id);
                    }
                } catch (IllegalStateException ex) {

                    setFlagTimerTrue();
                }


                // Reopens the throttle 2 s after this download attempt, whatever its outcome.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        flag_downloaded = true;

                    }
                }, 2000);


            } else {

                setFlagTimerTrue();
            }
        } else {

            setFlagTimerTrue();
        }
    }

    /**
     * Saves 24 one-hour placeholder programmes, each with a fixed title and description, starting
     * at the current UTC day boundary, so the line shows a placeholder instead of asking again.
     * Example: now = 1,000,000 s gives 1,000,000 - 49,600 = 950,400, and the entries run from
     * 950,400 to 954,000 up to 1,033,200 to 1,036,800.
     */
    private void downloadUnSuccess(String key_id) {
        try {
            List<EpgProgramm> tempEpg = new ArrayList<>();

            long timestart = System.currentTimeMillis() / 1000;

            timestart = timestart - (timestart % 86400);

            for (int i = 0; i < 24; i++) {

                tempEpg.add(new EpgProgramm(timestart, timestart+3600,
                        "Информация о ТВ передаче отсутствует",
                        "Описание отсутсвует"));

                timestart += 3600;

            }

            FileManager.saveEpg(context, key_id, tempEpg);

            ((Activity) (context)).runOnUiThread(new Runnable() {
                public void run() {

                    setOnCurrentProgram();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // flag_timer is set again even when saving fails, so the per-minute refresh resumes.
        setFlagTimerTrue();

    }


    /**
     * Expects a JSON object with a "data" array whose elements EpgProgramm parses one by one. A
     * parse or save error is printed and nothing is shown, but flag_timer is still set again.
     */
    private void callBackDownloadedSuccessProcedure(String text, String channel_id) {

        try {
            List<EpgProgramm> tempEpg = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(text);

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {

                tempEpg.add(new EpgProgramm(jsonArray.getJSONObject(i)));

            }

            FileManager.saveEpg(context, channel_id, tempEpg);

            ((Activity) (context)).runOnUiThread(new Runnable() {
                public void run() {

                    setOnCurrentProgram();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setFlagTimerTrue();
    }

    private void setFlagTimerTrue() {
        flag_timer = true;
    }

    //Установка текущей передачи канала.
    private void setOnCurrentProgram() {

        // Cleared while the current programme is resolved. Each completion path (shown programme,
        // download callback or logicEpg) sets it back, so the next per-minute tick refreshes again.
        flag_timer = false;

        // The fast path uses the programme cached on currentChannel; when it is missing or not on
        // air, logicEpg searches the saved guide. A NullPointerException anywhere, for instance
        // before currentChannel exists, falls back to a download.
        try {

            try {
                Glide.with(context).load(currentChannel.getImage()).into(channelIcon);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            boolean flagChangeTz = SettingsManager.getFlagChangeTz(context);

            String timestart = null;
            String timestop = null;

            // After a time zone change the saved guide index is emptied and the cached programme
            // dropped once, so every channel's times are looked up again.
            if (flagChangeTz) {

                // после смены часового пояса сохранённые программы сбрасываются
                ArrayList<String> emptyList = new ArrayList<>();
                FileManager.saveEpgList(context, emptyList);
                SettingsManager.setFlagChangeTz(context, false);
                currentChannel.setCurrentProgram(null);
            }

            if (currentChannel.getCurrentProgram() != null) {
                timestart = currentChannel.getCurrentProgram().getTimestart();
                timestop = currentChannel.getCurrentProgram().getTimestop();
            }

            if (TimeEpg.itIsCurrentTimeProgram(timestart, timestop, tz)) {

                String timestamp_start = TimeEpg.timeStampToString(timestart, "HH:mm", tz, flagTz);

                String timestamp_stop = TimeEpg.timeStampToString(timestop, "HH:mm", tz, flagTz);

                String data = currentChannel.getCurrentProgram().getTitle();
                epgInformation.setText(data);

                exo_pos.setText(timestamp_start);
                exo_pos.setVisibility(View.VISIBLE);

                exo_dur.setText(timestamp_stop);
                exo_dur.setVisibility(View.VISIBLE);

                setDurDuration(timestart, timestop);

                epgInformation.setVisibility(View.VISIBLE);

                // With the current programme known, the next one comes from the cache; without it,
                // a missing guide file starts a download and a saved one goes to logicEpg.
                if (currentChannel.getNextCurrentProgram() != null) {

                    setEpgNextInformation(currentChannel.getNextCurrentProgram().getTitle(),
                            currentChannel.getNextCurrentProgram().getTimestart(),
                            currentChannel.getNextCurrentProgram().getTimestop());

                } else if (FileManager.loadEpgFromId(context, currentChannel.getId()) == null) {

                    downloadPlaylist();

                } else {

                    logicEpg();
                }

                setFlagTimerTrue();

                // A hidden EPG button means the guide panel was not yet set up for this channel;
                // showing it also drops the old child fragment through preSetUpEpg.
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

    //Установка времени и названия текущей и следующей передачи.
    private void setOnCurrentProgram(EpgProgramm epgNow, EpgProgramm epgNext) {

        // Shows the given programmes and caches them on the channelList entry for currentChannel's
        // id, which lets the no-argument setOnCurrentProgram take its fast path next time. A null
        // epgNext clears the cached next programme and hides its line.
        if (epgNow != null) {


            String timestart = epgNow.getTimestart();

            String timestop = epgNow.getTimestop();

            // With either time missing, the current programme line is left as it was, but the next
            // programme is still handled below.
            if (timestart != null & timestop != null) {

                String timestamp_start = TimeEpg.timeStampToString(timestart, "HH:mm", tz, flagTz);

                String timestamp_stop = TimeEpg.timeStampToString(timestop, "HH:mm", tz, flagTz);

                String data = epgNow.getTitle();
                epgInformation.setText(data);

                epgInformation.setVisibility(View.VISIBLE);

                exo_pos.setText(timestamp_start);
                exo_pos.setVisibility(View.VISIBLE);


                exo_dur.setText(timestamp_stop);
                exo_dur.setVisibility(View.VISIBLE);

                setDurDuration(timestart, timestop);

                // An id missing from channelList throws NullPointerException here, which
                // setOnCurrentProgram, the caller of logicEpg, catches and answers with a
                // download.
                channelList.getChannelList().get(currentChannel.getId()).setCurrentProgram(epgNow);

                if (!tv_mode) {
                    if (epgButton.getVisibility() != View.VISIBLE) {
                        epgButton.setVisibility(View.VISIBLE);

                        preSetUpEpg();
                    }

                }

            }
        }

        if (epgNext != null) {

            channelList.getChannelList().get(currentChannel.getId()).setNextCurrentProgram(epgNext);

            setEpgNextInformation(epgNext.getTitle(), epgNext.getTimestart(), epgNext.getTimestop());

        } else {
            channelList.getChannelList().get(currentChannel.getId()).setNextCurrentProgram(null);
            setEpgNextInformation(null, null, null);
        }
    }

    //логика установки передач телепрограммы для трансляции.
    private void logicEpg() {


        // Finds currentChannel's id in the saved guide index, loads that channel's programmes and
        // shows the one on air now together with the following one. When TimeEpg.itIsFullLower
        // holds for the first programme's start, a placeholder is shown as current and that
        // programme as next. A null or empty index, an id not in the index, or no programme on air
        // leads to downloadPlaylist.
        List<String> strings = FileManager.loadEpgList(context);

        if (strings == null) {

            downloadPlaylist();
            return;
        }
        if (strings.size() == 0) {

            downloadPlaylist();
            return;
        }

        boolean broken = false;
        for (int i = 0; i < strings.size(); i++) {


            // The id is the text before the first colon of an index entry, e.g. "42:..." matches
            // id "42".
            if (strings.get(i).split(":")[0].equals(currentChannel.getId())) {


                List<EpgProgramm> list = FileManager.loadEpgFromId(context, currentChannel.getId());

                if (list != null) {

                    if (list.size() > 0) {

                        if (TimeEpg.itIsFullLower(list.get(0).getTimestart())) {

                            setOnCurrentProgram(new EpgProgramm("Информация о ТВ передаче отсутствует"),
                                    list.get(0));

                            broken = true;


                        } else {

                            for (int j = 0; j < list.size(); j++) {

                                boolean flag_time_check = TimeEpg.itIsCurrentTimeProgram(list.get(j).getTimestart(), list.get(j).getTimestop(), tz);
                                if (flag_time_check) {

                                    // A match at the last position has no following programme, so
                                    // the next line is hidden.
                                    int next_position = j + 1;


                                    if (next_position < list.size()) {

                                        setOnCurrentProgram(list.get(j), list.get(next_position));
                                    } else {

                                        setOnCurrentProgram(list.get(j), null);
                                    }

                                    broken = true;
                                    break;

                                }
                            }

                            // With the button still hidden after this search,
                            // TaskCutCurrentProgram writes an empty guide for the channel in the
                            // background and then resets the guide panel.
                            if(!tv_mode) {

                                if(epgButton.getVisibility()!=View.VISIBLE) {

                                    new TaskCutCurrentProgram(currentChannel.getId()).execute(list);
                                }
                            }
                        }


                    }
                }


                // Once the id is in the index, flag_timer is set again whether or not a programme
                // matched.
                setFlagTimerTrue();
                break;
            }
        }


        if (!broken) {
            downloadPlaylist();
        }

    }

    /**
     * Sizes the progress strip to the elapsed share of the programme across the screen width less
     * 69 dp. Example: 1080 px wide at a 3x density leaves 1080 - 207 = 873 px; a quarter of the
     * programme elapsed gives 25, and 873 / 100 x 25 gives a strip of 218 px.
     */
    private void setDurDuration(String timestart, String timestop) {

        if (timestart != null & timestop != null) {

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            width = width - (int) Dimensions.pxFromDp(context, 69);

            long dur = TimeEpg.getDuration(timestart, timestop, tz);

            // getCurrent and getDuration are compared in the same units, so the quotient times 100
            // is the whole-number percentage elapsed.
            int KoefProcent = (int) ((TimeEpg.getCurrent(timestart, tz) * 100f) / dur);

            KoefProcent = (int) ((width / 100f) * KoefProcent);


            durDuration.setVisibility(View.VISIBLE);
            panelTime.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(KoefProcent,
                    (int) context.getResources().getDimension(R.dimen.dur_duration_height));
            durDuration.setLayoutParams(linearLayout);

        } else {

            // Null times hide the strip and the time row, which cleanEpgs uses to clear them.
            durDuration.setVisibility(View.INVISIBLE);
            panelTime.setVisibility(View.INVISIBLE);


        }
    }

    //Фоновая очистка сохранённой телепрограммы канала.
    private class TaskCutCurrentProgram extends AsyncTask<List<EpgProgramm>, Void, Void> {

        /**
         * Channel id whose saved guide doInBackground overwrites with an empty list.
         */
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

            List<EpgProgramm> finalTempProgramm = new ArrayList<>();

            FileManager.saveEpg(context, key, finalTempProgramm);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so it can touch the views; the guide panel is
            // reset only if the button is still hidden.
            if (!tv_mode) {

                if (epgButton.getVisibility() != View.VISIBLE) {

                    preSetUpEpg();
                }

            }

        }
    }

    /**
     * Hides the panel and drops the child fragment reference so that fragmentEpgLayer builds a
     * fresh child for the current channel; the next replace transaction removes the old one.
     */
    private void preSetUpEpg() {

        relativeLayoutFragmentEpg.setVisibility(View.INVISIBLE);

        if (fragmentEpg != null) {
            fragmentEpg = null;
        }
    }

    private void setEpgNextInformation(String s, String timestart, String timestop) {
        //заполнение экрана информацией об названии следующей передачи телепрограммы для трансляции.
        if (s != null) {

            // The line reads the label, the title and the time range in brackets from
            // getTimeTeleprogramm.
            String temp = text_next_epg + " " + s + "(" + TimeEpg.getTimeTeleprogramm(timestart, timestop, tz, flagTz) + ")";

            epgNextInformation.setText(temp);
            epgNextInformation.setVisibility(View.VISIBLE);

        } else {
            epgNextInformation.setText("");
            epgNextInformation.setVisibility(View.INVISIBLE);
        }

    }

    //функция установки параметров для трансляции и легенду телепрограммы, которая показана на экране.
    public void setUpVideoInformation(){

        // Main channel-switch path, and it needs currentChannel set first. Screen and quality
        // state are reset, the stream URI is chosen, resumePlaying rebuilds the player with it,
        // and only then is the programme line refreshed.
        basicQualityPosition = 0;

        loadColibrationUserVideoParameters();

        // changeSoundBtn reads is_sound_mode before it changes, so with the flag still true it
        // turns the audio-only icon and overlay off; the flag is cleared right after.
        if(is_sound_mode){

            changeSoundBtn();
        }

        is_sound_mode=false;

        cleanEpgs();

        url = currentChannel.getUrl();
        cdn = currentChannel.getCdn();
        url_sound = currentChannel.getUrl_sound();

        if(context!=null) {

            // Uses the CDN address when the setting is on and cdn is not empty, otherwise url; a
            // null url keeps the previous URI. Example: setting on and cdn "" gives url.
            if(SettingsManager.getUseCdn(context)){

                if(cdn!=null){

                    if(cdn.length()>0){

                        hlsVideoUri = cdn;

                    }else{

                        if(url!=null) {
                            hlsVideoUri = url;
                        }

                    }
                }else{

                    if(url!=null) {
                        hlsVideoUri = url;
                    }
                }

            }else{

                if(url!=null) {
                    hlsVideoUri = url;
                }

            }

        }else{

            hlsVideoUri = url;

        }

        on_changed = false;

        // The Russian name is shown and saved with the id as the last channel watched.
        name = currentChannel.getName_ru();
        try {
            FileManager.setLastChannelId(context, name, currentChannel.getId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        resumePlaying();

        programInformation.setText(name);

        setOnCurrentProgram();

        qualityViewIsGone();

        if (fragmentEpg != null) {

            fragmentEpg = null;
        }

        // Reopens the download throttle so the new channel can request its guide at once.
        flag_downloaded = true;


    }

    /**
     * Audio-only stream of the current channel; changeOnSound plays it, and checkSound shows the
     * sound icon only when it is present.
     */
    private static String url_sound;

    /**
     * Fits an x:y frame to the screen: in portrait the full width is used and the height derived,
     * in landscape the full height and the width derived. Example: 16:9 on 2400 x 1080 gives 1080
     * high and 16 x 1080 / 9 = 1920 wide.
     */
    private void setVideoNonMVideo(int x, int y) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        if (width < height) {

            int new_width = (width);
            int new_height = (y * new_width / x);

            setVideoResize(new_width, new_height);


        } else {

            int new_height = height;
            int new_width = (x * new_height / y);

            setVideoResize(new_width, new_height);


        }
    }

    //Циклическая функция для установки параметров видео.
    private void setOnBasicColibrate() {

        // Modes 1 to 3 are fixed 4:3, 16:9 and 2:1 frames, 4 to 9 the same ratios enlarged by 15%
        // or 30%, and 10 fits the picture. Mode 0 and anything above 10 reset to 0 and fill the
        // screen, so repeated changeScreen calls cycle 0 to 10 and back to fill.
        switch (is_minimize ? 0 : basicScreenPosition) {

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

                setVideoFullPercent(4, 3, 15);

                break;

            case 5:

                setVideoFullPercent(4, 3, 30);

                break;

            case 6:

                setVideoFullPercent(16, 9, 15);

                break;

            case 7:

                setVideoFullPercent(16, 9, 30);

                break;

            case 8:

                setVideoFullPercent(2, 1, 15);

                break;


            case 9:

                setVideoFullPercent(2, 1, 30);

                break;


            case 10:

                setVideoOnBase();

                break;

            default:

                if(!is_minimize){

                    basicScreenPosition=0;
                    setVideoOnFull();

                }else{

                    setVideoOnBase();
                }

                break;
        }

    }

    /**
     * Enlarges the screen size by the percentage before fitting, with integer division first: 1080
     * high at 15% gives (1080 / 100) x 15 = 150, so 1230; 2400 wide gives 360, so 2760. In
     * landscape a 16:9 frame then becomes 1230 high and 2186 wide, larger than the screen.
     */
    private void setVideoFullPercent(int x, int y, int percent) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        int step = (height / 100) * percent;
        int width_step = (width / 100) * percent;

        height += step;
        width += width_step;

        if (width < height) {

            int new_width = (width);
            int new_height = (y * new_width / x);

            setVideoResize(new_width, new_height);


        } else {

            int new_height = height;
            int new_width = (x * new_height / y);

            setVideoResize(new_width, new_height);


        }
    }

    /**
     * Screen-mode index for setOnBasicColibrate, from 0 to 10; when proportion saving is on it is
     * stored per channel by changeScreen and read back by loadColibrationUserVideoParameters.
     */
    int basicScreenPosition = 0;


    //очистить информацию о телепрограмме.
    private void cleanEpgs(){

        // Clears the programme texts and times and hides the progress strip; it needs the views
        // from setUpControls but no context.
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

    //Функция установки видео на весь экран.
    private void setVideoOnFull() {

        // Fill mode with a match-parent frame stretches the picture over the whole frame, ignoring
        // its aspect ratio.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        FrameLayout.LayoutParams linearLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(linearLayout);
    }

    private void setVideoOnBase() {

        // Fit mode with a wrap-content frame keeps the stream's own aspect ratio.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        FrameLayout.LayoutParams linearLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(linearLayout);
    }

    //Метод установки размера видео.
    private void setVideoResize(float width, float height) {

        // Fill mode inside a frame of the computed size stretches the picture to exactly that
        // frame, centred in framePlayer.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        FrameLayout.LayoutParams linearLayout = new FrameLayout.LayoutParams((int) width,
                (int) height,
                Gravity.CENTER);
        mPlayerView.setLayoutParams(linearLayout);
    }

    // Метод поиска и отображения различных регулировок качества видео.
    private void qualityControl() {

        // Runs on each player state change and network change: it hides the quality widgets, lists
        // the current video and text tracks and shows the picker only with at least two video
        // tracks. Entry 0 is AUTO; entries 1..n carry labels taken from the track names.
        qualityViewIsGone();

        if (!tv_mode) {
            sound_icon.setVisibility(View.INVISIBLE);
        }

        checkSound();


        // Returns before the tracks are known; later state changes call it again.
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        List<Integer> videoTrackIndices = new ArrayList<>();
        List<String> videoTrackNames = new ArrayList<>();
        List<Integer> textTrackIndices = new ArrayList<>();
        List<String> trackTextName = new ArrayList<>();

        try {

            // A fragment no longer attached to an activity cannot supply resources, so the method
            // stops there.
            trackNameProvider = new DefaultTrackNameProvider(getResources());

        } catch (Exception e) {
            return;
        }

        // Create a list of available tracks.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length == 0) {
                continue;
            }

            int trackType = player.getRendererType(rendererIndex);
            switch (trackType) {
                case C.TRACK_TYPE_VIDEO:
                    // Renderer and current override are remembered so that setVideoQuality can
                    // later apply a choice to this renderer.
                    rendererVideoIndex = rendererIndex;
                    videoOverride = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);

                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {


                        TrackGroup group = trackGroups.get(groupIndex);

                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                            this.groupIndex = groupIndex;

                            // Stores the track's index inside its group; the picker pairs it with
                            // groupIndex to build a SelectionOverride.
                            videoTrackIndices.add(trackIndex);
                            videoTrackNames.add(trackNameProvider.getTrackName(group.getFormat(trackIndex)));
                        }
                    }

                    break;
                case C.TRACK_TYPE_TEXT:

                    textVideoIndex = rendererIndex;
                    textOverride = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);


                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {


                        TrackGroup group = trackGroups.get(groupIndex);

                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                            this.textIndex = groupIndex;

                            textTrackIndices.add(trackIndex);
                            trackTextName.add(trackNameProvider.getTrackName(group.getFormat(trackIndex)));
                        }
                    }

                    break;
                default:

                    break;
            }
        }

        if (videoTrackNames.size() > 1) {

            // First and last labels as numbers decide which end of the list holds the highest
            // quality; the defaults 1 and 2 count as rising.
            float firstQuality = 1f;
            float lastQuality = 2f;


            if (!tv_mode) {
                buttonQuality.setVisibility(View.VISIBLE);
            }

            qualityContainer.setVisibility(View.VISIBLE);
            String[] data_spinner = new String[videoTrackIndices.size() + 1];

            String[] references = new String[videoTrackIndices.size() + 1];

            for (int i = 0; i < data_spinner.length; i++) {


                if (i == 0) {

                    data_spinner[i] = " AUTO";
                    references[i] = "0";
                } else {
                    try {

                        // из названия трека берётся битрейт (первое дробное число)
                        String[] kd = videoTrackNames.get(i - 1).split(" ");
                        for (int m = 0; m < kd.length; m++) {
                            if (kd[m].contains(".")) {
                                if (kd[m].length() > 4) {

                                    data_spinner[i] = kd[m].substring(0, 4);
                                    break;

                                } else {

                                    data_spinner[i] = kd[m];
                                    break;
                                }
                            } else if (kd[m].contains(",")) {
                                String[] spp = kd[m].split(",");
                                if (spp.length > 1) {
                                    if (spp[1].length() > 0) {

                                        if (kd[m].length() > 4) {

                                            data_spinner[i] = kd[m].substring(0, 4);
                                            break;

                                        } else {

                                            data_spinner[i] = kd[m];
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        references[i] = data_spinner[i];
                        data_spinner[i] += "Mb";
                    } catch (Exception ex) {

                        // On an exception the entry gets a position label such as "3q" and a
                        // reference of "0".
                        references[i] = "0";
                        data_spinner[i] = i + "q";
                    }
                }

            }

            try {

                // Any parse failure leaves firstQuality at 1 and lastQuality at 2, so the list
                // counts as rising.
                firstQuality = Float.parseFloat(references[1]);
                lastQuality = Float.parseFloat(references[references.length - 1]);

            } catch (Exception ex) {

                firstQuality = 1f;
            }

            boolean LOW_VIDEO = false;
            boolean HIGH_VIDEO = false;
            boolean AUTO_VIDEO = true;
            boolean MANUAL_VIDEO = true;
            try {
                if (context != null) {
                    HashMap<String, Boolean> parameterHashMap = SettingsManager.loadParametersSettings(context);

                    // Unboxing a value missing from the settings map throws NullPointerException,
                    // and the catch below then falls back to AUTO.
                    AUTO_VIDEO = parameterHashMap.get(SettingsManager.AUTO_VIDEO);
                    HIGH_VIDEO = parameterHashMap.get(SettingsManager.HIGH_VIDEO);
                    LOW_VIDEO = parameterHashMap.get(SettingsManager.LOW_VIDEO);
                    MANUAL_VIDEO = parameterHashMap.get(SettingsManager.MANUAL_VIDEO);


                    boolean mobile_priority = SettingsManager.getMobilePriority(context);

                    boolean priority_internet = TYPE_INTERNET == 2;

                    // Network type 2 together with the mobile-priority setting forces the lowest
                    // quality.
                    if (priority_internet & mobile_priority) {

                        HIGH_VIDEO = false;
                        AUTO_VIDEO = false;
                        LOW_VIDEO = true;
                    }

                }

                // Example: labels 1.2, 2.5 and 4.0 rise, so HIGH picks position 3 and LOW picks
                // position 1; with falling labels the choices swap.
                if (!on_changed) {

                    if (MANUAL_VIDEO) {

                        // In manual mode the position saved for this channel wins; a stored -1
                        // falls through to the automatic rules below.
                        basicQualityPosition = SettingsManager.loadQualityFromKey(context, currentChannel.getId());
                    }

                    if (!MANUAL_VIDEO | basicQualityPosition == -1) {

                        if (AUTO_VIDEO) {
                            basicQualityPosition = 0;
                        } else if (HIGH_VIDEO) {

                            if (lastQuality > firstQuality) {
                                basicQualityPosition = (videoTrackNames.size());
                            } else {
                                basicQualityPosition = 1;
                            }

                        } else if (LOW_VIDEO) {
                            if (lastQuality < firstQuality) {
                                basicQualityPosition = (videoTrackNames.size());
                            } else {
                                basicQualityPosition = 1;
                            }
                        }

                    }

                }
            } catch (NullPointerException e) {
                basicQualityPosition = 0;
            }


            // Position 0 sets no override and leaves the choice to the adaptive selector of the
            // new player; a position past the list is skipped here and shown as AUTO below.
            if (basicQualityPosition != 0 & basicQualityPosition <= videoTrackIndices.size()) {

                videoOverride = null;

                videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, videoTrackIndices.get(basicQualityPosition - 1));
                setVideoQuality();
            }

            if (basicQualityPosition >= data_spinner.length) {
                basicQualityPosition = 0;
            }
            buttonQuality.setText(data_spinner[basicQualityPosition]);

            final boolean finalMANUAL_VIDEO = MANUAL_VIDEO;

            buttonQuality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timerFunctionUpdate();


                    if (!is_minimize) {

                        playerControlView.show();
                    }


                    if (listQuality.getVisibility() == View.VISIBLE) {

                        listQuality.setVisibility(View.INVISIBLE);
                    } else {

                        // The list is rebuilt on each opening, so its buttons reflect the current
                        // data_spinner.
                        listQuality.removeAllViews();

                        listQuality.setVisibility(View.VISIBLE);


                        for (int i = 0; i < data_spinner.length; i++) {

                            TextView btn = (TextView) getLayoutInflater().inflate(R.layout.custom_button, null);

                            btn.setTextColor(getResources().getColor(R.color.quality_text));
                            btn.setText(data_spinner[i]);
                            btn.setTag(Integer.valueOf(i));
                            // Button ids are 314 + i, and each button is placed below id 313 + i,
                            // the previous button, so the column keeps list order; the first
                            // button's anchor 313 belongs to no button.
                            btn.setId(i + 314);

                            btn.setBackgroundColor(getResources().getColor(R.color.quality_background));


                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The tag holds the list position set when the button was
                                        // built.
                                        int num = (int) btn.getTag();

                                        basicQualityPosition = num;

                                        // The choice is saved per channel only in manual mode,
                                        // where qualityControl reads it back.
                                        if (finalMANUAL_VIDEO) {

                                            SettingsManager.saveQualityFromKey(context, currentChannel.getId(), basicQualityPosition);
                                        }

                                        if (num != 0) {


                                            videoOverride = null;

                                            videoOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, videoTrackIndices.get(num - 1));
                                            setVideoQuality();
                                            // on_changed stops qualityControl from replacing the
                                            // hand-picked position on the next state change.
                                            on_changed = true;
                                        } else {

                                            // AUTO clears the override and gives control back to
                                            // the adaptive selector.
                                            videoOverride = null;
                                            setVideoQuality();
                                            on_changed = true;
                                        }


                                        listQuality.setVisibility(View.INVISIBLE);

                                    } catch (NullPointerException nullPointerException) {
                                        nullPointerException.printStackTrace();
                                    }
                                }
                            });


                            // кнопки выстраиваются столбиком, каждая под предыдущей
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            params.addRule(RelativeLayout.BELOW, (i - 1) + 314);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            btn.setLayoutParams(params);
                            listQuality.addView(btn);


                        }
                    }


                }
            });


        } else {

            qualityViewIsGone();

        }
    }

    //Режим только звука.
    private boolean is_sound_mode = false;

    //Изменяем иконку по нажатию звука.
    private void changeSoundBtn() {
        // Uses the flag's value before changeOnSound flips it: the icon and overlay are switched
        // to the state being entered, and paramsMonit records the matching event code.
        if (!is_sound_mode) {
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.icon_sound_active);
            }

            soundLayoutMode.setVisibility(View.VISIBLE);
            paramsMonit("20");
        } else {
            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.icon_sound);
            }

            soundLayoutMode.setVisibility(View.INVISIBLE);
            paramsMonit("0");
        }
    }

    //Изменения звука.
    private void changeOnSound() {
        // Audio-only mode plays url_sound; leaving it picks the CDN address or url by the same
        // rule as setUpVideoInformation. The player is then rebuilt with the new URI unless
        // casting is active.
        changeSoundBtn();

        if (!is_sound_mode) {

            hlsVideoUri = url_sound;

            is_sound_mode = true;

            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.icon_sound_active);
            }

        } else {

            if(context!=null) {

                if(SettingsManager.getUseCdn(context)){

                    // When leaving audio-only mode, a non-empty CDN is taken here, as in
                    // setUpVideoInformation.
                    if(cdn!=null && cdn.length()>0){

                        hlsVideoUri = cdn;

                    }else if(url!=null){


                        hlsVideoUri = url;

                    }
                }else if(url!=null){

                    hlsVideoUri = url;

                }

            }else{

                hlsVideoUri = url;
            }

            is_sound_mode = false;

            if (!tv_mode) {
                sound_icon.setImageResource(R.drawable.icon_sound);
            }
        }

        if(!isCastPlaying()) {
            resumePlayingNotYaLog();
        }

    }

    boolean blocked = false;

    //Скрыть или показать панели управления.
    private void lockProcedure() {
        // Hiding controllerPanel also stops the swipe gestures, because the touch listener checks
        // its visibility.
        if (controllerPanel.getVisibility() == View.VISIBLE) {
            controllerPanel.setVisibility(View.GONE);
            playerControlPanel.setVisibility(View.GONE);

            if (!tv_mode) {

                lockBtn.setImageResource(R.drawable.icon_lock);
            }

        } else {
            controllerPanel.setVisibility(View.VISIBLE);
            playerControlPanel.setVisibility(View.VISIBLE);

            if (!tv_mode) {
                lockBtn.setImageResource(R.drawable.icon_unlock);
            }
        }
    }

    //Изменяем размер изображения.
    private void changeScreen() {

        // The mode advances only when not minimized; it is stored per channel only when proportion
        // saving is on and the player is not minimized.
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
     * Callbacks to the hosting activity, set through setPlayerInterface.
     */
    public interface PlayerInterface {
        void onPlayerReady(Channel channel);

        void onBackPressPlayer();

        void onCompletePlaying();

        void needToFullScreen();

        void checkDoubleScreen();


        void changeBrigness(boolean flag);

        void onMaximizeWindow();

        void sendReportOnChannel(Channel channel);

        void onUpdatedResponse(JSONObject jsonObject);
    }

    /**
     * Allows only one playlist reload at a time; cleared after a successful reload or a minute
     * after a failed one by validatePause.
     */
    private boolean validate_started = false;

    /**
     * Called on a playback error: reloads the playlist, copies fresh url and cdn values by id into
     * channelsTvProgram and reruns TaskLoadingPlaylist, which rebuilds the list and chooses the
     * URI again. The restart is left to checkNetworking, which onPlayerError calls right after
     * when checks are enabled.
     */
    private void checkValidate(){

        validate_started=true;

        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        downloadPlaylist.setCallBackDownloadInterface(new DownloadPlaylist.CallBackDownloadInterface() {
            @Override
            public void success(String text) {

                try{

                    JSONObject jsonObject = new JSONObject(text);

                    if(playerInterface!=null){

                        // The activity receives the raw response before the channels are parsed
                        // from it.
                        playerInterface.onUpdatedResponse(jsonObject);
                    }

                    channelList = JSONparser.ParseChannelsFromJson(jsonObject);


                    // A channel missing from the new map keeps its old addresses, because the
                    // exception for it is swallowed.
                    for (int i=0;i<channelsTvProgram.size();i++){

                        try {
                            String from_m3u8 = channelList.getChannelList().get(channelsTvProgram.get(i).getId()).getUrl();

                            String from_m3u8_cdn = channelList.getChannelList().get(channelsTvProgram.get(i).getId()).getCdn();
                            channelsTvProgram.get(i).setUrl(from_m3u8);

                            channelsTvProgram.get(i).setCdn(from_m3u8_cdn);

                        }catch (Exception exception){
                        }

                    }

                    // Pauses the per-minute refresh until TaskLoadingPlaylist reaches
                    // setOnCurrentProgram.
                    flag_timer = false;


                    new TaskLoadingPlaylist().execute();

                    validate_started=false;

                }catch (Exception ex){
                    ex.printStackTrace();

                    validatePause();
                }
            }

            @Override
            public void error() {

                setFlagTimerTrue();

                validatePause();

            }

            @Override
            public void error(Exception e) {

                setFlagTimerTrue();

                validatePause();



            }

        });


        // These locals shadow the fields and read the settings afresh; only the hour part is sent,
        // e.g. "3:0" sends "3".
        String tz = "3:0";
        boolean flagTz = false;

        if(context!=null){

            tz = SettingsManager.getTimeZone(context);
            flagTz = SettingsManager.getMoscowFlag(context);
        }

        downloadPlaylist.loadingPlaylist(context, tz.split(":")[0], flagTz);

    }

    /**
     * Keeps reloads blocked for 60 s after a failure, so repeated errors do not repeat the request
     * sooner.
     */
    private void validatePause(){

        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    validate_started = false;
                }
            }, 1000 * 60);
        }catch (RuntimeException ex){


        }
    }

    /**
     * Builds the ordered channel list from channelList in the background and, on the UI thread,
     * selects the current channel, its stream URI, its stored screen mode and its programme line,
     * then shows the next and previous controls.
     */
    private class TaskLoadingPlaylist extends AsyncTask<Void, Void, Void> {

        private List<Channel> loadedChannels;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // getIds gives the order of the list; ids missing from the map add null entries.
                List<String> list = channelList.getIds();

                // The list is built on the background thread. Code on the main thread keeps
                // seeing the previous list until onPostExecute replaces it.
                List<Channel> temp = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {

                    temp.add(channelList.getChannelList().get(list.get(i)));
                }

                loadedChannels = temp;


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            try {

                // A failed build leaves the previous list in place.
                if (loadedChannels != null) {
                    channelsTvProgram = loadedChannels;
                }

                // If positionTvProgram is past the end of the list, get throws and the catch skips
                // the rest of the setup.
                currentChannel = channelsTvProgram.get(positionTvProgram);

                if(context!=null){

                    // Same URI rule as setUpVideoInformation: the CDN address when the setting is
                    // on and it is not empty, otherwise url.
                    if(SettingsManager.getUseCdn(context)
                            && currentChannel.getCdn() != null && currentChannel.getCdn().length() > 0) {

                        hlsVideoUri = currentChannel.getCdn();

                    }else if (currentChannel.getUrl() != null) {

                        hlsVideoUri = currentChannel.getUrl();

                    }

                }else {

                    hlsVideoUri = currentChannel.getUrl();

                }

                try {
                    FileManager.setLastChannelId(context, name, currentChannel.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    loadColibrationUserVideoParameters();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                on_changed = false;

                // setOnCurrentProgram needs the currentChannel chosen above, and the icon strip is
                // built only on phones.
                setOnCurrentProgram();
                setUpVisibleNextPrevControls();
                if (!tv_mode) {

                    setUpRecyclerIcons();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A television UI mode picks the TV layout, which lacks several phone controls.
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }

        View video_view;
        if (!tv_mode) {

            video_view = inflater.inflate(R.layout.phone_layout_video, container, false);
        } else {

            video_view = inflater.inflate(R.layout.tv_mode_video_layout, container, false);
        }

        // setUpControls must come first: cleanEpgs and everything after it use the views it finds.
        setUpControls(video_view);


        cleanEpgs();


        // context is set only here; setUpControls and cleanEpgs, which run before, do not use it.
        context = getActivity();

        networkChangeReceiver = new NetworkChangeReceiver();

        if (context != null) {
            tz = SettingsManager.getTimeZone(context);
            flagTz = SettingsManager.getMoscowFlag(context);

            IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver reports network type changes through onChangeInternet; onDestroyView
            // unregisters it.
            context.registerReceiver(networkChangeReceiver, intentFilter);
            networkChangeReceiver.setNetworkChangeReceiverInterface(this);
        } else {

            tz = "3:0";
            flagTz = false;

        }


        if(context!=null){

            // Same URI rule as setUpVideoInformation, applied to the values from
            // createFragmentPlayer.
            if(SettingsManager.getUseCdn(context)){

                if(cdn!=null){

                    if(cdn.length()>0){

                        hlsVideoUri = cdn;

                    }else{

                        if(url!=null) {
                            hlsVideoUri = url;
                        }

                    }
                }else{

                    if(url!=null) {
                        hlsVideoUri = url;
                    }
                }

            }else{

                if(url!=null) {
                    hlsVideoUri = url;
                }

            }

        }else{

            hlsVideoUri = url;

        }
        on_changed = false;


        //Set up Video Player
        setUpVideo();

        if (context != null) {
            soundFlag = SettingsManager.loadSoundSettings(context);
            brightnessFlag = SettingsManager.loadBrightnessSettings(context);
        }


        text_next_epg = getString(R.string.next_epg);

        // Fills channelsTvProgram and currentChannel once done; until then channel switching does
        // nothing.
        new TaskLoadingPlaylist().execute();


        // ежеминутное обновление текущей передачи
        final Handler handler = new Handler();
        handlerEpgMinute = handler;
        // First run one minute after the view is created; each run posts the next one, and
        // onDestroyView stops the chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The per-minute EPG refresh re-posts itself on every tick and refreshes only
                // while flag_timer is true, for example not while a download is pending.
                if (flag_timer) {

                    setOnCurrentProgram();
                }

                handler.postDelayed(this, 1000 * 60);

            }
        }, 1000 * 60);

        //Таймер выключения плеера.

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                timerFunctionOff();
            }
        };

        handlerTimer = new Handler();
        // Starts the sleep timer once the handler and runnable exist.
        timerSetUp();

        paramsMonit = new ArrayList<String[]>();
        // Fills the monitoring pairs with event code "0".
        paramsMonit("0");

        return video_view;
    }

    /**
     * Replaces the contents with four pairs: the event code passed in, then the time-zone flag and
     * the two swipe settings as "true" or "false".
     */
    private void paramsMonit(String s) {


        if (paramsMonit != null) {

            if (paramsMonit.size() > 0) {

                paramsMonit.clear();
            }

            paramsMonit.add(new String[]{"evtp", s});

            paramsMonit.add(new String[]{"mowtime", flagTz + ""});

            paramsMonit.add(new String[]{"swipeV", soundFlag + ""});

            paramsMonit.add(new String[]{"swipeB", brightnessFlag + ""});
        }
    }

    /**
     * Runs only when the sleep timer setting is on; minutes become milliseconds, e.g. 30 gives
     * 1,800,000 ms.
     */
    private void timerSetUp() {


        if (context != null) {
            if (SettingsManager.getTimerFlag(context)) {

                int timer_time = SettingsManager.getTimerTime(context);

                int minus = timer_time * 60000;

                handlerTimer.postDelayed(timerRunnable, minus);

            }
        }
    }

    /**
     * Sends the activity a back press, and a second one while the guide panel is showing.
     */
    private void timerFunctionOff() {

        if (playerInterface != null) {
            playerInterface.onBackPressPlayer();
        }

        if (isFragmentEpgShowing) {

            if (playerInterface != null) {
                playerInterface.onBackPressPlayer();
            }
        }

    }

    /**
     * Restarts the sleep countdown from the full time; user actions call it, so the timer only
     * fires after that long without use.
     */
    private void timerFunctionUpdate() {

        try {
            handlerTimer.removeCallbacks(timerRunnable);

            timerSetUp();

        } catch (Exception ex) {
            return;
        }
    }


    /**
     * An empty url_sound leaves the icon as qualityControl set it, hidden.
     */
    private void checkSound() {
        if (url_sound != null) {
            if (url_sound.length() > 0) {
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

    /**
     * Waits 2 s, reports a missing connection with a toast, then rebuilds the player to retry the
     * stream; nothing is posted when checks are disabled.
     */
    private void checkNetworking() {

        if(enable_checking_networking)

        new Handler().postDelayed(new Runnable() {
            public void run() {

                boolean is_connect = isNetworkConnected();

                if (!is_connect) {
                    String text_connect = "Отсутствует интернет соединение";
                    Toast.makeText(context, text_connect, Toast.LENGTH_LONG).show();
                }

                resumePlayingNotYaLog();

            }
        }, 2000);

    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager;
        // Any active network counts as connected.
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private void qualityViewIsGone() {
        listQuality.setVisibility(View.INVISIBLE);
        buttonQuality.setVisibility(View.INVISIBLE);
        qualityContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds on the current parameters, enables the video renderer and applies videoOverride or
     * clears it. Without a player trackSelector is null, and the NullPointerException is printed
     * and ignored.
     */
    private void setVideoQuality() {
        // Применение выбранного качества видео
        try {
            DefaultTrackSelector.ParametersBuilder paramettersBulder = trackSelector.buildUponParameters();

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererVideoIndex);

            paramettersBulder.setRendererDisabled(rendererVideoIndex, false);

            if (videoOverride != null) {


                paramettersBulder.setSelectionOverride(rendererVideoIndex, trackGroups,
                        videoOverride);
            } else {

                paramettersBulder.clearSelectionOverrides(rendererVideoIndex);

            }

            trackSelector.setParameters(paramettersBulder);
        } catch (NullPointerException ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Moves STREAM_MUSIC by one step and shows the new level as a percentage; a step past the
     * maximum or below 0 is ignored. Example: maximum 15 and current 7 going up gives 8, shown as
     * 8 x 100 / 15 = 53%.
     */
    private void setSound(boolean up) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int new_volume = 0;

        boolean flag_volume = true;

        if (up) {

            new_volume = currentVolume + 1;

            if (new_volume > maxVolume) {
                flag_volume = false;
            }

        } else {

            new_volume = currentVolume - 1;

            if (new_volume < 0) {

                flag_volume = false;
            }
        }

        if (flag_volume) {

            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_volume, 0);

                float float_current_volume = (float) (new_volume * 100f / (float) maxVolume);

                int current_volume = (int) float_current_volume;

                String volume_percent = current_volume + "%";
                textSound.setText(volume_percent);

                if (layoutSoundPanel.getVisibility() != View.VISIBLE) {
                    layoutSoundPanel.setVisibility(View.VISIBLE);
                }

            } catch (java.lang.SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTouch(boolean flag) {
        is_touch = flag;
    }

    /**
     * Reads the proportion setting and, when it is on, the screen mode saved for the current
     * channel, then applies it; with the setting off the mode is 0, full fill.
     */
    private void loadColibrationUserVideoParameters() {

        try {

            if (context != null) {
                propirtesFlag = SettingsManager.loadProportionSettings(context);
            }


            if (propirtesFlag) {
                basicScreenPosition = SettingsManager.loadScreenFromKey(context, currentChannel.getId());
            } else {

                basicScreenPosition = 0;
            }

            setOnBasicColibrate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the host switch channels by position; the position already playing is ignored.
     */
    public void updateVideoPosition(int position) {
        if(position!=positionTvProgram){

            positionTvProgram = position;

            nextPrevControlLogic();
        }


    }

    public void showPlayerController(){

        if (playerControlView.isVisible()) {
            playerControlView.hide();
        } else {
            if (!is_minimize) {
                playerControlView.show();
            }

        }

    }

    //Переключение на следующий канал.
    public void controlNext() {
        // Wraps from the last channel to the first, e.g. with 5 channels position 4 goes to 0.
        if(channelsTvProgram!=null){

            positionTvProgram+=1;

            if(positionTvProgram>=channelsTvProgram.size()){
                positionTvProgram=0;
            }

            nextPrevControlLogic();

        }


    }

    /**
     * Shared by next, previous and host switches: restarts the sleep timer, sets currentChannel
     * from positionTvProgram, switches the stream and hides the arrows for 500 ms.
     */
    private void nextPrevControlLogic(){

        timerFunctionUpdate();

        currentChannel=channelsTvProgram.get(positionTvProgram);

        setUpVideoInformation();

        if(channelIconsAdapter!=null) {
            channelIconsAdapter.updateCurrentPosition(positionTvProgram);
        }

        if(!is_minimize){

            playerControlView.show();
        }


        control_next.setVisibility(View.INVISIBLE);
        control_prev.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                setUpVisibleNextPrevControls();

            }
        }, 500);
    }

    //Переключение на предыдущий канал.
    public void controlPrev() {

        // Wraps from the first channel to the last, e.g. with 5 channels position 0 goes to 4.
        if(channelsTvProgram!=null){

            positionTvProgram-=1;

            if(positionTvProgram<0){
                positionTvProgram=channelsTvProgram.size()-1;
            }

            nextPrevControlLogic();
        }

    }

    /**
     * Playback starts in onStart or onResume only after the host has set this to true.
     */
    public void setOnPlayAllow(boolean flag){
        isPlayAllow = flag;

    }

    //Событие изменения видимости контроллера
    @Override
    public void onVisibilityChange(int visibility) {
        // In casting or audio-only mode the controls are shown again at once, unless the player is
        // minimized.
        if((isCastPlaying | is_sound_mode) & !is_minimize){
            playerControlView.show();
        }

        // Hiding the controls closes the quality list and, unless blocked or minimized, asks for
        // full screen; both guide-panel branches make the same request.
        if (visibility != View.VISIBLE) {

            listQuality.setVisibility(View.INVISIBLE);

            if (!blocked) {

                if (playerInterface != null) {

                    if (relativeLayoutFragmentEpg != null) {
                        if (relativeLayoutFragmentEpg.getVisibility() != View.VISIBLE) {


                            if (!is_minimize) {

                                playerInterface.needToFullScreen();

                            }

                        } else {


                            if (!is_minimize) {

                                playerInterface.needToFullScreen();
                            }
                        }
                    }
                }

            }


        }

    }

    private void resumePlaying() {

        // releasePlayer clears shouldAutoPlay, so it is set again before the new player is built.
        releasePlayer();

        shouldAutoPlay = true;
        initializePlayer();

    }

    private void resumePlayingNotYaLog() {

        releasePlayer();

        shouldAutoPlay = true;
        initializePlayer();



    }

    public void releasePlayer() {

        // setStopWatching is cleared here before the player is freed.
        if(setStopWatching){

            setStopWatching = false;
        }

        if (player != null) {
            shouldAutoPlay = false;
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            // trackSelector goes with the player; a later setVideoQuality then catches its
            // NullPointerException.
            trackSelector = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if(isPlayAllow) {
            // From API 24 the player is built in onStart and freed in onStop; casting, audio-only
            // mode and ads keep what is playing.
            if (Util.SDK_INT > 23) {

                if (!isCastPlaying & !is_sound_mode & !is_playing_ads) {
                    resumePlaying();
                }

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        if (!isCastPlaying & !is_sound_mode & !is_playing_ads) {

            if(isPlayAllow) {

                if (player != null) {
                    player.setPlayWhenReady(true);
                }



                if (playerInterface != null) {
                    if (!is_minimize) {

                        playerInterface.needToFullScreen();
                    }
                }


                // On API 23 and lower, or when no player exists, the player is rebuilt here, since
                // onStart does not build it there.
                if ((Util.SDK_INT <= 23) || (player == null)) {
                    pausePlaying();
                    resumePlaying();
                }
            }
        }



    }

    @Override
    public void onPause() {
        super.onPause();

        if(setStopWatching){

            setStopWatching = false;




        }

        // Audio-only mode and multi-window keep playing while the fragment is paused.
        if(!(is_sound_mode)) {
            if(isNotDoubleScreen()) {
                pausePlaying();
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();

        if(setStopWatching){

            setStopWatching = false;




        }

        // From API 24 the player is freed in onStop unless audio-only mode keeps it running in the
        // background.
        if(!(is_sound_mode)) {
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration from onCreateView and stops the minute refresh and the sleep
        // timer, whose runnables would otherwise touch the destroyed views.
        if (context != null && networkChangeReceiver != null) {
            context.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }

        if (handlerEpgMinute != null) {
            handlerEpgMinute.removeCallbacksAndMessages(null);
        }

        if (handlerTimer != null) {
            handlerTimer.removeCallbacks(timerRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound-only player outlives onStop; it ends with the fragment.
        releasePlayer();
    }

    /**
     * Stops playback and frees the player, so a later resume builds a new one.
     */
    public void pausePlaying(){

        if (player != null) {
            player.setPlayWhenReady(false);
        }

        releasePlayer();

    }

    /**
     * Override for the video renderer applied by setVideoQuality; null means adaptive selection.
     */
    @Nullable
    private DefaultTrackSelector.SelectionOverride videoOverride;
    @Nullable
    private DefaultTrackSelector.SelectionOverride textOverride;

    /**
     * Builds a new track selector and player for hlsVideoUri and attaches it to both views;
     * without a context or with an empty URI nothing is built. Callers release the previous player
     * first.
     */
    private void initializePlayer() {


        if (context != null) {
            if (hlsVideoUri != null) {
                if (hlsVideoUri.length() > 0) {

                    flagGoodStart = false;

                    // Cleared so that onTracksChanged of the new player records its first track
                    // groups.
                    lastSeenTrackGroupArray = null;

                    mPlayerView.requestFocus();

                    AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

                    trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();

                    trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

                    trackSelector.setParameters(trackSelectorParameters);


                    DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

                    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);


                    // The player uses the trackSelector built just above, which setVideoQuality
                    // and qualityControl later read.
                    player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, defaultLoadControl);


                    player.setPlayWhenReady(shouldAutoPlay);
                    player.addAnalyticsListener(new EventLogger(trackSelector));


                    HlsMediaSource videoSource = new HlsMediaSource.Factory(mediaDataSourceFactory).setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory()).createMediaSource(Uri.parse(hlsVideoUri));


                    player.addListener(new Player.EventListener() {
                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                            HlsManifest hlsManifest = null;

                            try {

                                hlsManifest = (HlsManifest) manifest;

                                // startTimeUs is in microseconds, so dividing by 1,000,000 gives
                                // seconds, e.g. 5,000,000 gives 5.
                                frame_timestamp = (hlsManifest.mediaPlaylist.startTimeUs / 1000000L);

                            } catch (Exception e) {

                                frame_timestamp = 0;



                            }
                        }

                        @Override
                        public void onLoadingChanged(boolean isLoading) {

                        }

                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups,
                                                    TrackSelectionArray trackSelections) {

                            if (trackGroups != lastSeenTrackGroupArray) {

                                lastSeenTrackGroupArray = trackGroups;

                            }
                        }

                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


                            // A stream that reaches its end is rebuilt and started again.
                            if (playbackState == Player.STATE_ENDED) {
                                resumePlayingNotYaLog();
                            } else if (playbackState == Player.STATE_READY) {

                                // Each READY state reopens the programme download for
                                // downloadPlaylist.
                                isEpgTryToDownloading = false;

                                if (playWhenReady) {


                                    if (playerInterface != null & currentChannel != null) {
                                        playerInterface.onPlayerReady(currentChannel);


                                        // The good-video flag is written once per player, at the
                                        // first READY while playing.
                                        if(!flagGoodStart) {

                                            if(context!=null){

                                                SettingsManager.setVideoIsGoodOrNot(context, true);

                                            }

                                            flagGoodStart = true;
                                        }


                                    }


                                    setStopWatching = true;



                                }
                            }


                            // Track lists may change with any state, so the quality widgets are
                            // rebuilt after each one.
                            qualityControl();


                            // Buffering shows the spinner and marks the video as not good; other
                            // states hide the spinner.
                            if (playbackState == Player.STATE_BUFFERING) {
                                progress_bar.setVisibility(View.VISIBLE);

                                if(context!=null){

                                    SettingsManager.setVideoIsGoodOrNot(context, false);
                                }

                            } else {

                                progress_bar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onRepeatModeChanged(int repeatMode) {

                        }

                        @Override
                        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                        }

                        @Override
                        public void onPlayerError(ExoPlaybackException error) {

                            // Starts one playlist reload unless one is pending; channels flagged
                            // as foreign are skipped, and exceptions here are swallowed.
                            if(!validate_started){

                                try {
                                    if(!currentChannel.getIs_foreign()) {
                                        checkValidate();
                                    }
                                }catch (Exception ex){

                                }
                            }

                            if (context != null) {

                                // Schedules the connection check and the player rebuild 2 s later.
                                checkNetworking();

                            }


                        }

                        @Override
                        public void onPositionDiscontinuity(int reason) {
                        }

                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                        }

                        @Override
                        public void onSeekProcessed() {

                        }
                    });


                    // The source is prepared before the views get the player, and qualityControl
                    // usually returns early here because no tracks are mapped yet; the state
                    // callbacks call it again.
                    player.prepare(videoSource);

                    playerControlView.setPlayer(player);
                    playerControlView.setVisibilityListener(this);
                    mPlayerView.setPlayer(player);

                    qualityControl();


                    if (playerInterface != null) {

                        // Lets the host react to multi-window state once a player exists.
                        playerInterface.checkDoubleScreen();
                    }

                }
            }
        }

    }

    @Override
    public void onChangeInternet(int type) {

        // Stores the type reported by NetworkChangeReceiver and rebuilds the quality choice, since
        // type 2 can force the lowest quality.
        this.TYPE_INTERNET = type;

        qualityControl();

    }

    public void setPlayerInterface(PlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }

    //Преключиться экрана или отправить на весь экран.
    public void setVideoCrop(){
        // While the guide panel is visible this scrolls the guide down; otherwise it restarts the
        // sleep timer and advances the screen mode.
        if(fragmentEpg!=null){

            if(relativeLayoutFragmentEpg.getVisibility()==View.VISIBLE){
                fragmentEpg.scrollDown();
            }else{

                timerFunctionUpdate();
                changeScreen();
            }

        }else{

            timerFunctionUpdate();
            changeScreen();
        }
    }

    public void setEnableCheckingNetworking(boolean flag){

        enable_checking_networking = flag;
    }

    public boolean getVisibilityEpgPanel(){

        // Reports false until setUpControls has found the panel.
        if(relativeLayoutFragmentEpg!=null){

            if(relativeLayoutFragmentEpg.getVisibility()==View.VISIBLE){

                return true;

            }else{

                return false;
            }

        }else{

            return false;
        }
    }

    public void setMinimize(boolean flag){

        // Only sets the flag; unlike minimizeMode it neither hides the controls nor changes the
        // picture size.
        is_minimize = flag;
    }

}
