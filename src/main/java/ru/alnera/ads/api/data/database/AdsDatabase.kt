/*
 * Declares the Room database of ads settings: four entity tables at schema version 1 with no
 * exported schema, and one abstract DAO accessor for each table. Callers reach the tables only
 * through these accessors.
 */
package ru.alnera.ads.api.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.alnera.ads.api.data.database.dao.AdsBodyPrimitivesDao
import ru.alnera.ads.api.data.database.dao.AdsChannelsDao
import ru.alnera.ads.api.data.database.dao.AdsChannelsDefaultsDao
import ru.alnera.ads.api.data.database.dao.AdsFastMidrollTimeoutsDao
import ru.alnera.ads.api.data.models.entities.AdsBodyPrimitivesEntity
import ru.alnera.ads.api.data.models.entities.AdsChannelsDefaultsEntity
import ru.alnera.ads.api.data.models.entities.AdsChannelsEntity
import ru.alnera.ads.api.data.models.entities.AdsFastMidrollTimeoutsEntity

/**
 * The ad library's store of the ads configuration (the tables whose DAOs are generated).
 */
@Database(
    entities = [
        AdsBodyPrimitivesEntity::class,
        AdsChannelsEntity::class,
        AdsChannelsDefaultsEntity::class,
        AdsFastMidrollTimeoutsEntity::class,
    ],
    version = 1,
    exportSchema = false
)
/**
 * Lets List<Int> properties such as ads_sequence_pre and ads_sdk_list be stored as comma-joined
 * text columns.
 */
@TypeConverters(IntListConverter::class)
internal abstract class AdsDatabase : RoomDatabase() {

    /**
     * Each accessor is implemented by AdsDatabase_Impl, which returns one shared instance per
     * database.
     */
    abstract fun adsBodyPrimitivesDao(): AdsBodyPrimitivesDao

    abstract fun adsChannelsDao(): AdsChannelsDao

    abstract fun adsChannelsDefaultsDao(): AdsChannelsDefaultsDao

    abstract fun adsFastMidrollTimeoutsDao(): AdsFastMidrollTimeoutsDao
}
