/*
 * Sends API log lines to DbLogger, putting a level and an "api-" prefix before the tag. print is
 * the main path: it builds one text block from the tag, the messages and any request params. For
 * positive types it also stores that block as an "api" record. It then sends the block on as a
 * message at the level chosen by type.
 */
package app.api

import app.dump.ObjectDumper
import app.log.DbLogger

object ApiLog {
    @JvmStatic
    fun info(tag: String, vararg msg: String) {
        DbLogger.instance.logMessage("[info]api-$tag, ${msg.joinToString(";")}")
    }

    @JvmStatic
    fun warn(tag: String, vararg msg: String) {
        DbLogger.instance.logMessage("[warn]api-$tag, ${msg.joinToString(";")}")
    }

    @JvmStatic
    fun printWithParams(type: Int, tag: String, params: Map<String, String>?, vararg msg: String) {
        print(type, tag, null, params, *msg)
    }

    @JvmStatic
    fun print(type: Int, tag: String, headers: Map<String, String>?, params: Map<String, String>?, vararg msg: String) {
        // The block starts with "tag:" and the messages follow, joined by CRLF, so print(1,
        // "login", null, null, "a", "b") gives "login:a\r\nb".
        val sb = StringBuilder("$tag:")
        msg.joinTo(sb, "\r\n")
        if (!params.isNullOrEmpty()) {
            sb.append("\r\nrequest params:\r\n\t" + ObjectDumper.joinMapEntries(params, ": ", "\r\n\t"))
        }

        val msgStr = sb.toString()
        // Only levels above debug are also kept as records; type 0 goes to the message log only.
        if (type > 0) {
            DbLogger.instance.logRecord(msgStr, "api")
        }
        when (type) {
            0 -> DbLogger.instance.logMessage("[debug]api-$tag, ${arrayOf(msgStr).joinToString(";")}")
            1 -> info(tag, msgStr)
            2 -> warn(tag, msgStr)
            3 -> DbLogger.instance.logMessage("[error]api-$tag, ${arrayOf(msgStr).joinToString(";")}")
            else -> DbLogger.instance.logMessage(msgStr)
        }
    }
}
