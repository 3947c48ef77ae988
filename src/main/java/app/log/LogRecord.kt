/*
 * Holds one log entry and reuses instances through a free list: createInstance pops a pooled
 * record or makes one, recycle pushes it back, and toString formats it with LogFormatter.
 */
package app.log

class LogRecord {

  @JvmField
  var type: String = ""

  @JvmField
  var time: String = ""

  @JvmField
  var message: String = ""

  @JvmField
  var versionCode: Long = 0L

  @JvmField
  var appLocale: String = ""

  @JvmField
  var processName: String = ""

  @JvmField
  var processId: Int = 0

  @JvmField
  var ext: String = ""

  private var next: LogRecord? = null

  fun recycle() {
    synchronized(LogRecord::class.java) {
      // Fields are not cleared here or on reuse, so a reused record keeps old values until set.
      next = pool
      pool = this
    }
  }

  override fun toString(): String {
    return LogFormatter.format(time, message, versionCode, appLocale, "$processName-$processId", "")
  }

  companion object {

    private var pool: LogRecord? = null

    /**
     * Takes a record from the free list, or makes a new one when it is empty.
     */
    fun createInstance(): LogRecord = synchronized(LogRecord::class.java) {
      pool?.also { pool = it.next; it.next = null } ?: LogRecord()
    }

  }

}
