/*
 * Drives the main screen: it shows the cached channel list, keeps the playlist in step with the
 * server, and swaps between the channel grid, the favourites list and a full-screen VideoFragment
 * player. On create it restores the saved list from FileManager and then requests client settings.
 * The reply is compared with the stored time zones and playlist hash to decide whether
 * initializeDownloadLogic fetches a fresh playlist, which is saved and handed to ChannelsFragment.
 * openVideo adds the player, and completePlayer, onBackPressed and onResume remove it and restore
 * the menu. Fields such as channelList, fragmentPlayer, isVideoFragmentAvailable and
 * availableMinWindow carry state between lifecycle callbacks, download callbacks and key, touch
 * and drag handlers.
 */
package alnera.ru.ctvshka;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import alnera.ru.ctvshka.Adapters.ChannelsAdapter;
import alnera.ru.ctvshka.Cast.Cast;
import alnera.ru.ctvshka.Dialogs.DialogRegion;
import alnera.ru.ctvshka.Download.DownloadClientSettings;
import alnera.ru.ctvshka.Download.DownloadInformation;
import alnera.ru.ctvshka.Download.DownloadPlaylist;
import alnera.ru.ctvshka.Download.Interface.IDownloadInterface;
import alnera.ru.ctvshka.Fragments.ChannelsFragment;
import alnera.ru.ctvshka.Menu.MenuClass;
import alnera.ru.ctvshka.Others.BaseToolbar;
import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.VideoPlayer.Fragments.VideoFragment;
import alnera.ru.ctvshka.VideoPlayer.Fragments.VideoFragmentBase;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.jsonparser.JSONparser;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;
import alnera.ru.mathlibrary.TimeEpg;

import org.json.JSONException;
import org.json.JSONObject;

import tv.alnera.keyboard.Keyboard;

/**
 * Implements the channel-list, player and cast callback interfaces so those components call back
 * into this activity rather than into each other.
 */
public class MainActivity extends AppCompatActivity implements ChannelsFragment.ChannelsFragmentInterface, VideoFragmentBase.PlayerInterface, Cast.CastInterface {

    /**
     * True while the current favourites drag is at or above trashCanCoords, so the trash tint is
     * switched only when the drag crosses that line.
     */
    private boolean deleted;
    /**
     * Last drag x position from ACTION_DRAG_LOCATION, later used at drag end for reordering.
     */
    private float x_pos;
    /**
     * Last drag y position; at ACTION_DRAG_ENDED it alone decides between delete, reorder or
     * nothing.
     */
    private float y_pos;
    /**
     * Y threshold in pixels, read from a dimension resource at each drag start; a drop at or above
     * it deletes the favourite.
     */
    private float trashCanCoords;

    private ImageView trashCan;
    private ImageView favouriteButton;

    private RelativeLayout allChannelsContainer, favChannelsContainer, playerContainer, activityMainView, activityMenuView, mainRoot;
    private NestedScrollView scrollViewActivityMainMenu;

    private MenuClass menuClass;

    private ImageView menuCtvInfo, menuSettings;
    private LinearLayout linearLayoutMenuOrientation;

    private BaseToolbar toolbarSettings;

    private TextView msgError;
    private Button reconnectButton;

    /**
     * is_day_theme is re-read from TLoader in onCreate and in each onResume, and every themed
     * branch below reads it; onPause is true between onPause and onResume.
     */
    private boolean is_day_theme, onPause;
    /**
     * Captured in onCreate after getTvModeInfo has requested full-sensor orientation, so it holds
     * that requested value.
     */
    private int orientation_mem;

    private VideoFragment fragmentPlayer;
    private ChannelList channelList;
    private ChannelsFragment channelsFragment;
    private ChannelsFragment favouriteFragment;

    private FrameLayout keyboardView;

    private RelativeLayout relative_information;

    private String position_name = "";

    /**
     * True from openVideo until completePlayer; it gates key routing, keyboard hiding, the region
     * dialog and the delayed menu rebinding after a configuration change.
     */
    private boolean isVideoFragmentAvailable = false; // checking playing Video

    private HashMap<String, String> regionMediaParameters;

    /**
     * Set after the first client-settings reply of any outcome; from then on onResume refreshes
     * through resumeGetClientSettings, so the startup request and a resume request do not both run
     * the startup logic.
     */
    private boolean is_gettingClient = false;

    /**
     * Routes the custom keyboard's input into the toolbar query: keys append, delete removes one
     * symbol, a long delete clears the query, and OK and hide only close the keyboard.
     */
    Keyboard.KeyListener keyListener = new Keyboard.KeyListener() {
        @Override
        public void onKeyClicked(String key) {
            toolbarSettings.appendSymbol(key);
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
        public void onKeyboardOkClicked() {
            keyboard.hideKeyboard();
        }

        @Override
        public void onKeyboardHideClicked() {
            keyboard.hideKeyboard();
        }
    };

    private Keyboard keyboard;

    /**
     * Set only by getTvModeInfo; it enables D-pad focus handling in navigationSettings and
     * onKeyDown.
     */
    boolean tv_mode = false; // TV mode
    /**
     * Brightness in percent, 0 to 100; -1 means it has not yet been read from the system setting.
     */
    int brightnees_save = -1;
    /**
     * True for 2000 ms after a first back press on the channel grid; a second press in that window
     * leaves the activity.
     */
    private boolean isDoubleClick = false;
    /**
     * True while the player runs in its minimized window; openVideo then only moves the existing
     * player to the new position, and Enter maximizes instead of showing controls.
     */
    private boolean availableMinWindow = false;

    /**
     * Cleared on each openVideo call.
     */
    private boolean post_flag;

    //things for chromecast
    private Cast cast;

    private int schBadQueue = 0;

    /**
     * Marks TV mode when the UI mode manager reports a television, then requests full-sensor
     * orientation on every device type.
     */
    private void getTvModeInfo() {
        UiModeManager umm = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (umm.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tv_mode = true;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Counts any active network as connected; a missing ConnectivityManager also yields false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    /**
     * Multi-window mode exists only from Android N, so older devices always report a single
     * screen.
     */
    private boolean isDoubleScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return isInMultiWindowMode();
        return false;
    }

    /**
     * The order matters: tv_mode must be known before installMenu, because navigationSettings
     * requests focus in TV mode, and the menu views looked up after setContentView must exist
     * before installMenu binds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTvModeInfo();

        downloadInfoFromUseCdn();

        is_day_theme = TLoader.getTheme(this);

        setContentView(R.layout.IllIl11llI);

        mainRoot = findViewById(R.id.IIII1IIIlI);

        allChannelsContainer = findViewById(R.id.l1IlIl11ll);
        favChannelsContainer = findViewById(R.id.lI1lIIll1l);

        scrollViewActivityMainMenu = findViewById(R.id.IlIlIll1l);

        linearLayoutMenuOrientation = findViewById(R.id.lII1l1IlII);

        activityMainView = findViewById(R.id.Il1I1ll1l1);
        activityMenuView = findViewById(R.id.IIII1IIIl1);

        msgError = findViewById(R.id.llIIlIlIII);
        reconnectButton = findViewById(R.id.llllIlIll1);


        // getRequestedOrientation returns the full-sensor request made by getTvModeInfo just
        // above.
        orientation_mem = getRequestedOrientation();

        installMenu();
        initializationToolBar();

        // The first-start time is written only once, while the flag reports it has not been stored
        // yet.
        if (!SettingsManager.getFirstStartAppTimeFlag(this)) SettingsManager.setFirstStartAppTime(this, System.currentTimeMillis());

        installMenu();

        initCustomKeyboard();

        initializationCast();


        playerContainer = findViewById(R.id.IllIII1I1I);

        relative_information = findViewById(R.id.l1I1I1I1II);

        reconnectButton = findViewById(R.id.llllIlIll1);
        // A retry puts back the message, hides the button and asks for client settings again; that
        // request's callbacks are what start the playlist download.
        reconnectButton.setOnClickListener((View view) -> {
            msgError.setText(getString(2131820791));
            reconnectButton.setVisibility(View.INVISIBLE);
            getClientSettings();
        });

        // A stored "valid" value is saved alongside every downloaded playlist, so a non-null value
        // means a previous list exists in shared preferences; it is shown only if its channel map
        // loaded.
        String file_name = FileManager.loadValid(this.getApplicationContext());
        if(file_name!= null){
            channelList = FileManager.loadResponse(this.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE));
            if(channelList != null && channelList.getChannelList()!=null)
                createChannelsFragment();
        }

        // Client settings are always requested, even when the cached list was shown, because the
        // reply decides whether that cache is stale.
        getClientSettings(); // параметры клиента
    }

    //cast
    private void initializationCast() {

    }

    @Override
    public void forceCloseCast() {
        stopCast();
    }

    /**
     * Calls both initializeCast overloads, the no-argument one first, before the cast is given a
     * channel.
     */
    @Override
    public void initializationCastFunction(Channel channel) {
        cast.initializeCast();
        cast.initializeCast(channel);
    }

    /**
     * Initializes the cast only when it reports it is not yet initialized, then pushes the new
     * channel to it.
     */
    @Override
    public void updateCastFunction(Channel channel) {
        if (!cast.castIsInitialized()) {
            cast.initializeCast();
        }
        cast.updateCast(channel);
    }

    @Override
    public void onPlayerReady(Channel channel) {

    }

    /**
     * Builds a new MenuClass on each call, then binds the menu views and their click listeners.
     */
    private void installMenu() {
        menuClass = new MenuClass(this);

        initializationMenuViews();
        navigationSettings();
    }


    /**
     * On error or exception the playlist is downloaded at once with the stored time zone; on
     * success parseClientSettings in startup mode decides. Each outcome sets is_gettingClient and
     * records whether the reply was good.
     */
    private void getClientSettings(){
        DownloadClientSettings dcs = new DownloadClientSettings();
        dcs.setCallBackDownloadInterface(new IDownloadInterface() {


            @Override
            public void callBackDownloadError() {
                initializeDownloadLogic();
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadException(Exception exception) {
                initializeDownloadLogic();
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadSuccess(String response) {
                parseClientSettings(response, true);
                is_gettingClient = true;
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), true);
            }
        });
        dcs.loadingCs(UserAgent.getUserAgent(getApplicationContext()));
    }

    private ArrayList<String[]> params;

    /**
     * Decides whether the playlist is stale. In startup mode a changed time zone, a missing hash,
     * no stored hash, a different hash, or a matching hash with an incomplete list each start
     * initializeDownloadLogic. Example: stored hash "a", reply hash "a", channelList loaded with
     * ids gives no download; the same with channelList null falls through to the last branch and
     * downloads. In resume mode only a time zone change reloads. Any exception, such as a missing
     * current_time, aborts the rest, including the cdn_status step.
     */
    private void parseClientSettings(String response, boolean startUp) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String userTimeZone = TimeEpg.getTimeZone();
            String serverTimeZone = TimeEpg.getMinutesTimeZone(jsonObject.getJSONObject("current_time").getString("time"));
            String savedUserTimeZone = SettingsManager.UserTimeZone.getUserTimeZone(this);
            String savedServerTimeZone = SettingsManager.UserTimeZone.getUserMinutesTimeZone(this);

            // Region data is stored and the region dialog is queued before the time zone and hash
            // checks run.
            parseClientSettings(jsonObject);
            SettingsManager.setRateTimeOut(this.getApplicationContext(), JSONparser.parseTimeout(jsonObject));

            // The non-short-circuit OR evaluates both comparisons; a difference in either the
            // device zone or the server zone counts as a change.
            boolean timeZoneChanged = !(userTimeZone.equals(savedUserTimeZone)) | !(serverTimeZone.equals(savedServerTimeZone));

            if (startUp) {
                boolean updateFlag = false;

                if (timeZoneChanged) {
                    SettingsManager.UserTimeZone.setUserTimeZone(this, userTimeZone);
                    SettingsManager.UserTimeZone.setUserMinutesTimeZone(this, serverTimeZone);
                    // initializeDownloadLogic reads the change flag on entry, so it is stored
                    // first and the cached EPG for the old zone is cleared.
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(this, true);
                    initializeDownloadLogic();
                    updateFlag = true;
                } else {
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(this, false);
                }

                // The hash is read from a second JSONObject parsed from the same response text.
                String newHash = JSONparser.parseHash(new JSONObject(response));
                if (newHash == null) {
                    initializeDownloadLogic();
                    SettingsManager.PlaylistHash.setHash(this, null);
                } else {
                    String oldHash = SettingsManager.PlaylistHash.getHash(this);
                    if (oldHash == null) {
                        // When the time zone branch has already started a download, it is not
                        // started a second time; the hash is still stored.
                        if (!updateFlag) initializeDownloadLogic();
                        SettingsManager.PlaylistHash.setHash(this, newHash);
                    } else if (oldHash.equals(newHash) && channelList != null) {
                        if (channelList.getChannelList() == null || channelList.getIds() == null) {
                            initializeDownloadLogic();
                            SettingsManager.PlaylistHash.setHash(this, newHash);
                        }
                    } else {
                        initializeDownloadLogic();
                        SettingsManager.PlaylistHash.setHash(this, newHash);
                    }
                }
            } else {
                if (timeZoneChanged) {
                    SettingsManager.UserTimeZone.setUserTimeZone(this, userTimeZone);
                    SettingsManager.UserTimeZone.setUserMinutesTimeZone(this, serverTimeZone);
                    SettingsManager.UserTimeZone.setFlagChangeUserTimeZone(this.getApplicationContext(), true);
                    initializeDownloadLogic();
                }
            }

            // cdn_status is optional, but once present both booleans must be there or the catch
            // below skips the save; the true and false second arguments keep the list-loading and
            // channel-switch flags apart, and completePlayer and downloadCdnInfoFromChannelSwitch
            // read them back.
            if (jsonObject.has("cdn_status")) {
                JSONObject jsonObjectCdn = jsonObject.getJSONObject("cdn_status");
                boolean loading = jsonObjectCdn.getBoolean("channel_list");
                boolean switching = jsonObjectCdn.getBoolean("channel_switch");

                SettingsManager.saveUseCDNFlagQUESTION(this.getApplicationContext(), loading, true);
                SettingsManager.saveUseCDNFlagQUESTION(this.getApplicationContext(), switching, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the region list and the server's auto-detected region, then runs the region dialog
     * logic through runOnUiThread, whichever thread delivered the response.
     */
    private void parseClientSettings(JSONObject jsonObject) {
        SettingsManager.UserRegion.setRegionData(MainActivity.this, JSONparser.ParseRegionDataFromJson(jsonObject));
        SettingsManager.UserRegion.setUserDataAutoRegion(MainActivity.this, JSONparser.ParseUserAutoRegion(jsonObject));

        MainActivity.this.runOnUiThread(MainActivity.this::logicOpenRegionDialog);
    }

    /**
     * Binds the info and settings menu buttons to MenuClass; in TV mode the info button takes
     * focus so the D-pad has a starting point.
     */
    private void navigationSettings() {
        menuCtvInfo.setOnClickListener(v -> menuClass.showFromMenuCtvInfo(is_day_theme));
        menuSettings.setOnClickListener(v -> menuClass.showFromMenuSettings(MainActivity.this));

        if (tv_mode) menuCtvInfo.requestFocus();
    }

    /**
     * Looks up the two menu buttons only while they are still null, so repeated calls keep the
     * same views; the info button is tinted while it has focus and cleared when focus leaves.
     */
    private void initializationMenuViews() {
        setMainCOntentToHorizontalOrientation();
        if (menuCtvInfo == null)
            menuCtvInfo = (ImageView) scrollViewActivityMainMenu.findViewById(R.id.lIII1llll1);

        menuCtvInfo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                menuCtvInfo.setColorFilter(getResources().getColor(2131099839), PorterDuff.Mode.SRC_ATOP);
            } else {
                menuCtvInfo.setColorFilter(null);
            }
        });

        if (menuSettings == null)
            menuSettings = (ImageView) scrollViewActivityMainMenu.findViewById(R.id.IIllllIlII);
    }

    /**
     * Stacks the menu column vertically, places the main view to the end of the menu view and
     * above the view with id lIIIlIIIll, and lets the menu fill the height above it.
     */
    private void setMainCOntentToHorizontalOrientation() {
        linearLayoutMenuOrientation.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.END_OF, R.id.IIII1IIIl1);
        layoutParams1.addRule(RelativeLayout.ABOVE, R.id.lIIIlIIIll);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.lIIIlIIIll);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        setRelativeLayoutParamsFromViews(layoutParams1, layoutParams2, layoutParams3);
    }

    /**
     * Lays the menu out as a horizontal row aligned to the bottom of the parent, with the main
     * view above that view.
     */
    private void setMainContentToVerticalOrientation() {
        linearLayoutMenuOrientation.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ABOVE, R.id.lIIIlIIIll);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ABOVE, R.id.IIII1IIIl1);

        setRelativeLayoutParamsFromViews(layoutParams1, layoutParams2, layoutParams3);
    }

    /**
     * Applies the first parameter set to the main view and the second to the menu view.
     */
    private void setRelativeLayoutParamsFromViews(RelativeLayout.LayoutParams firstLayout, RelativeLayout.LayoutParams secondLayout, RelativeLayout.LayoutParams thirdLayout) {
        activityMainView.setLayoutParams(firstLayout);
        activityMenuView.setLayoutParams(secondLayout);
    }

    /**
     * Makes the grid, favourites and player containers fill their parent and leaves
     * minimized-window mode.
     */
    private void maximazeVideoLayout() {
        allChannelsContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        favChannelsContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        availableMinWindow = false;
    }

    /**
     * Any change in multi-window mode goes through configurationChangeProcedure.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        configurationChangeProcedure();
    }

    /**
     * Menu rebinding waits 250 ms and is skipped while a video is open, whereas MenuClass hears
     * about the new orientation at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        new Handler().postDelayed(() -> {
            if(!isVideoFragmentAvailable) {
                initializationMenuViews();
                navigationSettings();
            }
        }, 250);

        if(menuClass != null) {
            menuClass.onConfigurationChanged(newConfig.orientation, getApplicationContext());
        }
    }

    /**
     * A click_action extra is used ahead of .extra.payload when both are present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent.getStringExtra("click_action") != null)
            parseActionFromNotification(Objects.requireNonNull(intent.getStringExtra("click_action")));
        else if(intent.getStringExtra(".extra.payload") != null)
            parseActionFromNotification(Objects.requireNonNull(intent.getStringExtra(".extra.payload")));
    }

    /**
     * The layout's Toolbar is kept hidden.
     */
    private void initializationToolBar() {
        Toolbar toolbar = findViewById(R.id.Il1IIIII11);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * When the time zone change flag is set, every cached EPG entry is cleared first. List entries
     * are split on ":" and the first part is used as the channel id, so "42:xyz" clears id "42";
     * the list is then saved as null. The playlist is requested for the stored user time zone and
     * the Moscow flag.
     */
    private void initializeDownloadLogic() {

        if (SettingsManager.UserTimeZone.getFlagChangeUserTimeZone(this)) {
            List<String> epgList = FileManager.loadEpgList(this);
            if (epgList != null) {
                for (int i = 0; i < epgList.size(); i++) {
                    FileManager.clearEpgFromId(this, epgList.get(i).split(":")[0]);
                }
            }
            FileManager.saveEpgList(this, null);
        }

        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();

        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadError() {
                // Both failure callbacks switch to the UI thread before showing the reconnect
                // button and the error text.
                runOnUiThread(() -> {
                    reconnectButton.setVisibility(View.VISIBLE);
                    visibleError();
                });
            }

            @Override
            public void callBackDownloadException(Exception exception) {
                runOnUiThread(() -> {
                    reconnectButton.setVisibility(View.VISIBLE);
                    visibleError();
                });
            }

            @Override
            public void callBackDownloadSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The parsed list replaces channelList and is saved together with the
                    // response's "valid" field, which onCreate later checks before loading the
                    // cache.
                    channelList = JSONparser.ParseChannelsFromJson(jsonObject);

                    FileManager.saveValid(getApplicationContext(), jsonObject.getString("valid"));
                    FileManager.saveResponse(getApplicationContext(), channelList);

                    MainActivity.this.runOnUiThread(() -> {
                        // When the favourites list is on screen it stays there: favourites are
                        // refreshed and the grid fragment is updated behind it. Otherwise
                        // createChannelsFragment builds or updates the grid and makes it visible.
                        if(favouriteFragment != null && favChannelsContainer.getVisibility() == View.VISIBLE) {
                            createFavouriteChannelsFragment();
                            channelsFragment.updateChannelsList(channelList);
                        } else {
                            createChannelsFragment();
                        }

                        try {
                            reconnectButton.setVisibility(View.VISIBLE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts the reconnect button again whether or not parsing
                    // succeeded.
                    MainActivity.this.runOnUiThread(() -> reconnectButton.setVisibility(View.VISIBLE));
                }
            }
        });
        String region = SettingsManager.UserTimeZone.getUserTimeZone(this);
        boolean moscow = SettingsManager.UserTimeZone.getMoscowFlag(this.getApplicationContext());
        downloadPlaylist.loadingPlaylist(this.getApplicationContext(),region, moscow);
    }

    /**
     * Defaults to true when the list, its map or the channel is missing, because requireNonNull or
     * the null map throws into the catch.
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
     * Shown only with no video open and only while SettingsManager does not report the dialog as
     * showing; the flag is set before the dialog opens. Accepting copies the auto-detected region
     * into the user region and reloads the playlist, asking to change opens settings, and
     * dismissing does nothing.
     */
    private void logicOpenRegionDialog() {
        if (!isVideoFragmentAvailable && !SettingsManager.UserRegion.isRegionDialogShowing(MainActivity.this)) {
            SettingsManager.UserRegion.setRegionDialogShowing(MainActivity.this);
            DialogRegion dialogRegion = new DialogRegion();
            dialogRegion.showDialogRegion(MainActivity.this, is_day_theme, SettingsManager.UserRegion.getRegionData(MainActivity.this));
            dialogRegion.setDialogRegionInterface(new DialogRegion.DialogRegionInterface() {

                @Override
                public void needChangeRegion() {
                    if (menuClass != null) menuClass.showFromMenuSettings(MainActivity.this);
                }

                @Override
                public void userAcceptRegion() {
                    SettingsManager.UserRegion.setUserRegion(MainActivity.this.getApplicationContext(), SettingsManager.UserRegion.getUserDataAutoRegion(MainActivity.this.getApplicationContext()));
                    SettingsManager.UserRegion.setUserIsNotIgnoreRegion(MainActivity.this.getApplicationContext());

                    initializeDownloadLogic();
                }

                @Override
                public void
                userDismissRegion() {
                }
            });
        }
    }

    /**
     * Replaces any earlier map with a fresh one holding two fixed entries.
     */
    private void setUpRegionMediaParameters() {
        regionMediaParameters = new HashMap<>();
        regionMediaParameters.put("p1", "cmilp");
        regionMediaParameters.put("p2", "gmjh");
    }

    /**
     * The player's back action goes through the same onBackPressed path as the hardware key.
     */
    @Override
    public void onBackPressPlayer() {
        onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every touch-down closes the soft keyboard before the event is dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Theme and colors are reloaded on every resume so changes made elsewhere apply. A player
     * whose isVideoFragmentAvailable is false has already been completed, so it is removed and
     * full screen is left; with no player the container is only hidden. The notification check
     * runs last.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onPause = false;

        is_day_theme = TLoader.getTheme(this); // ui update

        themeLoad();

        // Before the first client-settings reply arrives, the request from onCreate is still
        // pending, so no second request is made.
        if (is_gettingClient) resumeGetClientSettings();

        checkNeedUpdatePlaylist();

        if (fragmentPlayer == null) {
            playerContainer.setVisibility(View.GONE);
            isVideoFragmentAvailable = false;
        } else {
            if(!isVideoFragmentAvailable && !isFinishing()) {
                removeFragmentPlayer();
                setUnFullScreenMode();
            }
        }

        checkOpeningFromNotification();
    }

    /**
     * Resume-mode refresh: failures only record a bad response, and success runs
     * parseClientSettings with startUp false, which reloads only on a time zone change.
     */
    private void resumeGetClientSettings() {
        DownloadClientSettings dcs = new DownloadClientSettings();
        dcs.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadError() {
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadException(Exception exception) {
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), false);
            }

            @Override
            public void callBackDownloadSuccess(String response) {
                parseClientSettings(response, false);
                SettingsManager.UserTimeZone.setClientSettingsGoodResponse(getApplicationContext(), true);
            }
        });
        dcs.loadingCs(UserAgent.getUserAgent(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        onPause = true;
    }

    /**
     * A one-shot request set elsewhere: the download starts and the flag is cleared so the next
     * resume does not repeat it.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Splits the payload on ":" and trims each part. "open_channel: 15" becomes "open_channel" and
     * "15" and opens channel 15; payloads with any other number of parts, such as
     * "open_channel:1:2", and other commands are ignored.
     */
    void parseActionFromNotification(String payload) {
        String[] strings = payload.split(":");

        for (int i = 0; i < strings.length; i++) strings[i] = strings[i].trim();

        if (strings.length == 2) {
            final String command = strings[0];
            final String value = strings[1];

            if (command.equals("open_channel")) findChannelAndOpenFromNotification(value);
        }
    }

    /**
     * Player keys act only while the player is set to play. Left and right switch channels unless
     * minimized or the EPG panel is open; Enter or center shows the controls, or maximizes a
     * minimized player; up toggles the EPG layer; down changes the crop. On the grid in TV mode,
     * left from the first column moves focus to the settings button. Every key still reaches
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(isVideoFragmentAvailable) {
            if (fragmentPlayer != null && fragmentPlayer.getPlayWhenReady()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (!availableMinWindow && !fragmentPlayer.getVisibilityEpgPanel()) {
                        fragmentPlayer.controlPrev();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (!availableMinWindow&& !fragmentPlayer.getVisibilityEpgPanel()) {
                        fragmentPlayer.controlNext();
                    }
                } else if(keyCode == KeyEvent.KEYCODE_ENTER | keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (!availableMinWindow) {
                        fragmentPlayer.showPlayerController();
                    } else {
                        // Maximizing from the minimized window: full screen first, then the window
                        // callback, then the fragment is told it is no longer minimized.
                        setFullScreenMode();
                        onMaximizeWindow();

                        fragmentPlayer.setMinimize(false);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (!availableMinWindow) fragmentPlayer.fragmentEpgLayer();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!availableMinWindow) fragmentPlayer.setVideoCrop();
                }
            }

        } else {
            if(tv_mode && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                ChannelsFragment fragment = channelsFragment;
                if (fragment != null) {
                    ChannelsAdapter adapter = fragment.getChannelsAdapter();
                    if(adapter != null) {
                        boolean isCurrentFocusOnFirstColumn = adapter.isCurrentFocusOnFirstColumn();
                        if(isCurrentFocusOnFirstColumn) {
                            ImageView menuButton = menuSettings;
                            if(menuButton != null) {
                                menuButton.requestFocus();
                                adapter.clearFocus();
                            }
                        }
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpdatedResponse(JSONObject response) {
        updateChannelList(response);
    }

    /**
     * A missing "valid" field is ignored; the list is still saved and shown.
     */
    @Override
    public void updateChannelList(JSONObject response) {
        channelList = JSONparser.ParseChannelsFromJson(response);
        try { FileManager.saveValid(getApplicationContext(),response.getString("valid")); } catch (JSONException e) { }
        FileManager.saveResponse(getApplicationContext(),channelList);
        createChannelsFragment();
    }

    /**
     * isVideoFragmentAvailable is cleared first, so key handling and onResume treat the player as
     * gone during teardown. The player is released, blocked and stopped from checking the network
     * before its container is hidden, the main view returns and the fragment is removed. The
     * fragmentPlayer field keeps the old instance until openVideo replaces it.
     */
    private void completePlayer(){
        // CDN information is refreshed on leaving the player only when the list-loading CDN flag
        // from cdn_status is set.
        if(SettingsManager.getUseCDNFlagQUESTION(this.getApplicationContext(), true))
            downloadInfoFromUseCdn();

        isVideoFragmentAvailable = false;

        fragmentPlayer.setBackPress();
        fragmentPlayer.releasePlayer();

        fragmentPlayer.setBlock(true);
        fragmentPlayer.setEnableCheckingNetworking(false);

        hidePlayerContainer();

        activityMainView.setVisibility(View.VISIBLE); // restore main container

        removeFragmentPlayer();
    }

    @Override
    public void onCompletePlaying() {
        completePlayer();
    }

    /**
     * Skipped while a video is open; otherwise the soft input is closed for the decor view's
     * window.
     */
    private void hideKeyboard() {
        if (!isVideoFragmentAvailable) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void sendReporting(String result) { }

    /**
     * Requests the information endpoint and passes its response, or an empty string on any
     * failure, to sendReporting.
     */
    private void setReport() {
        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadError() {
                sendReporting("");
            }

            @Override
            public void callBackDownloadException(Exception exception) {
                sendReporting("");
            }

            @Override
            public void callBackDownloadSuccess(String response) {
                sendReporting(response);
            }
        });
        downloadInformation.loadingRequestInformation();
    }

    /**
     * The layout follows the theme; Yes sends the report and then dismisses, No only dismisses.
     */
    private void openReportDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (is_day_theme) dialog.setContentView(R.layout.lI11I1lIII);
        else dialog.setContentView(R.layout.lllIlll1lI);

        Button yes = dialog.findViewById(R.id.Il11I1I1I1);
        Button no = dialog.findViewById(R.id.lII11Il1l1);

        yes.setOnClickListener((View v) -> {
            setReport();
            dialog.dismiss();
        });

        no.setOnClickListener((View v) -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Waits until a channel map exists, then acts on the launching intent's payload; it runs on
     * every onResume while that extra is present.
     */
    void checkOpeningFromNotification() {
        if (channelList == null || channelList.getChannelList() == null) return;
        if (getIntent().getStringExtra(".extra.payload") != null) {
            parseActionFromNotification(Objects.requireNonNull(getIntent().getStringExtra(".extra.payload")));
        }
    }

    /**
     * Finds the channel's index in the id list, for example ids a, b, c and id b give position 1.
     * The player opens only when the channel exists in the map and its id is in the list.
     */
    void findChannelAndOpenFromNotification(String id) {
        Channel current = channelList.getChannelList().get(id);
        ArrayList<String> ids = (ArrayList<String>) channelList.getIds();
        int position = -1;

        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(id)) {
                position = i;
                break;
            }
        }

        if (current != null && position >= 0) openVideo(current, position); // open video fragment player from notification
    }

    /**
     * The custom keyboard container starts hidden.
     */
    private void initCustomKeyboard() {
        keyboardView = findViewById(R.id.IlIl1lI1Il);
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * The first call builds the grid fragment with the current list and puts it in the grid
     * container; later calls only hand it the new list. The grid is then shown and favourites
     * hidden.
     */
    private void createChannelsFragment() {
        if (channelsFragment == null) {
            channelsFragment = ChannelsFragment.createChannelsFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("channels_items", channelList);
            bundle.putBoolean("is_favourite", false);

            channelsFragment.setArguments(bundle);

            // The information panel is hidden once a list fragment exists.
            runOnUiThread(() -> relative_information.setVisibility(View.GONE));

            channelsFragment.setOnChannelFragmentInterface(this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.l1IlIl11ll, channelsFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();

        } else channelsFragment.updateChannelsList(channelList);

        allChannelsContainer.setVisibility(View.VISIBLE);
        favChannelsContainer.setVisibility(View.INVISIBLE);

        updateFavouriteIcon(false);
    }

    /**
     * Mirrors createChannelsFragment for the favourites container and makes favourites the visible
     * list.
     */
    private void createFavouriteChannelsFragment() {
        if(favouriteFragment == null) {
            favouriteFragment = ChannelsFragment.createChannelsFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("channels_items", channelList);
            bundle.putSerializable("is_favourite", true);

            favouriteFragment.setArguments(bundle);

            favouriteFragment.setOnChannelFragmentInterface(MainActivity.this);

            runOnUiThread(() -> relative_information.setVisibility(View.GONE));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.lI1lIIll1l, favouriteFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();

        } else favouriteFragment.updateChannelsList(channelList);

        allChannelsContainer.setVisibility(View.INVISIBLE);
        favChannelsContainer.setVisibility(View.VISIBLE);

        updateFavouriteIcon(true);
    }

    /**
     * In minimized mode the existing player only jumps to the new position. Otherwise a second
     * open while a player is playing is ignored, any old player is removed in its own transaction,
     * and a new one is built from the grid adapter's list, the channel and its position. The menu
     * and main view are hidden only when the transaction commits, but isVideoFragmentAvailable is
     * set at once.
     */
    @Override
    public void openVideo(Channel channel, int position) {
        post_flag = false;

        if (!availableMinWindow) {

            if(fragmentPlayer != null && fragmentPlayer.getPlayWhenReady()) return;

            playerContainer.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (fragmentPlayer != null) {
                try {
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();

                    transaction2.remove(fragmentPlayer);
                    transaction2.commitAllowingStateLoss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                fragmentPlayer = null;
            }

            fragmentPlayer = VideoFragment.createFragmentPlayer();

            Bundle bundle = new Bundle();
            bundle.putSerializable("channel_list", channelsFragment.getChannelsAdapter().getChannelList());
            bundle.putSerializable("channel", channel);
            bundle.putInt("position", position);
            fragmentPlayer.setArguments(bundle);

            fragmentPlayer.setOnPlayAllow(true);

            fragmentPlayer.setPlayerInterface(this);
            fragmentPlayer.setBlock(false); // flag for block player
            fragmentPlayer.setEnableCheckingNetworking(true);

            transaction.replace(R.id.IllIII1I1I, fragmentPlayer);
            transaction.runOnCommit(() -> {
                setNavigationViewVisibility(View.GONE);
                activityMainView.setVisibility(View.GONE);
            });
            transaction.commitAllowingStateLoss();

            isVideoFragmentAvailable = true;

        } else fragmentPlayer.updateVideoPosition(position);
    }

    /**
     * Steps by 5 percent and clamps to 0 to 100. Only the first call reads the system setting,
     * scaled from 0 to 255: 128 gives 128*100/255 = 50, and an upward step gives 55, applied as
     * window brightness 0.55. The system setting is never written; a missing setting is caught and
     * printed.
     */
    @Override
    public void changeBrigness(boolean upper) {
        final int ratio = 5;
        int value = upper ? ratio : -ratio;
        float curBrightnessValue;

        try {
            if (brightnees_save == -1) brightnees_save = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;

            brightnees_save = brightnees_save + value;

            if(brightnees_save < 0) brightnees_save = 0;
            else if(brightnees_save > 100) brightnees_save = 100;

            curBrightnessValue = (float) brightnees_save / 100;

            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
            layoutpars.screenBrightness = curBrightnessValue;
            getWindow().setAttributes(layoutpars);

            if(fragmentPlayer != null) fragmentPlayer.setBrightness(brightnees_save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day and night branches set colors on the same views and swap the menu button backgrounds
     * and settings icon.
     */
    private void themeLoad() {
        if (is_day_theme) {
            mainRoot.setBackgroundColor(getResources().getColor(2131099739));
            activityMainView.setBackgroundColor(getResources().getColor(2131099739));
            activityMenuView.setBackgroundColor(getResources().getColor(2131099752));
            allChannelsContainer.setBackgroundColor(getResources().getColor(2131099739));
            favChannelsContainer.setBackgroundColor(getResources().getColor(2131099739));

            setNavigationViewBackgroundColor(getResources().getColor(R.color.IIll1I1111));

            menuSettings.setBackground(getResources().getDrawable(R.drawable.lIlIlllIl1));
            menuSettings.setImageResource(2131231268);

            menuCtvInfo.setBackground(getResources().getDrawable(R.drawable.lIlIlllIl1));

            msgError.setTextColor(Color.BLACK);
            reconnectButton.setTextColor(Color.BLACK);

        } else {

            mainRoot.setBackgroundColor(getResources().getColor(2131099738));
            activityMainView.setBackgroundColor(getResources().getColor(2131099738));
            activityMenuView.setBackgroundColor(getResources().getColor(R.color.Il1IlI11I1));
            allChannelsContainer.setBackgroundColor(getResources().getColor(2131099738));
            favChannelsContainer.setBackgroundColor(getResources().getColor(2131099738));

            setNavigationViewBackgroundColor(getResources().getColor(R.color.I11111l1II));

            menuSettings.setBackground(getResources().getDrawable(2131230834));
            menuSettings.setImageResource(2131231269);

            menuCtvInfo.setBackground(getResources().getDrawable(2131230834));

            msgError.setTextColor(Color.WHITE);
            reconnectButton.setTextColor(Color.WHITE);
        }

        if(toolbarSettings != null) toolbarSettings.setToolbarTheme(is_day_theme);

        if(toolbarSettings != null) toolbarSettings.setToolbarTheme(is_day_theme);
    }

    /**
     * Stops playback, calls the fragment's onStop directly and removes it with state loss allowed;
     * the field keeps the instance.
     */
    private void removeFragmentPlayer(){
        if (fragmentPlayer != null) {
            fragmentPlayer.setOnPlayAllow(false);
            fragmentPlayer.pausePlaying();
            fragmentPlayer.onStop();

            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();

            transaction2.remove(fragmentPlayer);
            transaction2.commitAllowingStateLoss();

        }
    }

    private void setNavigationViewVisibility(int state) {
        scrollViewActivityMainMenu.setVisibility(state);
    }

    /**
     * Shows the fixed playlist error text and the reconnect button.
     */
    private void visibleError() {
        msgError.setText("Ошибка получения плейлиста. Пожалуйста проверьте или поменяйте свое интернет соединение, а так же проверьте корректно ли настроены дата/время на вашем устройстве.");
        reconnectButton.setVisibility(View.VISIBLE);

        msgError.setVisibility(View.VISIBLE);
    }

    private void setNavigationViewBackgroundColor(int color) {
        scrollViewActivityMainMenu.setBackgroundColor(color);
    }

    /**
     * Back is handled in stages: an open EPG panel consumes it; otherwise the player's timers are
     * removed. Cast playback is then stopped and nothing else happens. Next, full screen is left
     * and an open player is completed, restoring the menu with a linear layout in multi-window
     * mode and a grid otherwise. With no player, a press at 0 s shows a toast, a press at 1.5 s
     * leaves the activity, and a press at 2.5 s shows the toast again.
     */
    @Override
    public void onBackPressed() {
        boolean allow_back_press = true;

        // player care navigation
        if(fragmentPlayer != null) {
            if (fragmentPlayer.getVisibilityEpgPanel()) {
                fragmentPlayer.hideRelativeLayoutFragmentEpg();
                allow_back_press = false;
            } else fragmentPlayer.timerRemove(); }

        if (allow_back_press) {

            if(fragmentPlayer != null && fragmentPlayer.isCastPlaying()) {
                stopCast();
                return;
            }

            setUnFullScreenMode();

            if (isVideoFragmentAvailable) {

                completePlayer();

                setNavigationViewVisibility(View.VISIBLE);

                if(isDoubleScreen()) {
                    if(channelsFragment != null) channelsFragment.setLinearLayoutManager();
                    if(favouriteFragment != null) favouriteFragment.setLinearLayoutManager();
                } else {
                    if(channelsFragment != null) channelsFragment.setGridLayoutManager();
                    if(favouriteFragment != null) favouriteFragment.setGridLayoutManager();
                }
            } else {
                if (isDoubleClick) {
                    super.onBackPressed();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.l1IIlI1lI1), Toast.LENGTH_LONG);
                    toast.show();
                    isDoubleClick = true;
                    Handler handlerDoubleClick = new Handler();
                    handlerDoubleClick.postDelayed(() -> isDoubleClick = false, 2000);
                }
            }
        }
    }

    /**
     * Hides the navigation and status bars and keeps the screen on; sticky immersive mode is added
     * only from KitKat, where it exists.
     */
    private void setFullScreenMode() {
        MainActivity.this.runOnUiThread(() -> {
            int  uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(uiOption);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    @Override
    public void needToFullScreen() {
        setFullScreenMode();
    }

    /**
     * Undoes setFullScreenMode on the UI thread by clearing keep-screen-on and the system UI
     * flags.
     */
    private void setUnFullScreenMode() {
        MainActivity.this.runOnUiThread(() -> {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        });
    }

    private void hidePlayerContainer() {
        if (playerContainer.getVisibility() != View.GONE) {
            playerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the player's volume, or 1 when no player exists.
     */
    private float getVolume() {
        float volume;

        if(fragmentPlayer != null)
            volume = fragmentPlayer.getVolume();
        else volume = 1;

        return volume;
    }

    /**
     * Forwards cast readiness to the player; exceptions from the fragment are printed rather than
     * thrown.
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

    @Override
    public void sendReportOnChannel(Channel ch) {
        openReportDialog();
    }

    /**
     * Drag handling for the favourites list, with no effect when trashCan is null. Location events
     * tint the trash can whenever the drag crosses trashCanCoords, highlight the drop slot below
     * it, and auto-scroll in the outer quarters: with a height of 1920, y above 1440 scrolls down
     * and y at or below 480 scrolls up. On drag end, a drop at or above the threshold removes the
     * favourite, and a drop at y up to favListCount reorders.
     */
    @Override
    public void setOnStartDrag(View v, Channel channel, int favListCount, int singleCellHeight) {
        if(trashCan == null) return;

        trashCanCoords = getResources().getDimension(R.dimen.I1IlIl1lII);
        deleted = false;
        x_pos = 0;
        y_pos = 0;

        // The drag carries empty clip data; the listener only uses the event positions.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
        // startDragAndDrop replaces startDrag from Android N onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) v.startDragAndDrop(data, shadowBuilder, null, 0);
        else v.startDrag(data, shadowBuilder, null, 0);

        trashCan.setVisibility(View.VISIBLE);
        trashCan.setColorFilter(getResources().getColor(is_day_theme ? R.color.I11111l1II : R.color.IIll1I1111), PorterDuff.Mode.SRC_ATOP);
        toolbarSettings.hideElements();

        favouriteButton.setVisibility(View.INVISIBLE);
        final int height = getResources().getDisplayMetrics().heightPixels;

        mainRoot.setOnDragListener((View v1, DragEvent event) -> {
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_LOCATION:
                    x_pos = event.getX();
                    y_pos = event.getY();

                    if (!deleted) {
                        if (event.getY() <= trashCanCoords) {
                            trashCan.setColorFilter(getResources().getColor(R.color.I11I1IlIlI), PorterDuff.Mode.SRC_ATOP);
                            deleted = true;
                        }
                    } else {
                        if (event.getY() > trashCanCoords) {
                            trashCan.setColorFilter(getResources().getColor(is_day_theme ? R.color.I11111l1II : R.color.IIll1I1111), PorterDuff.Mode.SRC_ATOP);
                            deleted = false;
                        }
                    }

                    if(y_pos <= trashCanCoords) {
                        favouriteFragment.clearColor(is_day_theme);

                        if (!deleted) {
                            if (event.getY() <= trashCanCoords) {
                                trashCan.setColorFilter(getResources().getColor(R.color.I11I1IlIlI), PorterDuff.Mode.SRC_ATOP);
                                deleted = true;
                            }
                        } else {
                            if (event.getY() > trashCanCoords) {
                                trashCan.setColorFilter(getResources().getColor(!is_day_theme ? R.color.IIll1I1111 :R.color.I11111l1II), PorterDuff.Mode.SRC_ATOP);
                                deleted = false;
                            }
                        }

                    } else favouriteFragment.movedColor(x_pos, y_pos, is_day_theme);

                    if(y_pos > (height * 3) / 4) {
                        if(favouriteFragment != null) favouriteFragment.downScroll();
                    } else if (y_pos <= height / 4){
                        if(favouriteFragment != null) favouriteFragment.upperScroll();
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    favouriteButton.setVisibility(View.VISIBLE);
                    trashCan.setVisibility(View.GONE);
                    toolbarSettings.showElements();

                    // Both outcomes reload the list from storage through updateFavouriteList
                    // before refreshing the fragment, so the fragment shows the persisted state.
                    if(favouriteFragment != null) {
                        if (y_pos <= trashCanCoords) {
                            toolbarSettings.clearQuery();
                            channel.setFav_flag(false);
                            FileManager.delFavChannel(this, channel);
                            updateFavouriteList();
                            favouriteFragment.updateChannelsList(channelList);
                        } else if(y_pos <= favListCount) {
                            favouriteFragment.shuffle(x_pos, y_pos, singleCellHeight);
                            updateFavouriteList();
                            favouriteFragment.updateChannelsList(channelList);
                        }
                    }
                    break;
            }
            return true;
        });
    }

    /**
     * Reloads the saved list from preferences and marks each saved favourite's channel; favourite
     * ids that are absent from the list are skipped.
     */
    private void updateFavouriteList() {
        channelList = FileManager.loadResponse(this.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE));
        List<Channel> favList = FileManager.loadFavChannels(this);
        for(int i = 0; i < favList.size(); i++){
            String id = favList.get(i).getId();
            if (channelList.getChannelList().get(id) != null){
                channelList.getChannelList().get(favList.get(i).getId()).setFav_flag(true);
            }
        }
    }

    private void updateFavouriteIcon(boolean isFavouriteList) {
    }

    /**
     * Stops the cast, drops the reference, reinitializes and tells the player the cast ended; any
     * exception is printed.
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
     * Refreshes CDN information on a channel switch only when the switch flag from cdn_status is
     * set.
     */
    @Override
    public void downloadCdnInfoFromChannelSwitch() {
        if(SettingsManager.getUseCDNFlagQUESTION(this.getApplicationContext(), false))
            downloadInfoFromUseCdn();
    }

    /**
     * A reply without a boolean CDNStatus, or one that does not parse, sets the trigger to false;
     * network errors leave it unchanged.
     */
    private void downloadInfoFromUseCdn() {
        DownloadInformation information = new DownloadInformation();
        information.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadError() {}

            @Override
            public void callBackDownloadException(Exception exception) {}

            @Override
            public void callBackDownloadSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("CDNStatus");
                    SettingsManager.Player.setUseCDNTrigger(getApplicationContext(), status);
                } catch (Exception ignore) {
                    SettingsManager.Player.setUseCDNTrigger(getApplicationContext(), false);
                }
            }
        });
        information.loadingRequestInformation();
    }

    /**
     * Acts only when the player is minimized while in multi-window mode: the player window is
     * maximized and switched to double mode.
     */
    private void configurationChangeProcedure() {
        // Map to doubleMode
        if (availableMinWindow && isDoubleScreen()) {
            if (channelsFragment != null) onMaximizeWindow();
            if (fragmentPlayer != null) fragmentPlayer.setDoubleMode();
        }
    }
}
