/*
 * Writes go through toContentValues and reads through SelectQuery, which queries only on exec and
 * closes the cursor afterwards; CursorWrapper adds reads by column name, and DbUtils only
 * forwards.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

// A small SQLite helper: an open helper that can keep its file in any directory, and table,
// insert, delete and select calls on SQLiteDatabase.

const val INTEGER = "INTEGER"
const val TEXT = "TEXT"
/**
 * These start with a space so they append to a type: INTEGER + PRIMARY_KEY + AUTOINCREMENT gives
 * "INTEGER PRIMARY KEY AUTOINCREMENT".
 */
const val PRIMARY_KEY = " PRIMARY KEY"
const val AUTOINCREMENT = " AUTOINCREMENT"

class DatabaseConfig(val context: Context) {
    var directory: String? = null

    fun setDir(dir: String) = apply { directory = dir }
}

/**
 * An SQLiteOpenHelper whose database file is [name] in the config's directory, or in the app's
 * database directory when none is set.
 */
abstract class DatabaseHelper(name: String, version: Int, config: DatabaseConfig) :
    SQLiteOpenHelper(config.context, config.directory?.let { File(it, name).absolutePath } ?: name, null, version)

/**
 * Null, Boolean, Int, Long, Float, Double and ByteArray keep their type; anything else is stored
 * as toString(), so a Short 5 becomes the text "5".
 */
fun toContentValues(values: Array<out Pair<String, Any?>>): ContentValues {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        when (value) {
            null -> contentValues.putNull(key)
            is Boolean -> contentValues.put(key, value)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Float -> contentValues.put(key, value)
            is Double -> contentValues.put(key, value)
            is ByteArray -> contentValues.put(key, value)
            else -> contentValues.put(key, value.toString())
        }
    }
    return contentValues
}

/**
 * createTable("t", true, "id" to INTEGER + PRIMARY_KEY, "name" to TEXT) runs CREATE TABLE IF NOT
 * EXISTS `t`(id INTEGER PRIMARY KEY, name TEXT); column names go in unquoted.
 */
fun SQLiteDatabase.createTable(name: String, ifNotExists: Boolean, vararg columns: Pair<String, String>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$name`(${columns.joinToString { "${it.first} ${it.second}" }})")
}

fun SQLiteDatabase.dropTable(name: String, ifExists: Boolean) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$name`")
}

/**
 * An empty [where] deletes every row.
 */
fun SQLiteDatabase.delete(table: String, where: String): Int = delete(table, where.ifEmpty { null }, null)

/**
 * Returns the new row id, or -1 when the insert fails.
 */
fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long =
    insert(table, null, toContentValues(values))

fun SQLiteDatabase.select(table: String, vararg columns: String) = SelectQuery(this, table, columns)

class SelectQuery(private val db: SQLiteDatabase, private val table: String, private val columns: Array<out String>) {
    // where is raw SQL with no bound arguments; limit is SQL text such as "10" or "20,10".
    var where: String? = null
    var groupBy: String? = null
    var limit: String? = null

    fun where(where: String) = apply { this.where = where }

    fun groupBy(groupBy: String) = apply { this.groupBy = groupBy }

    fun limit(limit: String) = apply { this.limit = limit }

    fun <T> exec(block: (Cursor) -> T): T {
        // No columns means null, which selects every column; use closes the cursor even if the
        // block throws, so the block must not keep it.
        val cursor = db.query(table, if (columns.isEmpty()) null else arrayOf(*columns), where, null, groupBy, null, null, limit)
        return cursor.use(block)
    }

    fun <T> execEx(block: CursorWrapper.() -> T): T = exec { CursorWrapper(it).block() }
}

/**
 * A cursor that also reads columns by name.
 */
class CursorWrapper(cursor: Cursor) : android.database.CursorWrapper(cursor) {
    fun getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

    fun getStringOrNull(column: String): String? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

    /**
     * A NULL cell gives null rather than the 0 that getInt returns.
     */
    fun getIntOrNull(column: String): Int? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }
}

object DbUtils {
    /**
     * Selects every column; set where, groupBy or limit before exec.
     */
    fun query(db: SQLiteDatabase, table: String) = db.select(table)

    fun insert(db: SQLiteDatabase, table: String, vararg values: Pair<String, Any?>): Long = db.insert(table, *values)

    fun delete(db: SQLiteDatabase, table: String, where: String): Int = db.delete(table, where)
}
