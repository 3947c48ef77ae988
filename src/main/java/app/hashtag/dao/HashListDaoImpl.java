/*
 * Reads rows of the HashList table as Hashtag objects, either from a query the caller supplies or
 * from a prefix search on the hashtag text. The raw-query path maps rows with readHashList, which
 * tolerates missing columns. The search path requires all five columns and throws if one is
 * absent. Both paths close their cursor in a finally block, but only the search also releases its
 * pooled statement.
 */
package app.hashtag.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public final class HashListDaoImpl extends HashtagDao {
  public final RoomDatabase __db;

  public HashListDaoImpl(final RoomDatabase __db) {
    super();
    this.__db = __db;
  }

  @Override
  public List<Hashtag> queryHashtags(SupportSQLiteQuery sqlQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, sqlQuery, false, null);
    try {
      final List<Hashtag> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Hashtag _item;
        _item = readHashList(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<Hashtag> searchHashtags(final String query) {
    // This matches hashtags that start with the query: '' || 'ca' || '%' becomes 'ca%', which
    // matches cat and cafe but not scar. Percent and underscore characters in the query act as
    // wildcards, and SQLite's LIKE ignores ASCII case by default.
    final String _sql = "SELECT * FROM HashList WHERE hashtag LIKE '' || ? || '%' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query binds SQL NULL. The concatenation then becomes NULL, LIKE matches no rows, and
    // the result is empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike readHashList, a missing column throws here instead of falling back to a default.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfHashtag = CursorUtil.getColumnIndexOrThrow(_cursor, "hashtag");
      final int _cursorIndexOfPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "post_count");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final List<Hashtag> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Hashtag _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpHashtag;
        if (_cursor.isNull(_cursorIndexOfHashtag)) {
          _tmpHashtag = null;
        } else {
          _tmpHashtag = _cursor.getString(_cursorIndexOfHashtag);
        }
        final long _tmpPostCount;
        // The post count and update date are read as 64-bit values.
        _tmpPostCount = _cursor.getLong(_cursorIndexOfPostCount);
        final long _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _item = new Hashtag(_tmpId,_tmpTagId,_tmpHashtag,_tmpPostCount,_tmpUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    /**
     * Column indexes are looked up on every call, so each row costs five name lookups. The cursor
     * must already be positioned on a row.
     */
    public final Hashtag readHashList(Cursor cursor) {
        final int _cursorIndexOfId = cursor.getColumnIndex("id");
        final int _cursorIndexOfTagId = cursor.getColumnIndex("tag_id");
        final int _cursorIndexOfHashtag = cursor.getColumnIndex("hashtag");
        final int _cursorIndexOfPostCount = cursor.getColumnIndex("post_count");
        final int _cursorIndexOfUpdateDate = cursor.getColumnIndex("update_date");
        final Hashtag _item;
        final int _tmpId;
        // An absent column (index -1) defaults to 0 for numbers and to null for the hashtag text.
        _tmpId = _cursorIndexOfId == -1 ? 0 : cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursorIndexOfTagId == -1 ? 0 : cursor.getInt(_cursorIndexOfTagId);
        final String _tmpHashtag;
        _tmpHashtag = _cursorIndexOfHashtag == -1 ? null : cursor.isNull(_cursorIndexOfHashtag) ? null : cursor.getString(_cursorIndexOfHashtag);
        final long _tmpPostCount;
        _tmpPostCount = _cursorIndexOfPostCount == -1 ? 0 : cursor.getLong(_cursorIndexOfPostCount);
        final long _tmpUpdateDate;
        _tmpUpdateDate = _cursorIndexOfUpdateDate == -1 ? 0 : cursor.getLong(_cursorIndexOfUpdateDate);
        _item = new Hashtag(_tmpId,_tmpTagId,_tmpHashtag,_tmpPostCount,_tmpUpdateDate);
        return _item;
    }
}
