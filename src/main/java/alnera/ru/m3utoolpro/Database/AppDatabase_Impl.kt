/*
 * Implements AppDatabase for Room. It defines the version 1 schema of the playlist table, checks
 * when the file opens that the table on disk has the same columns, and hands out one
 * PlaylistDao_Impl. Room calls the delegate from createOpenDelegate to create tables in a fresh
 * file and to validate an existing one. The invalidation tracker watches the playlist table, so
 * writes through the DAO re-run the Flowable queries that name it. No migrations or
 * auto-migrations are supplied here.
 */
package alnera.ru.m3utoolpro.Database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ClassName", "RemoveRedundantQualifierName", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first playlistDao() call and then reused, so every caller shares one DAO and its
   * statement adapters.
   */
  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 and the identity hash, passed twice as identity and legacy identity; Room compares
    // it with the hash stored in room_master_table and rejects a file whose hash differs.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "5b5ff5a18b717991259bba0c5bd9ca3f", "5b5ff5a18b717991259bba0c5bd9ca3f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // order is quoted because ORDER is an SQL keyword; the list columns are TEXT holding JSON,
        // and only id and order are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `url` TEXT, `channels` TEXT, `favourite` TEXT, `categories` TEXT, `order` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the same hash the delegate was given, so later opens of this file find a match.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b5ff5a18b717991259bba0c5bd9ca3f')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `playlist`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares the expected columns (type, not-null flag, primary-key position) with the table
      // as read from the file; for example, a file whose name column had become NOT NULL fails,
      // and the message prints both descriptions.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPlaylist: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id is the only primary-key column, at position 1; every other column has 0.
        _columnsPlaylist.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("channels", TableInfo.Column("channels", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("favourite", TableInfo.Column("favourite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("categories", TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("order", TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two empty sets declare that the table has no foreign keys and no indices.
        val _infoPlaylist: TableInfo = TableInfo("playlist", _columnsPlaylist, mutableSetOf(), mutableSetOf())
        val _existingPlaylist: TableInfo = read(connection, "playlist")
        if (!_infoPlaylist.equals(_existingPlaylist)) {
          return RoomOpenDelegate.ValidationResult(false, """playlist(alnera.ru.m3utoolpro.Database.Playlist).
              | Expected:
              |""".trimMargin() + _infoPlaylist + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylist)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only the playlist table is tracked; there are no shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlist")
  }

  public override fun clearAllTables() {
    // Deletes every playlist row; false says that no foreign keys need handling while clearing.
    super.performClear(false, "playlist")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // PlaylistDao_Impl creates its own PlaylistConverter, so it asks Room to supply no converters.
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, because this schema has no auto-migrations.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun playlistDao(): PlaylistDao = _playlistDao.value
}
