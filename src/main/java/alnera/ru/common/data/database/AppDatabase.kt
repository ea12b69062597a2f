/*
 * Declares the Room database that holds the EPG, EPG cache, user, config and region tables, and
 * gives out the DAOs that other code uses to reach them. Room generates the concrete class and the
 * body of each abstract accessor, so callers only get a DAO through an AppDatabase instance.
 */
package alnera.ru.common.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

import alnera.ru.common.data.database.daos.billing.BillingDao
import alnera.ru.common.data.database.daos.config.ConfigDao
import alnera.ru.common.data.database.daos.epg.EpgCacheDao
import alnera.ru.common.data.database.daos.epg.EpgDao
import alnera.ru.common.data.database.daos.playlist.ChannelCacheDao
import alnera.ru.common.data.database.daos.playlist.DemoChannelDao
import alnera.ru.common.data.database.daos.playlist.FavouriteChannelDao
import alnera.ru.common.data.database.daos.playlist.PlaylistDao
import alnera.ru.common.data.database.daos.playlist.category.CategoryDao
import alnera.ru.common.data.database.daos.playlist.quality.ChannelVideoQualityDao
import alnera.ru.common.data.database.daos.user.UserDao
import alnera.ru.common.data.database.entities.config.ConfigEntity
import alnera.ru.common.data.database.entities.config.RegionEntity
import alnera.ru.common.data.database.entities.epg.EpgCacheEntity
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.database.entities.user.UserEntity

/**
 * Room stores this version number on the device. Changing the schema of any listed entity requires
 * raising it, or opening an existing database fails.
 */
@Database(
    entities = [EpgEntity::class, EpgCacheEntity::class, UserEntity::class, ConfigEntity::class, RegionEntity::class],
    version = 18,
)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Each accessor is abstract because Room writes its implementation at build time.
     */
    abstract fun demoChannelDao(): DemoChannelDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun favouriteChannelDao(): FavouriteChannelDao
    abstract fun categoryDao(): CategoryDao
    abstract fun epgDao(): EpgDao
    abstract fun channelVideoQualityDao(): ChannelVideoQualityDao
    abstract fun channelCacheDao(): ChannelCacheDao
    abstract fun userDao(): UserDao
    abstract fun epgCacheDao(): EpgCacheDao
    abstract fun billingDao(): BillingDao
    abstract fun configDao(): ConfigDao
}
