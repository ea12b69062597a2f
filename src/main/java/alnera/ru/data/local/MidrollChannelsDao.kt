/*
 * Midroll channel entries: bulk insert, delete, and a count for one channel id as a Flow or a
 * Flowable.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.MidrollChannelsData
import io.reactivex.Completable
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow

interface MidrollChannelsDao {
    fun insert(channels: List<MidrollChannelsData>): Completable
    fun containsChannel(channelId: String): Flow<Long>
    fun getChannelIdCount(channelId: String): Flowable<Long>
    fun delete(): Completable
}
