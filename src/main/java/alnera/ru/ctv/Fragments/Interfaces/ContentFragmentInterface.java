package alnera.ru.ctv.Fragments.Interfaces;

import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;

/**
 * Implemented by the component that shows playlist content and reacts to these requests.
 */
public interface ContentFragmentInterface {
    void openPlaylistContent(Long playlistId, PlaylistCategory category, int position, PlaylistSort sort, int channel_position);

    void onNeedToChangeSearchHint(String hint);

    /**
     * Length of the host's search query; a channel opened while it is not empty counts as found by
     * search.
     */
    int getSearchQueryLength();
}
