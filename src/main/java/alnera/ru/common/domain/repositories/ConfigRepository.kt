package alnera.ru.common.domain.repositories

import kotlinx.coroutines.flow.Flow

/**
 * The stored client settings the newer classes read.
 */
interface ConfigRepository {
    /** Device clock minus server clock, in milliseconds (0 until known). */
    fun getTimeDiff(): Flow<Long>

    /** The code of the user's region, or null until one is stored. */
    suspend fun getRegionCode(): Int?
}
