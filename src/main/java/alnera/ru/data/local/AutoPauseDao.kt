/*
 * Stored auto-pause setting: Completable insert and clear, and a Flow of the current value or
 * null.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.AutoPause
import io.reactivex.Completable
import kotlinx.coroutines.flow.Flow

interface AutoPauseDao {
    fun insert(autoPause: AutoPause): Completable
    fun getAutoPause(): Flow<AutoPause?>
    fun clear(): Completable
}
