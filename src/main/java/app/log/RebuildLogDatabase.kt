/*
 * Counts logger rows per type inside one transaction, then for each type above maxLog deletes rows
 * up to a cut-off id; afterwards it replaces the info row and vacuums.
 */
package app.log

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import app.db.delete
import app.db.insert
import app.db.select
import com.syretor.android.framework.utils.DeviceUtils

// Keeps at most maxLog rows of each log type and refreshes the stored device info.
class RebuildLogDatabase(
  private val maxLog: Int
) : (SQLiteDatabase) -> Unit {

  override fun invoke(db: SQLiteDatabase) {
    try {
      db.beginTransaction()
      val logTypeCounts = mutableMapOf<String, Int>()
      run {
        val columns = arrayOf("type", "count(*) as count")
        val query = db.select("logger", *columns).groupBy("type")
        query.execEx {
          while (moveToNext()) {
            val type = getStringOrNull("type") ?: continue
            // A null count becomes -1, which is not above any maxLog of zero or more.
            val count = getIntOrNull("count") ?: -1
            logTypeCounts[type] = count
          }
        }
      }
      val rebuildTypes = mutableMapOf<String, Int>()
      logTypeCounts.forEach { entry ->
        if (entry.value > maxLog) {
          rebuildTypes[entry.key] = entry.value
        }
      }
      rebuildTypes.forEach { entry ->
        val count = entry.value - maxLog
        val query = db.select("logger").where("type=${DatabaseUtils.sqlEscapeString(entry.key)}")
          .limit("${count - 1}, 1")
        query.execEx {
          if (moveToNext()) {
            db.delete(
              "logger", "id<=".plus(getLong("id")).plus(" AND type=")
                .plus(DatabaseUtils.sqlEscapeString(entry.key))
            )
          }
        }
      }
      db.setTransactionSuccessful()
    } catch (ex: Exception) {
    } finally {
      // Exceptions are swallowed, so a failure rolls the trim back without reaching the caller.
      db.endTransaction()
    }
    db.delete("info", "")
    db.insert("info", "info" to DeviceUtils.getDeviceInfo())
    db.execSQL("VACUUM")
  }

}
