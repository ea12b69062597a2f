/*
 * Keeps the set of channel ids registered for midroll, each tagged with a ProfileType stored as
 * its name string. insert upserts a list and delete empties the table, both as Completables in a
 * write transaction. containsChannel, as a coroutine Flow, and getChannelIdCount, as an RxJava
 * Flowable, run the same count query. Both re-emit whenever midroll_channels changes, so observers
 * see inserts and deletes without querying again.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.coroutines.createFlow
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import alnera.ru.domain.ProfileType
import alnera.ru.domain.models.config.MidrollChannelsData

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "SpellCheckingInspection", "LocalVariableName", "UNUSED_ANONYMOUS_PARAMETER")
public class MidrollChannelsDao_Impl(
  __db: RoomDatabase,
) : MidrollChannelsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMidrollChannelsData: EntityInsertAdapter<MidrollChannelsData>
  init {
    this.__db = __db
    this.__insertAdapterOfMidrollChannelsData = object : EntityInsertAdapter<MidrollChannelsData>() {
      // Upsert: inserting an id that already exists with another profile type replaces the stored
      // profile.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `midroll_channels` (`id`,`profile_type`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MidrollChannelsData) {
        statement.bindText(1, entity.id)
        // The enum is stored as its name text, so rows written before a constant is renamed keep
        // the old text.
        val _tmp: String = __ProfileType_enumToString(entity.profileType)
        statement.bindText(2, _tmp)
      }
    }
  }

  public override fun insert(channels: List<MidrollChannelsData>): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfMidrollChannelsData.insert(_connection, channels)
  }

  public override fun containsChannel(channelId: String): Flow<Long> {
    val _sql: String = "SELECT COUNT (id) FROM midroll_channels WHERE id = ?"
    // The table list drives invalidation: the block runs again after each committed change to
    // midroll_channels.
    return createFlow(__db, false, arrayOf("midroll_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _result: Long
        // The result is 0 when the id is absent and 1 or more when it is present; the 0L fallback
        // only covers a missing row.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The result type is nullable here, unlike in containsChannel, although COUNT never produces
   * NULL.
   */
  public override fun getChannelIdCount(channelId: String): Flowable<Long> = RxRoom.createFlowable(__db, false, arrayOf("midroll_channels")) { _connection ->
    val _sql: String = "SELECT COUNT (id) FROM midroll_channels WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, channelId)
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    }
  }

  public override fun delete(): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM midroll_channels"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * This when has no else branch, so adding a ProfileType constant fails compilation until a
   * branch is added here.
   */
  private fun __ProfileType_enumToString(_value: ProfileType): String = when (_value) {
    ProfileType.DEFAULT -> "DEFAULT"
    ProfileType.KIDS -> "KIDS"
  }

  public companion object {
    @JvmSuppressWildcards
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
