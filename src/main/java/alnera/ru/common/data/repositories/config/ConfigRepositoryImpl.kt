/*
 * Serves the stored client settings from ConfigDao: the clock difference as a flow, and the region
 * code, which is null while no region is stored.
 */
package alnera.ru.common.data.repositories.config

import alnera.ru.common.data.database.daos.config.ConfigDao
import alnera.ru.common.domain.repositories.ConfigRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ConfigRepositoryImpl @Inject constructor(
    private val configDao: ConfigDao,
) : ConfigRepository {
    override fun getTimeDiff(): Flow<Long> = configDao.getTimeDiffFlow()

    override suspend fun getRegionCode(): Int? = configDao.getRegion()?.code
}
