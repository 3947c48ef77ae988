/*
 * Reads the whole HashCategory table through Room and turns each row into a HashCategory, highest
 * sequence first. The one query acquires a pooled statement and runs it on the database given to
 * the constructor. It looks up every column index once and then walks the cursor, building one
 * object per row. The cursor and the statement are freed in a finally block whether the read
 * succeeds or throws.
 */
package app.hashtag.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class HashCategoryDaoImpl extends HashCategoryDao {
  /**
   * Database that every query runs against. It is set once in the constructor and shared by all
   * calls.
   */
  public final RoomDatabase __db;

  public HashCategoryDaoImpl(final RoomDatabase __db) {
    super();
    this.__db = __db;
  }

  @Override
  public List<HashCategory> getAllCategories() {
    // DESC puts the largest sequence first, so categories with sequence 9, 5 and 1 come back in
    // that order. Rows with equal sequence values have no guaranteed order.
    final String _sql = "SELECT * FROM HashCategory ORDER BY sequence DESC";
    // The query has no placeholders, so no bind arguments are requested.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here if the current thread is inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // The false argument tells Room not to copy the cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by name once, before the loop. getColumnIndexOrThrow fails if the
      // table lacks the column, so a column renamed in the schema but not here breaks the call at
      // its first run.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfNameFr = CursorUtil.getColumnIndexOrThrow(_cursor, "name_fr");
      final int _cursorIndexOfNameDe = CursorUtil.getColumnIndexOrThrow(_cursor, "name_de");
      final int _cursorIndexOfNameEs = CursorUtil.getColumnIndexOrThrow(_cursor, "name_es");
      final int _cursorIndexOfNameIt = CursorUtil.getColumnIndexOrThrow(_cursor, "name_it");
      final int _cursorIndexOfNameAr = CursorUtil.getColumnIndexOrThrow(_cursor, "name_ar");
      final int _cursorIndexOfNamePt = CursorUtil.getColumnIndexOrThrow(_cursor, "name_pt");
      final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "name_ru");
      final int _cursorIndexOfNameNl = CursorUtil.getColumnIndexOrThrow(_cursor, "name_nl");
      // The list is presized to the row count so it never grows while filling. An empty table
      // yields an empty list, not null.
      final List<HashCategory> _result = new ArrayList<HashCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashCategory _item;
        final int _tmpId;
        // The id and sequence columns are read without a NULL check, unlike the text columns.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        // Each text column keeps SQL NULL as Java null. The same pattern repeats below for the
        // image URL, the description and all eight translated names.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpImg_url;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImg_url = null;
        } else {
          _tmpImg_url = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        final String _tmpName_fr;
        if (_cursor.isNull(_cursorIndexOfNameFr)) {
          _tmpName_fr = null;
        } else {
          _tmpName_fr = _cursor.getString(_cursorIndexOfNameFr);
        }
        final String _tmpName_de;
        if (_cursor.isNull(_cursorIndexOfNameDe)) {
          _tmpName_de = null;
        } else {
          _tmpName_de = _cursor.getString(_cursorIndexOfNameDe);
        }
        final String _tmpName_es;
        if (_cursor.isNull(_cursorIndexOfNameEs)) {
          _tmpName_es = null;
        } else {
          _tmpName_es = _cursor.getString(_cursorIndexOfNameEs);
        }
        final String _tmpName_it;
        if (_cursor.isNull(_cursorIndexOfNameIt)) {
          _tmpName_it = null;
        } else {
          _tmpName_it = _cursor.getString(_cursorIndexOfNameIt);
        }
        final String _tmpName_ar;
        if (_cursor.isNull(_cursorIndexOfNameAr)) {
          _tmpName_ar = null;
        } else {
          _tmpName_ar = _cursor.getString(_cursorIndexOfNameAr);
        }
        final String _tmpName_pt;
        if (_cursor.isNull(_cursorIndexOfNamePt)) {
          _tmpName_pt = null;
        } else {
          _tmpName_pt = _cursor.getString(_cursorIndexOfNamePt);
        }
        final String _tmpName_ru;
        if (_cursor.isNull(_cursorIndexOfNameRu)) {
          _tmpName_ru = null;
        } else {
          _tmpName_ru = _cursor.getString(_cursorIndexOfNameRu);
        }
        final String _tmpName_nl;
        if (_cursor.isNull(_cursorIndexOfNameNl)) {
          _tmpName_nl = null;
        } else {
          _tmpName_nl = _cursor.getString(_cursorIndexOfNameNl);
        }
        // Argument order must match the HashCategory constructor: id, name, image URL,
        // description, sequence, then the eight translated names in the order fr, de, es, it, ar,
        // pt, ru, nl.
        _item = new HashCategory(_tmpId,_tmpName,_tmpImg_url,_tmpDescription,_tmpSequence,_tmpName_fr,_tmpName_de,_tmpName_es,_tmpName_it,_tmpName_ar,_tmpName_pt,_tmpName_ru,_tmpName_nl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs on success and on exceptions alike. Releasing hands the statement back to Room's
      // shared pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }
}
