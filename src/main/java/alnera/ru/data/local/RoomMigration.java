/*
 * Holds Room schema migrations for the app's SQLite database, plus a probe that checks whether a
 * column exists. Room applies each Migration when upgrading from its start version to its end
 * version. Several of them rebuild a table instead of altering it: they create a copy under a
 * temporary name, optionally copy rows into it, drop the old table, then rename the copy.
 * MIGRATION_14_15 uses the probe, reached through hasChannelColumn, to skip columns that are
 * already present.
 */
package alnera.ru.data.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class RoomMigration {

    /**
     * Opens a cursor over a zero-row SELECT, whose column names still come from the table schema,
     * and checks getColumnIndex for -1. Any Exception, such as one from a missing table, yields
     * false; only an Error thrown inside gets past the outer catch.
     */
    private static boolean isColumnExist(SupportSQLiteDatabase database, String tableName, String column) {
        try {
            Cursor cursor = database.query("SELECT * FROM " + tableName + " LIMIT 0", null);
            boolean m = false;
            // If the lookup throws, the cursor is closed before rethrowing, and a failure while
            // closing is attached as suppressed so the first error is kept.
            try {
                m = cursor.getColumnIndex(column) != -1;
            } catch (Throwable error) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            cursor.close();
            return m;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Probes only the channels table; for example, hasChannelColumn(db, "use_external_player") is
     * false both when the column is absent and when the query itself fails.
     */
    public static boolean hasChannelColumn(SupportSQLiteDatabase database, String column) {
        return isColumnExist(database, "channels", column);
    }

    /**
     * Moves the schema from version 6 to 7. Only favourites keeps its rows. Playlist, channels,
     * epg and config come back empty because nothing is copied into their new tables, and
     * categories is created if absent.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database
                    .execSQL("CREATE TABLE IF NOT EXISTS `categories` (" +
                            "`id` INTEGER NOT NULL, " +
                            "`identifier` TEXT NOT NULL, " +
                            "`ru_name` TEXT NOT NULL, " +
                            "`en_name` TEXT NOT NULL, " +
                            "`sort` INTEGER NOT NULL, " +
                            "`type` TEXT NOT NULL, PRIMARY KEY(`id`)" +
                            ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS `_new_playlist` (" +
                    "`valid` INTEGER NOT NULL, " +
                    "`total` INTEGER NOT NULL, " +
                    "`cacheKey` TEXT, " +
                    "`userTimeZone` INTEGER, " +
                    "PRIMARY KEY(`valid`)" +
                    ")");
            // The old table is dropped before the rename so the name is free; DROP TABLE has no IF
            // EXISTS here, so a database without playlist throws and the migration fails.
            database.execSQL("DROP TABLE `playlist`");
            database.execSQL("ALTER TABLE `_new_playlist` RENAME TO `playlist`");

            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `_new_favourites` "
                            + "(`channel_id` INTEGER NOT NULL, "
                            + "`flag` INTEGER NOT NULL, "
                            + "`fav_sort` INTEGER NOT NULL, "
                            + "PRIMARY KEY(`channel_id`))");
            // Rows are copied before favourites is dropped. The explicit column list makes the old
            // column order irrelevant, but all three columns must exist in the old table.
            database.execSQL(
                    "INSERT INTO `_new_favourites` (`fav_sort`,`flag`,`channel_id`) "
                            + "SELECT `fav_sort`,`flag`,`channel_id` FROM `favourites`");
            database.execSQL("DROP TABLE `favourites`");
            database.execSQL("ALTER TABLE `_new_favourites` RENAME TO `favourites`");

            // Full channel schema including current_epg, the one column MIGRATION_16_17 leaves out
            // of its rebuild.
            database.execSQL("CREATE TABLE IF NOT EXISTS `_new_channels` (" +
                    "`id` TEXT NOT NULL, " +
                    "`name_ru` TEXT NOT NULL, " +
                    "`address` TEXT NOT NULL, " +
                    "`sort_index` INTEGER NOT NULL, " +
                    "`access` INTEGER NOT NULL, " +
                    "`number` TEXT, " +
                    "`image` TEXT, " +
                    "`is_foreign` INTEGER NOT NULL, " +
                    "`region_code` INTEGER NOT NULL, " +
                    "`sort` INTEGER NOT NULL, " +
                    "`drm_status` INTEGER NOT NULL, " +
                    "`is_federal` INTEGER NOT NULL, " +
                    "`use_foreign_player` INTEGER NOT NULL, " +
                    "`owner` TEXT NOT NULL, " +
                    "`categories` TEXT NOT NULL, " +
                    "`valvoro_events_url` TEXT NOT NULL, " +
                    "`has_epg` INTEGER NOT NULL, " +
                    "`current_epg` TEXT NOT NULL, " +
                    "`stream_tz` INTEGER NOT NULL, " +
                    "`with_url_sound` INTEGER NOT NULL, " +
                    "`foreign_player_key` INTEGER NOT NULL, " +
                    "`foreign_player` TEXT, " +
                    "`is_valvoro` INTEGER NOT NULL, " +
                    "`stream_data` TEXT NOT NULL, " +
                    "`fav_sort` INTEGER NOT NULL, " +
                    "`flag` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`id`)" +
                    ")"
            );
            database.execSQL("DROP TABLE `channels`");
            database.execSQL("ALTER TABLE `_new_channels` RENAME TO `channels`");

            // The key is the pair (id, channel_id), so the same programme id can appear once per
            // channel.
            database.execSQL("CREATE TABLE IF NOT EXISTS `_new_epg` (" +
                    "`id` TEXT NOT NULL, " +
                    "`timestart` INTEGER NOT NULL, " +
                    "`timestop` INTEGER NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`description` TEXT, " +
                    "`rating` TEXT, " +
                    "`ad_category_code` TEXT, " +
                    "`preview` TEXT, " +
                    "`channel_id` TEXT NOT NULL, " +
                    "PRIMARY KEY(`id`, `channel_id`)" +
                    ")"
            );
            database.execSQL("DROP TABLE `epg`");
            database.execSQL("ALTER TABLE `_new_epg` RENAME TO `epg`");

            // After migrating, Room checks that tables match the entity definitions, so the column
            // names, types, nullability and key here must match the config entity.
            database.execSQL("CREATE TABLE IF NOT EXISTS `_new_config` (" +
                    "`currentTime` TEXT, " +
                    "`hashSum` TEXT NOT NULL, " +
                    "`regions` TEXT NOT NULL, " +
                    "`adsGlobal` TEXT NOT NULL, " +
                    "`adsBeats` TEXT NOT NULL, " +
                    "`adsBeatGlobal` TEXT NOT NULL, " +
                    "`rateTimeout` INTEGER NOT NULL, " +
                    "`vpaid` TEXT NOT NULL, " +
                    "`shareText` TEXT NOT NULL, " +
                    "`adsChannelsDefaults` TEXT NOT NULL, " +
                    "`adsChannels` TEXT NOT NULL, " +
                    "`adsMidrollsPattern` TEXT NOT NULL, " +
                    "`adsParamsForReplace` TEXT NOT NULL DEFAULT \'{}\', " +
                    "`getEpgCategory` TEXT NOT NULL, " +
                    "`region` TEXT NOT NULL, " +
                    "`valvoro_request_interval` INTEGER NOT NULL DEFAULT 10, " +
                    "`valvoro_cache_time` INTEGER NOT NULL DEFAULT 10, " +
                    "`chromecastId` TEXT NOT NULL DEFAULT 'YOUR_CAST_APP_ID', " +
                    "`yandex_sdk_url` TEXT, " +
                    "PRIMARY KEY(`hashSum`)" +
                    ")"
            );
            database.execSQL("DROP TABLE `config`");
            database.execSQL("ALTER TABLE `_new_config` RENAME TO `config`");
        }
    };

    /**
     * Every step is guarded, by the column probe or by IF NOT EXISTS, so running this on a
     * database that already has these columns or the table does not fail.
     */
    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if (!hasChannelColumn(database, "use_external_player")) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given;
                // existing rows get 0 here and '' below.
                database.execSQL("ALTER TABLE `channels` ADD COLUMN `use_external_player` INTEGER NOT NULL DEFAULT 0");
            }
            if (!hasChannelColumn(database, "external_player_code")) {
                database.execSQL("ALTER TABLE `channels` ADD COLUMN `external_player_code` TEXT NOT NULL DEFAULT ''");
            }
            // Holds one row per channel, since channel_id is the primary key.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ads_teletarget` " +
                            "(`channel_id` TEXT NOT NULL, " +
                            "`tz` TEXT NOT NULL, " +
                            "`url` TEXT NOT NULL, " +
                            "PRIMARY KEY(`channel_id`))"
            );
        }
    };

    /**
     * Drops epg without recreating it, and rebuilds channels without current_epg while keeping all
     * other channel values.
     */
    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // There is no IF EXISTS, so a missing epg table makes this statement throw.
            database.execSQL("DROP TABLE `epg`");

            database.execSQL("CREATE TABLE IF NOT EXISTS `_new_channels` (" +
                    "`id` TEXT NOT NULL, " +
                    "`name_ru` TEXT NOT NULL, " +
                    "`address` TEXT NOT NULL, " +
                    "`sort_index` INTEGER NOT NULL, " +
                    "`access` INTEGER NOT NULL, " +
                    "`number` TEXT, " +
                    "`image` TEXT, " +
                    "`is_foreign` INTEGER NOT NULL, " +
                    "`region_code` INTEGER NOT NULL, " +
                    "`sort` INTEGER NOT NULL, " +
                    "`drm_status` INTEGER NOT NULL, " +
                    "`is_federal` INTEGER NOT NULL, " +
                    "`use_foreign_player` INTEGER NOT NULL, " +
                    "`owner` TEXT NOT NULL, " +
                    "`categories` TEXT NOT NULL, " +
                    "`valvoro_events_url` TEXT NOT NULL, " +
                    "`has_epg` INTEGER NOT NULL, " +
                    "`stream_tz` INTEGER NOT NULL, " +
                    "`with_url_sound` INTEGER NOT NULL, " +
                    "`foreign_player_key` INTEGER NOT NULL, " +
                    "`foreign_player` TEXT, " +
                    "`is_valvoro` INTEGER NOT NULL, " +
                    "`stream_data` TEXT NOT NULL, " +
                    "`fav_sort` INTEGER NOT NULL, " +
                    "`flag` INTEGER NOT NULL, " +
                    "`use_external_player` INTEGER NOT NULL DEFAULT 0, " +
                    "`external_player_code` TEXT NOT NULL DEFAULT '', " +
                    "PRIMARY KEY(`id`))");

            // The SELECT reads use_external_player and external_player_code, so the old channels
            // table must already have them, as MIGRATION_14_15 adds.
            database.execSQL("INSERT INTO `_new_channels` (" +
                    "`id`, `name_ru`, `address`, `sort_index`, `access`, `number`, `image`, `is_foreign`, " +
                    "`region_code`, `sort`, `drm_status`, `is_federal`, `use_foreign_player`, `owner`, " +
                    "`categories`, `valvoro_events_url`, `has_epg`, `stream_tz`, `with_url_sound`, " +
                    "`foreign_player_key`, `foreign_player`, `is_valvoro`, `stream_data`, `fav_sort`, " +
                    "`flag`, `use_external_player`, `external_player_code`) " +
                    "SELECT " +
                    "`id`, `name_ru`, `address`, `sort_index`, `access`, `number`, `image`, `is_foreign`, " +
                    "`region_code`, `sort`, `drm_status`, `is_federal`, `use_foreign_player`, `owner`, " +
                    "`categories`, `valvoro_events_url`, `has_epg`, `stream_tz`, `with_url_sound`, " +
                    "`foreign_player_key`, `foreign_player`, `is_valvoro`, `stream_data`, `fav_sort`, " +
                    "`flag`, `use_external_player`, `external_player_code` " +
                    "FROM `channels`");

            // Drop, then rename, so the rebuilt table takes over the channels name.
            database.execSQL("DROP TABLE `channels`");
            database.execSQL("ALTER TABLE `_new_channels` RENAME TO `channels`");
        }
    };

    /**
     * An existing teleport table is taken to mean this step already ran, so the whole body,
     * including the categories rebuild, is skipped.
     */
    public static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            boolean hasTeleportTable;
            // try-with-resources closes the cursor; moveToFirst is true only when sqlite_master
            // lists a table named teleport.
            try (Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='teleport'")) {
                hasTeleportTable = cursor.moveToFirst();
            }
            if (hasTeleportTable) {
                return;
            }

            database.execSQL("CREATE TABLE IF NOT EXISTS `categories_new` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`identifier` TEXT NOT NULL, " +
                    "`ru_name` TEXT NOT NULL, " +
                    "`en_name` TEXT NOT NULL, " +
                    "`sort` INTEGER NOT NULL, " +
                    "`type` TEXT NOT NULL, " +
                    "PRIMARY KEY(`id`))");
            // IFNULL turns NULL text into '' so the values fit the new NOT NULL columns; sort is
            // copied as it is, so a NULL there still fails the insert.
            database.execSQL("INSERT INTO categories_new (id, identifier, ru_name, en_name, sort, type) " +
                    "SELECT id, " +
                    "IFNULL(identifier, ''), " +
                    "IFNULL(ru_name, ''), " +
                    "IFNULL(en_name, ''), " +
                    "sort, IFNULL(type, '') FROM categories");
            database.execSQL("DROP TABLE categories");
            database.execSQL("ALTER TABLE categories_new RENAME TO categories");
            // Created last, so its presence signals a finished migration to the check above; the
            // table starts with no rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS `teleport` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`teleport_enabled` INTEGER NOT NULL DEFAULT 0, " +
                    "`api_key` TEXT NOT NULL DEFAULT '', " +
                    "PRIMARY KEY(`id`))");
        }
    };
}
