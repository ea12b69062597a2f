/*
 * Stored playlist channels. saveChannels swaps the whole list by deleting and then inserting,
 * while the readers return RxJava Singles or Flowables of one channel, lists, counts or
 * favourites.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.playlist.ChannelData
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

interface ChannelsDao {
    /**
     * Replaces the whole channel list with the given one (the implementation runs it in one
     * transaction).
     */
    fun saveChannels(channels: List<ChannelData>) {
        // Deleting comes first: channels missing from the new list are dropped, and inserting
        // before the delete would wipe the rows just written.
        deleteChannels()
        insert(channels)
    }

    fun insert(channels: List<ChannelData>)
    fun saveChannel(channel: ChannelData): Completable
    fun getChannelCountById(channelId: String): Single<Int>
    fun getChannels(): Flowable<List<ChannelData>>
    /**
     * A list result lets a caller test for an absent id by checking for an empty list, as
     * isChannelExist does.
     */
    fun getChannelByIdAsList(channelId: String): Single<List<ChannelData>>
    fun getChannelById(channelId: String): Single<ChannelData>
    fun getFirstChannel(): Single<List<ChannelData>>
    fun getChannelsSingle(): Single<List<ChannelData>>
    fun getFavouriteChannels(): Flowable<List<ChannelData>>
    /**
     * Unlike the Rx readers, this returns a plain Int, so it blocks the calling thread until the
     * count is read.
     */
    fun getChannelsCount(): Int
    fun isChannelExist(channelId: String): Single<List<ChannelData>>
    fun isChannelExistFlowable(channelId: String): Flowable<List<ChannelData>>
    fun deleteChannels()
}
