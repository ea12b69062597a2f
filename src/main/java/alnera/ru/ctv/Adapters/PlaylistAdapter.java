/*
 * Lists playlists for a RecyclerView with a name search and drag reordering. The visible rows live
 * in playlistsFiltered, rebuilt from playlists by the constructor, filter and updatePlaylists. In
 * TV mode an extra header row sits at adapter position 0, shifting playlist indexes by one in
 * binding. Focus listeners record the last focused position and onViewAttachedToWindow returns
 * focus to it. shuffle builds a new order, writes descending order values into the playlists, and
 * passes the list to the callback.
 */
package alnera.ru.ctv.Adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.PlaylistAdapterInterface;
import alnera.ru.ctv.Adapters.Interfaces.PlaylistViewHolderInterface;
import alnera.ru.ctv.Adapters.ViewHolders.PlaylistViewHolder;
import alnera.ru.ctv.databinding.PlaylistItemBinding;
import alnera.ru.ctv.databinding.PlaylistItemHeaderBinding;
import alnera.ru.m3utoolpro.Database.Playlist;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
    private List<Playlist> playlists;
    /**
     * Rows currently shown, without the TV header; cleared and refilled, never replaced.
     */
    private final List<Playlist> playlistsFiltered = new ArrayList<>();
    private final boolean tvMode;
    private boolean isWhiteTheme;
    private final PlaylistAdapterInterface playlistAdapterInterface;
    private final PlaylistViewHolderInterface playlistViewHolderInterface;
    /**
     * Adapter position (header included) of the last focused row; -1 means none.
     */
    private int currentFocusPosition = -1;
    private boolean isFocusRequestedFirstTime = false;
    private String searchQuery;

    public static final int ITEM = 20;
    public static final int HEADER = 10;

    public PlaylistAdapter(List<Playlist> playlists,
                           boolean tvMode,
                           boolean isWhiteTheme,
                           PlaylistAdapterInterface playlistAdapterInterface,
                           PlaylistViewHolderInterface playlistViewHolderInterface) {
        this.playlists = playlists;
        this.tvMode = tvMode;
        this.isWhiteTheme = isWhiteTheme;
        this.playlistsFiltered.addAll(playlists);
        this.playlistAdapterInterface = playlistAdapterInterface;
        this.playlistViewHolderInterface = playlistViewHolderInterface;
    }
    /**
     * Case-insensitive substring match on the trimmed name, so an empty query keeps every
     * playlist; an empty source list leaves everything untouched and sends no callback.
     */
    public void filter(String request) {
        currentFocusPosition = -1;
        searchQuery = request.toLowerCase().trim();
        if (playlists.size() > 0) {
            List<Playlist> filtered = new ArrayList<>();
            for (Playlist ch : playlists) {
                if (ch.name.toLowerCase().trim().contains(searchQuery)) {
                    filtered.add(ch);
                }
            }
            playlistsFiltered.clear();
            playlistsFiltered.addAll(filtered);
            notifyDataSetChanged();
            playlistAdapterInterface.onSearchResult(playlistsFiltered.size() > 0, request);
        }
    }
    @Override
    public int getItemCount() {
        return tvMode ? playlistsFiltered.size() + 1 : playlistsFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!tvMode) {
            return ITEM;
        }
        return position == 0 ? HEADER : ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            holder.Bind(isWhiteTheme, playlistViewHolderInterface);
        } else {
            // In TV mode position 2 reads playlistsFiltered[1], since row 0 is the header.
            Playlist playlist = playlistsFiltered.get(tvMode ? position - 1 : position);
            holder.Bind(playlist, tvMode, tvMode ? position - 1 : position, isWhiteTheme, playlistViewHolderInterface);
        }

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                currentFocusPosition = position;
            }
        });
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unlike ContentAdapter, the layout does not depend on a grid setting.
        if (viewType == HEADER) {
            return (new PlaylistViewHolder(PlaylistItemHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
        } else {
            return (new PlaylistViewHolder(PlaylistItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PlaylistViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Unlike ContentAdapter this runs in both modes: the first attached view takes focus with
        // position 0 recorded, and later only the recorded row takes focus again on attach.
        if (!isFocusRequestedFirstTime) {
            isFocusRequestedFirstTime = true;
            currentFocusPosition = 0;
            holder.itemView.requestFocus();
        } else {
            if (currentFocusPosition != -1 && holder.getLayoutPosition() == currentFocusPosition) {
                holder.itemView.requestFocus();
            }
        }
    }

    /**
     * from and to index playlistsFiltered and are mapped to playlists by indexOf. The moved
     * playlist goes before the target when moving up and after it when moving down, e.g. [A,B,C,D]
     * moving D onto B gives [A,D,B,C].
     */
    public void shuffle(int from, int to) {
        if (from != to) {
            List<Playlist> sorted = new ArrayList<>();
            boolean added = false;
            int indexFrom = playlists.indexOf(playlistsFiltered.get(from));
            int indexTo = playlists.indexOf(playlistsFiltered.get(to));
            for (int i = 0; i < playlists.size(); i++) {
                if (i == indexTo) {
                    if (indexFrom > indexTo) {
                        sorted.add(playlists.get(indexFrom));
                        sorted.add(playlists.get(indexTo));
                    } else {
                        sorted.add(playlists.get(indexTo));
                        sorted.add(playlists.get(indexFrom));
                    }
                    added = true;
                    continue;
                }

                if (i != indexFrom) {
                    sorted.add(playlists.get(i));
                }
            }
            // Order values count down from the top, so [A,D,B,C] gets A=3, D=2, B=1, C=0.
            int order = sorted.size() - 1;
            for (int i = 0; i < sorted.size(); i++) {
                sorted.get(i).setOrder(order);
                order--;
            }
            // When the target is missing from playlists the moved item is appended after
            // numbering, so its order value is left unchanged here.
            if (!added) {
                sorted.add(playlists.get(indexFrom));
            }
            // The callback gets the reordered list; playlists and playlistsFiltered keep the old
            // order until updatePlaylists is called.
            if (playlistAdapterInterface != null) {
                playlistAdapterInterface.onPlaylistsUpdatedAfterSorting(sorted);
            }
        }
    }

    public void updatePlaylists(List<Playlist> updatedPlaylists) {
        playlists = updatedPlaylists;
        playlistsFiltered.clear();
        playlistsFiltered.addAll(updatedPlaylists);

        // With the header, the last adapter row is at index size, e.g. 5 playlists use positions 0
        // to 5, so the recorded focus is clamped there.
        if (tvMode) {
            if (currentFocusPosition > updatedPlaylists.size()) {
                currentFocusPosition = updatedPlaylists.size();
            }
        }

        // filter resets the focus position to -1, so the clamp above only lasts when no search is
        // active.
        if (searchQuery != null && searchQuery.length() > 0) {
            filter(searchQuery);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * No notify here; the new theme applies to rows bound afterwards.
     */
    public void updateTheme(boolean isWhite) {
        isWhiteTheme = isWhite;
    }
}
