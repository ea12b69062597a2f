/*
 * Upgrades the schema from version 24 to 25 by adding three archive columns to channels; existing
 * rows get 0 in the two integer columns and the declared default in url_archive.
 */
package alnera.ru.data.local

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class AppDatabase_AutoMigration_24_25_Impl : Migration(24, 25) {
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `channels` ADD COLUMN `day_archive` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `channels` ADD COLUMN `with_archive` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `channels` ADD COLUMN `url_archive` TEXT DEFAULT ''")
  }
}
