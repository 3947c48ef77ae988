package app.log

import app.prefs.DefaultAppConfig

object LogFormatter {

  fun format(
    time: String,
    msg: String,
    versionCode: Long,
    appLocale: String,
    process: String,
    tag: String
  ): String {
    // Example: time "10:00", locale "en", stored version 42, version code 7, process "main-123"
    // and an empty tag give "10:00 (en,42-7,main-123):\r\n", then the message and a blank line.
    val builder = StringBuilder()
    builder.append(time)
    builder.append(" (")
    builder.append(appLocale)
    builder.append(',').append(DefaultAppConfig().versionCode()).append('-')
    builder.append(versionCode)
    // An empty process or tag adds nothing, not even its comma.
    if (process.isNotEmpty()) {
      builder.append(',').append(process)
    }
    if (tag.isNotEmpty()) {
      builder.append(',').append(tag)
    }
    builder.append(')')
    builder.append(':')
    builder.append('\r').append('\n')
    builder.append(msg)
    builder.append('\r').append('\n').append('\r').append('\n')
    return builder.toString()
  }

}
