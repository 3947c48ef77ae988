/*
 * Finds hashtags by their tag ids through a generated OR query, and leaves the raw query and
 * keyword search abstract.
 */
package app.hashtag.dao

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

abstract class HashtagDao {
    abstract fun queryHashtags(query: SupportSQLiteQuery): List<Hashtag>

    abstract fun searchHashtags(keyword: String): List<Hashtag>

    /**
     * Matches on the tag_id column, not id. For [4, 9] it builds "SELECT * FROM HashList WHERE
     * tag_id=4 OR tag_id=9;". An empty list returns empty without querying.
     */
    fun findHashtagsByIds(idList: List<Int>): List<Hashtag> {
        if (idList.isEmpty()) {
            return ArrayList()
        }
        val sql = StringBuilder("SELECT * FROM HashList WHERE ")
        idList.forEachIndexed { index, tagId ->
            if (index != 0) {
                sql.append(" OR ")
            }
            sql.append("tag_id", "=", tagId)
        }
        sql.append(";")
        return queryHashtags(SimpleSQLiteQuery(sql.toString()))
    }
}
