/*
 * Writes and clears the key-to-number rows of the fast midroll timeouts table through Room's
 * blocking API. Inserts bind each entity's key and value to an INSERT OR REPLACE statement, and
 * every write runs in a transaction.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

import ru.alnera.ads.api.data.models.entities.AdsFastMidrollTimeoutsEntity

@Suppress("CAST")
public class AdsFastMidrollTimeoutsDao_Impl(
  __db: RoomDatabase,
) : AdsFastMidrollTimeoutsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAdsFastMidrollTimeoutsEntity:
      EntityInsertAdapter<AdsFastMidrollTimeoutsEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfAdsFastMidrollTimeoutsEntity = object :
        EntityInsertAdapter<AdsFastMidrollTimeoutsEntity>() {
      // An entry whose key is already stored and hits a uniqueness conflict replaces the old row
      // instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `fast_midroll_timeouts` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdsFastMidrollTimeoutsEntity)
          {
        statement.bindText(1, entity.key)
        statement.bindLong(2, entity.value)
      }
    }
  }

  /**
   * Removes every row; there is no filter.
   */
  public override fun clear(): Unit = performBlocking(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM fast_midroll_timeouts"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The whole list is inserted in one transaction, so a failure partway through rolls back all of
   * it; an empty list writes nothing.
   */
  public override fun insert(adsFastMidrollTimeoutsList: List<AdsFastMidrollTimeoutsEntity>): Unit =
      performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdsFastMidrollTimeoutsEntity.insert(_connection, adsFastMidrollTimeoutsList)
  }

  /**
   * The lambda's connection is unused; the inherited default body runs inside the write
   * transaction opened here.
   */
  public override fun replace(adsFastMidrollTimeoutsList: List<AdsFastMidrollTimeoutsEntity>): Unit =
      performBlocking(__db, false, true) { _ ->
    super@AdsFastMidrollTimeoutsDao_Impl.replace(adsFastMidrollTimeoutsList)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
