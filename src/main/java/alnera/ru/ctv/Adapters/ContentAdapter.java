/*
 * Lists the channels of one playlist view (all channels, favourites, or one category) for a
 * RecyclerView and narrows them by a name search. The visible rows live in channelsFiltered, which
 * the constructor, filter and updatePlaylist rebuild from getChannels, so search results always
 * come from the current playlist and category. In TV mode an extra header row sits at adapter
 * position 0, so getItemCount, getItemViewType and onBindViewHolder all shift channel indexes by
 * one. Focus listeners record the last focused position, and onViewAttachedToWindow gives focus
 * back to that row when it reattaches. shuffle computes a new favourites order and hands it to the
 * callback without changing the adapter's own list.
 */
package alnera.ru.ctv.Adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.ContentAdapterInterface;
import alnera.ru.ctv.Adapters.Interfaces.ContentViewHolderInterface;
import alnera.ru.ctv.Adapters.ViewHolders.ContentViewHolder;
import alnera.ru.ctv.databinding.ContentItemBinding;
import alnera.ru.ctv.databinding.ContentItemGridBinding;
import alnera.ru.ctv.databinding.ContentItemHeaderBinding;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistCategory;

public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
    private Playlist playlist;
    /**
     * Rows currently shown, in adapter order without the TV header; held by reference for the
     * adapter's whole life, so it is cleared and refilled instead of replaced.
     */
    private final List<Channel> channelsFiltered = new ArrayList<>();
    private boolean tvMode;
    private boolean isWhiteTheme;
    private PlaylistCategory playlistCategory;
    private int category;
    private boolean isGridLayoutManager;
    private final ContentAdapterInterface contentAdapterInterface;
    private final ContentViewHolderInterface contentViewHolderInterface;
    /**
     * Adapter position (header included) of the last focused row; -1 means none is recorded, as
     * after a search.
     */
    private int currentFocusPosition = -1;
    private boolean isFocusRequestedFirstTime = false;
    /**
     * Stored lowercased and trimmed; null until the first search, which lets updatePlaylist tell
     * whether a search must be reapplied.
     */
    private String searchQuery;

    public static final int ITEM = 20;
    public static final int HEADER = 10;

    public ContentAdapter(Playlist playlist,
                          boolean tvMode,
                          boolean isWhiteTheme,
                          PlaylistCategory playlistCategory,
                          int category,
                          boolean  isGridLayoutManager,
                          ContentAdapterInterface contentAdapterInterface,
                          ContentViewHolderInterface contentViewHolderInterface) {
        this.playlist = playlist;
        this.tvMode = tvMode;
        this.isWhiteTheme = isWhiteTheme;
        this.playlistCategory = playlistCategory;
        this.category = category;
        this.isGridLayoutManager = isGridLayoutManager;
        this.contentAdapterInterface = contentAdapterInterface;
        this.contentViewHolderInterface = contentViewHolderInterface;
        channelsFiltered.addAll(getChannels());
    }

    /**
     * Any category other than ALL or FAVOURITES is read by the numeric category id, so that id
     * only matters for the category case.
     */
    private List<Channel> getChannels() {
        if (playlistCategory == PlaylistCategory.ALL) {
            return playlist.getChannels();
        } else if (playlistCategory == PlaylistCategory.FAVOURITES) {
            return playlist.getFavourite();
        } else {
            return playlist.getChannelsByCategory(category);
        }
    }

    private boolean isFocusOnOptionalItem() {
        return tvMode && currentFocusPosition == 1;
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed name, so an empty or blank
     * query keeps every channel. When the source list is empty nothing changes: no notify and no
     * callback.
     */
    public void filter(String request) {
        currentFocusPosition = -1;
        searchQuery = request.toLowerCase().trim();
        List<Channel> channels = getChannels();
        if (channels.size() > 0) {
            List<Channel> filtered = new ArrayList<>();
            for (Channel ch : channels) {
                if (ch.getName().toLowerCase().trim().contains(searchQuery)) {
                    filtered.add(ch);
                }
            }
            channelsFiltered.clear();
            channelsFiltered.addAll(filtered);
            notifyDataSetChanged();
            // Reports whether anything matched, passing the request as typed rather than the
            // normalised query.
            contentAdapterInterface.onSearchResult(channelsFiltered.size() > 0, request);
        }
    }

    @Override
    public int getItemCount() {
        // One more row in TV mode for the header, e.g. 4 channels give 5 rows.
        return tvMode ? channelsFiltered.size() + 1 : channelsFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!tvMode) {
            return ITEM;
        }
        return position == 0 ? HEADER : ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            holder.Bind(isWhiteTheme, contentViewHolderInterface);
        } else {
            // In TV mode position 3 reads channelsFiltered[2], because row 0 is the header.
            Channel channel = channelsFiltered.get(tvMode ? position - 1 : position);
            holder.Bind(channel, isWhiteTheme, playlist.isChannelFavourite(channel.getId()),
                    tvMode ? position - 1 : position, contentViewHolderInterface);
        }

        // The lambda keeps the position of this bind; a recycled view gets a new listener on its
        // next bind.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                currentFocusPosition = position;
            }
        });
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header layout is the same in both modes; only channel rows switch between grid and
        // list layouts.
        if (isGridLayoutManager) {
            if (viewType == HEADER) {
                return (new ContentViewHolder(ContentItemHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
            } else {
                return (new ContentViewHolder(ContentItemGridBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
            }
        } else {
            if (viewType == HEADER) {
                return (new ContentViewHolder(ContentItemHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
            } else {
                return (new ContentViewHolder(ContentItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ContentViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Focus is handled only in TV mode. The first view attached takes focus and position 0 is
        // recorded; after that a view takes focus only if it is the recorded row, so focus comes
        // back after scrolling or a data refresh.
        if (tvMode) {
            if (!isFocusRequestedFirstTime) {
                isFocusRequestedFirstTime = true;
                holder.itemView.requestFocus();
                currentFocusPosition = 0;
            } else {
                if (currentFocusPosition != -1 && currentFocusPosition == holder.getLayoutPosition()) {
                    holder.itemView.requestFocus();
                }
            }
        }
    }

    /**
     * from and to are indexes into channelsFiltered, mapped to favourites by indexOf. The moved
     * channel lands before the target when moving up and after it when moving down: favourites
     * [A,B,C,D] moving D onto B gives [A,D,B,C], moving A onto C gives [B,C,A,D].
     */
    public void shuffle(int from, int to) {
        if (from != to) {
            List<Channel> sorted = new ArrayList<>();
            List<Channel> favourites = playlist.getFavourite();
            boolean added = false;
            int indexFrom = favourites.indexOf(channelsFiltered.get(from));
            int indexTo = favourites.indexOf(channelsFiltered.get(to));
            for (int i = 0; i < favourites.size(); i++) {
                if (i == indexTo) {
                    if (indexFrom > indexTo) {
                        sorted.add(favourites.get(indexFrom));
                        sorted.add(favourites.get(indexTo));
                    } else {
                        sorted.add(favourites.get(indexTo));
                        sorted.add(favourites.get(indexFrom));
                    }
                    added = true;
                    continue;
                }

                if (i != indexFrom) {
                    sorted.add(favourites.get(i));
                }
            }

            // When the target is not among the favourites (indexTo is -1) the loop never places
            // the moved channel, so it goes to the end.
            if (!added) {
                sorted.add(favourites.get(indexFrom));
            }
            // Only the callback receives the new order; channelsFiltered stays as it was until the
            // caller supplies an updated playlist.
            if (contentAdapterInterface != null) {
                contentAdapterInterface.onFavouriteUpdatedAfterSorting(sorted);
            }
        }
    }

    /**
     * No notify here; the flag only affects view holders created after this call.
     */
    public void updateGridLayoutManager(boolean isGrid) {
        isGridLayoutManager = isGrid;
    }

    public void updatePlaylist(Playlist updatedPlaylist, PlaylistCategory category, int categoryId) {
        playlist = updatedPlaylist;
        playlistCategory = category;
        this.category = categoryId;
        channelsFiltered.clear();
        channelsFiltered.addAll(getChannels());
        // filter notifies only when the reloaded source list is non-empty, so this extra notify
        // covers an empty source that leaves no rows.
        if (searchQuery != null && searchQuery.length() > 0) {
            filter(searchQuery);
            if (channelsFiltered.size() < 1) {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * No notify here; the new theme applies to rows bound from now on.
     */
    public void updateTheme(boolean isWhite) {
        isWhiteTheme = isWhite;
    }
}
