/*
 * Lists the channels of a playlist, or only the saved favourites found in it, in one column or a
 * grid; each row has a logo, name, current program, air time and a progress bar. Rows are read
 * from channelId and the id-to-channel map, while the parallel sorted arrays hold the full order
 * that filtering, row clicks and favourite reordering draw from. Each channel's EPG is read lazily
 * from files and searched for the program on air. When none is found and the checks in
 * findCurrentTvProgram call for it, the host is asked through ChannelsAdapterInterface to download
 * it, at most once per channel per three-minute window, and hands it back via setEpgProgramm.
 */
package alnera.ru.ctv.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.OnLongClickOnChannel;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.Columns;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> implements Filterable {

    /**
     * Scratch slot for the program being drawn: onBindViewHolder sets it from the channel,
     * setTimeLine reads it, and findCurrentTvProgram overwrites it while searching, so it only has
     * meaning within one bind.
     */
    private EpgProgramm currentProgram;
    /**
     * The map taken from the ChannelList; publishResults and the row click clear and refill it in
     * place.
     */
    private HashMap<String, Channel> channelHashMap;
    /**
     * Parallel to channelIdSorted, this is the full order as of the last constructor,
     * updateChannelList or shuffle call, with a null slot where the map lacked the id. Filtering
     * reads from these, so an empty query brings every channel back.
     */
    private Channel[] channelsSorted;
    private String[] channelIdSorted;
    /**
     * Per-channel EPG cache, filled from files on first need or by setEpgProgramm, and emptied by
     * updateChannelList.
     */
    private HashMap<String, List<EpgProgramm>> hashEpgProgramm;
    /**
     * Set once a download has been requested for the id; attamptDownloadProgram asks only while it
     * is false, and runnableClosedUpdate resets it every 180000 ms, three minutes.
     */
    private HashMap<String, Boolean> attemptDownloaded;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Ids of the rows on screen, in display order; getItemCount and binding index it, and it
     * shrinks to the matches while a filter is applied.
     */
    private List<String> channelId;
    private boolean flagTz = false;
    /**
     * width is the pixel width of one cell, which the progress bar scales against.
     */
    private int width, count_columns;
    private boolean is_white_theme;

    private int delayAttemtDownloadEpgTimeInMs = 180000;

    private boolean isFavouriteList, isTvMode;

    private Handler handlerClosedUpdateRunnable;
    private Runnable programmClosedUpdateRunnable;

    private boolean isVideoOpen = false;

    private ChannelsAdapterInterface channelsAdapterInterface;

    /**
     * Last row to gain focus, read by isCurrentFocusOnFirstLine.
     */
    private int currentPosFocus = 0;

    public ChannelsAdapter(final Context context, ChannelList preChanneList, int width, boolean is_white_theme, Columns columns, boolean isFavouriteList, boolean isTvMode, int currentPlaylist) {

        this.context = context;
        this.isFavouriteList = isFavouriteList;
        this.isTvMode = isTvMode;
        inflater = LayoutInflater.from(context);
        hashEpgProgramm = new HashMap<>();
        attemptDownloaded = new HashMap<>();
        channelId = new ArrayList<>();

        channelHashMap = preChanneList.getChannelList();
        if (!isFavouriteList) {
            if (preChanneList.getIds() != null)
                channelId.addAll(preChanneList.getIds());
        }else {
            // Favourites keep their saved order. An id is kept only when the map holds it and the
            // playlist's id list is non-empty, and the inner loop breaks on its first hit, so each
            // saved entry adds at most one id.
            if (channelHashMap != null) {
                List<Channel> listFav = FileManager.loadFavChannels(context);
                for (int i = 0; i < listFav.size(); i++) {
                    for (int j = 0; j < preChanneList.getIds().size(); j++) {
                        Channel channel = channelHashMap.get(listFav.get(i).getId());
                        if (channel != null) {
                            channelId.add(listFav.get(i).getId());
                            break;
                        }
                    }
                }
            }
        }

        // Every shown id starts with no download requested.
        for (int i=0; i < channelId.size(); i++){
            attemptDownloaded.put(channelId.get(i), false);
        }

        updateChannelsSorted();

        // Playlist mode 2 lays channels in a grid: with a width of 1200 and 4 columns, each cell
        // gets 300. Any other mode uses one full-width column.
        if (currentPlaylist == 2){
            this.width = width / columns.getGrid_max_columns();
            count_columns = columns.getGrid_max_columns();
        }else {
            this.width = width;
            count_columns = 1;
        }

        this.is_white_theme = is_white_theme;

        // Built without a Looper argument, the Handler posts to the looper of the thread that
        // creates the adapter.
        handlerClosedUpdateRunnable = new Handler();

        programmClosedUpdateRunnable = () -> runnableClosedUpdate();

        // runnableClosedUpdate reposts itself, so the reset repeats every 3 minutes while
        // channelId is non-null, until the adapter leaves its list.
        handlerClosedUpdateRunnable.postDelayed(programmClosedUpdateRunnable,delayAttemtDownloadEpgTimeInMs);


    }

    /**
     * Uses integer division, so 1000 over 3 columns gives 333 per cell; count_columns must be
     * above zero. Rows already drawn keep their old bars until they bind again.
     */
    public void calculateWidth(int width, int count_columns){
        this.count_columns = count_columns;
        this.width = width / count_columns;
    }

    /**
     * A single shared Filter; as with android.widget.Filter, performFiltering runs off the main
     * thread and publishResults runs on it.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Channel> filterArray = new ArrayList<>();
            // An empty query restores the full sorted list; channelId is rebuilt in
            // publishResults.
            if (constraint == null || constraint.length() == 0) {
                for (int i=0; i < channelIdSorted.length; i++) {
                    filterArray.add(channelsSorted[i]);
                }
            } else {
                // Case-insensitive substring match on name_ru after trimming, so the query " News
                // " matches "Morning news". Channels without a name never match.
                String pattern = constraint.toString().toLowerCase().trim();
                for (Channel channel : channelsSorted) {
                    if (channel != null && channel.getName_ru() != null && channel.getName_ru().toLowerCase().contains(pattern)) {
                        filterArray.add(channel);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filterArray;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rebuilds the map and the order in place from the matches, skipping null channels and
            // null ids; the sorted arrays stay whole for later queries.
            channelHashMap.clear();
            channelId.clear();
            List<Channel> listChannel = new ArrayList<>();

            if (results != null && results.values != null)
                listChannel = (List) results.values;

            for (int i=0; i < listChannel.size(); i++){
                if (listChannel.get(i) != null){
                    String id = listChannel.get(i).getId();
                    if (id != null) {
                        channelHashMap.put(id, listChannel.get(i));
                        channelId.add(listChannel.get(i).getId());
                    }
                }
            }

            notifyDataSetChanged();

        }
    };

    /**
     * Clearing the flags lets any channel whose EPG is still missing ask for it again on its next
     * bind.
     */
    private void runnableClosedUpdate(){
        if (channelId != null) {
            for (int i = 0; i < channelId.size(); i++) {
                attemptDownloaded.put(channelId.get(i), false);
            }
            handlerClosedUpdateRunnable.postDelayed(programmClosedUpdateRunnable, delayAttemtDownloadEpgTimeInMs);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the three-minute reset loop; nothing restarts it if the adapter is attached again.
        handlerClosedUpdateRunnable.removeCallbacks(programmClosedUpdateRunnable);
    }

    /**
     * Replaces the data from a new ChannelList. Flags already set are kept, and only new ids get
     * false. The EPG cache is dropped, so rows reload their programs from files.
     */
    public void updateChannelList(ChannelList channelList) {

        channelHashMap = channelList.getChannelList();
        if (!isFavouriteList) {
            // channelId now refers to the list that getIds returns, so later filtering and
            // shuffling change that list.
            channelId = channelList.getIds();
        } else {
            channelId.clear();
            List<Channel> listFav = FileManager.loadFavChannels(context);
            for (int i = 0; i < listFav.size(); i++) {
                for (int j = 0; j < channelList.getIds().size(); j++) {
                    Channel channel = channelHashMap.get(listFav.get(i).getId());
                    if (channel != null) {
                        channelId.add(listFav.get(i).getId());
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < channelId.size(); i++) {
            if (!attemptDownloaded.containsKey(channelId.get(i))) {
                attemptDownloaded.put(channelId.get(i), false);
            }
        }

        hashEpgProgramm.clear();

        updateChannelsSorted();

        notifyDataSetChanged();

        if (channelsAdapterInterface != null){
            channelsAdapterInterface.needToUpdateAdapter();
        }


    }

    /**
     * Snapshots channelId and its channels as the full order; it has to run after channelId or the
     * map is replaced, before any filtering.
     */
    private void updateChannelsSorted(){
        channelsSorted = new Channel[channelId.size()];
        channelIdSorted = new String[channelId.size()];

        for (int i =0; i < channelId.size(); i++) {
            channelIdSorted[i] = channelId.get(i);

            if (channelHashMap != null) {
                if (channelHashMap.get(channelId.get(i)) != null) {
                    channelsSorted[i] = channelHashMap.get(channelId.get(i));
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.channel_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Rows index channelId and fetch the Channel from the map, so both must agree at every
        // position.
        final String id = channelId.get(position);
        final Channel channel = channelHashMap.get(id);

        if (channel.getName_ru() != null)
            holder.channelName.setText(channel.getName_ru());
        else
            holder.channelName.setText("...");

        currentProgram = channel.getCurrentProgram();
        // Reset first because holders are reused: the placeholder text, an empty time and a
        // zero-width bar stay when no current program is known.
        holder.channelEpg.setText(context.getResources().getString(R.string.error_tv_program));
        holder.channelTime.setText("");
        holder.timeLine.setLayoutParams(new LinearLayout.LayoutParams(0, ((LinearLayout.LayoutParams) holder.timeLine.getLayoutParams()).height));
        // A cached current program draws the bar. Without one, the EPG list is searched, which may
        // refresh this row or request a download.
        if (currentProgram != null) {
            if (currentProgram.getTimestart() != null & currentProgram.getTimestop() != null) {
                setTimeLine(holder, channel, position);
            }
        } else {
            findCurrentTvProgram(channel, position);
        }

        Glide.with(context)
                .load(channel.getImage())
                .into(holder.channelImage);

        holder.rootView.setOnClickListener(v -> channelsAdapterInterface.openVideo(channel, position));

        if (is_white_theme) {
            holder.channelTime.setTextColor(Color.BLACK);
            holder.channelEpg.setTextColor(Color.BLACK);
            holder.channelName.setTextColor(Color.BLACK);

            holder.rootView.setBackground(context.getResources().getDrawable(R.drawable.background_channel));
        }
        else {
            holder.channelTime.setTextColor(Color.WHITE);
            holder.channelEpg.setTextColor(Color.WHITE);
            holder.channelName.setTextColor(Color.WHITE);

            holder.rootView.setBackground(context.getResources().getDrawable(R.drawable.background_channel_longnight));
        }

        // Replaces the listener set above. Before opening, the map is refilled from the full
        // sorted arrays, undoing a filter's clear, and the channel's index in the full order is
        // passed on: a match shown at row 0 that is sixth overall opens with position 5. channelId
        // itself stays filtered.
        holder.rootView.setOnClickListener(v -> {
            int newPosition = position;

            channelHashMap.clear();

            for (int i=0; i < channelsSorted.length; i++){
                channelHashMap.put(channelIdSorted[i], channelsSorted[i]);

                if (channelsSorted[i].getId().equals(channel.getId())){
                    newPosition = i;
                }
            }

            channelsAdapterInterface.openVideo(channel, newPosition);

        });

        // Returning true consumes the long click, even in TV mode, where nothing else happens.
        holder.rootView.setOnLongClickListener(v -> handleFavouriteClick(channel, position, holder, v));

        holder.rootView.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                currentPosFocus = position;
            }
        });

        if (channel.getFav_flag()){
            holder.channelStar.setVisibility(View.VISIBLE);
        }else {
            holder.channelStar.setVisibility(View.GONE);
        }

    }

    /**
     * Outside TV mode, a channel that is not yet a favourite is saved, reported and starred at
     * once. For a channel that already is a favourite, the full list shows a hint, while the
     * favourites list hands the row to setOnLongClickOnChannel.
     */
    private boolean handleFavouriteClick(Channel channel, int position, ViewHolder holder, View view) {

        if (!isTvMode) {
            if (channel.getFav_flag()) {
                if (!isFavouriteList) {
                    Toast.makeText(context, R.string.help_fav_del, Toast.LENGTH_LONG).show();
                }else {
                    for (int i=0; i < channelId.size(); i++){
                        // Fires once for each entry of channelId equal to the id of the channel
                        // stored under this row's id, which normally is only the row itself.
                        if (channelHashMap.get(channelId.get(position)).getId().equals(channelId.get(i))) {
                            channelsAdapterInterface.setOnLongClickOnChannel(holder.itemView, channel, position);
                        }
                    }
                }
            } else {
                FileManager.addFavChannel(context, channel);
                ApplicationStatisticsReporter.sendAddFavorite(channel);
                holder.channelStar.setVisibility(View.VISIBLE);
                // Setting the flag on the shared Channel keeps the star when the row binds again.
                channel.setFav_flag(true);
            }
        }
        return true;
    }

    /**
     * Moves a saved favourite. The positions are the list's; they are mapped to the saved order,
     * which may hold favourites that the playlist lacks. A B C D with 0 to 2 gives B C A D; 3 to 1
     * gives A D B C. fromPosition must be inside the list; a toPosition outside it appends the item.
     */
    public void shuffle(int fromPosition, int toPosition){

        if (fromPosition != toPosition) {
            boolean flagCheck = false;
            List<Channel> oldItems = new ArrayList<>();
            List<Channel> channels = FileManager.loadFavChannels(context);
            // toIndex is resolved from the original toPosition before both are mapped, and falls
            // back to the end of the saved list.
            int toIndex = toPosition >= 0 && toPosition < channelId.size() ? indexOfFav(channels, channelId.get(toPosition)) : channels.size();
            fromPosition = indexOfFav(channels, channelId.get(fromPosition));
            toPosition = toIndex;
            // Copies the saved list, skipping the source slot and emitting the pair at the target
            // slot. For A B C D moving 3 to 1: j=1 is the target and from > to, so D then B are
            // added; j=3 is skipped, giving A D B C.
            for (int j = 0; j < channels.size(); j++) {

                if (j == toPosition) {
                    if (fromPosition > toPosition) {
                        oldItems.add(channels.get(fromPosition));
                        oldItems.add(channels.get(toPosition));
                    }else{
                        oldItems.add(channels.get(toPosition));
                        oldItems.add(channels.get(fromPosition));
                    }
                    flagCheck = true;
                }else{
                    if (j != fromPosition){
                        oldItems.add(channels.get(j));
                    }
                }

            }

            // No slot matched when the target is the end of the list, so the moved favourite goes
            // last.
            if (!flagCheck){
                oldItems.add(channels.get(fromPosition));
            }
            // The in-memory order is updated first, then the saved one. Neither step notifies the
            // adapter, so the caller must refresh the list.
            updateHoldList(oldItems);
            FileManager.saveFavChannels(context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE), oldItems);
        }

    }

    /**
     * Reorders channelId and the sorted arrays to match the given favourites, keeping only ids
     * already in channelIdSorted. Because it draws from the full arrays, a filtered view becomes
     * the full list again.
     */
    private void updateHoldList(List<Channel> list) {
        List<String> sortedIds = Arrays.asList(channelIdSorted);
        List<Channel> sorted = new ArrayList<>();
        channelId.clear();
        for (int i = 0; i < list.size(); i++) {
            int k = sortedIds.indexOf(list.get(i).getId());
            if (k >= 0) {
                channelId.add(list.get(i).getId());
                sorted.add(channelsSorted[k]);
            }
        }
        channelIdSorted = channelId.toArray(new String[0]);
        channelsSorted = sorted.toArray(new Channel[0]);
    }

    /**
     * Linear search by id; returns -1 when the id is null or absent.
     */
    private int indexOfFav(List<Channel> channels, String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (id != null && id.equals(channels.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only stored; rows pick up the colours on their next bind.
     */
    public void setTheme(boolean is_white_theme) {
        this.is_white_theme = is_white_theme;
    }

    @Override
    public int getItemCount() {
        return channelId.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView channelTime;
        private TextView channelName;
        private TextView channelEpg;
        private ImageView channelImage, channelStar;
        private LinearLayout timeLine;
        private RelativeLayout rootView;


        ViewHolder(View view) {
            super(view);
            channelImage = view.findViewById(R.id.channelImage);
            channelName = view.findViewById(R.id.channelName);
            channelEpg = view.findViewById(R.id.channelEpg);
            channelTime = view.findViewById(R.id.channelTime);
            rootView = view.findViewById(R.id.rootView);
            timeLine = view.findViewById(R.id.timeLine);
            channelStar = view.findViewById(R.id.imageStar);
        }
    }

    /**
     * Draws the progress of currentProgram, which the caller must have set. The time zone defaults
     * "3" and "0" apply only when there is no context.
     */
    private void setTimeLine(ViewHolder holder, Channel channel, int position) {
        String timestart = currentProgram.getTimestart();
        String timestop = currentProgram.getTimestop();

        String tz = "3";
        String minTz = "0";

        if (context != null) {
            tz = SettingsManager.UserTimeZone.getUserTimeZone(context);
            minTz = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
            flagTz = SettingsManager.UserTimeZone.getMoscowFlag(context);
        }

        long sense = (TimeEpg.getDuration(timestart, timestop, minTz));
        long mysense = TimeEpg.getCurrent(timestart, minTz);
        // Elapsed share in percent: a duration of 60 with 15 elapsed gives 25, and with a width of
        // 400 the bar is 4 * 25 = 100 pixels wide. A zero duration gives infinity, cast to
        // Integer.MAX_VALUE, or NaN, cast to 0, when nothing has elapsed either.
        int proc = (int)(mysense * 100.0F / sense);
        float pixel = ((float)width / 100);
        if (proc < 100) {

            holder.channelEpg.setText(currentProgram.getTitle());
            int scale = (int) (pixel * proc);

            holder.channelTime.setText(TimeEpg.getTimeTeleprogramm(timestart, timestop, tz, minTz, flagTz));
            ViewGroup.LayoutParams layoutParams = holder.timeLine.getLayoutParams();
            int height = ((LinearLayout.LayoutParams) layoutParams).height;
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(scale, height);

            holder.timeLine.setLayoutParams(pp);
        } else {
            // At 100 percent or more the program has ended, so the list is searched for the next
            // one.
            findCurrentTvProgram(channel, position);
        }
    }

    private void findCurrentTvProgram(Channel preChannel, int position) {
        final String id = preChannel.getId();

        // Loads from file only when nothing is cached. A null load leaves the slot empty, so the
        // next bind tries the file again.
        if (hashEpgProgramm.get(id) == null){
            hashEpgProgramm.put(id, FileManager.loadEpgFromId(context, id));
        }

        findCurrentTvProgram(preChannel,id, position);
    }

    private void findCurrentTvProgram(Channel channel, String id, int position) {
        final Channel currentChannel = channel;

        String minTz = "0";

        List<EpgProgramm> list = hashEpgProgramm.get(id);

        if (context != null)
            minTz = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);

        // true when the program list is still usable and no new download is needed
        boolean upToDate = false;
        if (list != null) {
            if (list.size() > 0) {

                int j;
                // Walks the list in order and stops at the first program that covers the current
                // time; by then, the channel's next program is the entry after it when one exists.
                for (j = 0; j < list.size(); j++) {
                    currentProgram = list.get(j);

                    if (j + 1 < list.size()) {
                        EpgProgramm nextProgram = list.get(j + 1);
                        currentChannel.setNextCurrentProgram(nextProgram);
                    }

                    if (TimeEpg.itIsCurrentTimeProgram(currentProgram.getTimestart(), currentProgram.getTimestop(), minTz)) {
                        currentChannel.setCurrentProgram(currentProgram);
                        channelHashMap.put(id, currentChannel);
                        // The row is asked to rebind; with currentProgram now set on the channel,
                        // it draws the bar.
                        channelsAdapterInterface.needToUpdateAdapter(position);
                        upToDate = true;
                        break;
                    }
                }

                // With no current match, no download is asked when TimeEpg.itIsFullLower holds for
                // the last entry's start time, or when that check throws. An empty or missing list
                // always asks.
                try {
                    if (!upToDate) {
                        EpgProgramm lastProgramm = list.get(list.size() - 1);
                        String last_time_stamp = lastProgramm.getTimestart();

                        if (TimeEpg.itIsFullLower(last_time_stamp)) {
                            upToDate = true;
                        } else {
                            upToDate = false;
                        }

                    }
                }catch (Exception ex){
                    upToDate = true;
                }

            } else {
                upToDate = false;
            }
        }else {
            upToDate = false;
        }

        if (!upToDate) {
            attamptDownloadProgram(id, position);
        }
    }

    /**
     * Requests a download at most once per id until runnableClosedUpdate clears the flag; ids
     * without a flag entry are never requested.
     */
    private void attamptDownloadProgram(String id, int position){
        try {
            if (attemptDownloaded.get(id) != null) {
                if (attemptDownloaded.get(id) != true) {
                    channelsAdapterInterface.needToUpgradeProgram(id, position);
                    attemptDownloaded.put(id, true);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the cached list and asks the row to rebind. The download flag stays set, so a list
     * that still lacks the current program is not requested again before the next reset.
     */
    public void setEpgProgramm(String id, List<EpgProgramm> list, int position) {
        hashEpgProgramm.put(id, list);
        channelsAdapterInterface.needToUpdateAdapter(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setChannelsAdapterInterface(ChannelsAdapterInterface channelsAdapterInterface) {
        this.channelsAdapterInterface = channelsAdapterInterface;
    }

    /**
     * Host callbacks. Binding calls several of them without a null check, so set this before the
     * list is shown.
     */
    public interface ChannelsAdapterInterface extends OnLongClickOnChannel {
        void openVideo(Channel channel, int position);

        void needToUpdateAdapter(int position);

        void needToUpgradeProgram(String id, int position);

        void needToUpdateAdapter();
    }

    /**
     * With 4 columns, focus at 3 is on the first line and focus at 4 is not.
     */
    public boolean isCurrentFocusOnFirstLine(){
        return currentPosFocus < count_columns;
    }

    /**
     * Returns the full sorted order together with the current map. After filtering, the map holds
     * only the matches unless a row click has refilled it.
     */
    public ChannelList getChannelList(){
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(channelIdSorted).subList(0, channelsSorted.length));

        return new ChannelList(channelHashMap, list);
    }
}
