/*
 * Shows a list of TV channels in a RecyclerView, using a single-column linear layout in portrait
 * and a grid in landscape, with the ChannelList and a favourites flag taken from the fragment
 * arguments. When the adapter asks for a channel's EPG, the fragment checks with the host,
 * downloads one schedule at a time and saves the result through FileManager before handing it to
 * the adapter. If the fetch is refused or fails, a 24-hour placeholder schedule is used instead.
 * While the view exists, a handler redraws the list every 60 s, and 3 s after creation an expired
 * playlist is downloaded again and passed to the host. The host drives key-style scrolling and
 * drag-and-drop reordering through the public methods and receives events through
 * ChannelsFragmentInterface.
 */
package alnera.ru.ctv.Fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Adapters.ChannelsAdapter;
import alnera.ru.ctv.Adapters.Interfaces.OnDragChannels;
import alnera.ru.ctv.Download.DownloadEpg;
import alnera.ru.ctv.Download.DownloadPlaylist;
import alnera.ru.ctv.Download.Interface.IDownloadEpgInterface;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;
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

    private ChannelsAdapter channelsAdapter;
    private RecyclerView recyclerChannels;
    private View viewMem;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    private Runnable runableUpdate;
    private Handler handlerUpdate;

    /**
     * Replaced whole by updateChannelsList; the adapter gets the new list too.
     */
    private ChannelList channelList;

    /**
     * Host callbacks; openVideo and long-click use it without a null check, so the host must set
     * it before the list is touched.
     */
    private ChannelsFragmentInterface channelsFragmentInterface;

    /**
     * down_flag and up_flag let each scroll direction move at most one step per second.
     */
    private boolean down_flag = true;
    private boolean up_flag = true;

    /**
     * True while an EPG download is in flight, so upDateProgramProc runs one request at a time.
     */
    private boolean flagTurnUpdate = false;

    private boolean isFavouriteList;
    private TextView helpFavourite;

    /**
     * Tells the scroll methods which layout manager is attached.
     */
    private boolean is_grid_layout = false;

    public static ChannelsFragment createChannelsFragment(){
        return new ChannelsFragment();
    }

    /**
     * Computed once by calculateColumns and reused for every later layout, including after
     * rotation.
     */
    private Columns columns;
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "channels_items" and "is_favourite"; createChannelsFragment
        // sets none, so the caller must add them.
        channelList = (ChannelList) getArguments().getSerializable("channels_items");
        isFavouriteList = getArguments().getBoolean("is_favourite");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        // Stored first because calculateColumns and getWidthDisplay read this field during
        // setUpChannels.
        context = getContext();
        // Views must be found before setUpChannels, which attaches the adapter to
        // recyclerChannels.
        setUpControls(view);
        setUpChannels();
        checkValidate();
        return view;
    }

    public void updateChannelsList(ChannelList channelList){
        this.channelList = channelList;
        checkFavourites();
        if(channelsAdapter != null){
            // Posting defers the adapter swap to the view's message queue, after any layout pass
            // in progress.
            recyclerChannels.post(new Runnable() {
                @Override
                public void run() {
                    channelsAdapter.updateChannelList(channelList);
                }
            });
        }
    }

    /**
     * Only for the favourites list: shows the hint when no channel in the list is marked
     * favourite, which includes an empty id list, and hides it otherwise.
     */
    private void checkFavourites() {
        if(isFavouriteList && channelList != null && channelList.getChannelList() != null){
            boolean isFavourite = false;
            for (String tag : channelList.getIds()) {
                if(channelList.getChannelList().get(tag).getFav_flag()){
                    isFavourite = true;
                    break;
                }
            }
            if(!isFavourite){
                helpFavourite.setVisibility(View.VISIBLE);
            }else if(isFavourite){
                helpFavourite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Waits 3000 ms, then compares the saved validity stamp with the user's minute time zone and
     * re-downloads the playlist only when it is no longer valid.
     */
    private void checkValidate(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isValidate = TimeEpg.checkValidate(FileManager.loadValid(context), SettingsManager.UserTimeZone.getUserMinutesTimeZone(context));
                if(!isValidate){
                    downloadPLaylistUpdate();
                }
            }
        }, 3000);
    }

    /**
     * On success the raw response is parsed as a JSON object and handed to the host. A parse error
     * is only printed, and the error callbacks do nothing, so a failed download leaves the current
     * list in place.
     */
    private void downloadPLaylistUpdate(){
        DownloadPlaylist downloadPlaylist = new DownloadPlaylist();
        downloadPlaylist.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String result) {
                try {
                    if(channelsFragmentInterface != null){
                        channelsFragmentInterface.updateChannelList(new JSONObject(result));
                    }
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
        // Defaults used when the fragment has no context: zone "3" and the Moscow flag off.
        String timeZoneUser = "3";
        boolean isMoscow = false;
        if(context != null){
            timeZoneUser = SettingsManager.UserTimeZone.getUserTimeZone(context);
            isMoscow = SettingsManager.UserTimeZone.getMoscowFlag(context);
        }
        downloadPlaylist.loadingPlaylist(context, timeZoneUser, isMoscow);
    }

    private void setUpControls(View view){
        recyclerChannels = (RecyclerView)view.findViewById(R.id.recyclerChannels);
        helpFavourite = (TextView)view.findViewById(R.id.helpFavorite);

        checkFavourites();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true theme status gets black hint text and a false one white; the adapter then redraws
        // every row with the same status.
        boolean status = TLoader.getTheme(getContext());

        if(helpFavourite != null){
            if(status){
                helpFavourite.setTextColor(Color.BLACK);
            }
            else{
                helpFavourite.setTextColor(Color.WHITE);
            }
        }

        if(channelsAdapter != null){
            try{
                channelsAdapter.setTheme(status);
                channelsAdapter.notifyDataSetChanged();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    private void setUpChannels(){
        // Must run before the adapter is built, because columns is passed into its constructor.
        calculateColumns();
        int orientation = getResources().getConfiguration().orientation;
        channelsAdapter = new ChannelsAdapter(getContext(), channelList, getWidthDisplay(orientation), TLoader.getTheme(getContext()), columns, isFavouriteList, isTvMode(), orientation);
        channelsAdapter.setChannelsAdapterInterface(new ChannelsAdapter.ChannelsAdapterInterface() {
            @Override
            public void needToUpgradeProgram(String id, int num) {
                if(channelsFragmentInterface != null){
                    if(channelsFragmentInterface.allowUpdateEpg(id)){
                        upDateProgramProc(id, num);
                    }
                    else{
                        downloadUnSuccess(id, num);
                    }
                }
            }

            @Override
            public void openVideo(Channel channel, int pos) {
                channelsFragmentInterface.openVideo(channel, pos);
            }

            @Override
            public void needToUpdateAdapter(int pos) {
                updateAdapter(pos);
            }

            @Override
            public void needToUpdateAdapter() {
                recyclerChannels.post(new Runnable() {
                    @Override
                    public void run() {
                        channelsAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void setOnLongClickOnChannel(View v, Channel channel, int pos) {
                channelsFragmentInterface.setOnStartDrag(v, channel, recyclerChannels.getHeight(), pos);
            }
        });
        // The adapter is attached before setLayoutManager, whose final notifyDataSetChanged reads
        // it back from the RecyclerView.
        recyclerChannels.setAdapter(channelsAdapter);
        setLayoutManager(getResources().getConfiguration().orientation);
        handlerUpdate = new Handler();
        runableUpdate = this::updateFunction;
        // The first periodic redraw comes 60 s after setup; updateFunction schedules each
        // following one.
        handlerUpdate.postDelayed(runableUpdate, 60000);
    }

    /**
     * Scrolls one item past the last visible one. For example, with items 0–9 visible out of 20 it
     * scrolls to 10, and with 19 the last of 20 it does nothing. Each call also schedules a 1000
     * ms reset of the flag, including calls that were blocked.
     */
    public void downScroll() {
        if (down_flag) {
            int pos;
            if (is_grid_layout) {
                pos = gridLayoutManager.findLastVisibleItemPosition();
            }
            else {
                pos = linearLayoutManager.findLastVisibleItemPosition();
            }
            if (pos + 1 < channelsAdapter.getItemCount()) {
                recyclerChannels.smoothScrollToPosition(pos + 1);
            }
            down_flag = false;
        }

        Handler handler = new Handler();
        handler.postDelayed(() -> down_flag = true, 1000);
    }

    /**
     * Scrolls one item above the first fully visible one. When none is fully visible the manager
     * returns -1 (RecyclerView.NO_POSITION), so pos - 1 fails the check and nothing scrolls.
     */
    public void upperScroll() {
        if (up_flag) {
            int pos;
            if (is_grid_layout) {
                pos = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
            else {
                pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
            if (pos - 1 >= 0) {
                recyclerChannels.smoothScrollToPosition(pos - 1);
            }
            up_flag = false;
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> up_flag = true, 1000);
    }

    /**
     * Finds the row under the drop point and asks the adapter to move the dragged item from
     * pos_from to that row; a point over no row is ignored.
     */
    public void shuffle(float x, float y, int pos_from) {
        View view = recyclerChannels.findChildViewUnder(x, y);
        if (view != null) {
            int pos;
            pos = recyclerChannels.getChildAdapterPosition(view);
            channelsAdapter.shuffle(pos_from, pos);
        }
    }

    /**
     * Restores the theme background of the last highlighted drop target.
     */
    public void clearColor(boolean mTheme) {
        if(viewMem != null){
            if(mTheme){
                viewMem.setBackgroundResource(R.drawable.background_channel);
            }else{
                viewMem.setBackgroundResource(R.drawable.background_channel_longnight);
            }
        }
    }

    /**
     * Clears the previous highlight when the pointer leaves that row, then highlights the row
     * under the pointer. Over empty space the old row is cleared but viewMem still points to it.
     */
    public void movedColor(float x,  float y, boolean mTheme) {
        View view = recyclerChannels.findChildViewUnder(x, y);
        if (viewMem != null && viewMem != view) {
            if(mTheme){
                viewMem.setBackground(getResources().getDrawable(R.drawable.background_channel));
            }else{
                viewMem.setBackground(getResources().getDrawable(R.drawable.background_channel_longnight));
            }
        }
        if (view != null) {
            view.setBackground(getResources().getDrawable(R.drawable.background_channel_selected));
            viewMem = view;
        }
    }

    /**
     * Any failure, for example no attached activity, counts as not TV mode.
     */
    private boolean isTvMode(){
        boolean flag;
        try{
            UiModeManager uiModeManager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                flag = true;
            }
            else {
                flag = false;
            }
        }
        catch (Exception e){
            flag = false;
        }
        return flag;
    }

    /**
     * While another download runs, this call retries itself every 300 ms until the flag clears.
     * Each callback path clears the flag, while a missing context skips the request and leaves the
     * flag unset. A successful response must be a JSON object whose "data" array holds one object
     * per program.
     */
    private void upDateProgramProc(final String channel_id, final int pos){
        if(!flagTurnUpdate){
            if(getContext() != null){
                flagTurnUpdate = true;
                DownloadEpg downloadEpg = new DownloadEpg(channel_id, SettingsManager.UserTimeZone.getUserTimeZone(getContext()), false);
                downloadEpg.setCallBackDownloadInterface(new IDownloadEpgInterface() {
                    @Override
                    public void callBackDownloadSuccess(String result, String id) {
                        try{
                            List<EpgProgramm> epgProgramms = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for(int i = 0; i < jsonArray.length(); i++){
                                epgProgramms.add(new EpgProgramm(jsonArray.getJSONObject(i)));
                            }
                            // A parse failure shows the placeholder schedule instead.
                            upgradeProgram(epgProgramms, channel_id, pos);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            downloadUnSuccess(channel_id, pos);
                        }
                        flagTurnUpdate = false;
                    }

                    @Override
                    public void callBackDownloadError() {
                        downloadUnSuccess(channel_id, pos);
                        flagTurnUpdate = false;
                    }

                    @Override
                    public void callBackDownloadException(Exception e) {
                        downloadUnSuccess(channel_id, pos);
                        flagTurnUpdate = false;
                    }
                });
                downloadEpg.loadingRequestEpg(UserAgent.getUserAgent(getContext()));
            }
        }
        else{
            Handler handler = new Handler();
            handler.postDelayed(() -> upDateProgramProc(channel_id, pos), 300);
        }
    }

    // Fills the current day with hourly placeholder programs when no EPG is available
    private void downloadUnSuccess(String id, int pos){
        try{
            List<EpgProgramm> epgProgramms = new ArrayList<>();
            long end_time = System.currentTimeMillis()/1000;
            end_time = end_time - (end_time % 86400);
            long start_time;
            for(int i = 0; i < 24; i++){
                start_time = end_time;
                end_time += 3600;
                EpgProgramm epgProgramm = new EpgProgramm(start_time, end_time, "Информация о ТВ передаче отсутствует", "Описание отсутствует");
                epgProgramms.add(epgProgramm);
            }
            upgradeProgram(epgProgramms, id, pos);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The loop stops when the adapter is gone or the view is destroyed; the next onCreateView
     * starts it again.
     */
    private void updateFunction(){
        // Reschedules itself only while an adapter exists, so clearing the adapter ends the loop.
        if(channelsAdapter != null){
            channelsAdapter.notifyDataSetChanged();
            handlerUpdate.postDelayed(runableUpdate, 60000);
        }
    }

    /**
     * Saves the schedule to storage first, then gives it to the adapter for the row at pos.
     */
    private void upgradeProgram(List<EpgProgramm> res, String id, int pos){
        FileManager.saveEpg(getActivity(), id, res);
        channelsAdapter.setEpgProgramm(id, res, pos);
    }

    /**
     * Redraws a single row on the view's queue rather than directly from the caller's thread.
     */
    private void updateAdapter(int pos){
        recyclerChannels.post(new Runnable() {
            @Override
            public void run() {
                channelsAdapter.notifyItemChanged(pos);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout managers for the new orientation and resizes the rows.
        setLayoutManager(newConfig.orientation);
    }

    @Override
    public void onDestroyView() {
        if(handlerUpdate != null){
            // Drops the pending 60 s redraw so it cannot fire against a destroyed view.
            handlerUpdate.removeCallbacks(runableUpdate);
        }
        // Cleared so the next view gets a new LinearLayoutManager instead of one still bound to
        // the destroyed RecyclerView.
        linearLayoutManager = null;
        // The adapter stops its reset loop once it leaves the list.
        recyclerChannels.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * The linear manager is reused while it exists, but the grid manager is rebuilt on every call:
     * landscape uses the cached column count, portrait a single span.
     */
    private void setUpLayoutManagers(int orientation){
        if(linearLayoutManager == null){
            linearLayoutManager = new LinearLayoutManager(getContext());
        }
        calculateColumns();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            gridLayoutManager = new GridLayoutManager(getContext(), columns.getGrid_max_columns());
        }
        else{
            gridLayoutManager = new GridLayoutManager(getContext(), 1);
        }
    }


    /**
     * Without a context, Columns(3, 1) is used. With a context, the first computed value is kept,
     * so later calls change nothing.
     */
    private void calculateColumns(){
        if(getContext() != null){
            if(columns == null){
                columns = Dimensions.calculateColumns(getContext(), 2, context.getResources().getDimension(R.dimen.dimenMarginChannel));
            }
        }
        else{
            columns = new Columns(3, 1);
        }
    }

    public void setLayoutManager(int orientation){
        setUpLayoutManagers(orientation);
        // Both checks are evaluated; the managers above are rebuilt even when this is false.
        boolean flag = recyclerChannels != null & channelsAdapter != null;
        if(flag){
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                setGridLayoutManager();
                if(channelsAdapter != null) {
                    // Landscape rows share the width less 48 dp across the grid columns, while
                    // portrait rows get the full width in one column.
                    channelsAdapter.calculateWidth(getWidthDisplay(true), columns.getGrid_max_columns());
                }
            }
            else{
                setLinearLayoutManager();
                if(channelsAdapter != null) {
                    channelsAdapter.calculateWidth(getWidthDisplay(false), 1);
                }
            }
        }
        // Forces every row to rebind with the new widths; requires recyclerChannels with an
        // adapter attached.
        recyclerChannels.getAdapter().notifyDataSetChanged();
    }

    public void setLinearLayoutManager(){
        is_grid_layout = false;
        recyclerChannels.setLayoutManager(linearLayoutManager);
    }

    public void setGridLayoutManager(){
        is_grid_layout = true;
        recyclerChannels.setLayoutManager(gridLayoutManager);
    }

    /**
     * Screen width in pixels, less 48 dp when mScreen is true. For example, 1920 px at density 2
     * gives 1920 - 96 = 1824.
     */
    private int getWidthDisplay(boolean mScreen){
        int widthDisplay;
        int max_width;
        widthDisplay = getResources().getDisplayMetrics().widthPixels;
        if(mScreen){
            max_width = (int) Dimensions.pxFromDp(context,48);
        }
        else{
            max_width = 0;
        }
        return widthDisplay - max_width;
    }

    private int getWidthDisplay(int orientation){
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            return getWidthDisplay(true);
        }
        else{
            return getWidthDisplay(false);
        }
    }

    public ChannelsAdapter getChannelsAdapter(){
        return channelsAdapter;
    }

    public void setOnChannelFragmentInterface(ChannelsFragmentInterface channelsFragmentInterface){
        this.channelsFragmentInterface = channelsFragmentInterface;
    }

    /**
     * Extends OnDragChannels, which supplies the setOnStartDrag callback used on long click.
     */
    public interface ChannelsFragmentInterface extends OnDragChannels {
        void openVideo(Channel channel, int pos);
        boolean allowUpdateEpg(String id);
        void updateChannelList(JSONObject jsonObject);
    }
}
