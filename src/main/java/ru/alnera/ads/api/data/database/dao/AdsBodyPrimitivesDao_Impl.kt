/*
 * Writes and reads the ad settings table `ads_body_primitives` through Room. An insert adapter
 * writes whole entities with INSERT OR REPLACE, and each getter runs its own one-column SELECT and
 * maps only the first row, or null when the table is empty. Blocking calls go through
 * performBlocking on the shared database. The two Flow getters use createFlow instead, so they
 * emit again after changes to that table. No query filters by id, so with several rows a getter
 * sees whichever row SQLite returns first.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import ru.alnera.ads.api.data.models.entities.AdsBodyPrimitivesEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AdsBodyPrimitivesDao_Impl(
  __db: RoomDatabase,
) : AdsBodyPrimitivesDao {
  private val __db: RoomDatabase

  /**
   * Built once in init; it holds the insert SQL and knows how to bind an entity to it, so insert
   * never builds SQL per call.
   */
  private val __insertAdapterOfAdsBodyPrimitivesEntity: EntityInsertAdapter<AdsBodyPrimitivesEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAdsBodyPrimitivesEntity = object : EntityInsertAdapter<AdsBodyPrimitivesEntity>() {
      // OR REPLACE means a row with an existing `id` is deleted and rewritten, not rejected with a
      // constraint error.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ads_body_primitives` (`id`,`yandex_sdk_url`,`interval_request_v`,`cache_ttl_v`,`applovin_sdk_key`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdsBodyPrimitivesEntity) {
        // Placeholders are 1-based and follow the column order in the query above; if a column is
        // added there, the binds must shift with it.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.yandexSdkUrl)
        statement.bindLong(3, entity.intervalRequestV.toLong())
        statement.bindLong(4, entity.cacheTtlV.toLong())
        statement.bindText(5, entity.applovinSdkKey)
      }
    }
  }

  /**
   * Runs synchronously, not read-only and inside a transaction (the second and third arguments),
   * so the write is committed as a unit.
   */
  override fun insert(adsBodyPrimitivesEntity: AdsBodyPrimitivesEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdsBodyPrimitivesEntity.insert(_connection, adsBodyPrimitivesEntity)
  }

  /**
   * Delegates to the interface's default replace, but wraps it in one write transaction so its
   * steps commit or roll back together.
   */
  override fun replace(adsBodyPrimitivesEntity: AdsBodyPrimitivesEntity): Unit = performBlocking(__db, false, true) { _ ->
    super@AdsBodyPrimitivesDao_Impl.replace(adsBodyPrimitivesEntity)
  }

  public override fun getIntervalRequestV(): Int? {
    val _sql: String = "SELECT interval_request_v FROM ads_body_primitives"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // The column is read as Long and narrowed with toInt, which keeps only the low 32 bits
            // if a larger value was stored.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the prepared statement even if reading the row throws.
        _stmt.close()
      }
    }
  }

  public override fun getCacheTtlV(): Int? {
    val _sql: String = "SELECT cache_ttl_v FROM ads_body_primitives"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as the integer getters, but reads text; both an empty table and a NULL cell give
   * null.
   */
  public override fun getAppLovinSdkKey(): String? {
    val _sql: String = "SELECT applovin_sdk_key FROM ads_body_primitives"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAppLovinSdkKeyFlow(): Flow<String?> {
    val _sql: String = "SELECT applovin_sdk_key FROM ads_body_primitives"
    // createFlow runs this block now and again whenever `ads_body_primitives` is invalidated, so a
    // collector sees the key appear after an insert and turn to null after clear.
    return createFlow(__db, false, arrayOf("ads_body_primitives")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Despite the getter style of the name, this returns a Flow that re-queries on table changes,
   * like getAppLovinSdkKeyFlow.
   */
  public override fun getYandexSdkUrl(): Flow<String?> {
    val _sql: String = "SELECT yandex_sdk_url FROM ads_body_primitives"
    return createFlow(__db, false, arrayOf("ads_body_primitives")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun clear(): Unit {
    val _sql: String = "DELETE FROM ads_body_primitives"
    // DELETE has no result rows; a single step() executes it, inside a write transaction.
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because no column in this table needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
