/*
 * Declares reactive access to AdsTeletargetData: a Completable list insert, a Flowable list stream
 * and a Completable delete.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.AdsTeletargetData
import io.reactivex.Completable
import io.reactivex.Flowable

interface AdsTeletargetDao {
    fun insert(list: List<AdsTeletargetData>): Completable
    fun getAdsTeletargetData(): Flowable<List<AdsTeletargetData>>
    fun delete(): Completable
}
