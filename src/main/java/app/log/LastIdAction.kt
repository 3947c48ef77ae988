/*
 * Moves to the cursor's last row and returns its "id" column.
 */
package app.log

import app.db.CursorWrapper

object LastIdAction : Function1<CursorWrapper, Long> {
    override fun invoke(cursorWrapper: CursorWrapper): Long {
        cursorWrapper.moveToLast()
        return cursorWrapper.getLong("id")
    }
}
