package app.log

class LogRecord2 {

  @JvmField
  var type: String = ""

  @JvmField
  var time: String = ""

  @JvmField
  var message: String = ""

  @JvmField
  var threadId: Long = 0L

  @JvmField
  var appLocale: String = ""

  @JvmField
  var processName: String = ""

  @JvmField
  var processId: Int = 0

  @JvmField
  var ext: String = ""

  private var next: LogRecord2? = null

  /**
   * Pushes this record onto a shared free list without clearing its fields; the caller must not
   * use it afterwards.
   */
  fun recycle() {
    synchronized(LogRecord2::class.java) {
      next = pool
      pool = this
    }
  }

  override fun toString(): String {
    // Always passes an empty tag, so no tag appears in the output.
    return LogFormatter.format(time, message, threadId, appLocale, "$processName-$processId", "")
  }

  companion object {

    private var pool: LogRecord2? = null

    /**
     * Takes a record from the free list, or makes a new one when it is empty.
     */
    fun createInstance(): LogRecord2 = synchronized(LogRecord2::class.java) {
      pool?.also { pool = it.next; it.next = null } ?: LogRecord2()
    }

  }

}
