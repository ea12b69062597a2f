/*
 * Declares the Room database: eleven entity tables, schema version 25, a single 24 to 25
 * auto-migration, and one abstract accessor for each DAO. Room supplies the schema handling and
 * the accessor bodies in AppDatabase_Impl, which must list the same tables and report the same
 * version.
 */
package alnera.ru.data.local

import alnera.ru.domain.Converters
import alnera.ru.domain.models.FavouriteData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.AdsTeletargetData
import alnera.ru.domain.models.config.AutoPause
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.DocsData
import alnera.ru.domain.models.config.MidrollChannelsData
import alnera.ru.domain.models.config.PacksChannelData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.models.playlist.CategoriesData
import alnera.ru.domain.models.playlist.ChannelData
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The app's own database (channels, favourites, categories, client settings, ads, documents,
 * payment). Version 24 databases are brought up by the auto-migration, older ones by RoomMigration;
 * Converters must be handed to the builder (addTypeConverter).
 */
@Database(
    entities = [
        ChannelData::class, FavouriteData::class, CategoriesData::class, ConfigData::class,
        AdsData::class, AdsTeletargetData::class, AutoPause::class, DocsData::class,
        MidrollChannelsData::class, PacksChannelData::class, PaymentData::class,
    ],
    version = 25,
    autoMigrations = [AutoMigration(from = 24, to = 25)],
)
/**
 * Converters applies to every entity and DAO of this database, so any entity field whose type
 * SQLite cannot store directly needs a conversion there.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each accessor is abstract; the implementation builds the DAO on its first call and returns
     * that same object on every later call.
     */
    abstract fun channelsDao(): ChannelsDao
    abstract fun favouritesDao(): FavouritesDao
    abstract fun categoriesDao(): CategoriesDao
    abstract fun configDao(): ConfigDao
    abstract fun adsDao(): AdsDao
    abstract fun adsTeletargetDao(): AdsTeletargetDao
    abstract fun autoPauseDao(): AutoPauseDao
    abstract fun docsDao(): DocsDao
    abstract fun midrollChannelsDao(): MidrollChannelsDao
    abstract fun packsChannelDao(): PacksChannelDao
    abstract fun paymentDao(): PaymentDao
}
