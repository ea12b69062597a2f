/*
 * Stores, observes and clears payment method rows in the payment table. Writes run as RxJava
 * Completables on a writable connection inside a transaction. getPaymentData returns LiveData that
 * reruns the full select whenever Room reports that the payment table changed. Rows are written
 * through an adapter whose upsert turns an id of 0 into NULL, and they are read back by column
 * name into PaymentData objects.
 */
package alnera.ru.data.local

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import alnera.ru.domain.models.config.PaymentData
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
internal class PaymentDao_Impl(
  private val __db: RoomDatabase,
) : PaymentDao {
  private val __insertAdapterOfPaymentData: EntityInsertAdapter<PaymentData> = object :
      EntityInsertAdapter<PaymentData>() {
    // nullif turns an id of 0 into NULL. With that, PaymentData(0, ...) lets SQLite choose the key
    // when id is an integer primary key, while PaymentData(5, ...) inserts or replaces the row
    // with id 5.
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `payment` (`id`,`paymentMethod`,`paymentMethodUrl`) VALUES (nullif(?, 0),?,?)"

    public override fun bind(statement: SQLiteStatement, entity: PaymentData) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.paymentMethod)
      statement.bindText(3, entity.paymentMethodUrl)
    }
  }

  public override fun insert(payment: PaymentData): Completable =
      RxRoom.createCompletable(__db, false, true) { connection ->
        insertPaymentOnConnection(this, payment, connection)
      }

  public override fun getPaymentData(): LiveData<List<PaymentData>> {
    // Observers receive a freshly queried list after each commit that touches payment. The false
    // argument means the query does not run in a transaction.
    return __db.invalidationTracker.createLiveData(
      arrayOf("payment"),
      false
    ) { connection ->
      selectAllPaymentOnConnection(connection)
    }
  }

  public override fun delete(): Completable = RxRoom.createCompletable(__db, false, true) { connection ->
    deleteAllPaymentOnConnection(connection)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    private fun insertPaymentOnConnection(
      _connection: PaymentDao_Impl,
      data: PaymentData,
      connection: SQLiteConnection,
    ): Unit {
      _connection.__insertAdapterOfPaymentData.insert(connection, data)
    }

    private fun selectAllPaymentOnConnection(connection: SQLiteConnection): MutableList<PaymentData>
        {
      val _sql: String = "SELECT * FROM payment"
      val _stmt: SQLiteStatement = connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before the loop, so a table without one of these
        // columns throws here rather than on a row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfPaymentMethodUrl: Int = getColumnIndexOrThrow(_stmt, "paymentMethodUrl")
        val _result: MutableList<PaymentData> = mutableListOf()
        // Each step advances by one row, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: PaymentData
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpPaymentMethodUrl: String
          _tmpPaymentMethodUrl = _stmt.getText(_columnIndexOfPaymentMethodUrl)
          _item = PaymentData(_tmpId,_tmpPaymentMethod,_tmpPaymentMethodUrl)
          _result.add(_item)
        }
        return _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }

    private fun deleteAllPaymentOnConnection(connection: SQLiteConnection): Unit {
      val _stmtDeleteAll: SQLiteStatement = connection.prepare("DELETE FROM payment")
      try {
        _stmtDeleteAll.step()
      } finally {
        _stmtDeleteAll.close()
      }
    }
  }
}
