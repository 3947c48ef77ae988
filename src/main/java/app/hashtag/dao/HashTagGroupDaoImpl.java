/*
 * Reads the rtHashGrp table, which pairs tags with groups, from either side: all links for one
 * group or all links for one tag. Each method binds its single id, runs a pooled statement on the
 * shared Room database and maps every row to a HashTagGroupLink. The cursor and statement are
 * freed in a finally block. Neither query orders or limits its rows.
 */
package app.hashtag.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class HashTagGroupDaoImpl extends HashTagGroupDao {
  public final RoomDatabase __db;

  public HashTagGroupDaoImpl(final RoomDatabase __db) {
    super();
    this.__db = __db;
  }

  @Override
  public List<HashTagGroupLink> getTagsByGroup(final int groupId) {
    // This returns one link per matching row. An id with no rows gives an empty list, and a tag
    // linked to the group twice appears twice.
    final String _sql = "SELECT * FROM rtHashGrp WHERE group_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // Room throws here if this thread is inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final List<HashTagGroupLink> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashTagGroupLink _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        // The row id is read but dropped by the link constructor; only the group and tag ids are
        // kept.
        _item = new HashTagGroupLink(_tmpId,_tmpGroupId,_tmpTagId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This returns the statement to Room's pool, so it must not be touched afterwards.
      _statement.release();
    }
  }

  @Override
  public List<HashTagGroupLink> getGroupsByTag(final int tagId) {
    // Mirrors getTagsByGroup with the filter on tag_id, giving every group that contains the tag.
    final String _sql = "SELECT * FROM rtHashGrp WHERE tag_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final List<HashTagGroupLink> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashTagGroupLink _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        _item = new HashTagGroupLink(_tmpId,_tmpGroupId,_tmpTagId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
