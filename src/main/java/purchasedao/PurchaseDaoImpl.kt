/*
 * Implements PurchaseDao on a RoomDatabase. insert and delete each run one statement in their own
 * transaction through Room adapters. findByAcknowledged runs a query and builds one PurchaseInfo
 * per row, finding columns by name. The acknowledged flag is stored as the integer 0 or 1.
 */
package purchasedao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import billing.PurchaseInfo

class PurchaseDaoImpl(
    private val __db: RoomDatabase
) : PurchaseDao() {
    private val __insertionAdapterOfPurchaseInfo = object : EntityInsertionAdapter<PurchaseInfo>(__db) {
        // On a conflict the existing row is replaced instead of the insert failing. The bind
        // indexes below follow this column order, so changing one means changing the other.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `purchase_info` (`orderId`,`originalJson`,`signature`,`productId`,`acknowledged`) VALUES (?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, value: PurchaseInfo) {
            statement.bindString(1, value.orderId)
            statement.bindString(2, value.originalJson)
            statement.bindString(3, value.signature)
            statement.bindLong(4, value.productId)
            // true is stored as 1 and false as 0; findByAcknowledged reads any non-zero value back
            // as true.
            statement.bindLong(5, if (value.acknowledged) 1L else 0L)
        }
    }

    private val __deletionAdapterOfPurchaseInfo = object : EntityDeletionOrUpdateAdapter<PurchaseInfo>(__db) {
        // Only orderId is bound, so the other fields of the passed object play no part in the
        // delete.
        override fun createQuery(): String = "DELETE FROM `purchase_info` WHERE `orderId` = ?"

        override fun bind(statement: SupportSQLiteStatement, value: PurchaseInfo) {
            statement.bindString(1, value.orderId)
        }
    }

    override fun insert(purchaseInfo: PurchaseInfo) {
        // Fails when called inside a suspending Room transaction; this blocking call must run
        // outside one.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        // endTransaction in the finally block commits only when setTransactionSuccessful was
        // reached, so an exception in the insert rolls it back.
        try {
            __insertionAdapterOfPurchaseInfo.insert(purchaseInfo)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun delete(purchaseInfo: PurchaseInfo) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __deletionAdapterOfPurchaseInfo.handle(purchaseInfo)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun findByAcknowledged(acknowledged: Boolean): List<PurchaseInfo> {
        // The query object comes from Room's pool with one argument slot and is returned in the
        // finally block.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM purchase_info WHERE acknowledged = ?", 1)
        _statement.bindLong(1, if (acknowledged) 1L else 0L)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
            // Columns are found by name once, before the loop, so the column order of SELECT *
            // does not matter; a missing column throws.
            val _cursorIndexOfOrderId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId")
            val _cursorIndexOfOriginalJson: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson")
            val _cursorIndexOfSignature: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "signature")
            val _cursorIndexOfProductId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "productId")
            val _cursorIndexOfAcknowledged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged")
            // The list is pre-sized to the cursor's row count.
            val _result: MutableList<PurchaseInfo> = ArrayList<PurchaseInfo>(_cursor.count)
            while (_cursor.moveToNext()) {
                _result.add(PurchaseInfo(_cursor.getString(_cursorIndexOfOrderId),
                        _cursor.getString(_cursorIndexOfOriginalJson), _cursor.getString(_cursorIndexOfSignature),
                        _cursor.getLong(_cursorIndexOfProductId), _cursor.getInt(_cursorIndexOfAcknowledged) != 0))
            }
            return _result
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            _cursor.close()
            _statement.release()
        }
    }
}
