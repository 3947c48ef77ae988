/*
 * When the cursor has no rows, calls LogDatabase.resetSequence on the given database.
 */
package app.log

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class ResetSequenceIfEmptyAction(private val database: SQLiteDatabase) : Function1<Cursor, Unit> {
    override fun invoke(cursor: Cursor) {
        if (cursor.getCount() == 0) {
            LogDatabase.resetSequence(database)
        }
    }
}
