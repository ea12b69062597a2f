/*
 * Defines data access for app configuration: the config row, a server time difference, the stored
 * region, a hash sum, documents and share text. One-shot reads are suspend calls, observed values
 * come as Flows, and replaceRegion combines two primitive calls.
 */
package alnera.ru.common.data.database.daos.config

import kotlinx.coroutines.flow.Flow

import alnera.ru.common.data.database.entities.config.ConfigEntity
import alnera.ru.common.data.database.entities.config.DocumentEntityData
import alnera.ru.common.data.database.entities.config.RegionEntity

interface ConfigDao {

    suspend fun insert(configEntity: ConfigEntity)

    fun updateTimeDiff(newTimeDiff: Long)

    suspend fun clearRegionTable()

    suspend fun insertRegion(regionEntity: RegionEntity)

    /**
     * Clears before inserting, so afterwards the region table holds only the new region. Swapping
     * the two calls would wipe the region just written.
     */
    suspend fun replaceRegion(region: RegionEntity) {
        clearRegionTable()
        insertRegion(region)
    }

    fun getTimeDiffFlow(): Flow<Long>

    suspend fun getRegion(): RegionEntity?

    suspend fun getRegionIso3166_2(): String?

    suspend fun getHashSum(): String?

    fun updateConfig(configEntity: ConfigEntity?)

    fun getDocuments(): Flow<DocumentEntityData>

    fun getShareText(): Flow<String?>
}
