/*
 * Keeps the single row of default channel settings; replace clears and inserts it in one
 * transaction, and each getter returns null while the table is empty.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import ru.alnera.ads.api.data.models.entities.AdsChannelsDefaultsEntity

@Dao
interface AdsChannelsDefaultsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adsChannelsDefaultsEntity: AdsChannelsDefaultsEntity)

    @Transaction
    fun replace(adsChannelsDefaultsEntity: AdsChannelsDefaultsEntity) {
        clear()
        insert(adsChannelsDefaultsEntity)
    }

    @Query("DELETE FROM ads_channels_defaults")
    fun clear()

    /**
     * With no WHERE, only the first row is returned; replace keeps the table to one row.
     */
    @Query("SELECT * FROM ads_channels_defaults")
    fun getAdsChannelsDefaults(): AdsChannelsDefaultsEntity?

    @Query("SELECT ads_sequence_pre FROM ads_channels_defaults")
    fun getDefaultAdsChannelPattern(): String?
}
