/*
 * Runs the main screen of a TV channel app. It shows a cached or downloaded channel list in
 * all-channels or favourites fragments, opens a player fragment per channel, and runs an ad
 * waterfall. Client settings fetched at start store ads data, region and flags. Comparing the time
 * zone and playlist hash with stored values decides whether the playlist is downloaded again. The
 * waterfall walks stored ad entries by a persisted order index, preloading ads one at a time and
 * showing a ready one as a preroll when a channel opens or a postroll when the player is left.
 * After a postroll, its completion calls onBackPressed again to finish leaving.
 */
package alnera.ru.ctv;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.my.target.instreamads.InstreamAd;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VmapError;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import alnera.ru.ctv.Advert.AdvertFragments.AdsVideoFragment;
import alnera.ru.ctv.Advert.AdvertFragments.MyTargetFragment;
import alnera.ru.ctv.Advert.AdvertLogics.ImaForegroundLoader;
import alnera.ru.ctv.Advert.AdvertLogics.MyTargetLoader;
import alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk.VideoAdInterfaceLoader;
import alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk.VmapInterfaceLoader;
import alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk.YandexMobileVmapLoader;
import alnera.ru.ctv.Advert.Managment.AdvertManager;
import alnera.ru.ctv.Advert.Managment.ManagmentInterfaces.InterstitialInterface;
import alnera.ru.ctv.Advert.ParserDataAds;
import alnera.ru.ctv.Analystic.AnalysticMonitRequest;
import alnera.ru.ctv.Billing.BillingClass;
import alnera.ru.ctv.Cast.Cast;
import alnera.ru.ctv.DialogRegion.DialogRegion;
import alnera.ru.ctv.Download.DownloadClientSettings;
import alnera.ru.ctv.Download.DownloadInformation;
import alnera.ru.ctv.Download.DownloadPlaylist;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Fragments.ChannelsFragment;
import alnera.ru.ctv.GooglePlayServices.GooglePlayServicesController;
import alnera.ru.ctv.Menu.IDebugInformation;
import alnera.ru.ctv.Menu.ILaunchBilling;
import alnera.ru.ctv.Menu.MenuClass;
import alnera.ru.ctv.Others.BaseToolbar;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter.AdvertShowType;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.ctv.VideoPlayer.Fragments.VideoFragment;
import alnera.ru.ctv.VideoPlayer.Fragments.VideoFragmentBase;
import alnera.ru.ctv.java.ToolbarSettings;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.DataAds;
import alnera.ru.jsonparser.JSONparser;
import alnera.ru.mathlibrary.Advertasing;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;
import alnera.ru.mathlibrary.TimeEpg;

import org.json.JSONException;
import org.json.JSONObject;

import tv.alnera.keyboard.Keyboard;

/**
 * Receives callbacks from the four implemented interfaces: billing, the channel fragments
 * (openVideo, drag, list updates), the player (back, brightness, fullscreen, EPG) and cast. All of
 * them share the fields below, so most handlers first check which of the player, ad and keyboard
 * states is active before acting.
 */
public class MainActivity extends AppCompatActivity implements
        BillingClass.BillingInterface,
        ChannelsFragment.ChannelsFragmentInterface,
        VideoFragmentBase.PlayerInterface,
        Cast.CastInterface {

    /**
     * Holds the literal default until onCreate replaces it with UserAgent.getDeviceId; being
     * public and static, other classes can read it.
     */
    public static String device_id = "device_id_null";

    /**
     * Layout containers from activity_main, looked up once in onCreate and repositioned by the
     * orientation helpers below.
     */
    private RelativeLayout mainRoot;
    private RelativeLayout allChannelsContainer;
    private RelativeLayout favChannelsContainer;
    private NestedScrollView scrollViewActivityMainMenu;
    private LinearLayout linearLayoutMenuOrientation;
    private RelativeLayout activityMainView;
    private RelativeLayout activityMenuView;
    private RelativeLayout activityMainBanners;

    private LinearLayout linearLayoutBannersView;


    /**
     * Read from TLoader in onCreate and on every resume; it selects day or night colors in
     * themeLoad, the keyboard night mode, the report dialog layout and the dialogs opened through
     * MenuClass.
     */
    private boolean is_day_theme;

    /**
     * The playlist in memory; replaced by the cached load in onCreate, by each successful
     * download, by updateChannelList and by updateFavouriteList, which reloads it from storage.
     */
    private ChannelList channelList;
    private ImageView favouriteButton;

    /**
     * Search toolbar wrapper created in initializationToolBar; the key listener, both channel
     * lists, drag handling and back handling all read or clear its query.
     */
    private BaseToolbar toolbarSettings;
    /**
     * Current player fragment, null until the first openVideo. removeFragmentPlayer takes it out
     * of the fragment manager but keeps the reference, so code that must know whether playback is
     * open checks isVideoFragmentAvailable instead.
     */
    private VideoFragment fragmentPlayer;
    private ChannelsFragment channelsFragment;
    /**
     * Created on the first switch to favourites and kept afterwards; its container's visibility
     * decides which list the search filters and which list is refreshed after a download.
     */
    private ChannelsFragment favouriteFragment;
    private MenuClass menuClass;
    private AnalysticMonitRequest analysticMonitRequest;

    private Cast cast;

    /**
     * Instream ad fragment, created once by initializationMyTarget and reused for every later
     * myTarget load.
     */
    private MyTargetFragment myTargetFragment;

    private AdsVideoFragment adFoxAdsVideoFragment;

    /**
     * player_container holds the player; video_adfox_yandex_ads_container and container_instream
     * host the AdFox and myTarget video ads, and their visibility is what adsIsShowing and
     * onBackPressed test.
     */
    private RelativeLayout playerContainer;
    private RelativeLayout relative_information;
    private RelativeLayout videoAdFoxYandexAdsContainer;
    private RelativeLayout container_instream;

    private TextView msgError;

    private Button reconnectButton;
    private Button sendError;

    /**
     * True when the ad on screen was started as a postroll by a back press; every ad completion
     * path then calls onBackPressed again instead of resuming the player.
     */
    private boolean post_flag;
    /**
     * Guard so that only one ad load from the queue runs at a time: cleared when a video load
     * starts and set again when it fails, ends or is shown. Interstitial loads leave it true.
     */
    private boolean isQueueAdsFree = true;
    /**
     * Identity of the ad entry last scanned by a show loop; the monitoring requests send it as
     * adsid.
     */
    private String position_name = "";

    /**
     * True from the moment openVideo commits the player until completePlayer; back, key, menu and
     * region handling use it to tell the player screen from the list screen.
     */
    private boolean isVideoFragmentAvailable = false;

    /**
     * An IMA AdsManager is loaded and held in adsManager, ready for showVideoIma.
     */
    private boolean isImaLoaded = false;

    /**
     * The AdFox preroll has loaded and videoAdFoxYandex holds the first ad of that load.
     */
    private boolean isAdFoxYandexPrerollDownloaded = false;
    private VideoAd videoAdFoxYandex;


    /**
     * True between the myTarget player starting and successInstreamMyTarget; while set, back and
     * channel taps are routed to the instream ad.
     */
    private boolean instreamPlaying = false;
    /**
     * Set when a myTarget ad has finished loading and is waiting to be shown, cleared when it
     * ends.
     */
    private boolean isMyTargetDownloading = false;
    /**
     * True from showVideoIma's init until the IMA ad ends or fails; onPause and onResume pause and
     * resume the ad only while it holds.
     */
    private boolean imaVideoPlaying = false;
    /**
     * Name and id of the channel being played, used to pick channel-targeted ads and attached to
     * every slot and show report.
     */
    private String channelAdsName = null;
    private String channelAdsId = null;
    /**
     * Last channel id that matched a channel-targeted entry; openAdInterstitial ends an IMA ad
     * that is still playing when the switch goes to a different channel.
     */
    private String memoryChannelAdsId = null;

    /**
     * PreRoll or PostRoll, set before each slot so later show and bad-slot reports carry the right
     * kind.
     */
    private AdvertShowType advertShowType = null;

    /**
     * Labels of the form identity:id for the entry each SDK is loading, used as the block name in
     * every statistics report for that SDK.
     */
    private String block_name_ima = null;
    private String block_name_mytarget = null;
    private String block_name_adfox = null;
    private String block_name_adfoxinterstitial = null;
    private String block_name_googleinterstitial = null;

    /**
     * Owns the Google and Yandex banners and the Google and AdFox interstitials; created in
     * adsLogic and null-checked everywhere it is used.
     */
    private AdvertManager advertManager;
    /**
     * Holds IMA's ad UI; shown on the STARTED event and hidden when the ad ends or fails.
     */
    private ViewGroup adUiContainer;

    private HashMap<String, String> regionMediaParameters;

    /**
     * Timer that periodically re-enables the settings refresh when ads data is missing; created at
     * most once, see loadAdsFromQueue.
     */
    private android.os.Handler handlerAttemptGetAdsSettings;
    private Runnable runnableAttemptGetAdsSettings;
    private boolean firstAttemptGetAdsSettings = false;

    /**
     * Outcome of the last AdFox playback: true after an exception or player error, false after a
     * normal end.
     */
    private boolean isAdFoxError = false;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Shared key-value list for monitoring requests; created in clearAdsCS and cleared and
     * refilled before each send, so it must exist before any ad loads.
     */
    private ArrayList<String[]> params;

    /**
     * Becomes true once the first client settings request has answered in any way; only then does
     * onResume request a refresh.
     */
    private boolean is_gettingClient = false;
    /**
     * Makes onCreate-time storage read of the skip-first setting happen once per activity, on the
     * first openVideo.
     */
    private boolean isFirstLoaded = false;
    private boolean firstCreateApp;

    /**
     * Delay in milliseconds between parsing client settings and the ad queue load it schedules.
     */
    private int pause_loading_ads_from_resume_client_settings = 1000;

    /**
     * Mirrors the activity's paused state so an IMA STARTED event arriving in the background
     * pauses the ad instead of showing it.
     */
    private boolean onPause = false;

    /**
     * Last pointer position seen by the favourites drag listener; ACTION_DRAG_ENDED decides the
     * drop from these values.
     */
    private float x_pos;
    private float y_pos;

    private BillingClass billingClass;
    private ImageView trashCan;
    /**
     * Top zone height in pixels; a drag position at or above it counts as over the trash icon.
     */
    private float trashCanCoords;
    /**
     * Whether the pointer is currently over the trash zone, so the icon color changes only when
     * the boundary is crossed.
     */
    private boolean deleted;

    /**
     * Loaded IMA manager, set by setImaLoaded and destroyed and cleared in successImaPost.
     */
    private AdsManager adsManager;

    private Keyboard keyboard;
    private FrameLayout keyboardView;

    /**
     * Routes the custom keyboard into the toolbar search: symbols append, delete removes one
     * symbol, long delete clears the query, and both hide and OK only close the keyboard without
     * submitting.
     */
    Keyboard.KeyListener keyListener = new Keyboard.KeyListener() {
        @Override
        public void onKeyClicked(String symbol) {
            toolbarSettings.appendSymbol(symbol);
        }

        @Override
        public void onDeleteButtonClicked() {
            toolbarSettings.deleteSymbol();
        }

        @Override
        public void onLongDeleteButtonClicked() {
            toolbarSettings.clearQuery();
        }

        @Override
        public void onKeyboardHideClicked() {
            keyboard.hideKeyboard();
        }

        @Override
        public void onKeyboardOkClicked() {
            keyboard.hideKeyboard();
        }
    };



    /**
     * Startup order matters. tv_mode is set before the ads and billing callbacks read it.
     * clearAdsCS creates the params list that a myTarget load started from createChannelsFragment
     * writes to. The cached playlist is shown before getClientSettings, whose response may
     * download and replace it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshes the stored CDN trigger in the background; the result only lands in
        // SettingsManager, so nothing here waits for it.
        downloadInfoFromUseCdn();
        getTvModeInfo();

        device_id = UserAgent.getDeviceId(getApplicationContext());

        analysticMonitRequest = new AnalysticMonitRequest(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Read before setContentView so that themeLoad, reached through installMenu, already has
        // the right theme.
        is_day_theme = TLoader.getTheme(this);

        setContentView(R.layout.activity_main);

        mainRoot = findViewById(R.id.mainRoot);
        allChannelsContainer = findViewById(R.id.all_channels_container);
        favChannelsContainer = findViewById(R.id.fav_channels_container);
        scrollViewActivityMainMenu = findViewById(R.id.nested_scroll_view_activity_main_menu);
        linearLayoutMenuOrientation = findViewById(R.id.linear_layout_menu_orientation);
        activityMainView = findViewById(R.id.activity_main_main_view);
        activityMenuView = findViewById(R.id.activity_main_menu_view);
        activityMainBanners = findViewById(R.id.activity_main_banners_view);


        // Stores the requested orientation; openVideo captures it again each time a channel opens.
        orientation_mem = this.getRequestedOrientation();

        // Runs before initializationToolBar, so the themeLoad it triggers skips the still-null
        // toolbar; the toolbar gets its theme inside initializationToolBar instead.
        installMenu();

        initializationToolBar();
        favouriteButton = findViewById(R.id.favourite_button);
        favouriteButton.setOnClickListener(this::toggleFavouriteView);
        trashCan = findViewById(R.id.trash_can);

        // Reports an app start on a worker thread; the null channel id skips setVcid.
        setMonitRequest("start-app", null);

        adUiContainer = findViewById(R.id.adUiContainer);

        initializationYandexMetricaConfig();

        getTokenFCMandYandex();

        ApplicationStatisticsReporter.sendStartApp();


        // Records the first-ever launch time only once; logicRateDialog measures elapsed time from
        // it.
        if (!SettingsManager.getFirstStartAppTimeFlag(this)) {
            SettingsManager.setFirstStartAppTime(this, System.currentTimeMillis());
        }

        // Creates advertManager, the banners and the interstitial callbacks that the queue methods
        // below rely on.
        adsLogic();

        initCustomKeyboard();

        initBilling();

        initializationCast();

        msgError = findViewById(R.id.msgError);
        playerContainer = findViewById(R.id.player_container);
        relative_information = findViewById(R.id.relative_information);
        videoAdFoxYandexAdsContainer = findViewById(R.id.video_adfox_yandex_ads_container);
        container_instream = findViewById(R.id.container_instream);

        reconnectButton = findViewById(R.id.reconnectButton);
        // Retry from the error screen: shows the loading text, hides the button and reruns the
        // whole settings flow, whose failure branch downloads the playlist directly.
        reconnectButton.setOnClickListener(v -> {
            msgError.setText(getString(R.string.loading_info));
            reconnectButton.setVisibility(View.INVISIBLE);
            getClientSettings();
        });

        sendError = findViewById(R.id.sendError);
        sendError.setOnClickListener(v -> setReport());

        // Must precede any ad load: it creates params and resets the stored queue order and the
        // postroll flag for this launch.
        clearAdsCS();

        // The cached playlist is used only when a stored validity value exists and both the list
        // and its channel map load; otherwise the screen waits for the download started through
        // getClientSettings.
        if (FileManager.loadValid(getApplicationContext()) != null) {
            channelList = FileManager.loadResponse(getSharedPreferences(FileManager.MY_PREF, MODE_PRIVATE));

            if (channelList != null) {
                if (channelList.getChannelList() != null) {
                    createChannelsFragment();
                }
            }
        }
        // Runs even when a cached list was shown; parseClientSettings decides from the hash and
        // time zone whether that list is downloaded again.
        getClientSettings();
    }

    /**
     * Tears down the cast and tells the player it stopped. Any exception, such as a null player,
     * is caught and printed, and the steps after the failing one are then skipped.
     */
    public void stopCast() {
        try {
            cast.stopCast();
            cast = null;
            initializationCast();
            fragmentPlayer.castStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards cast readiness only when a player exists; exceptions from the player are printed
     * and dropped.
     */
    @Override
    public void onCastReady() {
        if (fragmentPlayer != null) {
            try {
                fragmentPlayer.castReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls initializeCast first without and then with the channel, in that order.
     */
    @Override
    public void initializationCastFunction(Channel channel) {
        cast.initializeCast();
        cast.initializeCast(channel);
    }

    /**
     * Initializes the cast lazily, once, before pushing the new channel to it.
     */
    @Override
    public void updateCastFunction(Channel channel) {
        if (!cast.castIsInitialized()) {
            cast.initializeCast();
        }
        cast.updateCast(channel);
    }

    @Override
    public void forceCloseCast() {
        stopCast();
    }

    /**
     * Activates AppMetrica on the application context with automatic activity tracking, then
     * initializes its push module; onPause and onResume pause and resume its session.
     */
    private void initializationYandexMetricaConfig() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                .build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(getApplication());

        YandexMetricaPush.init(getApplicationContext());
    }

    /**
     * Only an IMA ad that is currently playing is paused here; the onPause field covers one that
     * starts while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        YandexMetrica.pauseSession(this);
        if (imaVideoPlaying) {
            if (adsManager != null) {
                adsManager.pause();
            }
        }
    }

    /**
     * On each resume, the IMA ad resumes if it was playing, and the theme is reloaded and applied.
     * Client settings refresh only after the first request has answered, and a pending playlist
     * update runs. A player fragment with isVideoFragmentAvailable false is removed and fullscreen
     * cleared, unless the activity is finishing. The notification check runs last because it needs
     * channelList.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        YandexMetrica.resumeSession(this);
        if (imaVideoPlaying) {
            if (adsManager != null) {
                adsManager.resume();
            }
        }
        is_day_theme = TLoader.getTheme(this);
        if (keyboard != null) {
            keyboard.setNightThemeEnabled(!is_day_theme);
        }
        themeLoad();
        if (is_gettingClient) {
            resumeGetClientSettings();
        }
        checkNeedUpdatePlaylist();
        if (fragmentPlayer == null) {
            playerContainer.setVisibility(View.GONE);
            isVideoFragmentAvailable = false;
        } else {
            if (!isVideoFragmentAvailable) {
                if (!isFinishing()) {
                    removeFragmentPlayer();
                    setUnFullScreenMode();
                }
            }
        }
        checkOpeningFromNotification();
    }

    /**
     * An ad counts as showing when the AdFox or myTarget container is visible or an IMA ad is
     * playing; interstitials shown by advertManager are not tracked here.
     */
    private boolean adsIsShowing() {
        return videoAdFoxYandexAdsContainer.getVisibility() == View.VISIBLE ||
                imaVideoPlaying || container_instream.getVisibility() == View.VISIBLE;
    }

    /**
     * Handles back in priority order: keyboard, search query, visible video ad, EPG panel,
     * myTarget instream, postroll, cast, leaving the player, and a double press to exit. Postroll
     * trace: back in the player with the timeout passed shows a ready ad, sets post_flag and
     * post_ads_showing and keeps the player. When that AdFox, myTarget or IMA ad ends, its handler
     * calls onBackPressed again; the postroll branch is skipped because post_ads_showing is true,
     * and the player closes.
     */
    @Override
    public void onBackPressed() {
        // An open custom keyboard consumes back; with it closed, a non-empty search on the list
        // screen is cleared instead. Neither check runs when keyboard is null.
        if (keyboard != null) {
            if (keyboard.isKeyboardActive()) {
                keyboard.hideKeyboard();
                return;
            }
            else if (toolbarSettings != null) {
                if (toolbarSettings.getSymbolLenght() > 0 && !isVideoFragmentAvailable) {
                    toolbarSettings.clearQuery();
                    return;
                }
            }
        }
        if (isBackButtonBlockIfAdsIsShowing()) return;
        boolean isCanBack = true;
        // Closing a visible video ad consumes this press; only one ad kind is closed per press,
        // checked AdFox, then myTarget, then IMA.
        if (adsIsShowing()) {
            if (videoAdFoxYandexAdsContainer.getVisibility() == View.VISIBLE) {
                closeVideoAdFoxYandexFragment(adFoxAdsVideoFragment);
                isCanBack = false;
            } else if (container_instream.getVisibility() == View.VISIBLE) {
                closeInstreamVideo();
                isCanBack = false;
            } else if (imaVideoPlaying) {
                successImaVideo();
                isCanBack = false;
            }
        }
        // With the EPG panel open, back only hides it. Otherwise the player's close and timer
        // removal run here even when an ad closed above has already set isCanBack to false.
        if (fragmentPlayer != null) {
            if (fragmentPlayer.getVisibilityEpgPanel()) {
                fragmentPlayer.hideRelativeLayoutFragmentEpg();
                isCanBack = false;
            } else {
                fragmentPlayer.closeValvoroTvPlayer();
                fragmentPlayer.timerRemove();
            }
        }
        if (isCanBack) {
            if (fragmentPlayer != null) {
                fragmentPlayer.stopWatchTimes();
            }
            // While a myTarget instream ad plays, back always returns here without leaving; it
            // closes the ad only when the fragment allows stopping.
            if (instreamPlaying) {
                if (myTargetFragment != null) {
                    if (myTargetFragment.isStopEnabled()) {
                        closeInstreamVideo();
                    }
                }
                return;
            } else {
                // Postroll path. It needs no postroll already shown for this channel, mobile mode,
                // an open player, a user who sees ads and an expired ads timeout. A failed
                // subscription or timeout check reports a bad slot; the other failed conditions
                // report nothing.
                if (!post_ads_showing) {
                    if (billingClass != null) {
                        if (!tv_mode) {
                            if (isVideoFragmentAvailable) {
                                DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(getApplicationContext());
                                if (billingClass.isShowingAds()) {
                                    if (isTimeOutAllow()) {
                                        advertShowType = AdvertShowType.PostRoll;
                                        AdvertasingStatisticsReporter.sendSlotAds(tv_mode, advertShowType, channelAdsName, channelAdsId,dataAds);
                                        if (fragmentPlayer != null) {
                                            fragmentPlayer.hideAdUiCOntainer();
                                        }
                                        // True only if an ad actually started; then back is
                                        // consumed, and the stored AdsIsShowBack flag makes
                                        // completePlayer skip the rating dialog on the later
                                        // close.
                                        boolean flg = showAdsFromQueue();
                                        if (flg) {
                                            post_flag = true;
                                            post_ads_showing = true;
                                        }
                                        isCanBack = !flg;
                                        SettingsManager.setAdsIsShowBack(getApplicationContext(), flg);
                                    } else {
                                        AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Timeout, dataAds);
                                    }
                                } else {
                                    AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Subscription, dataAds);
                                }
                            }
                        }
                    }
                }
            }
            // A playing cast is stopped and the player stays open; the next back press closes it.
            if (isCanBack) {
                if (fragmentPlayer != null) {
                    if (fragmentPlayer.isCastPlaying()) {
                        stopCast();
                        return;
                    }
                }
                // Leaving the player: completePlayer releases and removes it, and banners return
                // for users who see ads on mobile. The menu and toolbar come back, and the lists
                // are relaid for the current orientation.
                setUnFullScreenMode();
                if (isVideoFragmentAvailable) {
                    completePlayer();
                    ApplicationStatisticsReporter.sendTvChannelList();
                    boolean isShowingAds = billingClass != null && billingClass.isShowingAds();
                    if (isShowingAds & !tv_mode) {
                        if (advertManager != null) {
                            advertManager.visibleBanners();
                        }
                    }

                    setNavigationViewVisibility(View.VISIBLE);
                    toolbarSettings.setToolbarVisibility(View.VISIBLE);

                    if (channelsFragment != null) {
                        channelsFragment.setLayoutManager(getResources().getConfiguration().orientation);
                    }
                    if (favouriteFragment != null) {
                        favouriteFragment.setLayoutManager(getResources().getConfiguration().orientation);
                    }
                    initializationMenuViews();
                    navigationSettings();
                    // In split-screen the lists use a linear layout, otherwise a grid; this
                    // overrides the orientation-based layout set just above.
                    if (isDoubleScreen()) {
                        if (channelsFragment != null) {
                            channelsFragment.setLinearLayoutManager();
                        }
                        if (favouriteFragment != null) {
                            favouriteFragment.setLinearLayoutManager();
                        }
                    } else {
                        if (channelsFragment != null) {
                            channelsFragment.setGridLayoutManager();
                        }
                        if (favouriteFragment != null) {
                            favouriteFragment.setGridLayoutManager();
                        }
                    }
                } else {
                    // Exit needs two presses within 2000 ms: the first shows the hint and arms
                    // isDoubleClick, a second inside that window calls super.onBackPressed, and
                    // the delayed post disarms the flag. The hint toast also appears on the
                    // exiting press.
                    if (isDoubleClick) {
                        super.onBackPressed();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.double_click), Toast.LENGTH_LONG).show();
                    isDoubleClick = true;
                    new Handler().postDelayed(() -> isDoubleClick = false, 2000L);
                }
            }
            // Only one list is relaid here: the all-channels fragment when it exists, otherwise
            // the favourites one.
            if (channelsFragment != null) {
                channelsFragment.setLayoutManager(getResources().getConfiguration().orientation);
            } else if (favouriteFragment != null) {
                favouriteFragment.setLayoutManager(getResources().getConfiguration().orientation);
            }
        }
    }

    /**
     * Builds the search toolbar on the decor view; its callbacks open and close the custom
     * keyboard and filter whichever list container is visible.
     */
    private void initializationToolBar() {
        toolbarSettings = new ToolbarSettings(getWindow().getDecorView().getRootView(), new BaseToolbar.ToolbarInterface() {
            @Override
            public void setSupportActionBar(Toolbar toolbar) {
                MainActivity.this.setSupportActionBar(toolbar);
            }

            @Override
            public boolean onClose() {
                if (keyboard != null) {
                    keyboard.hideKeyboard();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters the all-channels adapter when its container is visible, else the
                // favourites adapter when that one is visible; if neither applies, the query is
                // dropped. The change is always reported as handled.
                if (channelsFragment != null
                        && channelsFragment.getChannelsAdapter() != null
                        && allChannelsContainer.getVisibility() == View.VISIBLE) {
                    channelsFragment.getChannelsAdapter().getFilter().filter(query);
                } else if (favouriteFragment != null
                        && favouriteFragment.getChannelsAdapter() != null
                        && favChannelsContainer.getVisibility() == View.VISIBLE) {
                    favouriteFragment.getChannelsAdapter().getFilter().filter(query);
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                if (keyboard != null) {
                    keyboard.showKeyboard();
                }
            }

            @Override
            public void onEditTextClickListener() {
                if (keyboard != null) {
                    if (!keyboard.isKeyboardActive()) {
                        keyboard.showKeyboard();
                    }
                }
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        toolbarSettings.setToolbarTheme(is_day_theme);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
    }

    /**
     * Switches between the two lists. With no playlist loaded the button does nothing, and the
     * first press always opens favourites because their fragment does not exist yet.
     */
    private void toggleFavouriteView(View v) {
        if (channelList != null) {
            if (favouriteFragment != null) {
                if (favChannelsContainer.getVisibility() == View.VISIBLE) {
                    createChannelsFragment();
                } else {
                    createFavouriteChannelsFragment();
                }
            } else {
                createFavouriteChannelsFragment();
            }
        }
    }

    /**
     * Builds the custom on-screen keyboard over keyboard_view with a number row; its night mode
     * follows the theme, and onResume updates it when the theme changes.
     */
    private void initCustomKeyboard() {
        keyboardView = findViewById(R.id.keyboard_view);
        keyboard = new Keyboard.Builder(this, keyListener, keyboardView)
                .enableNumberLine(true)
                .setNightMode(!is_day_theme)
                .build();
    }

    private ImageView menuCtvInfo;
    private ImageView menuEstimate;
    private ImageView menuShare;
    private ImageView menuSendEmail;
    private ImageView menuSettings;
    private ImageView menuPrivacyPolicy;
    private ImageView menuAds;
    private int orientation_mem;

    /**
     * Creates MenuClass before initializationMenuViews, because the listeners set in
     * navigationSettings call into it.
     */
    private void installMenu() {
        menuClass = new MenuClass(this);

        initializationMenuViews();
        navigationSettings();

    }

    /**
     * Lays out the main, menu and banner views for the current orientation, then looks up each
     * menu icon once and caches it. themeLoad at the end dereferences those icons, so the lookups
     * must come first.
     */
    private void initializationMenuViews() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMainContentToVerticalOrientation();
        } else {
            setMainCOntentToHorizontalOrientation();
        }
        if (menuCtvInfo == null) {
            menuCtvInfo = scrollViewActivityMainMenu.findViewById(R.id.menuCtvInfo);
        }
        if (menuEstimate == null) {
            menuEstimate = scrollViewActivityMainMenu.findViewById(R.id.menuEstimate);
        }
        if (menuShare == null) {
            menuShare = scrollViewActivityMainMenu.findViewById(R.id.menuShare);
        }
        if (menuSendEmail == null) {
            menuSendEmail = scrollViewActivityMainMenu.findViewById(R.id.menuSendEmail);
        }
        if (menuSettings == null) {
            menuSettings = scrollViewActivityMainMenu.findViewById(R.id.menuSettings);
        }
        if (menuPrivacyPolicy == null) {
            menuPrivacyPolicy = scrollViewActivityMainMenu.findViewById(R.id.menuPrivacyPolicy);
        }
        if (menuAds == null) {
            menuAds = scrollViewActivityMainMenu.findViewById(R.id.menuAds);
        }

        themeLoad();
    }

    /**
     * Portrait: the menu is a horizontal bar along the bottom, the banners sit above it, and the
     * main view sits above the banners.
     */
    private void setMainContentToVerticalOrientation() {
        linearLayoutMenuOrientation.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layoutParamsMainView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParamsMainView.addRule(RelativeLayout.ABOVE, R.id.activity_main_banners_view);

        RelativeLayout.LayoutParams layoutParamsMenuView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // -1 is RelativeLayout.TRUE, the value a rule without an anchor view takes.
        layoutParamsMenuView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

        RelativeLayout.LayoutParams layoutParamsBannersView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParamsBannersView.addRule(RelativeLayout.ABOVE, R.id.activity_main_menu_view);
        setRelativeLayoutParamsFromViews(layoutParamsMainView, layoutParamsMenuView, layoutParamsBannersView);
    }

    /**
     * Landscape: the menu becomes a full-height vertical column at the end, the banners span the
     * bottom, and the main view sits above the banners and before the menu.
     */
    private void setMainCOntentToHorizontalOrientation() {
        linearLayoutMenuOrientation.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParamsMainView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParamsMainView.addRule(RelativeLayout.ABOVE, R.id.activity_main_banners_view);
        layoutParamsMainView.addRule(RelativeLayout.START_OF, R.id.activity_main_menu_view);

        RelativeLayout.LayoutParams layoutParamsMenuView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParamsMenuView.addRule(RelativeLayout.ABOVE, R.id.activity_main_banners_view);

        RelativeLayout.LayoutParams layoutParamsBannersView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParamsBannersView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

        setRelativeLayoutParamsFromViews(layoutParamsMainView, layoutParamsMenuView, layoutParamsBannersView);
    }

    private void setRelativeLayoutParamsFromViews(RelativeLayout.LayoutParams layoutParamsMainView,
                                                  RelativeLayout.LayoutParams layoutParamsMenuView,
                                                  RelativeLayout.LayoutParams layoutParamsBannersView) {
        activityMainView.setLayoutParams(layoutParamsMainView);
        activityMenuView.setLayoutParams(layoutParamsMenuView);
        activityMainBanners.setLayoutParams(layoutParamsBannersView);
    }

    private void setNavigationViewVisibility(int view) {
        scrollViewActivityMainMenu.setVisibility(view);
    }

    private void setNavigationViewBackgroundColor(int color) {
        scrollViewActivityMainMenu.setBackgroundColor(color);
    }

    /**
     * Binds each menu icon to its MenuClass dialog and wires the debug and billing callbacks. It
     * is rerun after configuration changes and on leaving the player, each time replacing the
     * earlier listeners. On a television UI mode, five entries are hidden and focus starts on the
     * info icon.
     */
    private void navigationSettings() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        menuCtvInfo.setOnClickListener(v -> {
            menuClass.showFromMenuCtvInfo(is_day_theme);
        });
        menuEstimate.setOnClickListener(v -> {
            menuClass.showFromMenuEstimate(is_day_theme);
        });
        menuShare.setOnClickListener(v -> {
            menuClass.showFromMenuShare();
        });
        menuSendEmail.setOnClickListener(v -> {
            menuClass.showFromMenuSendEmail();
        });
        menuSettings.setOnClickListener(v -> {
            menuClass.showFromMenuSettings(this);
        });
        menuPrivacyPolicy.setOnClickListener(v -> {
            menuClass.showFromMenuPrivacyPolicy(this);
        });
        // Debug information chosen in the menu goes out as a report email, with an empty block
        // when none is given.
        menuClass.setIDebugInformation(new IDebugInformation() {
            @Override
            public void getDebugInformation(String debugInfo) {
                sendReporting(debugInfo);
            }

            @Override
            public void getDebugInformation() {
                sendReporting("");
            }
        });
        menuAds.setOnClickListener(v -> {
            menuClass.showFromMenuPremiumPurchaseDialog(billingClass, is_day_theme, tv_mode);
        });
        menuClass.setILaunchBilling(new ILaunchBilling() {
            @Override
            public void launchBilling(String sku) {
                MainActivity.this.launchBilling(sku);
            }

            @Override
            public void billingIsNotAvailable() {
                Toast.makeText(getApplicationContext(), R.string.premium_not_available, Toast.LENGTH_LONG).show();
            }

            @Override
            public void premiumPurchaseIsBought() {
                Toast.makeText(getApplicationContext(), R.string.premium_purchaise_is_ok, Toast.LENGTH_LONG).show();
            }
        });
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            menuCtvInfo.requestFocus();

            menuSendEmail.setVisibility(View.GONE);
            menuEstimate.setVisibility(View.GONE);
            menuShare.setVisibility(View.GONE);
            menuPrivacyPolicy.setVisibility(View.GONE);
            menuAds.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the boolean CDNStatus from the information response. A body that is not JSON or lacks
     * the key stores false, while a network error or exception leaves the stored value as it was.
     */
    private void downloadInfoFromUseCdn() {
        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean cdn = jsonObject.getBoolean("CDNStatus");
                    SettingsManager.Player.setUseCDNTrigger(getApplicationContext(), cdn);
                } catch (Exception e) {
                    SettingsManager.Player.setUseCDNTrigger(getApplicationContext(), false);
                }
            }

            @Override
            public void callBackDownloadError() {

            }

            @Override
            public void callBackDownloadException(Exception e) {

            }
        });
        downloadInformation.loadingRequestInformation();
    }

    /**
     * Billing callback: closes a running instream ad, hides the ads menu entry, reruns adsInstall
     * so banners and loading follow the new billing state, and clears the Advertasing flag.
     */
    @Override
    public void adsComplete() {
        if (instreamPlaying) {
            closeInstreamVideo();
        }
        menuAds.setVisibility(View.GONE);
        adsInstall();
        Advertasing.setAdv(false, getApplicationContext());
    }

    /**
     * The billing class is told whether an instream ad is playing before the purchase flow starts.
     */
    private void launchBilling(String sku) {
        if (billingClass != null) {
            billingClass.setInstreamPlaying(instreamPlaying);
            billingClass.launchBilling(this, sku);
        }
    }

    /**
     * Only logs whether each push token exists, never the token values.
     */
    private void getTokenFCMandYandex() {
        Log.d("FCM", "YAN token received: " + (YandexMetricaPush.getToken() != null));

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = Objects.requireNonNull(task.getResult()).getToken();

                    Log.d("FCM", "FCM token received: " + (token != null));
                });
    }

    /**
     * Sets up billing with three subscription SKU identifiers and registers this activity for its
     * callbacks.
     */
    private void initBilling() {
        billingClass = new BillingClass(this, "sku_month_ctvshka", "sku_three_month_ctvshka", "sku_half_year_ctvshka");
        billingClass.setBillingInterface(this);
        billingClass.initBilling();
    }

    /**
     * True when the UI mode is television. It picks the TV or mobile ad queue and turns off
     * postrolls and the rating dialog; every statistics report carries it.
     */
    boolean tv_mode = false;

    private void getTvModeInfo() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }
    }

    /**
     * Sends a monitoring request on a new thread, off the main thread. A non-null vcid must be
     * numeric text, since Long.parseLong throws otherwise.
     */
    private void setMonitRequest(String typewi, final String vcid) {
        new Thread(() -> {
            if(vcid != null) {
                analysticMonitRequest.setVcid(Long.parseLong(vcid));
            }
            analysticMonitRequest.requestMonit(0, 0, null, "0", typewi);
        }).start();
    }

    /**
     * Wipes stored main and target ads data once, guarded by a stored flag, then on every launch
     * resets the queue order to 0 and clears the postroll flag.
     */
    private void clearAdsCS() {
        params = new ArrayList<>();
        if (!SettingsManager.getFirstCleanAds(this)) {
            SettingsManager.DataLoadAds.saveMainDataAds(getApplicationContext(), null);
            SettingsManager.DataLoadAds.saveTargetDataAds(getApplicationContext(), null);
            SettingsManager.setFirstCleanAds(this);
        }
        SettingsManager.setAdsOrder(getApplicationContext(), 0);
        SettingsManager.setAdsIsShowBack(getApplicationContext(), false);
    }

    /**
     * Applies day or night colors and icons to the root, containers, menu and toolbar. It
     * dereferences the cached menu icons, so initializationMenuViews must have found them first.
     */
    private void themeLoad() {
        if (is_day_theme) {
            mainRoot.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDefault));
            activityMainView.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDefault));
            activityMenuView.setBackgroundColor(getResources().getColor(R.color.colorMenuDefault));
            allChannelsContainer.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDefault));
            favChannelsContainer.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDefault));
            setNavigationViewBackgroundColor(getResources().getColor(R.color.colorToolbarDefault));
            menuPrivacyPolicy.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuPrivacyPolicy.setImageResource(R.drawable.privacy_icon);
            menuShare.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuShare.setImageResource(R.drawable.share_icon);
            menuSendEmail.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuSendEmail.setImageResource(R.drawable.problem_icon);
            menuSettings.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuSettings.setImageResource(R.drawable.player_settings_icon);
            menuEstimate.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuEstimate.setImageResource(R.drawable.estimate_icon);
            menuCtvInfo.setBackground(getResources().getDrawable(R.drawable.background_controll));
            menuAds.setImageResource(R.drawable.ads);
            menuAds.setBackground(getResources().getDrawable(R.drawable.background_controll));
        } else {
            mainRoot.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
            activityMainView.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
            activityMenuView.setBackgroundColor(getResources().getColor(R.color.colorMenuDark));
            allChannelsContainer.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
            favChannelsContainer.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
            setNavigationViewBackgroundColor(getResources().getColor(R.color.colorToolbarDark));
            menuPrivacyPolicy.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuPrivacyPolicy.setImageResource(R.drawable.privacy_icon_night);
            menuShare.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuShare.setImageResource(R.drawable.share_icon_night);
            menuSendEmail.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuSendEmail.setImageResource(R.drawable.problem_icon_night);
            menuSettings.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuSettings.setImageResource(R.drawable.player_settings_icon_night);
            menuEstimate.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuEstimate.setImageResource(R.drawable.estimate_icon_night);
            menuCtvInfo.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
            menuAds.setImageResource(R.drawable.ads_night);
            menuAds.setBackground(getResources().getDrawable(R.drawable.background_controll_night));
        }
        if(toolbarSettings != null) {
            toolbarSettings.setToolbarTheme(is_day_theme);
        }
    }

    /**
     * Shows the fixed playlist-failure message together with the retry and report buttons.
     */
    private void visibleError() {
        msgError.setText("Ошибка получения плейлиста. Пожалуйста проверьте или поменяйте " +
                "свое интернет соединение, а так же проверьте корректно ли настроены дата/время на вашем устройстве.");
        reconnectButton.setVisibility(View.VISIBLE);
        sendError.setVisibility(View.VISIBLE);
        msgError.setVisibility(View.VISIBLE);
    }

    /**
     * First settings request. Success parses with isFirstCreate true, letting the hash and time
     * zone logic choose the playlist download, while failure downloads the playlist at once.
     * Either way is_gettingClient becomes true, which enables refreshes from onResume, and the
     * stored good-response flag later appears in report emails.
     */
    private void getClientSettings() {
        DownloadClientSettings downloadClientSettings = new DownloadClientSettings();
        downloadClientSettings.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String response) {
                parseClientSettings(response, true);
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), true);
            }

            @Override
            public void callBackDownloadError() {
                MainActivity.this.initializeDownloadLogic();
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadException(Exception e) {
                initializeDownloadLogic();
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }
        });
        downloadClientSettings.loadingCs(UserAgent.getUserAgent(getApplicationContext()));
    }

    /**
     * Refresh used on resume and by the ad queue when ads data is missing. Success parses with
     * isFirstCreate false, so only a time zone change downloads the playlist; failure only records
     * the bad response.
     */
    private void resumeGetClientSettings() {
        DownloadClientSettings downloadClientSettings = new DownloadClientSettings();
        downloadClientSettings.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String response) {
                parseClientSettings(response, false);
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), true);
            }

            @Override
            public void callBackDownloadError() {
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadException(Exception e) {
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }
        });
        downloadClientSettings.loadingCs(UserAgent.getUserAgent(getApplicationContext()));
    }

    /**
     * Parses settings, stores ads and region data, schedules an ad load and saves the rating
     * timeout, then decides on a playlist download. On first creation a zone change downloads, and
     * a missing hash downloads and clears the stored one. An equal stored hash downloads only if
     * the list or its ids are missing, and a different hash downloads and stores it. With no
     * stored hash it downloads unless the zone branch already did. Any exception, such as a
     * missing current_time, aborts the remaining steps.
     */
    private void parseClientSettings(final String response, boolean isFirstCreate) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String tz = TimeEpg.getTimeZone();
            // The minute offset is derived from the server's current_time, and the zone comes from
            // TimeEpg; both are compared with the stored pair below.
            String mtz = TimeEpg.getMinutesTimeZone(jsonObject.getJSONObject("current_time").getString("time"));
            String userTz = SettingsManager.UserTimeZone.getUserTimeZone(this);
            String userMtz = SettingsManager.UserTimeZone.getUserMinutesTimeZone(this);
            parseClientSettings(jsonObject);
            if (billingClass != null) {
                boolean isShowingAd = billingClass.isShowingAds();
                if (isShowingAd) {
                    if (!tv_mode) {
                        // Posted to the main thread 1000 ms later, so it runs after the ads data
                        // save that parseAdsFromClientSettings posted earlier to the same thread.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            loadAdsFromQueue();
                        }, pause_loading_ads_from_resume_client_settings);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            loadAdsFromTvQueue();
                        }, pause_loading_ads_from_resume_client_settings);
                    }
                }
            }
            long rate_timeout = JSONparser.parseTimeout(jsonObject);
            SettingsManager.setRateTimeOut(getApplicationContext(), rate_timeout);

            // Non-short-circuit OR: a change in either the zone or the minute offset counts as a
            // time zone change.
            boolean isChangeTimeZone = !tz.equals(userTz) | !mtz.equals(userMtz);
            if (isFirstCreate) {
                boolean changeTz;
                if (isChangeTimeZone) {
                    SettingsManager.UserTimeZone.setUserTimeZone(this, tz);
                    SettingsManager.UserTimeZone.setUserMinutesTimeZone(this, mtz);
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(this, true);
                    // Setting the change flag first makes initializeDownloadLogic clear the cached
                    // EPG before downloading.
                    initializeDownloadLogic();
                    changeTz = true;
                } else {
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(this, false);
                    changeTz = false;
                }
                String compare_hash = JSONparser.parseHash(new JSONObject(response));
                if (compare_hash == null) {
                    initializeDownloadLogic();
                    SettingsManager.PlaylistHash.setHash(this, null);
                } else {
                    String hash = SettingsManager.PlaylistHash.getHash(this);
                    if (hash != null) {
                        if (hash.equals(compare_hash)) {
                            if (channelList != null) {
                                if ((channelList.getChannelList() == null) || (channelList.getIds() == null)) {
                                    initializeDownloadLogic();
                                    SettingsManager.PlaylistHash.setHash(this, compare_hash);
                                }
                            } else {
                                initializeDownloadLogic();
                                SettingsManager.PlaylistHash.setHash(this, compare_hash);
                            }
                        } else {
                            // Example: stored hash h1 and response hash h2 download the playlist
                            // and store h2, so the next start with h2 keeps the cached list.
                            initializeDownloadLogic();
                            SettingsManager.PlaylistHash.setHash(this, compare_hash);
                        }
                    } else {
                        // No hash stored yet: when the zone branch above already downloaded, a
                        // second download is skipped, but the new hash is stored in both cases.
                        if (!changeTz) {
                            initializeDownloadLogic();
                        }
                        SettingsManager.PlaylistHash.setHash(this, compare_hash);
                    }
                }
            } else {
                // On refreshes only a time zone change downloads the playlist; hash differences
                // wait for the next activity creation.
                if (isChangeTimeZone) {
                    SettingsManager.UserTimeZone.setUserTimeZone(this, tz);
                    SettingsManager.UserTimeZone.setUserMinutesTimeZone(this, mtz);
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(getApplicationContext(), true);
                    initializeDownloadLogic();
                }
            }
            // Optional block: stores separate CDN flags for the channel list (true key) and
            // channel switching (false key), read by completePlayer and
            // downloadCdnInfoFromChannelSwitch.
            if (jsonObject.has("cdn_status")) {
                JSONObject cdn = jsonObject.getJSONObject("cdn_status");
                boolean cdn_channel_list = cdn.getBoolean("channel_list");
                boolean cdn_channel_switch = cdn.getBoolean("channel_switch");
                SettingsManager.saveUseCDNFlagQUESTION(getApplicationContext(), cdn_channel_list, true);
                SettingsManager.saveUseCDNFlagQUESTION(getApplicationContext(), cdn_channel_switch, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the playlist for the stored time zone and Moscow flag. When the zone change flag
     * is set, it first clears cached EPG for every stored entry, taking the id before the first
     * colon (42:x clears 42), and empties the EPG list. The flag itself is not reset here.
     */
    private void initializeDownloadLogic() {
        if(SettingsManager.UserTimeZone.getFlagChangeUserTimeZone(this)) {
            List<String> epgIds = FileManager.loadEpgList(this);
            if(epgIds != null) {
                for(int i = 0; i < epgIds.size(); i++) {
                    String[] temp = epgIds.get(i).split(":");
                    FileManager.clearEpgFromId(this, temp[0]);
                }
            }
            FileManager.saveEpgList(this, null);
        }

        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String s) {
                try {
                    // channelList is assigned before the saves, so a response without a valid
                    // field still replaces the in-memory list but skips saving and the fragment
                    // rebuild.
                    JSONObject jsonObject = new JSONObject(s);
                    channelList = JSONparser.ParseChannelsFromJson(jsonObject);
                    FileManager.saveValid(getApplicationContext(), jsonObject.getString("valid"));
                    FileManager.saveResponse(getApplicationContext(), channelList);
                    runOnUiThread(() -> {
                        // With favourites on screen both lists are refreshed; otherwise only the
                        // all-channels fragment is, and it is created on first use.
                        if(favouriteFragment != null) {
                            if(favChannelsContainer.getVisibility() == View.VISIBLE) {
                                createFavouriteChannelsFragment();
                                channelsFragment.updateChannelsList(channelList);
                            } else {
                                createChannelsFragment();
                            }
                        } else {
                            createChannelsFragment();
                        }
                        try {
                            reconnectButton.setVisibility(View.VISIBLE);
                            sendError.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The retry and report buttons are made visible after every success path too,
                    // through the finally block.
                    runOnUiThread(() -> {
                        reconnectButton.setVisibility(View.VISIBLE);
                        sendError.setVisibility(View.VISIBLE);
                    });
                }
            }

            // A download failure or exception shows the error message and buttons on the UI
            // thread.
            @Override
            public void callBackDownloadError() {
                runOnUiThread(() -> {
                    reconnectButton.setVisibility(View.VISIBLE);
                    sendError.setVisibility(View.VISIBLE);
                    visibleError();
                });
            }

            @Override
            public void callBackDownloadException(Exception e) {
                runOnUiThread(() -> {
                    reconnectButton.setVisibility(View.VISIBLE);
                    sendError.setVisibility(View.VISIBLE);
                    visibleError();
                });
            }
        });
        String tz = SettingsManager.UserTimeZone.getUserTimeZone(this);
        boolean isMsk = SettingsManager.UserTimeZone.getMoscowFlag(getApplicationContext());
        downloadPlaylist.loadingPlaylist(getApplicationContext(), tz, isMsk);

    }

    /**
     * Shows the all-channels list: it clears the search, preloads the next ad for users who see
     * ads, and creates the fragment on first use or pushes the new list into it. Then it hides
     * favourites.
     */
    private void createChannelsFragment() {
        toolbarSettings.clearQuery();
        ApplicationStatisticsReporter.sendTvChannelList();
        if (billingClass != null) {
            if (billingClass.isShowingAds()) {
                if (!tv_mode) {
                    // runOnUiThread runs the load at once when already on the main thread and
                    // posts it otherwise.
                    runOnUiThread(() -> loadAdsFromQueue());
                } else {
                    runOnUiThread(() -> loadAdsFromTvQueue());
                }
            }
        }
        if (channelsFragment == null) {
            channelsFragment = ChannelsFragment.createChannelsFragment();
            Bundle args = new Bundle();
            // The fragment reads its list from the channels_items argument and its mode from
            // is_favourite.
            args.putSerializable("channels_items", channelList);
            args.putBoolean("is_favourite", false);
            channelsFragment.setArguments(args);
            runOnUiThread(() -> relative_information.setVisibility(View.GONE));
            channelsFragment.setOnChannelFragmentInterface(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.all_channels_container, channelsFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss does not throw when the activity state is already saved; the
            // change is then lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            channelsFragment.updateChannelsList(channelList);
        }
        allChannelsContainer.setVisibility(View.VISIBLE);
        favChannelsContainer.setVisibility(View.INVISIBLE);
        updateFavouriteIcon(false);
    }

    /**
     * Works like createChannelsFragment but for the favourites container, without an ad load or
     * statistics report.
     */
    private void createFavouriteChannelsFragment() {
        toolbarSettings.clearQuery();
        if (favouriteFragment == null) {
            favouriteFragment = ChannelsFragment.createChannelsFragment();
            Bundle args = new Bundle();
            args.putSerializable("channels_items", channelList);
            args.putSerializable("is_favourite", true);
            favouriteFragment.setArguments(args);
            favouriteFragment.setOnChannelFragmentInterface(this);
            runOnUiThread(() -> relative_information.setVisibility(View.GONE));
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fav_channels_container, favouriteFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            favouriteFragment.updateChannelsList(channelList);
        }
        allChannelsContainer.setVisibility(View.INVISIBLE);
        favChannelsContainer.setVisibility(View.VISIBLE);
        updateFavouriteIcon(true);
    }

    /**
     * Hides the status and navigation bars and keeps the screen on. From KitKat the immersive
     * sticky flag keeps the bars hidden after a swipe reveals them. It runs through runOnUiThread,
     * so any thread may call it.
     */
    private void setFullScreenMode() {
        runOnUiThread(() -> {
            int gi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(gi);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /**
     * Reverses setFullScreenMode: lets the screen sleep again and shows the system bars.
     */
    private void setUnFullScreenMode() {
        runOnUiThread(() -> {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        });
    }

    /**
     * Runs on every resume; it does nothing until a playlist with a channel map exists, then acts
     * on a payload extra in the launching intent.
     */
    void checkOpeningFromNotification() {
        if (channelList == null || channelList.getChannelList() == null) return;
        if (getIntent().getStringExtra(".extra.payload") != null) {
            parseActionFromNotification(Objects.requireNonNull(getIntent().getStringExtra(".extra.payload")));
        }
    }

    /**
     * A new intent's click_action extra is preferred over its payload extra, and both use the
     * command:id format. The intent is not passed to setIntent, so checkOpeningFromNotification
     * keeps reading the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("click_action") != null) {
            parseActionFromNotification(Objects.requireNonNull(intent.getStringExtra("click_action")));
        } else if (intent.getStringExtra(".extra.payload") != null) {
            parseActionFromNotification(Objects.requireNonNull(intent.getStringExtra(".extra.payload")));
        }
    }

    /**
     * Expects command:channelId with spaces trimmed, so " open_channel : 42 " opens channel 42;
     * text that splits into other than two parts, or another command, is ignored.
     */
    void parseActionFromNotification(String action) {
        String delims = ":";
        String[] actionArray = action.split(delims);

        for (int i = 0; i < actionArray.length; i++) {
            actionArray[i] = actionArray[i].trim();
        }

        if (actionArray.length == 2) {
            String actionCommand = actionArray[0];
            String channelId = actionArray[1];
            if (actionCommand.equals("open_channel")) {
                findСhannelAndOpenFromNotification(channelId);
            }
        }
    }

    /**
     * Opens the channel only if it is both in the channel map and in the id list; the first
     * matching index in the id list becomes the player position.
     */
    void findСhannelAndOpenFromNotification(String channelId) {
        Channel channel = channelList.getChannelList().get(channelId);
        int idPosition = -1;
        ArrayList<String> list = (ArrayList<String>) channelList.getIds();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(channelId)) {
                idPosition = i;
                break;
            }
        }
        if (channel != null && idPosition >= 0) {
            openVideo(channel, idPosition);
        }
    }

    /**
     * Withdraws play permission and drives the fragment's onPause and onStop by hand before
     * removing it from the manager.
     */
    private void removeFragmentPlayer() {
        if (fragmentPlayer != null) {
            fragmentPlayer.setOnPlayAllow(false);
            fragmentPlayer.onPause();
            fragmentPlayer.onStop();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragmentPlayer);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the player for a tapped channel; during an instream ad the tap goes to adsTargetLogic
     * instead. A tap while the player is playing is ignored. Otherwise any old player fragment is
     * removed and a new one replaces player_container, with the toolbar, menu and main view hidden
     * once the transaction commits. The open is then reported, and the preroll flow starts except
     * on the first open when the skip-first setting holds.
     */
    @Override
    public void openVideo(Channel channel, int position) {
        // Stores the requested orientation in orientation_mem on every channel open.
        orientation_mem = this.getRequestedOrientation();
        if (keyboard != null) {
            if (keyboard.isKeyboardActive()) {
                keyboard.hideKeyboard();
            }
        }
        // Each open clears the postroll mark, so leaving this channel may show a new postroll.
        post_ads_showing = false;
        if (!instreamPlaying) {
            SettingsManager.setAdsIsShowBack(getApplicationContext(), false);
            post_flag = false;
            // While availableMinWindow is set, the existing player only moves to the new position
            // instead of being recreated.
            if (!availableMinWindow) {
                if (fragmentPlayer != null) {
                    boolean is_playing = fragmentPlayer.getPlayWhenReady();
                    if (is_playing) {
                        return;
                    }
                }
                playerContainer.setVisibility(View.VISIBLE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fragmentPlayer != null) {
                    try {
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.remove(fragmentPlayer);
                        fragmentTransaction1.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentPlayer = null;
                }
                fragmentPlayer = VideoFragment.createFragmentPlayer();
                Bundle bundle = new Bundle();
                // The list is taken from the all-channels adapter, so position indexes into that
                // list; channelsFragment must exist here.
                bundle.putSerializable("channel_list", channelsFragment.getChannelsAdapter().getChannelList());
                bundle.putSerializable("channel", channel);
                bundle.putInt("position", position);
                fragmentPlayer.setArguments(bundle);
                fragmentPlayer.setOnPlayAllow(true);
                fragmentPlayer.setPlayerInterface(this);
                fragmentPlayer.setBlock(false);
                fragmentPlayer.setEnableCheckingNetworking(true);
                fragmentTransaction.replace(R.id.player_container, fragmentPlayer);
                // The toolbar, menu and main view are hidden only once the transaction commits, so
                // the list stays visible until the player is attached.
                fragmentTransaction.runOnCommit(() -> {
                    toolbarSettings.setToolbarVisibility(View.GONE);
                    setNavigationViewVisibility(View.GONE);
                    activityMainView.setVisibility(View.GONE);
                });
                fragmentTransaction.commitAllowingStateLoss();
                // Marked available right after commit is requested, so back and key handling treat
                // the player as open immediately.
                isVideoFragmentAvailable = true;
                if (advertManager != null) {
                    advertManager.invisibleBanners();
                }
            } else {
                fragmentPlayer.updateVideoPosition(position);
            }
            try {
                // Only a NullPointerException, such as one from a null channel, is caught here.
                setMonitRequest("opening-channel", channel.getId());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            setConvOpenVideo(channel, "Открытие_видео_плеера");

            channelAdsName = channel.getName_ru();
            channelAdsId = channel.getId();
            // The skip-first setting is read once per activity. With it set, the first open
            // reports the preroll slot as Unavailable and preloads an ad for later instead of
            // showing one; later opens run targetAdsLogic.
            if (!isFirstLoaded) {
                firstCreateApp = SettingsManager.loadAdsIsFirst(getApplicationContext());
                isFirstLoaded = true;
            }
            boolean flg = firstCreateApp;
            if (!flg) {
                targetAdsLogic();
            } else {
                DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(getApplicationContext());
                AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, AdvertShowType.PreRoll, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Unavailable, dataAds);
                firstCreateApp = false;
                if (billingClass != null) {
                    if (billingClass.isShowingAds()) {
                        if (!tv_mode) {
                            runOnUiThread(() -> loadAdsFromQueue());
                        } else {
                            runOnUiThread(() -> loadAdsFromTvQueue());
                        }
                    }
                }
            }
        } else {
            adsTargetLogic();
        }
    }

    private boolean isDoubleClick = false;

    /**
     * Reloads the stored playlist and flags every stored favourite that is still present;
     * favourites whose id is gone are skipped.
     */
    private void updateFavouriteList() {
        channelList = FileManager.loadResponse(getSharedPreferences(FileManager.MY_PREF, MODE_PRIVATE));
        List<Channel> favChannels = FileManager.loadFavChannels(this);
        for (int i = 0; i < favChannels.size(); i++) {
            String id = favChannels.get(i).getId();
            if (channelList.getChannelList().get(id) != null) {
                Objects.requireNonNull(channelList.getChannelList().get(favChannels.get(i).getId())).setFav_flag(true);
            }
        }
    }

    /**
     * Logs a Firebase event under the given name with the channel id and getName_ru value;
     * analytics errors are printed and ignored.
     */
    private void setConvOpenVideo(@NonNull Channel channel, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("id", channel.getId());
            bundle.putString("name", channel.getName_ru());
            firebaseAnalytics.logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playlist supplied by a fragment or the player: replaces and saves the list. A missing valid
     * field is ignored, and the list is still saved and shown.
     */
    @Override
    public void updateChannelList(JSONObject jsonObject) {
        channelList = JSONparser.ParseChannelsFromJson(jsonObject);
        try {
            FileManager.saveValid(getApplicationContext(), jsonObject.getString("valid"));
        } catch (JSONException ignored) {

        }
        FileManager.saveResponse(getApplicationContext(), channelList);
        createChannelsFragment();
    }

    /**
     * Returns the channel's EPG flag; a missing list or unknown id lands in the catch and allows
     * the update.
     */
    @Override
    public boolean allowUpdateEpg(String channelId) {
        try {
            return Objects.requireNonNull(channelList.getChannelList().get(channelId)).getHasEpg();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Starts dragging a favourite: the trash icon replaces the toolbar elements and a listener on
     * mainRoot tracks the pointer. A y at most trashCanCoords (the container_icon dimension, in
     * pixels) tints the icon and, on release, deletes the favourite. Near the edges the list
     * scrolls: with a height of 2000 px, y above 1500 scrolls down and y at most 500 scrolls up.
     */
    @Override
    public void setOnStartDrag(View v, Channel channel, int m_height, int itemPosition) {
        if (trashCan != null) {
            trashCanCoords = getResources().getDimension(R.dimen.container_icon);
            deleted = false;
            x_pos = 0;
            y_pos = 0;

            // Empty clip data: the drag carries no payload because the listener lambda captures
            // the channel itself.
            ClipData dragData = ClipData.newPlainText("", "");
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
            // startDragAndDrop exists from API 24; earlier versions use startDrag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(dragData,
                        myShadow,
                        null,
                        0);
            } else {
                v.startDrag(dragData, myShadow, null, 0);
            }
            trashCan.setVisibility(View.VISIBLE);
            trashCan.setColorFilter(getResources().getColor(is_day_theme ? R.color.colorToolbarDark : R.color.colorToolbarDefault), PorterDuff.Mode.SRC_ATOP);
            toolbarSettings.hideElements();
            favouriteButton.setVisibility(View.INVISIBLE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            mainRoot.setOnDragListener((v1, event) -> {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_LOCATION: {
                        x_pos = event.getX();
                        y_pos = event.getY();
                        // Changes the tint only when the pointer crosses the trash boundary, using
                        // deleted to remember which side it was on.
                        if (!deleted) {
                            if (event.getY() <= trashCanCoords) {
                                trashCan.setColorFilter(getResources().getColor(R.color.colorDelete), PorterDuff.Mode.SRC_ATOP);
                                deleted = true;
                            }
                        } else {
                            if (event.getY() > trashCanCoords) {
                                trashCan.setColorFilter(getResources().getColor(is_day_theme ? R.color.colorToolbarDark : R.color.colorToolbarDefault), PorterDuff.Mode.SRC_ATOP);
                                deleted = false;
                            }
                        }
                        // Above the trash line the list gets clearColor; below it the pointer
                        // position is passed to movedColor.
                        if (y_pos <= trashCanCoords) {
                            favouriteFragment.clearColor(is_day_theme);
                            if (!deleted) {
                                if (event.getY() <= trashCanCoords) {
                                    trashCan.setColorFilter(getResources().getColor(R.color.colorDelete), PorterDuff.Mode.SRC_ATOP);
                                    deleted = true;
                                }
                            } else {
                                if (event.getY() > trashCanCoords) {
                                    trashCan.setColorFilter(getResources().getColor(is_day_theme ? R.color.colorToolbarDark : R.color.colorToolbarDefault), PorterDuff.Mode.SRC_ATOP);
                                    deleted = false;
                                }
                            }
                        } else {
                            favouriteFragment.movedColor(x_pos, y_pos, is_day_theme);
                        }
                        // Integer thirds of the screen height: the bottom quarter scrolls down and
                        // the top quarter scrolls up, while the middle half leaves the list still.
                        if (y_pos > ((3 * height) / 4)) {
                            if (favouriteFragment != null) {
                                favouriteFragment.downScroll();
                            }
                        } else if (y_pos <= (height / 4)) {
                            if (favouriteFragment != null) {
                                favouriteFragment.upperScroll();
                            }
                        }
                        break;
                    }
                    // On release the toolbar and favourites button return, and the drop is judged
                    // from the last tracked position. A drop in the trash zone unflags, deletes
                    // and reports the favourite; a drop with y at most m_height reorders through
                    // shuffle. Both reload the list from storage so the fragment shows the saved
                    // state.
                    case DragEvent.ACTION_DRAG_ENDED: {
                        favouriteButton.setVisibility(View.VISIBLE);
                        trashCan.setVisibility(View.GONE);
                        toolbarSettings.showElements();
                        if (favouriteFragment != null) {
                            if (y_pos <= trashCanCoords) {
                                toolbarSettings.clearQuery();
                                channel.setFav_flag(false);
                                FileManager.delFavChannel(this, channel);
                                ApplicationStatisticsReporter.sendDelFavorite(channel);
                                updateFavouriteList();
                                favouriteFragment.updateChannelsList(channelList);
                            } else if (y_pos <= m_height) {
                                favouriteFragment.shuffle(x_pos, y_pos, itemPosition);
                                updateFavouriteList();
                                favouriteFragment.updateChannelsList(channelList);
                            }
                        }
                        break;
                    }
                }
                return true;
            });
        }
    }

    @Override
    public void onUpdatedResponse(JSONObject jsonObject) {
        updateChannelList(jsonObject);
    }

    /**
     * Playback finished inside the player: runs the same teardown as leaving by back, without
     * restoring the menu, toolbar or banners.
     */
    @Override
    public void onCompletePlaying() {
        completePlayer();

    }

    /**
     * brightnees_save is kept within 0..100 and moves by 5 per call. screenBrightness takes
     * 0.0..1.0, so 45 becomes 0.45. The value -1 means not read yet; the first call seeds it from
     * the system setting, whose 0..255 is scaled to percent. A missing setting throws, and the window brightness stays unchanged.
     */
    @Override
    public void changeBrigness(boolean isUp) {
        int dif = 5;
        if (!isUp) {
            dif = -dif;
        }
        try {
            if (brightnees_save == -1) {
                brightnees_save = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
            }
            brightnees_save += dif;

            if (brightnees_save < 0) {
                brightnees_save = 0;
            } else if (brightnees_save > 100) {
                brightnees_save = 100;
            }
            float br = (float) brightnees_save / 100;

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = br;
            getWindow().setAttributes(lp);
            // The player receives the 0..100 percentage rather than the 0..1 window value.
            if (fragmentPlayer != null) {
                fragmentPlayer.setBrightness(brightnees_save);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes both list containers and the player container fill the parent and clears
     * availableMinWindow.
     */
    private void maximazeVideoLayout() {
        allChannelsContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        favChannelsContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        availableMinWindow = false;
    }

    /**
     * Closes the player. It refreshes CDN info when the channel-list CDN flag is set and offers
     * the rating dialog unless a postroll was shown on this back press. It then releases and
     * blocks the player, hides its container, shows the main view and removes the fragment.
     * fragmentPlayer must be non-null.
     */
    private void completePlayer() {
        if (SettingsManager.getUseCDNFlagQUESTION(getApplicationContext(), true)) {
            downloadInfoFromUseCdn();
        }
        boolean block_show_dialog_estimate = SettingsManager.getAdsIsShowBack(getApplicationContext());
        if (!block_show_dialog_estimate) {
            logicRateDialog();
        }
        isVideoFragmentAvailable = false;
        // setBackPress runs before releasePlayer, and the player is blocked and stops network
        // checks before its fragment is removed.
        fragmentPlayer.setBackPress();
        fragmentPlayer.releasePlayer();
        fragmentPlayer.setBlock(true);
        fragmentPlayer.setEnableCheckingNetworking(false);
        hidePlayerContainer();
        activityMainView.setVisibility(View.VISIBLE);
        removeFragmentPlayer();
    }

    private void hidePlayerContainer() {
        if (playerContainer.getVisibility() != View.GONE) {
            playerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the player on a channel switch; refreshes CDN info only when the channel-switch
     * flag from client settings is set.
     */
    @Override
    public void downloadCdnInfoFromChannelSwitch() {
        boolean use = SettingsManager.getUseCDNFlagQUESTION(getApplicationContext(), false);
        if (use) {
            downloadInfoFromUseCdn();
        }
    }

    /**
     * Shows the rating dialog at most once, on mobile only. The rate timeout, in seconds, must
     * have passed since first launch, and the stored video-quality flag must be true. Example: a
     * timeout of 86400 and a first launch 200000 s ago give diff 200000 ≥ 86400, so it can show.
     * The stored flag is set even when menuClass is null.
     */
    public void logicRateDialog() {
        if (!tv_mode) {
            Context context = getApplicationContext();
            boolean dialog_estimate_isShowing = SettingsManager.isDialogEstimateShowing(context);
            if (!dialog_estimate_isShowing) {
                long rate_logic = SettingsManager.getRateTimeOut(this);
                long start_time = SettingsManager.getFirstStartAppTime(this);
                long end_time = System.currentTimeMillis();
                // abs keeps diff non-negative if the clock is behind the stored start time.
                long diff = Math.abs(start_time - end_time);
                diff = TimeUnit.MILLISECONDS.toSeconds(diff);
                if (diff >= rate_logic) {
                    boolean is_estimate = SettingsManager.getVideoIsGoodOrNot(getApplicationContext());
                    if (is_estimate) {
                        if (menuClass != null) {
                            menuClass.showFromMenuEstimate(is_day_theme);
                        }
                        SettingsManager.setDialogEstimateShowing(context, true);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressPlayer() {
        onBackPressed();
    }

    /**
     * Stores the ads data, then the region data and auto-detected region, and finally offers the
     * region dialog on the UI thread.
     */
    private void parseClientSettings(JSONObject jsonOBject) {
        parseAdsFromClientSettings(jsonOBject);

        SettingsManager.UserRegion.setRegionData(this, JSONparser.ParseRegionDataFromJson(jsonOBject));
        SettingsManager.UserRegion.setUserDataAutoRegion(this, JSONparser.ParseUserAutoRegion(jsonOBject));

        runOnUiThread(this::logicOpenRegionDialog);
    }

    /**
     * Six ads data sets are parsed and saved on the main thread: main, channel-targeted, two
     * mid-roll variants, beat and mid-roll channels. The ads timeout and skip-first flag are saved
     * at once on the calling thread.
     */
    private void parseAdsFromClientSettings(final JSONObject jsonOBject) {
        runOnUiThread(() -> {
            SettingsManager.DataLoadAds.saveMainDataAds(getApplicationContext(), ParserDataAds.parseAdsMainLogics(getApplicationContext(), jsonOBject, tv_mode));
            SettingsManager.DataLoadAds.saveTargetDataAds(getApplicationContext(), ParserDataAds.parseAdsTargetChannelLogics(getApplicationContext(), jsonOBject, tv_mode));
            SettingsManager.DataLoadAds.saveMid35DataAds(getApplicationContext(), ParserDataAds.parseMidAdsMainLogics(getApplicationContext(), jsonOBject, tv_mode));
            SettingsManager.DataLoadAds.saveMid35TargetDataAds(getApplicationContext(), ParserDataAds.parseMidAdsTargetChannelLogics(getApplicationContext(), jsonOBject, tv_mode));
            SettingsManager.DataLoadAds.saveDataAdsBeat(getApplicationContext(), ParserDataAds.parseBeatFromClientSettings(jsonOBject));
            SettingsManager.DataLoadAds.saveDataAdsMidrollChannels(getApplicationContext(), ParserDataAds.parseMidrollChannels(jsonOBject));
        });

        int one_epoch_time = JSONparser.parseAdsTimeOut(jsonOBject);
        SettingsManager.saveAdsTimeOut(this, one_epoch_time);

        boolean ads_skip = JSONparser.parseAdsSkipFirst(jsonOBject);
        SettingsManager.saveAdsIsFirst(this, ads_skip);
    }


    /**
     * Offers the region dialog once, tracked by a stored flag, and not while the player is open.
     * The flag is set before the dialog opens, so dismissing it also counts. Accepting stores the
     * auto region, marks the region as chosen and reloads the playlist; needChangeRegion opens
     * settings instead.
     */
    private void logicOpenRegionDialog() {
        if (!isVideoFragmentAvailable) {
            boolean region_dialog_show = SettingsManager.UserRegion.isRegionDialogShowing(this);
            if (!region_dialog_show) {
                SettingsManager.UserRegion.setRegionDialogShowing(this);
                DialogRegion dialogRegion = new DialogRegion();
                dialogRegion.showDialogRegion(this, is_day_theme, SettingsManager.UserRegion.getRegionData(this));
                dialogRegion.setDialogRegionInterface(new DialogRegion.DialogRegionInterface() {
                    @Override
                    public void userAcceptRegion() {
                        SettingsManager.UserRegion.setUserRegion(getApplicationContext(), SettingsManager.UserRegion.getUserDataAutoRegion(getApplicationContext()));
                        SettingsManager.UserRegion.setUserIsNotIgnoreRegion(getApplicationContext());
                        initializeDownloadLogic();
                    }

                    @Override
                    public void userDismissRegion() {

                    }

                    @Override
                    public void needChangeRegion() {
                        if (menuClass != null) {
                            menuClass.showFromMenuSettings(MainActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the banner manager, a 320 dp Google banner placed in its container, the Yandex
     * banner from the layout, and callbacks for the Google and AdFox interstitials. The two
     * callback sets behave alike and differ only in the block name they report.
     */
    private void adsLogic() {
        linearLayoutBannersView = findViewById(R.id.linear_layout_banners_view);

        advertManager = new AdvertManager(
                linearLayoutBannersView
        );

        RelativeLayout googleBannerView = findViewById(R.id.relative_layout_google_banner);
        RelativeLayout yandexBannerView = findViewById(R.id.relative_layout_yandex_banner);

        AdView googleAdView = new AdView(this);
        googleAdView.setLayoutParams(new RelativeLayout.LayoutParams((int) Dimensions.pxFromDp(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Clears the container first so it holds only this new AdView.
        googleBannerView.removeAllViews();

        googleBannerView.addView(googleAdView);

        com.yandex.mobile.ads.AdView yandexAdView = findViewById(R.id.yandex_banner);

        advertManager.initializationAdvertManagerLogics(
                this,
                googleAdView,
                yandexAdView,
                googleBannerView,
                yandexBannerView
        );

        advertManager.setGoogleInterstitialInterface(new InterstitialInterface() {
            @Override
            public void onInterstitialRequest() {
                AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, block_name_googleinterstitial);
            }

            @Override
            public void onInterstitialLoader(AdvertManager.AnswerAds answerAds) {
                // A failed interstitial load moves the queue on to the next entry; the
                // interstitial load already left isQueueAdsFree true.
                if (answerAds == AdvertManager.AnswerAds.Yes) {
                    AdvertasingStatisticsReporter.sendRecivied(tv_mode, block_name_googleinterstitial);
                } else {
                    AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_googleinterstitial);
                    MainActivity.this.runOnUiThread(() -> loadAds());

                }
            }

            @Override
            public void onInterstitialOpened() {
                AdvertasingStatisticsReporter.sendShowAds(tv_mode, advertShowType, AdvertasingStatisticsReporter.AdvertBlockType.Interstitial, block_name_googleinterstitial, channelAdsName, channelAdsId);
            }

            @Override
            public void onInterstitialClicked() {
                AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, block_name_googleinterstitial);
            }

            @Override
            public void onInterstitialClosed() {
            }

            // Tells the manager whether this interstitial is a postroll; post_flag is set in
            // onBackPressed once a postroll starts.
            @Override
            public boolean isPostRollAds() {
                return post_flag;
            }

            // Re-enters onBackPressed, which after a postroll finishes leaving the player.
            @Override
            public void callBackPressed() {
                onBackPressed();
            }

            // After an interstitial, successAdsComplete resumes the player and preloads the next
            // ad.
            @Override
            public void resumePlayingAfterInterstitial() {
                if (fragmentPlayer != null) {
                    MainActivity.this.successAdsComplete();
                }
            }

            @Override
            public void readyNextAdsQueue() {

            }

            // Marks the player as being under an ad while the interstitial plays.
            @Override
            public void readyPlayingInterstitial() {
                if (fragmentPlayer != null) {
                    fragmentPlayer.setAdPlaying(true);
                }
            }
        });
        advertManager.setAdFoxInterstitialInterface(new InterstitialInterface() {
            @Override
            public void onInterstitialRequest() {
                AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, block_name_adfoxinterstitial);
            }

            @Override
            public void onInterstitialLoader(AdvertManager.AnswerAds answerAds) {
                if (answerAds == AdvertManager.AnswerAds.Yes) {
                    AdvertasingStatisticsReporter.sendRecivied(tv_mode, block_name_adfoxinterstitial);
                } else {
                    AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_adfoxinterstitial);
                    MainActivity.this.runOnUiThread(() -> loadAds());
                }
            }

            @Override
            public void onInterstitialOpened() {
                AdvertasingStatisticsReporter.sendShowAds(tv_mode, advertShowType, AdvertasingStatisticsReporter.AdvertBlockType.Interstitial, block_name_adfoxinterstitial, channelAdsName, channelAdsId);
            }

            @Override
            public void onInterstitialClicked() {
                AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, block_name_adfoxinterstitial);

            }

            @Override
            public void onInterstitialClosed() {
            }

            @Override
            public boolean isPostRollAds() {
                return post_flag;
            }

            @Override
            public void callBackPressed() {
                onBackPressed();
            }

            @Override
            public void resumePlayingAfterInterstitial() {
                if (fragmentPlayer != null) {
                    MainActivity.this.successAdsComplete();
                }
            }

            @Override
            public void readyNextAdsQueue() {

            }

            @Override
            public void readyPlayingInterstitial() {
                if (fragmentPlayer != null) {
                    fragmentPlayer.setAdPlaying(true);
                }
            }
        });
    }

    /**
     * Applies the billing state. On mobile with ads on, CDN use is turned off, the ads menu entry
     * appears if Google Play services are available, and banner and interstitial loading starts;
     * with ads off, the entry and banners are hidden. On TV the same loading runs with ads on, but
     * banners are hidden in every case.
     */
    @Override
    public void adsInstall() {
        if (!tv_mode) {
            boolean isShowingAds = billingClass != null && billingClass.isShowingAds();
            if (isShowingAds) {
                SettingsManager.Player.setUserCdn(getApplicationContext(), false);

                GooglePlayServicesController googlePlayServicesController = new GooglePlayServicesController(getApplicationContext(), available -> {
                    if (available) {
                        menuAds.setVisibility(View.VISIBLE);
                    }
                });
                if (advertManager != null) {
                    advertManager.loadingAdsAfterInitialization();
                }
            } else {
                menuAds.setVisibility(View.GONE);
                if (advertManager != null) {
                    advertManager.invisibleBanners();
                }
            }
        } else {
            boolean isShowingAds = billingClass != null && billingClass.isShowingAds();
            if (isShowingAds) {
                SettingsManager.Player.setUserCdn(getApplicationContext(), false);

                GooglePlayServicesController googlePlayServicesController = new GooglePlayServicesController(getApplicationContext(), available -> {
                    if (available) {
                        menuAds.setVisibility(View.VISIBLE);
                    }
                });
                if (advertManager != null) {
                    advertManager.loadingAdsAfterInitialization();
                }
            }
            if (advertManager != null) {
                advertManager.invisibleBanners();
            }
        }
    }

    /**
     * Channel switch inside the player. It frees the queue, clears the postroll mark, records the
     * new channel for reports, ends an IMA ad still playing for a different targeted channel, and
     * runs the preroll flow. Any exception is printed and the switch proceeds without ads.
     */
    @Override
    public void openAdInterstitial(Channel channel) {
        try {
            isQueueAdsFree = true;
            post_ads_showing = false;
            channelAdsName = channel.getName_ru();
            channelAdsId = channel.getId();
            if (imaVideoPlaying) {
                // A null memoryChannelAdsId differs from any id, so a playing IMA ad is ended in
                // that case too.
                if (!channelAdsId.equals(memoryChannelAdsId)) {
                    successImaVideo();
                }
            }
            targetAdsLogic();
            setConvOpenVideo(channel, "Переключение_на_канал");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed targeting parameters handed to the AdFox preroll loader; the map is rebuilt on every
     * AdFox load.
     */
    private void setUpRegionMediaParameters() {
        regionMediaParameters = new HashMap<>();
        regionMediaParameters.put("p1", "cmilp");
        regionMediaParameters.put("p2", "gmjh");
    }

    /**
     * Set when a postroll starts so the following back press does not start another; cleared on
     * opening or switching channels and by ad errors outside a postroll.
     */
    private boolean post_ads_showing = false;
    /**
     * True while the channel-targeted flow owns the ad state: loadAds then does nothing, and a
     * loaded IMA ad is shown at once instead of waiting in the queue.
     */
    private boolean is_target_ads_logic = false;

    /**
     * Preroll entry point. It resets the queue order and, for a known channel, checks subscription
     * and timeout before trying channel-targeted ads. An unexpired timeout reports a Timeout slot
     * and preloads instead. Without a channel id it goes straight to the main queue.
     */
    private void targetAdsLogic() {
        SettingsManager.setAdsOrder(this, 0);
        if (channelAdsId != null) {
            advertShowType = AdvertShowType.PreRoll;
            if (billingClass != null) {
                DataAds dataAds = SettingsManager.DataLoadAds.loadTargetDataAds(getApplicationContext());
                boolean isShowingAd = billingClass.isShowingAds();
                if (isShowingAd) {
                    if (isTimeOutAllow()) {
                        is_target_ads_logic = true;
                        loadAndShowTargetAds();
                    } else {
                        AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Timeout, dataAds);
                        SettingsManager.setAdsOrder(this, 0);
                        loadAds();
                    }
                } else {
                    AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Subscription, dataAds);
                }
            }
        } else {
            attemptShowAdsFromMainLogic();
        }
    }

    /**
     * Leaves target mode so loadAds works again, resets the order and runs the main preroll flow.
     */
    private void attemptShowAdsFromMainLogic() {
        is_target_ads_logic = false;
        SettingsManager.setAdsOrder(this, 0);
        adsMainLogic();
    }

    /**
     * Mobile looks for ima entries and TV for ima_tv entries in the targeted list.
     */
    private void loadAndShowTargetAds() {
        if (!tv_mode) {
            loadAndShowTargetAdsMobile();
        } else {
            loadAndShowTargetAdsTV();
        }
    }

    private void loadAndShowTargetAdsMobile() {
        loadAndShowTargetAdsLogic("ima");
    }

    private void loadAndShowTargetAdsTV() {
        loadAndShowTargetAdsLogic("ima_tv");
    }

    /**
     * Builds a per-channel list from the parallel target entries; entry i is kept each time the
     * channel id appears in its channels row, so rows [A,B], [C], [A] give entries 0 and 2 for A.
     * The stored order picks one, each attempt advances it, and adNotLoaded calls back here. With
     * two entries failing, order reaches 2, resets to 0 and falls back to the main queue. An entry
     * of another SDK type or with an empty URL ends the attempt.
     */
    private void loadAndShowTargetAdsLogic(String type) {
        DataAds dataAds = SettingsManager.DataLoadAds.loadTargetDataAds(this);
        if (dataAds != null) {
            List<String> typeSdk = dataAds.getTypeSdkList();
            List<String> typeIdentityList = dataAds.getTypeIdentityList();
            List<String> urls = dataAds.getUrlList();
            List<String> code = dataAds.getCodeList();
            List<Integer> typeBlocks = dataAds.getTypeBlockList();
            List<String> ids = dataAds.getIdList();
            List<List<String>> channels_ids = dataAds.getChannels_ids();

            // Any missing parallel list, missing data, or no entry for this channel falls back to
            // the main queue.
            if (typeSdk != null &&
                    typeIdentityList != null &&
                    urls != null &&
                    code != null &&
                    typeBlocks != null &&
                    ids != null &&
                    channels_ids != null) {

                List<String> new_typeSdk = new ArrayList<>();
                List<String> new_typeIdentity = new ArrayList<>();
                List<String> new_urls = new ArrayList<>();
                List<String> new_code = new ArrayList<>();
                List<Integer> new_typeBlocks = new ArrayList<>();
                List<String> new_ids = new ArrayList<>();

                for (int i = 0; i < channels_ids.size(); i++) {
                    for (int s = 0; s < channels_ids.get(i).size(); s++) {
                        if (channelAdsId.equals(channels_ids.get(i).get(s))) {
                            // Remembered on every match, so openAdInterstitial can tell whether a
                            // later switch leaves this targeted channel.
                            memoryChannelAdsId = channelAdsId;
                            new_typeSdk.add(typeSdk.get(i));
                            new_typeIdentity.add(typeIdentityList.get(i));
                            new_urls.add(urls.get(i));
                            new_code.add(code.get(i));
                            new_typeBlocks.add(typeBlocks.get(i));
                            new_ids.add(ids.get(i));
                        }
                    }
                }

                if (new_typeSdk.size() > 0) {
                    int current_numb = SettingsManager.getAdsOrder(this);
                    if (current_numb >= new_typeSdk.size()) {
                        SettingsManager.setAdsOrder(this, 0);
                        adsMainLogic();
                    } else {
                        String typeSDK = new_typeSdk.get(current_numb);
                        if (typeSDK.equals(type)) {
                            String url = new_urls.get(current_numb);
                            if (url.length() > 0) {
                                // The order is advanced before the load starts, so a failed load's
                                // retry through adNotLoaded picks the next matched entry.
                                SettingsManager.setAdsOrder(this, current_numb + 1);
                                block_name_ima = new_typeIdentity.get(current_numb) + ":" + new_ids.get(current_numb);
                                url = replaceAdvertiserId(url);
                                loadIma(url);
                            }
                        }
                    }
                } else {
                    attemptShowAdsFromMainLogic();
                }
            } else {
                attemptShowAdsFromMainLogic();
            }
        } else {
            attemptShowAdsFromMainLogic();
        }
    }

    /**
     * Counts skipped entries; nextQueueAfterBad stops after limitBadQueue (10) skips, and
     * adsMainLogic resets the count.
     */
    private int schBadQueue = 0;
    private int limitBadQueue = 10;

    /**
     * Main preroll for a user who sees ads. With the timeout passed it reports the slot and shows
     * the first ready ad on the UI thread; if none is ready it reports a Timeout slot, resets the
     * order and preloads. With the timeout unexpired it makes the same report and preload without
     * trying to show.
     */
    private void adsMainLogic() {
        schBadQueue = 0;
        advertShowType = AdvertShowType.PreRoll;
        if (billingClass != null) {
            DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(getApplicationContext());
            boolean isShowingAd = billingClass.isShowingAds();
            if (isShowingAd) {
                if (isTimeOutAllow()) {
                    AdvertasingStatisticsReporter.sendSlotAds(tv_mode, advertShowType, channelAdsName, channelAdsId, dataAds);
                    runOnUiThread(()-> {
                        boolean isQueueShowed;
                        if (!tv_mode) {
                            isQueueShowed = showAdsFromQueue();
                        } else {
                            isQueueShowed = showAdsFromTvQueue();
                        }
                        if (!isQueueShowed) {
                            AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Timeout, dataAds);
                            SettingsManager.setAdsOrder(getApplicationContext(), 0);
                            loadAds();
                        }
                    });

                } else {
                    AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Timeout, dataAds);
                    SettingsManager.setAdsOrder(this, 0);
                    loadAds();
                }
            } else {
                AdvertasingStatisticsReporter.sendSlotAdsBad(tv_mode, advertShowType, channelAdsName, channelAdsId, AdvertasingStatisticsReporter.AdvertBadSlot.Subscription, dataAds);
            }
        }
    }

    /**
     * True once more than the stored ads timeout has passed since the last ad finished, measured
     * in milliseconds. Example: last ad at 1000000 and timeout 300000 give false at 1300000,
     * because the test is strictly greater, and true at 1300001.
     */
    private boolean isTimeOutAllow() {
        long time_start = SettingsManager.getAdsTime(this);
        long timeout = SettingsManager.loadAdsTimeOut(getApplicationContext());
        return (System.currentTimeMillis() - time_start) > timeout;
    }

    /**
     * Preloads the next ad from the mobile or TV queue, except while the target flow is active.
     */
    private void loadAds() {
        if (!is_target_ads_logic) {
            if (!tv_mode) {
                loadAdsFromQueue();
            } else {
                loadAdsFromTvQueue();
            }
        }
    }

    /**
     * TV show step: scans the main entries in list order and shows a loaded IMA ad at the first
     * ima_tv entry. position_name ends as the identity of the entry shown, or of the last one
     * scanned.
     */
    private boolean showAdsFromTvQueue() {
        boolean isShowed = false;
        DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(this);
        if (dataAds != null) {
            List<String> typeSdk = dataAds.getTypeSdkList();
            List<String> typeIdentityList = dataAds.getTypeIdentityList();
            boolean isFor = true;
            for (int i = 0; isFor && i < typeSdk.size(); i++) {
                position_name = typeIdentityList.get(i);
                String type = typeSdk.get(i);
                if ("ima_tv".equals(type)) {
                    if (isImaLoaded) {
                        isFor = false;
                        isShowed = true;
                        showVideoIma();
                    }
                }
            }
        }
        return isShowed;
    }

    /**
     * TV preload step. When the queue is free and no IMA ad is loaded, it loads the ima_tv entry
     * at the stored order and advances the order. An order past the end resets to 0 without
     * loading, and an empty URL skips on through nextQueueAfterBad.
     */
    private void loadAdsFromTvQueue() {
        if (isQueueAdsFree) {
            if (!isImaLoaded) {
                DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(this);
                if (dataAds != null) {
                    List<String> typeSdk = dataAds.getTypeSdkList();
                    List<String> typeIdentityList = dataAds.getTypeIdentityList();
                    List<String> urls = dataAds.getUrlList();
                    List<String> ids = dataAds.getIdList();
                    int current_numb = SettingsManager.getAdsOrder(this);
                    if ((typeSdk != null) && (typeIdentityList != null) && (urls != null) && (ids != null)) {
                        if (current_numb >= typeSdk.size()) {
                            isQueueAdsFree = true;
                            SettingsManager.setAdsOrder(this, 0);
                        } else {
                            String type = typeSdk.get(current_numb);
                            if ("ima_tv".equals(type)) {
                                if (!isImaLoaded) {
                                    SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                    String url = urls.get(current_numb);
                                    if (url.length() > 0) {
                                        isQueueAdsFree = false;
                                        block_name_ima = typeIdentityList.get(current_numb) + ":" + ids.get(current_numb);
                                        url = replaceAdvertiserId(url);
                                        loadIma(url);
                                    } else {
                                        nextQueueAfterBad();
                                    }
                                } else {
                                    nextQueueAfterBad();
                                }
                            }
                        }
                    } else {
                        // Incomplete ads data triggers one settings refresh;
                        // firstAttemptGetAdsSettings limits it to a single request.
                        if (!firstAttemptGetAdsSettings) {
                            firstAttemptGetAdsSettings = true;
                            MainActivity.this.runOnUiThread(() -> resumeGetClientSettings());
                        }
                    }
                } else {
                    // No ads data at all: the first call refreshes settings. After that a
                    // repeating timer, started once, clears firstAttemptGetAdsSettings every
                    // 600000 ms (10 × 60 × 1000, ten minutes) so a later call can refresh again.
                    if (!firstAttemptGetAdsSettings) {
                        firstAttemptGetAdsSettings = true;
                        MainActivity.this.runOnUiThread(() -> resumeGetClientSettings());
                    } else {
                        if((handlerAttemptGetAdsSettings == null) && (runnableAttemptGetAdsSettings == null)) {
                            handlerAttemptGetAdsSettings = new android.os.Handler();
                            runnableAttemptGetAdsSettings = () -> {
                                firstAttemptGetAdsSettings = false;
                                handlerAttemptGetAdsSettings.postDelayed(runnableAttemptGetAdsSettings, (10 * 60 *1000));
                            };
                            handlerAttemptGetAdsSettings.postDelayed(runnableAttemptGetAdsSettings, (10 * 60 *1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * Mobile show step: scans the main entries in list order, not queue order, and shows the first
     * that is ready; it returns whether anything was shown. position_name ends as the identity of
     * the entry shown, or of the last one checked, and the monitoring requests report it.
     */
    private boolean showAdsFromQueue() {
        boolean isShowed = false;
        DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(this);
        if (dataAds != null) {
            List<String> typeSdk = dataAds.getTypeSdkList();
            List<Integer> typeBlocks = dataAds.getTypeBlockList();
            List<String> typeIdentityList = dataAds.getTypeIdentityList();
            boolean isFor = true;
            for (int i = 0; isFor && i < typeSdk.size(); i++) {
                position_name = typeIdentityList.get(i);
                String type = typeSdk.get(i);
                switch (type) {
                    case "mytarget": {
                        if (isMyTargetDownloading) {
                            isFor = false;
                            isShowed = true;
                            showMyTargetInstream();
                            isImaFailed = false;
                        }
                        break;
                    }
                    case "adfox" : {
                        // typeBlock 10 marks an AdFox video preroll; any other value means an
                        // AdFox interstitial.
                        boolean isBlock = typeBlocks.get(i) == 10;
                        if (isBlock) {
                            if (isAdFoxYandexPrerollDownloaded) {
                                isFor = false;
                                isShowed = true;
                                showVideoAdFoxYandexSdk();
                                isImaFailed = false;
                            }
                        } else {
                            if (advertManager != null) {
                                // The manager's show call returns true when it did not show, so
                                // scanning continues; its negation is the shown result.
                                isFor = advertManager.showInterstitialAdFox(isVideoFragmentAvailable);
                                isShowed = !isFor;
                                isImaFailed = false;
                            }
                        }
                        break;
                    }
                    case "ima": {
                        if (isImaLoaded) {
                            isFor = false;
                            isShowed = true;
                            showVideoIma();
                        }
                        break;
                    }
                    case "google": {
                        if (advertManager != null) {
                            isFor = advertManager.showInterstitialGoogle(isVideoFragmentAvailable);
                            isShowed = !isFor;
                            isImaFailed = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return isShowed;
    }

    /**
     * Mobile preload step, run only when no load is in flight and no video ad is waiting. It reads
     * the entry at the stored order, advances the order and starts that SDK's load. Example:
     * entries [ima, adfox 10, google] at order 0 load IMA and set order 1; if IMA fails, its
     * callback frees the queue and calls loadAds, which loads the AdFox preroll at 1. Past the end
     * the order resets to 0 and nothing loads in that call.
     */
    private void loadAdsFromQueue() {
        if (isQueueAdsFree) {
            if (!isImaLoaded) {
                if (!isAdFoxYandexPrerollDownloaded) {
                    if (!isMyTargetDownloading) {
                        DataAds dataAds = SettingsManager.DataLoadAds.loadMainDataAds(this);
                        if (dataAds != null) {
                            List<String> typeSdk = dataAds.getTypeSdkList();
                            List<String> typeIdentity = dataAds.getTypeIdentityList();
                            List<String> urls = dataAds.getUrlList();
                            List<String> code = dataAds.getCodeList();
                            List<Integer> typeBlocks = dataAds.getTypeBlockList();
                            List<String> ids = dataAds.getIdList();
                            if ((typeSdk != null) && (typeIdentity != null) && (urls != null) && (code != null) && (typeBlocks != null) && (ids != null)) {
                                int current_numb = SettingsManager.getAdsOrder(this);
                                if (current_numb >= typeSdk.size()) {
                                    isQueueAdsFree = true;
                                    SettingsManager.setAdsOrder(this, 0);
                                } else {
                                    String type = typeSdk.get(current_numb);
                                    switch (type) {
                                        case "mytarget": {
                                            if (!isMyTargetDownloading) {
                                                // The queue stays busy until myTarget reports a
                                                // loaded ad, an error or no ad.
                                                isQueueAdsFree = false;
                                                block_name_mytarget = typeIdentity.get(current_numb) + ":" + ids.get(current_numb);
                                                SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                                initializationMyTarget();
                                                loadInstreamMyTarget();
                                            } else {
                                                nextQueueAfterBad();
                                            }
                                            break;
                                        }
                                        case "adfox" : {
                                            boolean isBlock = typeBlocks.get(current_numb) == 10;
                                            if (isBlock) {
                                                SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                                if (!isAdFoxYandexPrerollDownloaded) {
                                                    isQueueAdsFree = false;
                                                    block_name_adfox = typeIdentity.get(current_numb) + ":" + ids.get(current_numb);
                                                    setUpRegionMediaParameters();
                                                    loadAdFoxYandexPreroll(code.get(current_numb), regionMediaParameters);
                                                } else {
                                                    nextQueueAfterBad();
                                                }
                                            } else {
                                                // loadAdFoxInterstitial leaves isQueueAdsFree true,
                                                // so an interstitial load does not block the queue.
                                                SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                                block_name_adfoxinterstitial = typeIdentity.get(current_numb) + ":" + ids.get(current_numb);
                                                loadAdFoxInterstitial();
                                            }
                                            break;
                                        }
                                        case "ima": {
                                            if (!isImaLoaded) {
                                                SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                                String url = urls.get(current_numb);
                                                if (url.length() > 0) {
                                                    isQueueAdsFree = false;
                                                    block_name_ima = typeIdentity.get(current_numb) + ":" + ids.get(current_numb);
                                                    url = replaceAdvertiserId(url);
                                                    loadIma(url);
                                                } else {
                                                    nextQueueAfterBad();
                                                }
                                            } else {
                                                nextQueueAfterBad();
                                            }
                                            break;
                                        }
                                        case "google": {
                                            SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
                                            block_name_googleinterstitial = typeIdentity.get(current_numb) + ":" + ids.get(current_numb);
                                            loadGoogleInterstitial();
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                if (!firstAttemptGetAdsSettings) {
                                    firstAttemptGetAdsSettings = true;
                                    MainActivity.this.runOnUiThread(() -> resumeGetClientSettings());
                                }
                            }
                        } else {
                            if (!firstAttemptGetAdsSettings) {
                                firstAttemptGetAdsSettings = true;
                                MainActivity.this.runOnUiThread(() -> resumeGetClientSettings());
                            } else {
                                if((handlerAttemptGetAdsSettings == null) && (runnableAttemptGetAdsSettings == null)) {
                                    handlerAttemptGetAdsSettings = new android.os.Handler();
                                    runnableAttemptGetAdsSettings = () -> {
                                        firstAttemptGetAdsSettings = false;
                                        handlerAttemptGetAdsSettings.postDelayed(runnableAttemptGetAdsSettings, (10 * 60 *1000));
                                    };
                                    handlerAttemptGetAdsSettings.postDelayed(runnableAttemptGetAdsSettings, (10 * 60 *1000));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the stored order by one more entry and tries loading again, at most 10 times per
     * adsMainLogic run; the flag is freed first so the next load is allowed.
     */
    private void nextQueueAfterBad() {
        if (limitBadQueue > schBadQueue) {
            isQueueAdsFree = true;
            SettingsManager.setAdsOrder(getApplicationContext(), SettingsManager.getAdsOrder(getApplicationContext()) + 1);
            loadAds();
            schBadQueue++;
        }
    }

    /**
     * Leaves the queue free; the outcome arrives through the interstitial callbacks set in
     * adsLogic.
     */
    private void loadGoogleInterstitial() {
        isQueueAdsFree = true;
        if (advertManager != null) {
            advertManager.loadInterstitialGoogle();
        }
    }

    private void loadAdFoxInterstitial() {
        isQueueAdsFree = true;
        if (advertManager != null) {
            advertManager.loadInterstitialAdFox();
        }
    }

    /**
     * Two-stage AdFox load: the VMAP is fetched first, then its first ad break is requested with
     * the targeting map. A VMAP or video failure frees the queue, clears the ready flag and moves
     * to the next entry; success only marks the first video ad ready for showAdsFromQueue.
     */
    private void loadAdFoxYandexPreroll(String blockId, HashMap<String, String> targetParameters) {
        YandexMobileVmapLoader yandexMobileVmapLoader = new YandexMobileVmapLoader(this, blockId);
        yandexMobileVmapLoader.setVmapInterfaceLoader(new VmapInterfaceLoader() {
            @Override
            public void adFoxVmapLoadSuccess() {
                loadVideoAdFoxYandex(yandexMobileVmapLoader, targetParameters);
            }

            @Override
            public void adFoxVmapLoadError(VmapError vmapError) {
                isQueueAdsFree = true;
                isAdFoxYandexPrerollDownloaded = false;
                loadAds();
                AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_adfox);
            }
        });
        yandexMobileVmapLoader.setVideoAdInterfaceLoader(new VideoAdInterfaceLoader() {
            @Override
            public void onVideoAdLoaded(@NonNull List<VideoAd> list) {
                // Only the first ad of the returned list is kept for showing.
                MainActivity.this.videoAdFoxYandex = list.get(0);
                isAdFoxYandexPrerollDownloaded = true;
                AdvertasingStatisticsReporter.sendRecivied(tv_mode, block_name_adfox);
            }

            @Override
            public void onVideoFaildedToLoaded(VideoAdError videoAdError) {
                isQueueAdsFree = true;
                isAdFoxYandexPrerollDownloaded = false;
                loadAds();
                AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_adfox);
            }
        });
        loadVmapAdFoxYandex(yandexMobileVmapLoader);
        AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, block_name_adfox);
    }

    private void loadVmapAdFoxYandex(YandexMobileVmapLoader yandexMobileVmapLoader) {
        yandexMobileVmapLoader.loadVmap();
    }

    /**
     * Shows the stored AdFox video in its container through a new AdsVideoFragment built from the
     * ad's first creative. A normal end or skip stamps the ads time. An exception or player error
     * outside a postroll restarts the main preroll flow so another ad can take its place.
     */
    private void showVideoAdFoxYandexSdk() {
        videoAdFoxYandexAdsContainer.setVisibility(View.VISIBLE);
        adFoxAdsVideoFragment = AdsVideoFragment.createYaadFragment(videoAdFoxYandex, videoAdFoxYandex.getCreatives().get(0));
        adFoxAdsVideoFragment.setIAdVideo(new AdsVideoFragment.IAdVideo() {
            @Override
            public void onAfterAdVideo(AdsVideoFragment.ReasonAfterAdVideo reason) {
                closeVideoAdFoxYandexFragment(adFoxAdsVideoFragment);
                if (reason == AdsVideoFragment.ReasonAfterAdVideo.PRESS_SKIP) {
                    AdvertasingStatisticsReporter.sendSkipped(tv_mode, block_name_adfox);
                }
                // Non-short-circuit OR of the two failure reasons.
                if ((reason == AdsVideoFragment.ReasonAfterAdVideo.EXCEPTION) | (reason == AdsVideoFragment.ReasonAfterAdVideo.PLAYER_ERROR)) {
                    isAdFoxError = true;
                    if (!post_flag) {
                        isQueueAdsFree = true;
                        post_ads_showing = false;
                        adsMainLogic();
                    }
                    AdvertasingStatisticsReporter.sendError(tv_mode, block_name_adfox, "AdFoxYandex Playing Video Error");
                } else {
                    isAdFoxError = false;
                    SettingsManager.setAdsTime(getApplicationContext(), System.currentTimeMillis());
                }
            }

            // A click closes the ad like a normal end and is reported as a details click.
            @Override
            public void onAfterAdVideoClick() {
                closeVideoAdFoxYandexFragment(adFoxAdsVideoFragment);
                AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, block_name_adfox);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void playingStarted() {
                AdvertasingStatisticsReporter.sendShowAds(tv_mode, advertShowType, AdvertasingStatisticsReporter.AdvertBlockType.Video, block_name_adfox, channelAdsName, channelAdsId);
            }

            @Override
            public void firstQuartile() {
                AdvertasingStatisticsReporter.sendFirstQuartile(tv_mode, block_name_adfox);
            }

            @Override
            public void midQuartile() {
                AdvertasingStatisticsReporter.sendMidQuartile(tv_mode, block_name_adfox);
            }

            @Override
            public void thirdQuartile() {
                AdvertasingStatisticsReporter.sendThirdQuartile(tv_mode, block_name_adfox);
            }

            @Override
            public void endQuartile() {
                AdvertasingStatisticsReporter.sendCompleteQuartile(tv_mode, block_name_adfox);
            }

            // Runs readyPlayingVideoAdFoxYandexSdk, which shows the container, shrinks the player
            // to 0x0, goes fullscreen and pauses playback or cast.
            @Override
            public void resumePLaying() {
                readyPlayingVideoAdFoxYandexSdk();
            }

            @Override
            public void removeAds() {
                AdvertasingStatisticsReporter.sendPurchaise(tv_mode, block_name_adfox);
                if (menuClass != null) {
                    menuClass.showFromMenuPremiumPurchaseDialog(billingClass, is_day_theme, tv_mode);
                }
            }
        });

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.video_adfox_yandex_ads_container, adFoxAdsVideoFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Restores the player to full size after readyPlayingVideoAdFoxYandexSdk shrank it to 0x0,
     * then resumes the cast or re-enables touch, and stamps the ads time.
     */
    private void resumePlayingVideoAfterVideoYandexSdk() {
        runOnUiThread(() -> {
            SettingsManager.setAdsTime(getApplicationContext(), System.currentTimeMillis());
            if (fragmentPlayer != null) {
                playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fragmentPlayer.isCastPlaying()) {
                    cast.playCast();
                } else {
                    fragmentPlayer.setTouch(true);
                }
            }
        });
    }

    /**
     * Removes the AdFox fragment and stamps the ads time. A preroll resumes the player and
     * preloads; a postroll re-enters onBackPressed to finish closing the player.
     */
    private void closeVideoAdFoxYandexFragment(Fragment fragment) {
        SettingsManager.setAdsTime(getApplicationContext(), System.currentTimeMillis());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        videoAdFoxYandexAdsContainer.setVisibility(View.GONE);
        // Cleared here so the next loadAdsFromQueue is not held back by an ad that was already
        // shown.
        isAdFoxYandexPrerollDownloaded = false;
        resumePlayingVideoAfterVideoYandexSdk();
        if (!post_flag) {
            successAdsComplete();
        } else {
            onBackPressed();
        }
    }

    /**
     * Shared end of every ad: clears the player's ad state, resumes it by calling onResume
     * directly, frees the queue and preloads the next ad. fragmentPlayer must be non-null.
     */
    private void successAdsComplete() {
        fragmentPlayer.setAdPlaying(false);
        fragmentPlayer.onResume();
        isQueueAdsFree = true;
        loadAds();
    }

    /**
     * 0x0 layout params hide the player without removing it, so it can resume in place afterwards.
     */
    private void readyPlayingVideoAdFoxYandexSdk() {
        videoAdFoxYandexAdsContainer.setVisibility(View.VISIBLE);
        playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        setFullScreenMode();
        pausePlayingBeforeAdFoxYandex();
    }

    /**
     * Uses the first ad break of the loaded VMAP, so the VMAP must contain at least one.
     */
    private void loadVideoAdFoxYandex(YandexMobileVmapLoader yandexMobileVmapLoader, HashMap<String, String> targetParameters) {
        AdBreak adBreak = yandexMobileVmapLoader.getVmap().getAdBreaks().get(0);
        yandexMobileVmapLoader.initializationLoadAd();
        yandexMobileVmapLoader.loadAd(adBreak, targetParameters);
    }

    /**
     * Inserts the advertising id after every advertiser_id= in the URL: a?advertiser_id=&b=1
     * becomes a?advertiser_id=<id>&b=1. A URL without the marker comes back unchanged.
     */
    private String replaceAdvertiserId(String url) {
        return url.replace("advertiser_id=", "advertiser_id=" + AnalysticMonitRequest.getAdvertastingId(this));
    }

    /**
     * Hands the loaded ad to the instream fragment, which initializationMyTarget created before
     * the load began.
     */
    private void setMyTargerLoaded(InstreamAd instreamAd) {
        if (myTargetFragment != null) {
            myTargetFragment.setInstreamAd(instreamAd);
        }
    }

    /**
     * Reports the request to monitoring and statistics, then registers the load callbacks. A
     * loaded ad marks myTarget ready and goes to the fragment; an error or no ad frees the queue
     * and moves to the next entry.
     */
    private void loadInstreamMyTarget() {
        MyTargetLoader myTargetLoader = new MyTargetLoader(this);
        if (params.size() > 0) params.clear();
        params.add(new String[]{"adsst", "request"});
        params.add(new String[]{"adstp", "mytarget"});
        params.add(new String[]{"adsid", position_name});
        params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
        analysticMonitRequest.requestMonit(0, 0, params, "0", null);
        AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, block_name_mytarget);
        myTargetLoader.setAdLoader(new MyTargetLoader.AdLoader() {
            @Override
            public void onLoaded(InstreamAd instreamAd) {
                if (params.size() > 0) params.clear();
                params.add(new String[]{"adsst", "answer"});
                params.add(new String[]{"adstp", "mytarget"});
                params.add(new String[]{"adsid", position_name});
                params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                isMyTargetDownloading = true;
                setMyTargerLoaded(instreamAd);
                AdvertasingStatisticsReporter.sendRecivied(tv_mode, block_name_mytarget);
            }

            @Override
            public void onError() {
                isQueueAdsFree = true;
                loadAds();
                AdvertasingStatisticsReporter.sendError(tv_mode, block_name_mytarget, "MyTarget Loading Error");
            }

            @Override
            public void onNoAd() {
                isQueueAdsFree = true;
                loadAds();
                AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_mytarget);
            }
        });
    }

    /**
     * Starts the preloaded instream ad and shows its container; onPlayerStarted then pauses the
     * player and sets instreamPlaying.
     */
    private void showMyTargetInstream() {
        if (myTargetFragment != null) {
            myTargetFragment.initializePlaying();
            myTargetFragment.dropFocusable();
            container_instream.setVisibility(View.VISIBLE);
            AdvertasingStatisticsReporter.sendShowAds(tv_mode, advertShowType, AdvertasingStatisticsReporter.AdvertBlockType.Video, block_name_mytarget, channelAdsName, channelAdsId);
        }
    }

    /**
     * Creates the instream fragment once, wires its playback callbacks and adds it to
     * container_instream; later loads reuse it.
     */
    private void initializationMyTarget() {
        if (myTargetFragment == null) {
            myTargetFragment = MyTargetFragment.createMyTargetFragment();
            myTargetFragment.setMyTargetPlayingInterface(new MyTargetFragment.MyTargetPlayingInterface() {
                @Override
                public void onPlayerStarted() {
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "show"});
                    params.add(new String[]{"adstp", "mytarget"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    if (fragmentPlayer != null) {
                        // The player is paused, marked as under an ad and made untouchable for the
                        // length of the instream ad.
                        fragmentPlayer.pausePlaying();
                        fragmentPlayer.setAdPlaying(true);
                        fragmentPlayer.setTouch(false);
                    }
                    instreamPlaying = true;
                }

                @Override
                public void onPlayerComplited() {
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "complete"});
                    params.add(new String[]{"adstp", "mytarget"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    successInstreamMyTarget();
                }

                @Override
                public void onPlayerSkipped() {
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "skip"});
                    params.add(new String[]{"adstp", "mytarget"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    successInstreamMyTarget();
                    AdvertasingStatisticsReporter.sendSkipped(tv_mode, block_name_mytarget);
                }

                // A playback error ends the ad and, outside a postroll, restarts the main preroll
                // flow.
                @Override
                public void onVideoError() {
                    successInstreamMyTarget();
                    if (!post_flag) {
                        isQueueAdsFree = true;
                        post_ads_showing = false;
                        adsMainLogic();
                    }
                    AdvertasingStatisticsReporter.sendError(tv_mode, block_name_mytarget, "MyTarget Video Playing Error");
                }

                @Override
                public void onCompleteUrl() {
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "complete_url"});
                    params.add(new String[]{"adstp", "mytarget"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    successInstreamMyTarget();
                    AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, block_name_mytarget);
                }

                @Override
                public void openAdsRemoveDialog() {
                    if (menuClass != null) {
                        menuClass.showFromMenuPremiumPurchaseDialog(billingClass, is_day_theme, tv_mode);
                    }
                    AdvertasingStatisticsReporter.sendPurchaise(tv_mode, block_name_mytarget);
                }

                @Override
                public void firstQuartile() {
                    AdvertasingStatisticsReporter.sendFirstQuartile(tv_mode, block_name_mytarget);
                }

                @Override
                public void midQuartile() {
                    AdvertasingStatisticsReporter.sendMidQuartile(tv_mode, block_name_mytarget);
                }

                @Override
                public void thirdQuartile() {
                    AdvertasingStatisticsReporter.sendThirdQuartile(tv_mode, block_name_mytarget);
                }

                @Override
                public void endQuartile() {
                    AdvertasingStatisticsReporter.sendCompleteQuartile(tv_mode, block_name_mytarget);
                }
            });
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_instream, myTargetFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Stops the video and ends the ad like a completion; called from back handling and after a
     * purchase.
     */
    @Override
    public void closeInstreamVideo() {
        if (myTargetFragment != null) {
            myTargetFragment.stopVideo();
        }
        successInstreamMyTarget();
    }

    /**
     * Ends an instream ad: resets the myTarget state and hides the container. A preroll then
     * resumes the player with touch; a postroll re-enters onBackPressed. successAdsComplete needs
     * fragmentPlayer.
     */
    private void successInstreamMyTarget() {
        successMyTargetPost();
        container_instream.setVisibility(View.GONE);
        instreamPlaying = false;
        if (!post_flag) {
            successAdsComplete();
            fragmentPlayer.setTouch(true);
        } else {
            onBackPressed();
        }
    }

    /**
     * Clears the myTarget ready flag, stamps the ads time that isTimeOutAllow measures from, and
     * stops the video.
     */
    private void successMyTargetPost() {
        isMyTargetDownloading = false;
        SettingsManager.setAdsTime(getApplicationContext(), System.currentTimeMillis());
        if (myTargetFragment != null) {
            myTargetFragment.stopVideo();
        }
    }

    /**
     * Keeps the loaded manager for showVideoIma, marks IMA ready and reports the ad as received.
     */
    private void setImaLoaded(AdsManager adsManager) {
        this.adsManager = adsManager;
        isImaLoaded = true;
        AdvertasingStatisticsReporter.sendRecivied(tv_mode, block_name_ima);
    }

    /**
     * Loads an IMA ad into adUiContainer. In the target flow a loaded ad is reported and shown at
     * once; in the main queue it waits for showAdsFromQueue. A failed load frees the queue and
     * preloads the next entry, or in the target flow tries the next targeted entry.
     */
    private void loadIma(String url) {
        ImaForegroundLoader imaForegroundLoader = new ImaForegroundLoader(getApplicationContext(), url, adUiContainer);
        imaForegroundLoader.setImaInterface(new ImaForegroundLoader.ImaInterface() {
            @Override
            public void showIma(AdsManager adsManager) {
                setImaLoaded(adsManager);
                if (is_target_ads_logic) {
                    DataAds dataAds = SettingsManager.DataLoadAds.loadTargetDataAds(getApplicationContext());
                    AdvertasingStatisticsReporter.sendSlotAds(tv_mode, advertShowType, channelAdsName, channelAdsId, dataAds);
                    showVideoIma();
                    // Returns at once while is_target_ads_logic is true.
                    loadAds();
                }
            }

            @Override
            public void adNotLoaded() {
                if (!is_target_ads_logic) {
                    isQueueAdsFree = true;
                    loadAds();
                } else {
                    loadAndShowTargetAds();
                }
                AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, block_name_ima);
            }
        });
        imaForegroundLoader.loadAd();
        try {
            AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, block_name_ima);
        } catch (Exception e) {
            isQueueAdsFree = true;
            e.printStackTrace();
        }
    }

    /**
     * Starts IMA only over an open player: both listeners are attached and init is called, and the
     * LOADED event then pauses the player and starts the ad. With no player open nothing happens
     * and the ad stays loaded.
     */
    private void showVideoIma() {
        runOnUiThread(() -> {
            if (isVideoFragmentAvailable) {
                adsManager.addAdErrorListener(new MyAdEventErrorListener());
                adsManager.addAdEventListener(new MyAdEventListener());
                adsManager.init();
                imaVideoPlaying = true;
            }
        });
    }

    /**
     * Ends an IMA ad: a preroll resumes the player, while a postroll destroys the manager and
     * re-enters onBackPressed to close the player.
     */
    private void successImaVideo() {
        imaVideoPlaying = false;
        if (!post_flag) {
            successIma();
        } else {
            successImaPost();
            onBackPressed();
        }
    }

    private void successIma() {
        successImaPost();
        successAdsComplete();
        fragmentPlayer.setTouch(true);
    }

    /**
     * Stamps the ads time, frees the queue, destroys and drops the manager and hides its UI
     * container; adsManager must be non-null.
     */
    private void successImaPost() {
        SettingsManager.setAdsTime(getApplicationContext(), System.currentTimeMillis());
        isImaLoaded = false;
        isQueueAdsFree = true;
        adsManager.destroy();
        adsManager = null;
        adUiContainer.setVisibility(View.GONE);
    }

    /**
     * IMA error path: resumes the player, clears the ready flag and, outside a postroll, restarts
     * the main preroll flow.
     */
    private void failIma() {
        successAdsComplete();
        fragmentPlayer.setTouch(true);
        isImaLoaded = false;
        if (!post_flag) {
            isQueueAdsFree = true;
            post_ads_showing = false;
            adsMainLogic();
        }
    }

    /**
     * Maps IMA events to monitoring and statistics reports. LOADED pauses the player and starts
     * the ad, STARTED shows the ad UI unless the activity is paused, and CLICKED or
     * ALL_ADS_COMPLETED end the ad. An event after the manager was dropped is treated as a
     * failure.
     */
    private class MyAdEventListener implements AdEvent.AdEventListener {

        @Override
        public void onAdEvent(AdEvent adEvent) {
            if (adsManager == null) {
                adUiContainer.setVisibility(View.GONE);
                failIma();
                AdvertasingStatisticsReporter.sendError(tv_mode, block_name_ima, "ADSManager is NULL");
                imaVideoPlaying = false;
                return;
            }
            switch (adEvent.getType()) {
                case LOADED:
                    fragmentPlayer.pausePlaying();
                    fragmentPlayer.setAdPlaying(true);
                    fragmentPlayer.setTouch(false);
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "answer"});
                    params.add(new String[]{"adstp", "ima"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    // The ad starts only after the player is paused and locked, so both never play
                    // at once.
                    adsManager.start();
                    break;
                case CLICKED:
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "complete_url"});
                    params.add(new String[]{"adstp", "ima"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    successImaVideo();
                    AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, block_name_ima);
                    break;
                case STARTED:
                    // A start while paused pauses the ad at once; onResume later resumes it
                    // because imaVideoPlaying is still true.
                    if (!onPause) {
                        adUiContainer.setVisibility(View.VISIBLE);
                        isImaFailed = false;
                        if (params.size() > 0) params.clear();
                        params.add(new String[]{"adsst", "show"});
                        params.add(new String[]{"adstp", "ima"});
                        params.add(new String[]{"adsid", position_name});
                        params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                        analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                        AdvertasingStatisticsReporter.sendShowAds(tv_mode, advertShowType, AdvertasingStatisticsReporter.AdvertBlockType.Video, block_name_ima, channelAdsName, channelAdsId);
                    } else {
                        try {
                            adsManager.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FIRST_QUARTILE:
                    AdvertasingStatisticsReporter.sendFirstQuartile(tv_mode, block_name_ima);
                    break;
                case MIDPOINT:
                    AdvertasingStatisticsReporter.sendMidQuartile(tv_mode, block_name_ima);
                    break;
                case THIRD_QUARTILE:
                    AdvertasingStatisticsReporter.sendThirdQuartile(tv_mode, block_name_ima);
                    break;
                case COMPLETED:
                    AdvertasingStatisticsReporter.sendCompleteQuartile(tv_mode, block_name_ima);
                    break;
                case SKIPPED:
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "skip"});
                    params.add(new String[]{"adstp", "ima"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    AdvertasingStatisticsReporter.sendSkipped(tv_mode, block_name_ima);
                    break;
                case ALL_ADS_COMPLETED:
                    if (params.size() > 0) params.clear();
                    params.add(new String[]{"adsst", "complete"});
                    params.add(new String[]{"adstp", "ima"});
                    params.add(new String[]{"adsid", position_name});
                    params.add(new String[]{"adstm", java.lang.Long.toString(System.currentTimeMillis())});
                    analysticMonitRequest.requestMonit(0, 0, params, "0", null);
                    successImaVideo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set on IMA errors and cleared when IMA starts or another ad is shown.
     */
    private boolean isImaFailed = false;

    /**
     * Any IMA error hides the ad UI, resumes the player through failIma and reports the error
     * message.
     */
    private class MyAdEventErrorListener implements AdErrorEvent.AdErrorListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            adUiContainer.setVisibility(View.GONE);
            failIma();
            AdvertasingStatisticsReporter.sendError(tv_mode, block_name_ima, adErrorEvent.getError().getMessage());
            imaVideoPlaying = false;
            isImaFailed = true;
        }
    }

    /**
     * Pauses whichever is playing, cast or local player; the local player also loses touch and is
     * marked as under an ad.
     */
    private void pausePlayingBeforeAdFoxYandex() {
        if (fragmentPlayer != null) {
            if (fragmentPlayer.isCastPlaying()) {
                cast.pauseCast();
            } else {
                fragmentPlayer.onPause();
                fragmentPlayer.setTouch(false);
                fragmentPlayer.setAdPlaying(true);
            }
        }
    }

    @Override
    public void needToFullScreen() {
        setFullScreenMode();
    }

    /**
     * The menu rebuild waits 250 ms and is skipped while the player is open. An open keyboard is
     * hidden and, on the list screen, shown again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isVideoFragmentAvailable) {
                    initializationMenuViews();
                    navigationSettings();
                }
            }
        }, 250);
        if (keyboard != null) {
            if (keyboard.isKeyboardActive()) {
                keyboard.hideKeyboard();
                if (!isVideoFragmentAvailable) {
                    keyboard.showKeyboard();
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, @NonNull Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        configurationChangeProcedure();
    }

    /**
     * Entering split-screen with availableMinWindow set maximizes the layout and switches the
     * player to double mode.
     */
    private void configurationChangeProcedure() {
        if (availableMinWindow && isDoubleScreen()) {
            if (channelsFragment != null) {
                onMaximizeWindow();
            }
            if (fragmentPlayer != null) {
                fragmentPlayer.setDoubleMode();
            }
        }
    }

    /**
     * Multi-window exists from API 24; earlier versions always report false.
     */
    private boolean isDoubleScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInMultiWindowMode();
        }
        return false;
    }

    /**
     * Runs a playlist download requested through the stored flag, then clears the flag; errors are
     * printed.
     */
    private void checkNeedUpdatePlaylist() {
        try {
            if (SettingsManager.getUpdatePlaylist(getApplicationContext())) {
                initializeDownloadLogic();
                SettingsManager.setUpdatePlaylist(getApplicationContext(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isBackButtonBlockIfAdsIsShowing() {
        return false;
    }

    /**
     * Cleared by maximazeVideoLayout. While true, center or enter in onKeyDown maximizes the
     * player instead of controlling it, and openVideo updates the existing player.
     */
    private boolean availableMinWindow = false;

    /**
     * The channel argument is not used; the user confirms in a dialog before the report email is
     * built.
     */
    @Override
    public void sendReportOnChannel(Channel channel) {
        openReportDialog();
    }

    @Override
    public void onPlayerReady(Channel channel) {

    }


    /**
     * Hides the menu and banners and makes all containers full size.
     */
    @Override
    public void onMaximizeWindow() {
        setNavigationViewVisibility(View.GONE);
        if (advertManager != null) {
            advertManager.invisibleBanners();
        }
        maximazeVideoLayout();
    }

    /**
     * Reports a channel change to monitoring; the id must be numeric text or null.
     */
    @Override
    public void changeVideo(String id) {
        setMonitRequest("opening-channel", id);
    }

    /**
     * Report confirmation dialog in the theme's layout; yes builds the report, and both buttons
     * close it.
     */
    private void openReportDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (is_day_theme) {
            dialog.setContentView(R.layout.report_dialog);
        } else {
            dialog.setContentView(R.layout.report_dialog_night);
        }
        final Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);
        yes.setOnClickListener(v -> {
            setReport();
            dialog.dismiss();
        });
        no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Fetches the information endpoint and appends its response to the report email; on any
     * failure the email is sent with an empty block.
     */
    private void setReport() {
        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String response) {
                sendReporting(response);
            }

            @Override
            public void callBackDownloadError() {
                sendReporting("");
            }

            @Override
            public void callBackDownloadException(Exception e) {
                sendReporting("");
            }
        });
        downloadInformation.loadingRequestInformation();
    }

    /**
     * Builds the report body from the debug header, the given info and a colon-separated log such
     * as :<millis>:<tz>:<mtz>:N:true:CS:false:M:true. The log records network state, the last
     * settings response and the Moscow flag.
     */
    private void sendReporting(String debugInf) {
        String debug = getString(R.string.debug_information);

        String tz = SettingsManager.UserTimeZone.getUserTimeZone(this);
        String mtz = SettingsManager.UserTimeZone.getUserMinutesTimeZone(this);
        boolean cs_response = SettingsManager.UserTimeZone.getClientSettingsGoodResponse(this);
        boolean msk = SettingsManager.UserTimeZone.getMoscowFlag(this);

        String log = ":" + System.currentTimeMillis() + ":" +
                tz + ":" +
                mtz + ":" + "N:" +
                isNetworkConnected() + ":" + "CS:" + cs_response + ":M:" + msk;
        sendEmail("\n\n" + debug + debugInf + log + "\n");
    }

    /**
     * True when any network is active; a missing service counts as disconnected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;

    }

    /**
     * Opens an ACTION_SEND email to the debug_email address with the last channel appended. The
     * stored id has two colon parts where " " means empty: "12: " gives 12, " :7" gives :7 and
     * "12:7" gives 12:7, followed by the foreign flag when one is stored. Errors, including a
     * value without a colon, are caught and no email opens.
     */
    private void sendEmail(final String text) {
        runOnUiThread(() -> {
            try {
                String email = getString(R.string.debug_email);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                String chId = "";


                String fullStringChID = FileManager.Channel.getLastChannelId(getApplicationContext());
                String[] temp = fullStringChID.split(":");

                if (!temp[0].equals(" ")) {
                    chId = temp[0];
                }
                if (!temp[1].equals(" ")) {
                    chId += ":" + temp[1];
                }

                if (chId.length() > 0) {
                    String is_us = FileManager.Channel.getLastChannelIsForeign(getApplicationContext());
                    if (is_us != null) {
                        chId += ":" + is_us;
                    }
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.debug_problem_name)
                        + " " + getString(R.string.debug_problem_name_app)
                        + " " + temp[0]);
                // The body is the report text, then the channel part, then the device info from
                // UserAgent.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + chId + UserAgent.getDevInfo(getApplicationContext()));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailIntent);
                ApplicationStatisticsReporter.sendDevMail();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    int brightnees_save = -1;

    /**
     * While the custom keyboard is open on the list screen it takes D-pad navigation and consumes
     * every key but back. With the player playing, left and right switch channels unless the EPG
     * panel shows, up calls fragmentEpgLayer, center shows controls and down crops. While
     * availableMinWindow is set only center acts, and it maximizes. During an instream ad center
     * clicks it. Other keys reach super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyboard != null) {
            if (!isVideoFragmentAvailable) {
                if (keyboard.isKeyboardActive()) {
                    View currentlyFocusedView = getCurrentFocus();
                    if (currentlyFocusedView != null) {
                        if (currentlyFocusedView.getId() != R.id.keyboard_view) {
                            currentlyFocusedView.clearFocus();
                        }
                    }
                    keyboard.focusNavigation(event);
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
            }
        }

        if (!isVideoFragmentAvailable) {
            // Up from the first row of the channel list moves focus to the search field.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (channelsFragment != null && channelsFragment.getChannelsAdapter() != null
                        && channelsFragment.getChannelsAdapter().isCurrentFocusOnFirstLine()) {
                    toolbarSettings.setFocusOnSearchView();
                }
            }
        }
        if (isVideoFragmentAvailable) {
            if (fragmentPlayer != null) {
                if (fragmentPlayer.getPlayWhenReady()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (!availableMinWindow) {
                            if (!fragmentPlayer.getVisibilityEpgPanel()) {
                                fragmentPlayer.controlPrev();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (!availableMinWindow) {
                            if (!fragmentPlayer.getVisibilityEpgPanel()) {
                                fragmentPlayer.controlNext();
                            }
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) | (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (!availableMinWindow) {
                            fragmentPlayer.showPlayerController();
                        } else {
                            setFullScreenMode();
                            onMaximizeWindow();
                            fragmentPlayer.setMinimize(false);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (!availableMinWindow) {
                            fragmentPlayer.fragmentEpgLayer();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (!availableMinWindow) {
                            fragmentPlayer.setVideoCrop();
                        }
                    }
                }
            }
        }
        // During an instream ad, center or enter clicks it and any other key gives it focus.
        if (instreamPlaying) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) | (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (myTargetFragment != null) {
                    myTargetFragment.clickAds();
                }
            } else {
                if (myTargetFragment != null) {
                    myTargetFragment.setFocusable();
                }
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * A channel tap during an instream ad counts as a click on the ad on TV; on mobile it does
     * nothing.
     */
    private void adsTargetLogic() {
        if (tv_mode) {
            if (myTargetFragment != null) {
                myTargetFragment.clickAds();
            }
        }
    }

    /**
     * A touch down outside text fields, image buttons and the keyboard itself closes the custom
     * keyboard; the event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (keyboard != null) {
                if (keyboard.isKeyboardActive()) {
                    View viewLeaf = keyboard.findViewAtPosition(getWindow().getDecorView().getRootView(), (int) event.getRawX(), (int) event.getRawY());
                    if (!(viewLeaf instanceof EditText)
                            && !(viewLeaf instanceof AppCompatImageButton)
                            && !(viewLeaf instanceof AppCompatImageView)
                            && !keyboard.isKeyboardView(viewLeaf)) {
                        if (keyboard.isKeyboardActive()) {
                            keyboard.hideKeyboard();
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the system soft keyboard, on the list screen only.
     */
    private void hideKeyboard() {
        if (!isVideoFragmentAvailable) {
            InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initializationCast() {

    }

    private void updateFavouriteIcon(boolean isFavouriteActive) {

    }
}
