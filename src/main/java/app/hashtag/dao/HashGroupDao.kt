/*
 * Builds a query that finds groups by id and hands it to the abstract queryGroups, which runs it.
 */
package app.hashtag.dao

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

abstract class HashGroupDao {
    abstract fun queryGroups(query: SupportSQLiteQuery): List<HashGroup>

    /**
     * An empty list returns at once, so no query with an empty WHERE clause is run. For ids [3, 7]
     * the SQL becomes "SELECT * FROM HashGroup WHERE id=3 OR id=7;".
     */
    open fun findGroupsByIds(idList: List<Int>): List<HashGroup> {
        if (idList.isEmpty()) {
            return ArrayList()
        }
        val sql = StringBuilder("SELECT * FROM HashGroup WHERE ")
        idList.forEachIndexed { index, id ->
            if (index != 0) sql.append(" OR ")
            // Appends the three values with nothing between them, giving text such as "id=3". The
            // numeric id is written straight into the SQL text.
            sql.append("id", "=", id)
        }
        sql.append(";")
        return queryGroups(SimpleSQLiteQuery(sql.toString()))
    }
}
