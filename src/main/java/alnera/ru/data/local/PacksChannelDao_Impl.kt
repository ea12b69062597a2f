/*
 * Writes lists of pack channel records into the packs_channels table and clears that table, each
 * returned as an RxJava Completable. Both operations pass a connection to companion helpers.
 * Insertion goes through one shared adapter that holds the upsert SQL and maps entity fields onto
 * its parameters.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import alnera.ru.domain.models.config.PacksChannelData
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class PacksChannelDao_Impl(
  private val __db: RoomDatabase,
) : PacksChannelDao {
  /**
   * A row that conflicts on a unique key is replaced rather than failing the insert. Bind
   * positions 1 to 6 must follow the column order written in createQuery.
   */
  private val __insertAdapterOfPacksChannelData: EntityInsertAdapter<PacksChannelData> = object :
      EntityInsertAdapter<PacksChannelData>() {
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `packs_channels` (`packId`,`address`,`channelId`,`image`,`nameEn`,`nameRu`) VALUES (?,?,?,?,?,?)"

    public override fun bind(statement: SQLiteStatement, entity: PacksChannelData) {
      statement.bindText(1, entity.packId)
      statement.bindText(2, entity.address)
      statement.bindText(3, entity.channelId)
      val _tmpImage: String? = entity.image
      // image is the only nullable field, so a missing image is stored as SQL NULL instead of
      // text.
      if (_tmpImage == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpImage)
      }
      statement.bindText(5, entity.nameEn)
      statement.bindText(6, entity.nameRu)
    }
  }

  /**
   * The flags request a writable connection inside a transaction, so a whole list is committed
   * together or rolled back if one row fails.
   */
  public override fun insert(packsChannelData: List<PacksChannelData>): Completable =
      RxRoom.createCompletable(__db, false, true) { connection ->
        insertPacksChannelsOnConnection(this, packsChannelData, connection)
      }

  public override fun delete(): Completable = RxRoom.createCompletable(__db, false, true) { connection ->
    deleteAllPacksChannelsOnConnection(connection)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * The helper lives in the companion, so it is passed the DAO instance to reach its insert
     * adapter.
     */
    private fun insertPacksChannelsOnConnection(
      _connection: PacksChannelDao_Impl,
      packsChannelData: List<PacksChannelData>,
      connection: SQLiteConnection,
    ): Unit {
      _connection.__insertAdapterOfPacksChannelData.insert(connection, packsChannelData)
    }

    private fun deleteAllPacksChannelsOnConnection(connection: SQLiteConnection): Unit {
      val _stmtDeleteAll: SQLiteStatement = connection.prepare("DELETE FROM packs_channels")
      try {
        // A single step runs the DELETE. The finally block closes the statement even if the step
        // throws.
        _stmtDeleteAll.step()
      } finally {
        _stmtDeleteAll.close()
      }
    }
  }
}
