/*
 * Stores one set of document links, the user agreement and privacy policy URLs, in the docs_data
 * table through Room, with writes as RxJava Completables and the read as a Single. The insert
 * adapter built in init binds a DocsData to an upsert statement. insert and clear run in a write
 * transaction, while getDocs reads outside one. getDocs only succeeds once some row has been
 * inserted.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.reflect.KClass
import alnera.ru.domain.models.config.DocsData

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "SpellCheckingInspection", "LocalVariableName", "UNUSED_ANONYMOUS_PARAMETER")
public class DocsDao_Impl(
  __db: RoomDatabase,
) : DocsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDocsData: EntityInsertAdapter<DocsData>
  init {
    this.__db = __db
    this.__insertAdapterOfDocsData = object : EntityInsertAdapter<DocsData>() {
      // OR REPLACE makes this an upsert: a row that conflicts on a unique key is deleted and the
      // new one written, so inserting the same id again overwrites both URLs.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `docs_data` (`id`,`user_agreement`,`privacy_policy`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DocsData) {
        statement.bindLong(1, entity.id)
        val _tmpUserAgreementUrl: String? = entity.userAgreementUrl
        // A null URL is stored as SQL NULL, and getDocs maps NULL back to null.
        if (_tmpUserAgreementUrl == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUserAgreementUrl)
        }
        val _tmpPrivacyPolicyUrl: String? = entity.privacyPolicyUrl
        if (_tmpPrivacyPolicyUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPrivacyPolicyUrl)
        }
      }
    }
  }

  /**
   * The arguments false, true mean a writable connection inside a transaction; nothing runs until
   * the Completable is subscribed.
   */
  public override fun insert(docsData: DocsData): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfDocsData.insert(_connection, docsData)
  }

  /**
   * There is no WHERE or ORDER BY, so if several rows exist, the one returned is whichever SQLite
   * yields first.
   */
  public override fun getDocs(): Single<DocsData> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM docs_data"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUserAgreementUrl: Int = getColumnIndexOrThrow(_stmt, "user_agreement")
      val _columnIndexOfPrivacyPolicyUrl: Int = getColumnIndexOrThrow(_stmt, "privacy_policy")
      val _result: DocsData?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUserAgreementUrl: String?
        if (_stmt.isNull(_columnIndexOfUserAgreementUrl)) {
          _tmpUserAgreementUrl = null
        } else {
          _tmpUserAgreementUrl = _stmt.getText(_columnIndexOfUserAgreementUrl)
        }
        val _tmpPrivacyPolicyUrl: String?
        if (_stmt.isNull(_columnIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null
        } else {
          _tmpPrivacyPolicyUrl = _stmt.getText(_columnIndexOfPrivacyPolicyUrl)
        }
        _result = DocsData(_tmpId,_tmpUserAgreementUrl,_tmpPrivacyPolicyUrl)
      } else {
        // An empty table leaves null here, which Room's Single reports as an
        // EmptyResultSetException error instead of emitting a value.
        _result = null
      }
      _result
    }
  }

  /**
   * After this, getDocs fails until insert is called again.
   */
  public override fun clear(): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM docs_data"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    @JvmSuppressWildcards
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
