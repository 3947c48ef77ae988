/*
 * Queries the rtHashCtgy table, which links categories to groups, and maps each row to a
 * HashCategoryLink. Both methods bind two integer arguments, run the statement on the shared Room
 * database and read four columns per row. Each frees its cursor and pooled statement in a finally
 * block. One method pages through a category's links 50 at a time; the other fetches the links for
 * a single category and group pair.
 */
package app.hashtag.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class HashCategoryLinkDaoImpl extends HashCategoryLinkDao {
  public static final int UNSET_VALUE;

  public final RoomDatabase __db;

  static {
    UNSET_VALUE = 0;
  }

  public HashCategoryLinkDaoImpl(final RoomDatabase __db) {
    super();
    this.__db = __db;
  }

  @Override
  public List<HashCategoryLink> findCategoryLinks(final int categoryId, final int offset) {
    // A page holds at most 50 rows in descending sequence order. The offset counts rows, not
    // pages: offset 0 gives rows 1 to 50 and offset 50 gives rows 51 to 100. An offset past the
    // end yields an empty list.
    final String _sql = "SELECT * FROM rtHashCtgy where category_id=? ORDER BY sequence DESC LIMIT 50 OFFSET ?";
    // There are two placeholders: the category id comes first and the offset second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind indices start at 1 and follow the order of the placeholders in the SQL.
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // Room throws here if this thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      // The list is presized to this page's row count, which is at most 50.
      final List<HashCategoryLink> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashCategoryLink _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        // All four columns are read, but the link object keeps only the group id.
        _item = new HashCategoryLink(_tmpId,_tmpCategoryId,_tmpGroupId,_tmpSequence);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HashCategoryLink> findCategoryGroupLinks(final int categoryId, final int groupId) {
    // There is no ORDER BY and no LIMIT, so every matching row comes back in whatever order SQLite
    // produces. An empty list means the category and group are not linked.
    final String _sql = "SELECT * FROM rtHashCtgy WHERE category_id=? AND group_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final List<HashCategoryLink> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashCategoryLink _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        _item = new HashCategoryLink(_tmpId,_tmpCategoryId,_tmpGroupId,_tmpSequence);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
