/*
 * Turns each emitted list of favourite channel entities into channel models and forwards the list
 * downstream. Each channel is marked as a favourite and, when a favourite category exists, moved
 * into it.
 */
package alnera.ru.common.data.repositories.favourites.sources.local

import kotlinx.coroutines.flow.FlowCollector

import alnera.ru.common.data.database.entities.playlist.ChannelEntity
import alnera.ru.common.data.utils.playlist.mapListToChannelModel
import alnera.ru.common.data.utils.playlist.mapToCategoryData
import alnera.ru.common.domain.models.playlist.ChannelData

private class FavouriteChannelsCollector<T>(
    private val downstream: FlowCollector<List<ChannelData>>,
    private val source: FavouritesLocalSource,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so value must be a List of ChannelEntity or mapping fails with
        // ClassCastException.
        val favouriteChannels = value as List<ChannelEntity>
        // Looked up again on every emission. When there is no favourite category, each channel
        // keeps its own categoryId.
        val favoriteCategory = source.categoryDao.getFavoriteCategory()?.mapToCategoryData()
        val result = favouriteChannels.mapListToChannelModel().map { channelData ->
            channelData.copy(
                isFavourite = true,
                categoryId = favoriteCategory?.id ?: channelData.categoryId
            )
        }

        downstream.emit(result)
    }
}
