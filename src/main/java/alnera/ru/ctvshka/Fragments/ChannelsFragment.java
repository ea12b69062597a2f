/*
 * Shows a channel list, or its favourites subset, in a RecyclerView that uses a single-column
 * linear layout in portrait and a multi-column grid in landscape, and rebuilds the layout on
 * orientation changes. The ChannelList and the favourite flag come from the fragment arguments. A
 * host implementing ChannelsFragmentInterface receives video opens, drag starts and freshly
 * downloaded playlists. A one-minute Handler loop redraws the adapter, and three seconds after the
 * view is created a validity check may start a playlist download through DownloadPlaylist.
 * Programme guides are fetched per channel through DownloadEpg one at a time, and a generated
 * placeholder day is saved whenever a download is refused or fails.
 */
package alnera.ru.ctvshka.Fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctvshka.Adapters.ChannelsAdapter;
import alnera.ru.ctvshka.Adapters.Interfaces.OnDragChannels;
import alnera.ru.ctvshka.Download.DownloadEpg;
import alnera.ru.ctvshka.Download.DownloadPlaylist;
import alnera.ru.ctvshka.Download.Interface.IDownloadEpgInterface;
import alnera.ru.ctvshka.Download.Interface.IDownloadInterface;
import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.Columns;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;
import alnera.ru.mathlibrary.TimeEpg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment {

    /*Variables*/
    private View viewMem;
    private RecyclerView recyclerChannels;
    private ChannelsAdapter channelsAdapter;
    private ChannelsFragmentInterface channelsFragmentInterface;
    private ChannelList channelList;
    private TextView helpFavourite;
    private boolean isFavouriteList;
    private Context context;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private Columns columns;
    /**
     * down_flag and up_flag throttle downScroll and upperScroll: each is cleared after one scroll
     * step and set again by a delayed task 1000 ms after a call.
     */
    private boolean down_flag = true;
    private boolean up_flag = true;
    private Handler handlerUpdate;
    private Runnable runableUpdate;
    /**
     * True while one EPG download is running; further requests wait by calling upDateProgramProc
     * again every 300 ms.
     */
    private boolean flagTurnUpdate = false;
    /**
     * Tells the scroll methods which layout manager to query; only setGridLayoutManager and
     * setLinearLayoutManager change it.
     */
    private boolean is_grid_layout = false;

    /*Static methods*/
    public static ChannelsFragment createChannelsFragment() {
        return new ChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present, and getArguments() returning null would throw here, so the
        // fragment has to be given an arguments Bundle before it is created.
        channelList = (ChannelList) getArguments().getSerializable("channels_items");
        isFavouriteList = getArguments().getBoolean("is_favourite");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.IlllllIl11, container, false);
        // context must be assigned before setUpChannels runs, because calculateColumns and
        // getWidthDisplay read this field.
        context = getContext();
        setUpControls(view);
        setUpChannels();
        checkValidate();

        return view;

    }

    /*Setup components*/
    @SuppressWarnings("ConstantConditions")
    private void setUpControls(View view) {
        recyclerChannels = view.findViewById(R.id.Il1lII1l1I);
        helpFavourite = view.findViewById(R.id.ll11111ll1);

        // Runs after helpFavourite is found, because checkFavourites may change its visibility.
        checkFavourites();
    }

    private void setUpChannels() {
        calculateColumns();

        int orientation = getResources().getConfiguration().orientation;

        // The width passed depends on orientation: landscape subtracts the grid margin computed in
        // getWidthDisplay, and portrait uses the full display width.
        channelsAdapter = new ChannelsAdapter(getContext(), channelList, getWidthDisplay(orientation), TLoader.getTheme(getContext()), columns, isFavouriteList, isTvMode(), orientation);
        channelsAdapter.setChannelsAdapterInterface(new ChannelsAdapter.ChannelsAdapterInterface() {
            @Override
            public void needToUpdateAdapter() {
                recyclerChannels.post(() -> channelsAdapter.notifyDataSetChanged());
            }

            @Override
            public void needToUpdateAdapter(int pos) {
                updateAdapter(pos);
            }

            @Override
            public void needToUpgradeProgram(String channelId, int pos) {
                if (channelsFragmentInterface != null) {
                    if (channelsFragmentInterface.allowUpdateEpg(channelId)) {
                        upDateProgramProc(channelId, pos);
                    } else {
                        downloadUnSuccess(channelId, pos);
                    }
                }
            }

            @Override
            public void openVideo(Channel channel, int index) {
                channelsFragmentInterface.openVideo(channel, index);
            }

            @Override
            public void setOnLongClickOnChannel(View view, Channel channel, int index) {
                channelsFragmentInterface.setOnStartDrag(view, channel, recyclerChannels.getHeight(), index);
            }
        });

        recyclerChannels.setAdapter(channelsAdapter);
        setLayoutManager(getResources().getConfiguration().orientation);

        // The handler binds to the thread calling onCreateView. The refresh loop repeats every
        // 60000 ms (one minute) and stops once the adapter is null or the view is destroyed.
        handlerUpdate = new Handler();
        runableUpdate = () -> {
            updateFunction();
        };

        handlerUpdate.postDelayed(runableUpdate, 60000);
    }

    private void calculateColumns() {
        if (getContext() != null) {
            if (columns == null) {
                // Columns are computed once and cached, and later calls reuse them; a missing
                // context replaces them with a fixed Columns(3, 1).
                columns = Dimensions.calculateColumns(getContext(), 3, context.getResources().getDimension(R.dimen.l1ll11lllI));
            }
        } else {
            columns = new Columns(3, 1);
        }
    }

    private void setUpLayoutManagers(int orientation) {
        if (linearLayoutManager == null)
            linearLayoutManager = new LinearLayoutManager(getContext());

        calculateColumns();

        // The grid manager is recreated on every call so that its span count matches the
        // orientation: the cached maximum column count in landscape and 1 in portrait. The linear
        // manager is created once and reused.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getContext(), columns.getGrid_max_columns());
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 1);
        }
    }

    public void setLayoutManager(int orientation) {

        setUpLayoutManagers(orientation);

        // The manager is swapped and item widths are recomputed only when both the list and the
        // adapter exist; the width given to the adapter is paired with the same column count the
        // grid uses.
        boolean isEnabled = (recyclerChannels != null) & (channelsAdapter != null);

        if (isEnabled) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setGridLayoutManager();

                if (channelsAdapter != null)
                    channelsAdapter.calculateWidth(getWidthDisplay(true), columns.getGrid_max_columns());
            } else {
                setLinearLayoutManager();

                if (channelsAdapter != null)
                    channelsAdapter.calculateWidth(getWidthDisplay(false), 1);
            }
        }
        recyclerChannels.getAdapter().notifyDataSetChanged();
    }

    public void setLinearLayoutManager() {
        is_grid_layout = false;
        recyclerChannels.setLayoutManager(linearLayoutManager);
    }

    public void setGridLayoutManager() {
        is_grid_layout = true;
        recyclerChannels.setLayoutManager(gridLayoutManager);
    }

    /*Communications methods*/
    public void setOnChannelFragmentInterface(ChannelsFragmentInterface channelsFragmentInterface) {
        this.channelsFragmentInterface = channelsFragmentInterface;
    }

    public void updateChannelsList(ChannelList channelList) {
        this.channelList = channelList;
        checkFavourites();

        if (channelsAdapter != null)
            recyclerChannels.post(() -> channelsAdapter.updateChannelList(channelList));
    }

    /*Shuffles*/
    public void shuffle(float x, float y, int oldIndex) {
        // Maps the drop point to the adapter position of the child under it; if the point is over
        // no child, the order is left unchanged.
        View viewOnThisPosition = recyclerChannels.findChildViewUnder(x, y);
        if (viewOnThisPosition != null) {
            int newIndex = recyclerChannels.getChildAdapterPosition(viewOnThisPosition);
            channelsAdapter.shuffle(oldIndex, newIndex);
        }
    }
    /*Colors*/
    public void movedColor(float x, float y, boolean isTheme) {
        View view = recyclerChannels.findChildViewUnder(x, y);

        // The previously highlighted view gets its theme background back as soon as the pointer is
        // over a different view or over none; viewMem keeps pointing at it until a new view is
        // highlighted.
        if (viewMem != null && viewMem != view) {
            if (isTheme)
                viewMem.setBackground(getResources().getDrawable(R.drawable.l1llIlIIII));
            else
                viewMem.setBackground(getResources().getDrawable(R.drawable.I11IIl1l11));
        }
        if (view != null) {
            view.setBackground(getResources().getDrawable(R.drawable.l1ll1111Il));
            viewMem = view;
        }
    }

    public void clearColor(boolean isTheme) {
        // Restores the last highlighted view's background without forgetting that view, so a later
        // movedColor restores it again.
        if (viewMem != null) {
            if (isTheme) {
                viewMem.setBackgroundResource(R.drawable.l1llIlIIII);
            } else {
                viewMem.setBackgroundResource(R.drawable.I11IIl1l11);
            }
        }
    }

    /*Helping*/
    private int getWidthDisplay(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return getWidthDisplay(true);
        return getWidthDisplay(false);
    }

    private int getWidthDisplay(boolean forGridView) {
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // In landscape the display width in pixels is reduced by whatever Dimensions.pxFromDp
        // returns for 48; portrait gets the raw width.
        int displayWidthForGridView = forGridView ? (int) Dimensions.pxFromDp(context, 48) : 0;
        return displayWidth - displayWidthForGridView;
    }

    private boolean isTvMode() {
        boolean ret = false;

        // Any exception, including the NullPointerException when getActivity() is null for a
        // detached fragment, makes this method return false.
        try {
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                ret = true;
            }
        } catch (Exception ignore) {
        }

        return ret;
    }

    /*Updates*/
    private void checkFavourites() {
        if (isFavouriteList) {
            boolean isExist = false;
            // For the favourites list only, the help text is shown when no channel has its
            // favourite flag set and hidden as soon as one does. Each id from getIds must map to a
            // Channel in getChannelList. With a null list or map the visibility is left as it was.
            if (channelList != null && channelList.getChannelList() != null) {
                for (String ch : channelList.getIds()) {
                    if (((Channel) channelList.getChannelList().get(ch)).getFav_flag()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    helpFavourite.setVisibility(View.VISIBLE);
                } else {
                    if (isExist)
                        helpFavourite.setVisibility(View.GONE);
                }
            }
        }
    }

    private void checkValidate() {

        // The Handler is bound to the thread that created the view. After 3000 ms the stored
        // validity is checked against the user's time zone in minutes, and a failed check starts a
        // playlist download.
        new Handler().postDelayed(() -> {

            boolean valid = TimeEpg.checkValidate(FileManager.loadValid(context), SettingsManager.UserTimeZone.getUserMinutesTimeZone(context));

            if (!valid)
                downloadPLaylistUpdate();

        }, 3000);
    }

    private void updateFunction() {
        // The loop reposts itself only while the adapter exists, so it ends by itself once the
        // adapter is gone.
        if (channelsAdapter != null) {
            channelsAdapter.notifyDataSetChanged();

            handlerUpdate.postDelayed(runableUpdate, 60000);
        }
    }

    private void updateAdapter(int pos) {
        // Posting to the RecyclerView runs the change on the view's UI thread rather than on the
        // thread that asked for it.
        recyclerChannels.post(() -> channelsAdapter.notifyItemChanged(pos));
    }

    public void upperScroll() {

        if (up_flag) {

            // Steps one item above the first fully visible one: if the first fully visible item is
            // 5 it scrolls to 4, and at 0, or at -1 when no item is fully visible, it does
            // nothing.
            int pos = is_grid_layout ? gridLayoutManager.findFirstCompletelyVisibleItemPosition() : linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            if (--pos >= 0) {
                recyclerChannels.smoothScrollToPosition(pos);
            }

            up_flag = false;
        }

        // Every call posts its own reset, so the flag returns at the latest 1000 ms after the call
        // that cleared it, and sooner if an earlier call's reset is still pending.
        new Handler().postDelayed(() -> {
            up_flag = true;
        }, 1000);
    }

    public void downScroll() {

        if (down_flag) {

            // Uses the last visible item even when it is only partly shown, and steps one past it;
            // with 10 items and item 9 visible, ++pos gives 10, which fails the bound, so no
            // scroll happens.
            int pos = is_grid_layout ? gridLayoutManager.findLastVisibleItemPosition() : linearLayoutManager.findLastVisibleItemPosition();

            if (++pos < channelsAdapter.getItemCount()) {
                recyclerChannels.smoothScrollToPosition(pos);
            }

            down_flag = false;
        }

        new Handler().postDelayed(() -> {
            down_flag = true;
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the theme flag is true the help text is black, and when it is false the text is
        // white; the flag is also passed to the adapter before every row is redrawn.
        boolean isTheme = TLoader.getTheme(getContext());

        if (helpFavourite != null) {
            if (isTheme) {
                helpFavourite.setTextColor(Color.BLACK);
            } else {
                helpFavourite.setTextColor(Color.WHITE);
            }
        }

        if (channelsAdapter != null) {
            try {
                channelsAdapter.setTheme(isTheme);
                channelsAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the pending refresh stops updateFunction from running against a destroyed view.
        if (handlerUpdate != null)
            handlerUpdate.removeCallbacks(runableUpdate);
        linearLayoutManager = null;
        // The adapter stops its reset loop once it leaves the list.
        recyclerChannels.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the layout for the new orientation; Android calls this only when the activity
        // handles configuration changes itself rather than being recreated.
        setLayoutManager(newConfig.orientation);
    }

    public ChannelsAdapter getChannelsAdapter() {
        return channelsAdapter;
    }

    private void downloadPLaylistUpdate() {

        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        // The listener runs on OkHttp's worker thread, so the host's updateChannelList is called
        // off the main thread; download errors and exceptions are ignored, and invalid JSON is
        // only printed.
        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String responseText) {
                try {
                    if (channelsFragmentInterface != null)
                        channelsFragmentInterface.updateChannelList(new JSONObject(responseText));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callBackDownloadError() {

            }

            @Override
            public void callBackDownloadException(Exception e) {

            }
        });
        // Without a context the request falls back to tz "3" with the Moscow flag off; with a
        // context, the stored time zone and Moscow flag are used.
        String tz = "3";
        boolean flagMoscow = false;
        if (context != null) {
            tz = SettingsManager.UserTimeZone.getUserTimeZone(context);
            flagMoscow = SettingsManager.UserTimeZone.getMoscowFlag(context);
        }
        downloadPlaylist.loadingPlaylist(context, tz, flagMoscow);
    }

    private void upDateProgramProc(String id, int pos) {
        // Only one EPG download runs at a time; a request that arrives while one is running is
        // retried every 300 ms with the same id and position until the flag clears.
        if (!flagTurnUpdate) {
            final String channel_id_update = id;
            final int pos_update = pos;

            // If the fragment is detached the request is dropped without setting the flag, so no
            // placeholder is written either.
            if (getContext() != null) {
                flagTurnUpdate = true;

                DownloadEpg downloadEpg = new DownloadEpg(channel_id_update, SettingsManager.UserTimeZone.getUserTimeZone(getContext()), false);

                downloadEpg.setCallBackDownloadInterface(new IDownloadEpgInterface() {
                    @Override
                    public void callBackDownloadSuccess(String response, String url) {
                        try {
                            // The response must be a JSON object with a "data" array; the flag is
                            // cleared on every callback path so that the next waiting request can
                            // proceed.
                            List<EpgProgramm> epgProgrammList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element of "data" becomes one EpgProgramm, and any parse error
                            // discards the parsed entries in favour of the placeholder schedule.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                EpgProgramm epgProgramm = new EpgProgramm(jsonArray.getJSONObject(i));
                                epgProgrammList.add(epgProgramm);
                            }
                            upgradeProgram(epgProgrammList, channel_id_update, pos_update);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadUnSuccess(channel_id_update, pos_update);
                        }
                        flagTurnUpdate = false;
                    }

                    @Override
                    public void callBackDownloadError() {
                        downloadUnSuccess(channel_id_update, pos_update);
                        flagTurnUpdate = false;
                    }

                    @Override
                    public void callBackDownloadException(Exception e) {
                        downloadUnSuccess(channel_id_update, pos_update);
                        flagTurnUpdate = false;
                    }
                });

                downloadEpg.loadingRequestEpg(UserAgent.getUserAgent(getContext()));

            }

        } else {

            new Handler().postDelayed(() -> {
                upDateProgramProc(channel_id_update, pos_update);
            }, 300);
        }
    }

    private void downloadUnSuccess(String id, int pos) {
        try {
            List<EpgProgramm> epgProgrammList = new ArrayList<>();

            // Builds 24 one-hour placeholder entries covering the current UTC day, because the
            // remainder by 86400 is taken on epoch seconds; for a current time of 90000 s, l2
            // starts at 86400 and the entries run from 86400–90000 up to 169200–172800.
            long l1 = System.currentTimeMillis() / 1000;
            long l2 = l1 - l1 % 86400; //отсечение часов минут и секунд до 00:00
            for (int i = 0; i < 24; i++) {
                l1 = l2 + 60 * 60; //увеличение на 60 минут
                epgProgrammList.add(new EpgProgramm(l2, l1, "Информация о ТВ передаче отсутствует", "Описание отсутствует"));
                l2 = l2 + 60 * 60;
            }
            upgradeProgram(epgProgrammList, id, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeProgram(List<EpgProgramm> epgProgrammList, String id, int pos) {
        // The schedule is saved to storage before the adapter row is updated, and channelsAdapter
        // must already exist.
        FileManager.saveEpg(getActivity(), id, epgProgrammList);
        channelsAdapter.setEpgProgramm(id, epgProgrammList, pos);
    }

    /*Interfaces*/
    public interface ChannelsFragmentInterface extends OnDragChannels {
        void updateChannelList(JSONObject jsonObjectFullList);

        void openVideo(Channel channel, int index);

        boolean allowUpdateEpg(String channelId);
    }
}
