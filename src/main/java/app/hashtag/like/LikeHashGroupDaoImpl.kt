/*
 * Implements the like-hashtag-group DAO directly against Room: insert and delete each run one
 * adapter statement inside their own transaction, and both finders run a SELECT, map every cursor
 * row back into a LikeHashGroup and return the list with the largest date first. The hashtag list
 * crosses the database boundary as one JSON string through the shared converter, written by the
 * insertion binder and parsed back per row. Both adapters are built once in init and reuse their
 * statements, while each query acquires a statement from Room's pool and releases it in finally.
 */
package app.hashtag.like

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import converter.HashtagJsonConverter
import java.util.concurrent.atomic.AtomicBoolean

internal class LikeHashGroupDaoImpl(
    private val __db: RoomDatabase,
) : LikeHashGroupDao() {
    /**
     * Shared by the insert binder and both finders, so writing and reading the hashtag column go
     * through the same converter instance.
     */
    private val jsonConverter: HashtagJsonConverter = HashtagJsonConverter()

    private val invalidationTrackerPromise: AtomicBoolean = AtomicBoolean(false)

    /**
     * Built once in init; its statement is reused and rebound for each insert.
     */
    private val __insertionAdapterOfLikeHashGroup: EntityInsertionAdapter<LikeHashGroup>

    private val __deletionAdapterOfLikeHashGroup: EntityDeletionOrUpdateAdapter<LikeHashGroup>

    init {
        // INSERT OR REPLACE overwrites a row whose id already exists instead of failing, and
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid; for example, a
        // new group with the default id 0 gets the next free key, so this path never stores 0.
        this.__insertionAdapterOfLikeHashGroup = object : EntityInsertionAdapter<LikeHashGroup>(__db) {
            override fun createQuery(): String = "INSERT OR REPLACE INTO `like_hash_group` (`groupId`,`groupName`,`type`,`date`,`favoriteCount`,`hashtagList`,`account`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))"

            // Binds in the column order of the query: placeholders 1 to 8 run from groupId through
            // id.
            override fun bind(statement: SupportSQLiteStatement, entity: LikeHashGroup) {
                statement.bindLong(1, entity.groupId.toLong())
                if (entity.groupName == null) {
                  statement.bindNull(2)
                } else {
                  statement.bindString(2, entity.groupName)
                }
                statement.bindLong(3, entity.type.toLong())
                statement.bindLong(4, entity.date)
                statement.bindLong(5, entity.favoriteCount)
                // The whole list is stored in one TEXT column; a null result from the converter is
                // written as SQL NULL.
                val _tmp: String? = jsonConverter.hashtagsToJson(
                 entity.hashtagList
                 )
                if (_tmp == null) {
                  statement.bindNull(6)
                } else {
                  statement.bindString(6, _tmp)
                }
                if (entity.account == null) {
                  statement.bindNull(7)
                } else {
                  statement.bindString(7, entity.account)
                }
                statement.bindLong(8, entity.id)
            }
        }
        // Deletes match on the primary key alone, so the other fields of the passed group are
        // ignored; a group still carrying id 0 deletes nothing, since inserts never store 0.
        this.__deletionAdapterOfLikeHashGroup = object : EntityDeletionOrUpdateAdapter<LikeHashGroup>(__db) {
            override fun createQuery(): String = "DELETE FROM `like_hash_group` WHERE `id` = ?"

            override fun bind(statement: SupportSQLiteStatement, entity: LikeHashGroup) {
                statement.bindLong(1, entity.id)
            }
        }
    }

    /**
     * Runs the single insert in a transaction, so an exception from the adapter leaves
     * setTransactionSuccessful unreached and endTransaction rolls the write back; it must not be
     * called from inside a suspending transaction.
     */
    override fun insert(group: LikeHashGroup) {
        this.__db.assertNotSuspendingTransaction()
        this.__db.beginTransaction()
        try {
            this.__insertionAdapterOfLikeHashGroup.insert(group)
            // Marking success before endTransaction is what makes the write commit; without it the
            // row would be rolled back.
            this.__db.setTransactionSuccessful()
        } finally {
            this.__db.endTransaction()
        }
    }

    /**
     * Same transaction shape as insert, but the deletion adapter's handle runs the DELETE by id.
     */
    override fun delete(group: LikeHashGroup) {
        this.__db.assertNotSuspendingTransaction()
        this.__db.beginTransaction()
        try {
            this.__deletionAdapterOfLikeHashGroup.handle(group)
            this.__db.setTransactionSuccessful()
        } finally {
            this.__db.endTransaction()
        }
    }

    /**
     * Returns every group of one account with the given groupId, largest date first. A null
     * account binds NULL, and since account = NULL is never true in SQL, such a call returns an
     * empty list.
     */
    override fun findByAccountAndGroupId(groupId: Int, account: String?): List<LikeHashGroup> {
        val _sql: String = "SELECT * FROM like_hash_group WHERE account=? AND groupId=? ORDER BY date DESC"
        // Two placeholders: 1 is account and 2 is groupId, following their order in the SQL rather
        // than the parameter order.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        if (account == null) {
          _statement.bindNull(1)
        } else {
          _statement.bindString(1, account)
        }
        _statement.bindLong(2, groupId.toLong())
        this.__db.assertNotSuspendingTransaction()
        // Runs synchronously on the calling thread, without copying the cursor and without a
        // cancellation signal.
        val _cursor: Cursor = DBUtil.query(this.__db, _statement, false, null)
        try {
            // Column indexes are looked up by name once before the loop; a missing column throws
            // rather than reading the wrong field.
            val _cursorIndexOfGroupId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfGroupName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName")
            val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfDate: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "date")
            val _cursorIndexOfFavoriteCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteCount")
            val _cursorIndexOfHashtags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "hashtagList")
            val _cursorIndexOfAccount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "account")
            val _cursorIndexOfRowId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
            // Presized to the row count so the list does not grow while it fills.
            val _result: MutableList<LikeHashGroup> = ArrayList<LikeHashGroup>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpGroupId: Int
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                val _tmpGroupName: String?
                if (_cursor.isNull(_cursorIndexOfGroupName)) {
                  _tmpGroupName = null
                } else {
                  _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName)
                }
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpDate: Long
                _tmpDate = _cursor.getLong(_cursorIndexOfDate)
                val _tmpFavoriteCount: Long
                _tmpFavoriteCount = _cursor.getLong(_cursorIndexOfFavoriteCount)
                val _tmpHashtags: List<LikeHashtag>
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfHashtags)) {
                  _tmp = null
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfHashtags)
                }
                // The stored JSON text, or null for a NULL column, goes to the converter to
                // rebuild the hashtag list.
                _tmpHashtags = jsonConverter.parseHashtags(_tmp)
                val _tmpAccount: String?
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                  _tmpAccount = null
                } else {
                  _tmpAccount = _cursor.getString(_cursorIndexOfAccount)
                }
                val _tmpRowId: Long
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId)
                // groupName and account are non-null in the entity, so a row with NULL in either
                // column makes the !! throw a NullPointerException, which ends the whole query.
                val _item = LikeHashGroup(_tmpGroupId,_tmpGroupName!!,_tmpType,_tmpDate,_tmpFavoriteCount,_tmpHashtags,_tmpAccount!!,_tmpRowId)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same row mapping as findByAccountAndGroupId but filtered on account alone, so all of an
     * account's groups come back, largest date first; a null account likewise yields an empty
     * list.
     */
    override fun findByAccount(account: String?): List<LikeHashGroup> {
        val _sql: String = "SELECT * FROM like_hash_group WHERE account=? ORDER BY date DESC"
        // One placeholder, holding the account.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (account == null) {
          _statement.bindNull(1)
        } else {
          _statement.bindString(1, account)
        }
        this.__db.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(this.__db, _statement, false, null)
        try {
            val _cursorIndexOfGroupId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfGroupName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName")
            val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfDate: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "date")
            val _cursorIndexOfFavoriteCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteCount")
            val _cursorIndexOfHashtags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "hashtagList")
            val _cursorIndexOfAccount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "account")
            val _cursorIndexOfRowId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
            val _result: MutableList<LikeHashGroup> = ArrayList<LikeHashGroup>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _tmpGroupId: Int
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId)
                val _tmpGroupName: String?
                if (_cursor.isNull(_cursorIndexOfGroupName)) {
                  _tmpGroupName = null
                } else {
                  _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName)
                }
                val _tmpType: Int
                _tmpType = _cursor.getInt(_cursorIndexOfType)
                val _tmpDate: Long
                _tmpDate = _cursor.getLong(_cursorIndexOfDate)
                val _tmpFavoriteCount: Long
                _tmpFavoriteCount = _cursor.getLong(_cursorIndexOfFavoriteCount)
                val _tmpHashtags: List<LikeHashtag>
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfHashtags)) {
                  _tmp = null
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfHashtags)
                }
                _tmpHashtags = jsonConverter.parseHashtags(_tmp)
                val _tmpAccount: String?
                if (_cursor.isNull(_cursorIndexOfAccount)) {
                  _tmpAccount = null
                } else {
                  _tmpAccount = _cursor.getString(_cursorIndexOfAccount)
                }
                val _tmpRowId: Long
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId)
                val _item = LikeHashGroup(_tmpGroupId,_tmpGroupName!!,_tmpType,_tmpDate,_tmpFavoriteCount,_tmpHashtags,_tmpAccount!!,_tmpRowId)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
