/*
 * Stores and reads ad targeting rows in the ads_teletarget table through Room, turning each row's
 * list of integers into a text column and back with the shared Converters. Inserts go through a
 * prepared INSERT OR REPLACE adapter. Reads are a Flowable that runs the query again whenever the
 * table changes, and delete empties the table. Writes run in a transaction and execute only once
 * the returned Completable is subscribed.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

import io.reactivex.Completable
import io.reactivex.Flowable

import kotlin.reflect.KClass

import alnera.ru.domain.Converters
import alnera.ru.domain.models.config.AdsTeletargetData

internal class AdsTeletargetDao_Impl(
    __db: RoomDatabase,
) : AdsTeletargetDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAdsTeletargetData: EntityInsertAdapter<AdsTeletargetData>

  /**
   * Resolved on first use, so the converter lookup happens at the first bind or read; checkNotNull
   * throws IllegalStateException if the database was built without a Converters instance.
   */
  private val __converters: Lazy<Converters> = lazy {
    checkNotNull(__db.getTypeConverter(Converters::class))
  }

  init {
    this.__db = __db
    this.__insertAdapterOfAdsTeletargetData = object : EntityInsertAdapter<AdsTeletargetData>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ads_teletarget` (`channel_id`,`tz`,`url`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdsTeletargetData) {
        statement.bindText(1, entity.channelId)
        // The timezone list is stored as the text produced by fromCategory, and
        // getAdsTeletargetData reverses it with toCategory, so the two converter methods must stay
        // inverse to each other.
        val _tmp: String = __converters().fromCategory(entity.timezone)
        statement.bindText(2, _tmp)
        statement.bindText(3, entity.url)
      }
    }
  }

  public override fun insert(list: List<AdsTeletargetData>): Completable =
      RxRoom.createCompletable(__db, false, true) { _connection ->
        __insertAdapterOfAdsTeletargetData.insert(_connection, list)
      }

  public override fun getAdsTeletargetData(): Flowable<List<AdsTeletargetData>> {
    val _sql: String = "SELECT * FROM ads_teletarget"
    // Passing the table name makes Room run the query again and emit a fresh full list after any
    // write to ads_teletarget, including insert and delete here; an empty table emits an empty
    // list.
    return RxRoom.createFlowable(__db, false, arrayOf("ads_teletarget")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
        val _columnIndexOfTimezone: Int = getColumnIndexOrThrow(_stmt, "tz")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _result: MutableList<AdsTeletargetData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsTeletargetData
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTimezone: String
          _tmpTimezone = _stmt.getText(_columnIndexOfTimezone)
          val _tmp: List<Int>
          _tmp = __converters().toCategory(_tmpTimezone)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          _item = AdsTeletargetData(_tmpChannelId,_tmp,_tmpUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(): Completable {
    val _sql: String = "DELETE FROM ads_teletarget"
    return RxRoom.createCompletable(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __converters(): Converters = __converters.value

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = listOf(Converters::class)
  }
}
