/*
 * Declares the DAO for the per-channel EPG cache row: a Flow reader by channel plus insert and
 * clear.
 */
package alnera.ru.common.data.database.daos.epg

import alnera.ru.common.data.database.entities.epg.EpgCacheEntity
import kotlinx.coroutines.flow.Flow

interface EpgCacheDao {
    fun getCacheFlow(channelId: Long): Flow<EpgCacheEntity?>

    suspend fun insert(epgCacheEntity: EpgCacheEntity)

    suspend fun clearAll()
}
