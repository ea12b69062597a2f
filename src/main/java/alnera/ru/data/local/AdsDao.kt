/*
 * Reads and writes the stored ads. ConfigRepositoryImpl clears the table, writes each download's
 * list tagged by typeAds, and hands these getters' streams on unchanged.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.AdsData
import io.reactivex.Completable
import io.reactivex.Flowable

interface AdsDao {
    /**
     * Completes once written; the repository blocks on it right after delete.
     */
    fun insert(ads: List<AdsData>): Completable
    fun delete(): Completable
    fun getAllTargetPrerolls(): Flowable<List<AdsData>>
    fun getAllMidrolls(): Flowable<List<AdsData>>
    fun getAllWithTarget(): Flowable<List<AdsData>>
    fun getTargetMidrolls(): Flowable<List<AdsData>>
    fun getAllDefaultAds(): Flowable<List<AdsData>>
    fun getHbbTeletarget(): Flowable<List<AdsData>>
    fun getBanners(): Flowable<List<AdsData>>
}
