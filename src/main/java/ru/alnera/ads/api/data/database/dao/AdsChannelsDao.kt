/*
 * Stores per-channel pre-roll settings: replace swaps the whole list in one transaction, and each
 * lookup finds one channel by its key, or null when none matches.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import ru.alnera.ads.api.data.models.entities.AdsChannelsEntity

@Dao
interface AdsChannelsDao {

    /**
     * REPLACE: when two entities in the list share a key, the later one is kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adsChannelsEntity: List<AdsChannelsEntity>)

    @Transaction
    fun replace(adsChannelsEntity: List<AdsChannelsEntity>) {
        clear()
        insert(adsChannelsEntity)
    }

    /**
     * Returns the full row so callers read every stored setting at once.
     */
    @Query("SELECT * FROM ads_channels WHERE ads_channels.`key` = :adsLgType")
    fun getAdsChannels(adsLgType: Int): AdsChannelsEntity?

    @Query("SELECT ads_sequence_pre FROM ads_channels WHERE ads_channels.`key` = :adsLgType")
    fun getAdsChannelPatternById(adsLgType: Int): String?

    @Query("SELECT is_send_to_monitoring FROM ads_channels WHERE ads_channels.`key` = :adsLgType")
    fun isNeedSendValvoroOnChannel(adsLgType: Int): Boolean?

    @Query("DELETE FROM ads_channels")
    fun clear()
}
