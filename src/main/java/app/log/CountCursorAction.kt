/*
 * Returns the row count of a cursor, for counting logger_tmp rows.
 */
package app.log

import android.database.Cursor

object CountCursorAction : Function1<Cursor, Int> {
    override fun invoke(cursor: Cursor): Int {
        return cursor.getCount()
    }
}
