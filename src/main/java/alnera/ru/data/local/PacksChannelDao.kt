/*
 * Pack channel entries: a bulk insert and a delete, both Completables.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.PacksChannelData
import io.reactivex.Completable

interface PacksChannelDao {
    fun insert(packsChannelData: List<PacksChannelData>): Completable
    fun delete(): Completable
}
