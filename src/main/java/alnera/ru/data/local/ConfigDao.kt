/*
 * Stored client settings (ConfigData) and single fields of them, read as RxJava streams, coroutine
 * Flows or LiveData. Insert and delete are Completables.
 */
package alnera.ru.data.local

import alnera.ru.domain.models.config.AdsChannelsDefaultsData
import alnera.ru.domain.models.config.ConfigData
import androidx.lifecycle.LiveData
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow

interface ConfigDao {
    fun insert(configData: ConfigData): Completable
    fun getConfig(): Flowable<ConfigData>
    /**
     * A Flow of a list lets collectors tell an empty table (empty list) apart from a stored row.
     */
    fun getConfigListFlow(): Flow<List<ConfigData>>
    fun getConfigFlowable(): Flowable<ConfigData>
    fun getConfigFlowableAsList(): Flowable<List<ConfigData>>
    fun getDefaultChannelsPattern(): Flowable<AdsChannelsDefaultsData>
    fun getValvoroIntervalRequestInterval(): Flowable<Long>
    fun getValvoroCacheTime(): Flowable<Long>
    fun getYandexSdkUrl(): LiveData<String?>
    fun getUserMinutes(): Single<List<Int>>
    fun getUserMinutesFlowable(): Flowable<List<Int>>
    /**
     * These Flows are typed nullable, so collectors must handle a null value as well as a stored
     * one.
     */
    fun getTimeDiff(): Flow<Long?>
    fun getEpgCategoryFlowable(): Flowable<List<String>>
    fun getDateActivateV(): Flow<Long?>
    fun getDateActivateM(): Flow<Long?>
    fun getNskActivate(): Flowable<Long>
    fun getLiveEventsUrl(): Flow<String?>
    /**
     * A Maybe can complete without a value, so callers need a path for the case where no start
     * category is stored.
     */
    fun getStartCategoryId(): Maybe<Int>
    fun delete(): Completable
}
