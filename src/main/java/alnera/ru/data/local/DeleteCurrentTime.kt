/*
 * Auto-migration spec that drops the currentTime column from the config table; onPostMigrate adds
 * no work beyond the default.
 */
package alnera.ru.data.local

import androidx.room.DeleteColumn
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

@DeleteColumn.Entries(
  DeleteColumn(
    tableName = "config",
    columnName = "currentTime",
  )
)
internal class DeleteCurrentTime : AutoMigrationSpec {
  public override fun onPostMigrate(db: SupportSQLiteDatabase) {
    super.onPostMigrate(db)
  }
}
