/*
 * Keeps the log tables in logger.db, schema version 4, in the crash logger's log directory. Work
 * goes through useDB, which opens the writable database when none is open and schedules
 * closeRunnable on the main looper. The database field, openCount and writeInProgress are shared
 * with that runnable under the object's monitor.
 */
package app.log

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import app.db.AUTOINCREMENT
import app.db.DatabaseConfig
import app.db.DatabaseHelper
import app.db.INTEGER
import app.db.PRIMARY_KEY
import app.db.TEXT
import app.db.createTable
import app.db.delete
import app.db.dropTable
import app.db.select
import app.db.toContentValues
import com.syretor.android.framework.SyretorApplication
import java.util.concurrent.atomic.AtomicInteger

object LogDatabase : DatabaseHelper(
  "logger.db",
  4,
  DatabaseConfig(SyretorApplication.context).apply {
    setDir(CrashLogger.getLogDir().absolutePath)
  }
) {

  private val handler = Handler(Looper.getMainLooper())

  private var database: SQLiteDatabase? = null

  // Set to 1 while a useDB block runs; closeRunnable closes nothing while it is nonzero.
  @Volatile
  private var writeInProgress = 0

  internal var tmpLogCount: Int = 0

  // Closes the shared database once no call is using it any more.
  private val closeRunnable = Runnable {
    synchronized(this@LogDatabase) {
      if (this.writeInProgress == 0) {
        this.database?.close()
        this.database = null
        // Resetting the counter makes the next useDB call reopen the database.
        openCount.set(0)
      }
    }
  }

  fun deleteTmpLog(
    type: String
  ) {
    synchronized(this@LogDatabase) {
      try {
        useDB { db ->
          if (type.isEmpty()) {
            db.delete("logger_tmp", "")
            // An empty type removes every row, so the id counter is restarted too.
            resetSequence(db)
          } else {
            db.delete("logger_tmp", "type=".plus(DatabaseUtils.sqlEscapeString(type)))
            db.select("logger_tmp").exec(ResetSequenceIfEmptyAction(db))
          }
          db.execSQL("VACUUM")
        }
      } catch (ex: Exception) {
        // Failures are logged and swallowed; the caller gets no exception.
        CrashLogger.logError(
          "LogDatabase", "deleteTmpLog() fail: ".plus(CrashLogger.stackTraceToString(ex))
        )
      }
    }
  }

  override fun onCreate(db: SQLiteDatabase?) {
    if (db != null) {
      db.createTable(
        "logger", true,
        "id" to INTEGER.plus(PRIMARY_KEY).plus(AUTOINCREMENT),
        "type" to TEXT,
        "time" to TEXT,
        "message" to TEXT,
        "version" to INTEGER,
        "app_locale" to TEXT,
        "process_name" to TEXT,
        "process_id" to INTEGER,
        "ext" to TEXT
      )
      db.createTable(
        "logger_tmp", true,
        "id" to INTEGER.plus(PRIMARY_KEY).plus(AUTOINCREMENT),
        "type" to TEXT,
        "time" to TEXT,
        "message" to TEXT,
        "version" to INTEGER, "app_locale" to TEXT,
        "process_name" to TEXT,
        "process_id" to INTEGER,
        "ext" to TEXT
      )
      db.createTable(
        "info", true,
        "id" to INTEGER.plus(PRIMARY_KEY).plus(AUTOINCREMENT),
        "info" to TEXT
      )
    }
  }

  override fun onUpgrade(
    db: SQLiteDatabase?, oldVersion: Int, newVersion: Int
  ) {
    // Only the two log tables are dropped; info is kept before onCreate runs.
    db?.dropTable("logger", true)
    db?.dropTable("logger_tmp", true)
    onCreate(db)
  }

  // Restarts the autoincrement counter of the "logger_tmp" table.
  internal fun resetSequence(
    db: SQLiteDatabase
  ) {
    // SQLite keeps the last AUTOINCREMENT value per table in sqlite_sequence; with seq at 0 the
    // next inserted row gets id 1.
    db.update(
      "sqlite_sequence", toContentValues(arrayOf("seq" to 0)), "name='logger_tmp'", null
    )
  }

  // Opens the database on first use and closes it 5 seconds after the last call.
  fun <T> useDB(
    block: (SQLiteDatabase) -> T
  ): T {
    synchronized(this@LogDatabase) {
      return try {
        writeInProgress = 1
        handler.removeCallbacks(closeRunnable)
        val db = synchronized(this@LogDatabase) {
          // Each call raises the count, but only the first after a close opens the database:
          // counts 1, 2 and 3 open it once, and the later calls reuse that handle.
          if (openCount.incrementAndGet() == 1) {
            database = writableDatabase
          }
          database!!
        }
        block(db)
      } finally {
        writeInProgress = 0
        // The close runs 5000 ms later on the main thread unless another useDB call removes it
        // first.
        handler.postDelayed(closeRunnable, 5L * 1000L)
      }
    }
  }

  private val openCount = AtomicInteger()

}
