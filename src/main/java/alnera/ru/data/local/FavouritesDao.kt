/*
 * Favourite channels with a sort value. Writes are Completables, except one synchronous
 * single-item update. Reads are Singles: one channel, the count, the last sort value (plain or as
 * a list) or the full list.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.FavouriteData
import io.reactivex.Completable
import io.reactivex.Single

interface FavouritesDao {
    fun addChannel(favouriteData: FavouriteData): Completable
    fun updateFavourites(favouriteData: FavouriteData)
    fun updateFavourites(favouriteData: List<FavouriteData>): Completable
    fun saveFavouriteChannel(channel: FavouriteData): Completable
    fun deleteFavouriteChannel(channelId: Long): Completable
    fun getChannelById(channelId: Int): Single<List<FavouriteData>>
    fun getFavouritesCount(): Single<Int>
    /**
     * The list form below is the variant that can hold no element instead of one value.
     */
    fun getLastFavouriteSort(): Single<Int>
    fun getLastFavouriteSortAsList(): Single<List<Int>>
    fun getFavouriteChannels(): Single<List<FavouriteData>>
}
