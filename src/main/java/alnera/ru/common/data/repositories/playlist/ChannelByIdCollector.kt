/*
 * Maps each emitted nullable channel to a DataState: null becomes DataState.Error.DefaultError,
 * and a channel becomes Data, with isFavourite set when the favourites source lists channelId.
 */
package alnera.ru.common.data.repositories.playlist

import kotlinx.coroutines.flow.FlowCollector

import alnera.ru.common.domain.models.playlist.ChannelData
import alnera.ru.common.domain.utils.DataState

private class ChannelByIdCollector<T>(
    private val downstream: FlowCollector<DataState<ChannelData>>,
    private val repository: PlaylistRepositoryImpl,
    private val channelId: Long,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // value must be a ChannelData or null; any other type makes this cast throw.
        val channelData = value as ChannelData?
        val dataState = if (channelData != null) {
            // Checked by the constructor's channelId, not the emitted channel's id, and again on
            // every emission.
            val isFavouriteChannel = repository.favouritesLocalSource.isFavoriteChannel(channelId)
            val updatedChannelData = if (isFavouriteChannel) {
                channelData.copy(isFavourite = true)
            } else {
                channelData
            }
            DataState.Data(updatedChannelData)
        } else {
            DataState.Error.DefaultError
        }

        downstream.emit(dataState)
    }

}
