/*
 * Reads and writes the one-row settings table of the ads response: replace swaps the row in one
 * transaction, and each getter selects one column, giving null while the table is empty.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import ru.alnera.ads.api.data.models.entities.AdsBodyPrimitivesEntity

@Dao
interface AdsBodyPrimitivesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adsBodyPrimitivesEntity: AdsBodyPrimitivesEntity)

    /**
     * Clearing first also removes a row with another id, and the transaction keeps readers from
     * seeing the table empty mid-swap.
     */
    @Transaction
    fun replace(adsBodyPrimitivesEntity: AdsBodyPrimitivesEntity) {
        clear()
        insert(adsBodyPrimitivesEntity)
    }

    @Query("SELECT interval_request_v FROM ads_body_primitives")
    fun getIntervalRequestV(): Int?

    @Query("SELECT cache_ttl_v FROM ads_body_primitives")
    fun getCacheTtlV(): Int?

    @Query("SELECT applovin_sdk_key FROM ads_body_primitives")
    fun getAppLovinSdkKey(): String?

    @Query("SELECT applovin_sdk_key FROM ads_body_primitives")
    fun getAppLovinSdkKeyFlow(): Flow<String?>

    /**
     * Emits again each time the table changes, through the tracker set up by the database.
     */
    @Query("SELECT yandex_sdk_url FROM ads_body_primitives")
    fun getYandexSdkUrl(): Flow<String?>

    @Query("DELETE FROM ads_body_primitives")
    fun clear()
}
