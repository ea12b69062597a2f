/*
 * Callback contract for reporting a re-sorted favourites channel list, search outcomes and
 * focus-order redefinition requests.
 */
package alnera.ru.ctv.Adapters.Interfaces;

import java.util.List;

import alnera.ru.m3utoolpro.Models.Channel;

public interface ContentAdapterInterface {
    void onFavouriteUpdatedAfterSorting(List<Channel> channels);
    void onSearchResult(boolean isCorrect, String message);
    void tryToRedefineFocusOrder();
}
