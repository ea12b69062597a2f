/*
 * Holds fast mid-roll timeouts by key; replace empties the table and inserts the new list in one
 * transaction, and where two entries share a key the later one is kept.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import ru.alnera.ads.api.data.models.entities.AdsFastMidrollTimeoutsEntity

@Dao
interface AdsFastMidrollTimeoutsDao {

    @Query("DELETE FROM fast_midroll_timeouts")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adsFastMidrollTimeoutsList: List<AdsFastMidrollTimeoutsEntity>)

    @Transaction
    fun replace(adsFastMidrollTimeoutsList: List<AdsFastMidrollTimeoutsEntity>) {
        clear()
        insert(adsFastMidrollTimeoutsList)
    }
}
