/*
 * Runs a query built by the caller and maps each resulting row to a HashGroup. queryGroups closes
 * only the cursor it opens; the query object belongs to the caller and is not released here.
 * readHashGroup looks up columns by name for every row and tolerates missing ones, so queries that
 * select only some columns still map.
 */
package app.hashtag.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public final class HashGroupDaoImpl extends HashGroupDao {
    public final RoomDatabase __db;

    public HashGroupDaoImpl(final RoomDatabase __db) {
        super();
        this.__db = __db;
    }

    @Override
    public List<HashGroup> queryGroups(SupportSQLiteQuery sqlQuery) {
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, sqlQuery, false, null);
        try {
            final List<HashGroup> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(readHashGroup(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    public final HashGroup readHashGroup(final Cursor cursor) {
        final int idIndex = cursor.getColumnIndex("id");
        final int groupNameIndex = cursor.getColumnIndex("group_name");
        final int popularIndex = cursor.getColumnIndex("popular");
        final int typeIndex = cursor.getColumnIndex("type");
        final int dateIndex = cursor.getColumnIndex("date");
        final int favoriteCountIndex = cursor.getColumnIndex("favorite_count");
        // getColumnIndex returns -1 for an absent column, which becomes 0 here and 0 or null for
        // the fields below. For example, a query selecting only id and group_name yields groups
        // whose popular, type, date and favorite count are all 0.
        final int id = idIndex == -1 ? 0 : cursor.getInt(idIndex);
        final String groupName = groupNameIndex == -1 ? null : cursor.isNull(groupNameIndex) ? null : cursor.getString(groupNameIndex);
        final int popular = popularIndex == -1 ? 0 : cursor.getInt(popularIndex);
        final int type = typeIndex == -1 ? 0 : cursor.getInt(typeIndex);
        final long date = dateIndex == -1 ? 0 : cursor.getLong(dateIndex);
        final long favoriteCount = favoriteCountIndex == -1 ? 0 : cursor.getLong(favoriteCountIndex);
        // HashGroup takes a non-null name, so a missing one becomes "".
        return new HashGroup(id, groupName == null ? "" : groupName, popular, type, date, favoriteCount);
    }
}
