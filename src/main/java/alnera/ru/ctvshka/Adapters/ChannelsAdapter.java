/*
 * Lists channels with a logo, a name, the current programme title, its time range and a progress
 * bar sized as a percentage of the cell width. It also supports name filtering, a favourites-only
 * mode built from FileManager's saved list, and reordering of favourites. Binding reads channelId,
 * the displayed order, and channelHashMap, which maps ids to channels. The parallel arrays
 * channelsSorted and channelIdSorted hold the full snapshot that filtering and reordering start
 * from. When a programme has ended, the adapter looks through the cached or file-loaded EPG list.
 * It can ask the host to download EPG once per channel in each three-minute window, because a
 * Handler clears the attemptDownloaded flags on that period until the adapter is detached.
 * setChannelsAdapterInterface must be called before rows are clicked or EPG lookups run, because
 * those paths call the listener directly.
 */
package alnera.ru.ctvshka.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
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

import alnera.ru.ctvshka.Adapters.Interfaces.OnLongClickOnChannel;
import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.EpgProgramm;
import alnera.ru.mathlibrary.Columns;
import alnera.ru.mathlibrary.FileManager;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TimeEpg;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> implements Filterable {

    private Context context;
    private LayoutInflater layoutInflater;
    private EpgProgramm currentProgram;
    /**
     * Per-channel EPG cache keyed by channel id. It is filled lazily from FileManager or by
     * setEpgProgramm, and emptied by updateChannelList.
     */
    private HashMap<String, List<EpgProgramm>> hashEpgProgramm;
    private ChannelsAdapterInterface channelsAdapterInterface;
    private int width;
    private boolean flagTz = false, is_white_theme, isFavouriteList, isTvMode;
    /**
     * 180000 ms is three minutes, the period after which every channel may again request an EPG
     * download.
     */
    private int delayAttemtDownloadEpgTimeInMs = 180000;
    /**
     * True once a download has been requested for that id in the current window. Ids missing from
     * this map are never requested.
     */
    private HashMap<String, Boolean> attemptDownloaded;
    private boolean isVideoOpen = false;
    private Handler handlerClosedUpdateRunnable;
    private Runnable programmClosedUpdateRunnable;
    private HashMap<String, Channel> channelHashMap;
    /**
     * channelsSorted and channelIdSorted share indices and hold the unfiltered list. Filtering
     * reads from them, so a narrower query never permanently loses channels.
     */
    private Channel[] channelsSorted;
    private String[] channelIdSorted;
    private List<String> channelId;
    private int count_columns;
    /**
     * -1 means no row has focus, which makes both focus-edge checks return false.
     */
    private int currentPosFocus = -1;

    public ChannelsAdapter(Context context, ChannelList channelList, int width, boolean is_white_theme, Columns columns,
                           boolean isFavouriteList, boolean isTvMode, int mode) {
        this.context = context;
        this.isFavouriteList = isFavouriteList;
        this.isTvMode = isTvMode;
        this.layoutInflater = LayoutInflater.from(context);
        hashEpgProgramm = new HashMap<>();
        attemptDownloaded = new HashMap<>();
        channelId = new ArrayList<>();
        this.channelHashMap = channelList.getChannelList();

        // A normal list takes the ChannelList's id order. A favourites list takes the saved
        // favourites' order and keeps only ids present in the current map. The inner loop's test
        // does not use k, so each favourite is added at most once, and only when the id list is
        // non-empty.
        if (!isFavouriteList) {
            if (channelList.getIds() != null) {
                channelId.addAll(channelList.getIds());
            }
        } else {
            if (channelHashMap != null) {
                List<Channel> channels = FileManager.loadFavChannels(context);

                for (int i = 0; i < channels.size(); i++) {
                    for (int k = 0; k < channelList.getIds().size(); k++) {
                        if (channelHashMap.get(channels.get(i).getId()) != null) {
                            channelId.add(channels.get(i).getId());
                            break;
                        }
                    }
                }
            }
        }

        // Every listed channel starts out allowed one download request.
        for (int i = 0; i < channelId.size(); i++) {
            attemptDownloaded.put(channelId.get(i), false);
        }

        updateChannelsSorted();

        // Mode 2 is a grid, and each cell gets an equal share of the width: for example 1200 px
        // with 4 columns gives 300 px cells. Any other mode uses one full-width column.
        if (mode == 2) {
            this.width = width / columns.getGrid_max_columns();
            count_columns = columns.getGrid_max_columns();
        } else {
            this.width = width;
            count_columns = 1;
        }

        this.is_white_theme = is_white_theme;

        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be created on a Looper thread such as the main one.
        handlerClosedUpdateRunnable = new Handler();
        programmClosedUpdateRunnable = this::runnableClosedUpdate;
        handlerClosedUpdateRunnable.postDelayed(programmClosedUpdateRunnable, delayAttemtDownloadEpgTimeInMs);
    }

    /**
     * Requests only when the flag exists and is false, then sets it to true. Repeated binds inside
     * one window therefore send at most one request per channel.
     */
    private void attamptDownloadProgram(String channelId, int position) {
        try {
            if (attemptDownloaded.get(channelId) != null) {
                if (!attemptDownloaded.get(channelId)) {
                    channelsAdapterInterface.needToUpgradeProgram(channelId, position);
                    attemptDownloaded.put(channelId, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.lIl111Il1I, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String channel_id = channelId.get(position);
        final Channel channel = channelHashMap.get(channel_id);

        if (channel.getName_ru() != null) {
            holder.channelName.setText(channel.getName_ru());
        } else {
            holder.channelName.setText("...");
        }

        // currentProgram is a shared field, overwritten on each bind and then read by setTimeLine
        // and findCurrentTvProgram.
        currentProgram = channel.getCurrentProgram();
        // The default text, empty time and zero-width bar are set first, because holders are
        // recycled and would otherwise show another channel's programme.
        holder.channelEpg.setText(context.getResources().getString(2131820697));
        holder.channelTime.setText("");
        holder.timeLine.setLayoutParams(new LinearLayout.LayoutParams(0, ((LinearLayout.LayoutParams) holder.timeLine.getLayoutParams()).height));

        // The progress bar is computed only when the programme has both a start and a stop time.
        if (currentProgram != null) {
            boolean flag = currentProgram.getTimestart() != null && currentProgram.getTimestop() != null;
            if (flag) {
                setTimeLine(holder, channel, position);
            }
        } else {
            holder.channelEpg.setText(context.getResources().getString(2131820697));
        }

        Glide.with(context)
                .load(channel.getImage())
                .into(holder.channelImage);

        holder.rootView.setOnClickListener(v -> {
            channelsAdapterInterface.openVideo(channel, position);
        });

        if (is_white_theme) {
            holder.channelTime.setTextColor(Color.BLACK);
            holder.channelEpg.setTextColor(Color.BLACK);
            holder.channelName.setTextColor(Color.BLACK);
            holder.rootView.setBackground(context.getResources().getDrawable(R.drawable.l1llIlIIII));
        } else {
            holder.channelTime.setTextColor(Color.WHITE);
            holder.channelEpg.setTextColor(Color.WHITE);
            holder.channelName.setTextColor(Color.WHITE);
            holder.rootView.setBackground(context.getResources().getDrawable(R.drawable.I11IIl1l11));
        }

        // Rebuilds channelHashMap from the full snapshot and finds the channel's index in it, so
        // the player gets the position in the unfiltered list. For example, if a filter shows a
        // channel in row 0 and it is index 7 in the snapshot, openVideo receives 7. channelId is
        // not restored here.
        holder.rootView.setOnClickListener(v -> {
            int positionPlayerVideo = position;
            channelHashMap.clear();
            for (int i = 0; i < channelsSorted.length; i++) {
                channelHashMap.put(channelIdSorted[i], channelsSorted[i]);

                if(channelsSorted[i].getId().equals(channel.getId())){
                    positionPlayerVideo = i;
                }
            }
            channelsAdapterInterface.openVideo(channel, positionPlayerVideo);
        });

        // Returning true consumes the long press, so no click follows it.
        holder.rootView.setOnLongClickListener(v -> onFavouriteClick(channel, position, holder, v));

        // Records the row that gains focus, for the first-row and first-column checks below.
        holder.rootView.setOnFocusChangeListener((view, b) -> {
            if(b){
                currentPosFocus = position;
            }
        });

        if (channel.getFav_flag()) {
            holder.channelStar.setVisibility(View.VISIBLE);
        } else {
            holder.channelStar.setVisibility(View.GONE);
        }
    }

    /**
     * In TV mode a long press does nothing. A channel that is not yet a favourite is saved,
     * starred and flagged. On an existing favourite, the main list shows a toast, while the
     * favourites list forwards the row to setOnLongClickOnChannel once for each id equal to the
     * one at this position.
     */
    private boolean onFavouriteClick(Channel channel, int position, ViewHolder holder, View view) {
        if (!isTvMode) {
            if (channel.getFav_flag()) {
                if (!isFavouriteList) {
                    Toast.makeText(context, R.string.I1lI1l1III, Toast.LENGTH_LONG).show();
                } else {
                    for (int k = 0; k < channelId.size(); k++) {
                        if (channelHashMap.get(channelId.get(position)).getId().equals(channelId.get(k))) {
                            channelsAdapterInterface.setOnLongClickOnChannel(holder.itemView, channel, position);
                        }
                    }
                }
            } else {
                FileManager.addFavChannel(context, channel);
                holder.channelStar.setVisibility(View.VISIBLE);
                channel.setFav_flag(true);
            }
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return channelId.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Clears every listed channel's download flag and reposts itself, which repeats every three
     * minutes until the callbacks are removed on detach.
     */
    private void runnableClosedUpdate() {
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
        handlerClosedUpdateRunnable.removeCallbacks(programmClosedUpdateRunnable);
    }

    /**
     * On Android, Filter runs performFiltering on a worker thread and then publishResults on the
     * UI thread.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // An empty query restores the full sorted list, and channelId is refilled in
            // publishResults. Otherwise the match is a case-insensitive substring on the lowercased, trimmed
            // query, always run against the full snapshot. So both narrowing and widening a query
            // start from all channels.
            ArrayList<Channel> filterListOld = new ArrayList<>();
            if (charSequence == null || charSequence.length() == 0) {
                for (int i = 0; i < channelIdSorted.length; i++) {
                    filterListOld.add(channelsSorted[i]);
                }
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (Channel channel : channelsSorted) {
                    // Null slots in the snapshot, left for ids that had no map entry, are skipped,
                    // as are channels without a Russian name.
                    if (channel != null && channel.getName_ru() != null && channel.getName_ru().toLowerCase().contains(filterPattern)) {
                        filterListOld.add(channel);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filterListOld;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Both the map and the id list are rebuilt from the results, so binding only sees the
            // filtered channels. Results without an id are dropped.
            channelHashMap.clear();
            channelId.clear();
            List<Channel> channelsOld = new ArrayList<>();
            if (filterResults != null && filterResults.values != null) {
                channelsOld = (List<Channel>) filterResults.values;
            }
            for (int i = 0; i < channelsOld.size(); i++) {
                if (channelsOld.get(i) != null) {
                    String id = channelsOld.get(i).getId();
                    if (id != null) {
                        channelHashMap.put(id, channelsOld.get(i));
                        channelId.add(channelsOld.get(i).getId());
                    }
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Loads a channel's EPG from file into the cache on its first lookup. If the file load yields
     * null, the overload below falls through to a download request.
     */
    private void findCurrentTvProgram(Channel channel, int position) {
        String id = channel.getId();

        List<EpgProgramm> epgProgramms = hashEpgProgramm.get(id);

        if (epgProgramms == null) {
            hashEpgProgramm.put(id, FileManager.loadEpgFromId(context, id));
        }

        findCurrentTvProgram(channel, id, position);
    }

    /**
     * Scans the programmes for the one airing now, using the user's minute time-zone offset, which
     * defaults to "0" without a context. A match is stored on the channel and its row is rebound.
     * If nothing matches and TimeEpg.itIsFullLower returns false for the last entry's start, a
     * download is requested. An empty or missing list always requests one.
     */
    private void findCurrentTvProgram(Channel channel, String id, int position) {
        List<EpgProgramm> epgProgramms = hashEpgProgramm.get(id);

        String minutesTimeZone = "0";
        if (context != null) {
            minutesTimeZone = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
        }

        if (epgProgramms != null) {
            if (epgProgramms.size() > 0) {
                boolean found = false;

                for (int i = 0; i < epgProgramms.size(); i++) {
                    // The field is overwritten during the scan, so if nothing matches it keeps the
                    // last entry.
                    currentProgram = epgProgramms.get(i);

                    // The next programme is set before the time test, so when the loop breaks it
                    // points to the entry after the match.
                    if (i + 1 < epgProgramms.size()) {
                        channel.setNextCurrentProgram(epgProgramms.get(i + 1));
                    }

                    boolean flag = TimeEpg.itIsCurrentTimeProgram(currentProgram.getTimestart(), currentProgram.getTimestop(), minutesTimeZone);
                    if (flag) {
                        found = true;
                        channel.setCurrentProgram(currentProgram);
                        channelHashMap.put(id, channel);
                        channelsAdapterInterface.needToUpdateAdapter(position);

                        break;
                    }
                }

                boolean needDownloadEpg = false;
                if (!found) {
                    // Any exception from the time check leaves needDownloadEpg false, so no
                    // request is made.
                    try {
                        int index = epgProgramms.size() - 1;
                        if (!TimeEpg.itIsFullLower(epgProgramms.get(index).getTimestart())) {
                            needDownloadEpg = true;
                        }
                    } catch (Exception ex) {

                    }
                }

                if (needDownloadEpg) {
                    attamptDownloadProgram(id, position);
                }
            } else {
                attamptDownloadProgram(id, position);
            }
        } else {
            attamptDownloadProgram(id, position);
        }
    }

    /**
     * Progress is current * 100 / duration, truncated: 30 minutes into a 60-minute programme gives
     * 50, so a 300 px cell gets a 150 px bar. A value of 100 or more means the programme is over,
     * and a new current programme is looked up instead of drawing. Without a context, the hour
     * offset defaults to "3" and the minute offset to "0".
     */
    private void setTimeLine(ViewHolder holder, Channel channel, int position) {
        String timestart = currentProgram.getTimestart();
        String timestop = currentProgram.getTimestop();
        String hours_timeZone = "3";
        String minutesTimeZone = "0";

        if (context != null) {
            hours_timeZone = SettingsManager.UserTimeZone.getUserTimeZone(context);
            minutesTimeZone = SettingsManager.UserTimeZone.getUserMinutesTimeZone(context);
            flagTz = SettingsManager.UserTimeZone.getMoscowFlag(context);
        }

        long duration = TimeEpg.getDuration(timestart, timestop, minutesTimeZone);
        long current = TimeEpg.getCurrent(timestart, minutesTimeZone);
        float res = (current * 100f) / duration;
        int res_interger = (int) res;

        if (res_interger < 100) {
            holder.channelEpg.setText(currentProgram.getTitle());

            float one_parcent = width / 100f;
            float result = one_parcent * res_interger;
            // This local width shadows the cell-width field used on the line above.
            int width = (int) result;

            String epg_timeline = TimeEpg.getTimeTeleprogramm(timestart, timestop, hours_timeZone, minutesTimeZone, flagTz);
            holder.channelTime.setText(epg_timeline);

            int h = ((LinearLayout.LayoutParams) holder.timeLine.getLayoutParams()).height;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, h);
            holder.timeLine.setLayoutParams(layoutParams);
        } else {
            // If a match is found, findCurrentTvProgram calls needToUpdateAdapter(position), and
            // the rebind draws the new programme.
            findCurrentTvProgram(channel, position);
        }
    }

    /**
     * Host callbacks. needToUpgradeProgram asks for a channel's EPG, and setEpgProgramm accepts
     * such a list with the same id and position.
     */
    public interface ChannelsAdapterInterface extends OnLongClickOnChannel {
        void openVideo(Channel channel, int position);

        void needToUpgradeProgram(String id, int position);

        void needToUpdateAdapter();

        void needToUpdateAdapter(int position);
    }

    public void setChannelsAdapterInterface(ChannelsAdapterInterface channelsAdapterInterface) {
        this.channelsAdapterInterface = channelsAdapterInterface;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView channelName, channelEpg, channelTime;
        private LinearLayout timeLine;
        private ImageView channelImage, channelStar;
        private RelativeLayout rootView;

        ViewHolder(View itemView) {
            super(itemView);

            channelImage = itemView.findViewById(R.id.I1lI1I1I1I);
            channelName = itemView.findViewById(R.id.ll1ll1IlIl);
            channelEpg = itemView.findViewById(R.id.l11ll11llI);
            channelTime = itemView.findViewById(R.id.I1I111II11);
            rootView = itemView.findViewById(R.id.I1l111I1ll);
            timeLine = itemView.findViewById(R.id.IIIllllll1);
            channelStar = itemView.findViewById(R.id.lIllll1I1I);
        }
    }

    /**
     * Moves a favourite by translating adapter positions to indices in the saved list. A target
     * past the last row maps to the list size, so the item goes to the end. With A B C D, moving 0
     * to 2 gives B C A D, and moving 3 to 1 gives A D B C. The new order rebuilds the snapshot and
     * is saved to shared preferences. No notify call is made here.
     */
    public void shuffle(int positionNow, int newPosition) {
        if (positionNow != newPosition) {
            List<Channel> tempList = new ArrayList<>();
            List<Channel> listSharedPrefs = FileManager.loadFavChannels(context);
            int toIndex = newPosition < channelId.size() ? indexOfFav(listSharedPrefs, channelId.get(newPosition)) : listSharedPrefs.size();
            positionNow = indexOfFav(listSharedPrefs, channelId.get(positionNow));
            newPosition = toIndex;

            boolean flagEquals = false;

            for (int i = 0; i < listSharedPrefs.size(); i++) {
                if (i == newPosition) {
                    if (positionNow > newPosition) {
                        tempList.add(listSharedPrefs.get(positionNow));
                        tempList.add(listSharedPrefs.get(newPosition));
                    } else {
                        tempList.add(listSharedPrefs.get(newPosition));
                        tempList.add(listSharedPrefs.get(positionNow));
                    }

                    flagEquals = true;
                } else {
                    if (!(i == positionNow)) {
                        tempList.add(listSharedPrefs.get(i));
                    }
                }
            }

            // No index matched newPosition, which happens when it equals the list size, so the
            // moved item is appended.
            if (!flagEquals) {
                tempList.add(listSharedPrefs.get(positionNow));
            }

            updateHoldList(tempList);
            SharedPreferences sharedPreferences = context.getSharedPreferences(FileManager.MY_PREF, Context.MODE_PRIVATE);
            FileManager.saveFavChannels(sharedPreferences, tempList);
        }
    }

    /**
     * Replaces the map and ids, then rebuilds the snapshot and redraws. New ids get a false
     * download flag, and ids already known keep their flag. The EPG cache is emptied so programmes
     * are reloaded for the new data.
     */
    public void updateChannelList(ChannelList channelList) {
        this.channelHashMap = channelList.getChannelList();

        if (!isFavouriteList) {
            this.channelId = channelList.getIds();
        } else {
            channelId.clear();
            List<Channel> listSharedPrefs = FileManager.loadFavChannels(context);

            for (int i = 0; i < listSharedPrefs.size(); i++) {
                for (int k = 0; k < channelList.getIds().size(); k++) {
                    if (channelHashMap.get(listSharedPrefs.get(i).getId()) != null) {
                        channelId.add(listSharedPrefs.get(i).getId());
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

        if (channelsAdapterInterface != null) {
            channelsAdapterInterface.needToUpdateAdapter();
        }
    }

    /**
     * Copies the displayed order into the snapshot. Ids with no map entry leave a null slot in
     * channelsSorted at the same index.
     */
    private void updateChannelsSorted() {
        channelsSorted = new Channel[channelId.size()];
        channelIdSorted = new String[channelId.size()];

        for (int i = 0; i < channelId.size(); i++) {
            channelIdSorted[i] = channelId.get(i);

            if (channelHashMap != null) {
                if (channelHashMap.get(channelId.get(i)) != null) {
                    channelsSorted[i] = channelHashMap.get(channelId.get(i));
                }
            }
        }
    }

    /**
     * Reorders channelId and the snapshot to follow tempList and drops entries missing from the
     * snapshot. Channels are taken by index from the old snapshot, which is why the arrays are
     * reassigned only at the end.
     */
    private void updateHoldList(List<Channel> tempList) {
        List<String> sortedIds = Arrays.asList(channelIdSorted);
        List<Channel> sorted = new ArrayList<>();
        channelId.clear();

        for (int i = 0; i < tempList.size(); i++) {
            int k = sortedIds.indexOf(tempList.get(i).getId());
            if (k >= 0) {
                channelId.add(tempList.get(i).getId());
                sorted.add(channelsSorted[k]);
            }
        }
        channelIdSorted = channelId.toArray(new String[0]);
        channelsSorted = sorted.toArray(new Channel[0]);
    }

    /**
     * Returns -1 when the id is null or not in the list.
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
     * Integer division: for example 1080 px over 3 columns gives 360 px cells. A count of 0 throws
     * ArithmeticException.
     */
    public void calculateWidth(int width, int count_columns) {
        this.count_columns = count_columns;
        this.width = width/count_columns;
    }

    /**
     * Caches the list, then asks for the row to be rebound, so the next timeline pass finds the
     * list in the cache.
     */
    public void setEpgProgramm(String channelID, List<EpgProgramm> epgProgramm, int position) {
        hashEpgProgramm.put(channelID, epgProgramm);
        channelsAdapterInterface.needToUpdateAdapter(position);
    }

    public ChannelList getChannelList() {
        List<String> channelList = new ArrayList<>();
        List<String> channelListSorted = Arrays.asList(channelIdSorted);
        // The subList end is the snapshot length, and channelIdSorted always has that same length
        // because both arrays are set together.
        channelList.addAll(channelListSorted.subList(0, channelsSorted.length));
        return new ChannelList(channelHashMap, channelList);
    }

    public void setTheme(boolean is_white_theme) {
        this.is_white_theme = is_white_theme;
    }

    /**
     * With 4 columns, focus index 8 gives 8 % 4 == 0, so it is in the first column. The first-line
     * check is true for indices 0 to 3.
     */
    public boolean isCurrentFocusOnFirstColumn() {
        return (currentPosFocus != -1) && ((currentPosFocus % count_columns) == 0);
    }

    public boolean isCurrentFocusOnFirstLine() {
        return (currentPosFocus != -1) && (currentPosFocus < count_columns);
    }

    public void clearFocus(){
        currentPosFocus = -1;
    }
}
