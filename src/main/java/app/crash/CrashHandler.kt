/*
 * Records uncaught exceptions before handing them on. The handler unwraps reflection wrappers and
 * tags the message with the value from DeviceUtils.getAppSignature. It then appends a timestamped,
 * formatted record to crash.log and passes the exception to the previously installed handler.
 */
package app.crash

import android.os.Build
import app.log.CrashLogger
import app.log.LogFormatter
import com.syretor.android.framework.SyretorApplication
import com.syretor.android.framework.utils.DeviceUtils
import java.lang.reflect.InvocationTargetException

class CrashHandler(val application: SyretorApplication): Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        // Unwraps InvocationTargetException so the log records the real cause rather than the
        // reflection wrapper.
        val targetError = (e as? InvocationTargetException)?.targetException ?: e
        val addDebugInfo = DeviceUtils.getAppSignature()
        // The check stops the suffix being added twice to the same throwable; a null message gives
        // null rather than false, so no suffix is added.
        if (targetError.message?.contains("($addDebugInfo)") == false) {
            application.overrideThrowableMessage(targetError,"${targetError.message}($addDebugInfo)")
        }
        val log = CrashLogger
        log.getLogDir("crash.log").apply {
            val content = StringBuilder()
            // The device info header is written only when the file is missing or empty, so it
            // appears once at the top.
            if (!exists() || length() == 0L) {
                content.append(DeviceUtils.getDeviceInfo()).append("--------------------------------\r\n\r\n")
            }
            val time = log.formatTime(System.currentTimeMillis())
            val stackTrace = log.stackTraceToString(targetError)
            // Version code of the installed package, 0 if it cannot be read
            var versionCode = 0L
            try {
                val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
                // longVersionCode exists only from API 28; older releases expose just the int
                // versionCode.
                versionCode = if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (ignored: Exception) {
            }
            content.append(LogFormatter.format(
                time,
                stackTrace,
                versionCode,
                application.getCurrentLanguage(),
                log.getProcessName(),
                ""
            ))
            appendText(content.toString())
        }

        // Copies the tagged message onto the outer wrapper. When e was not wrapped, targetError is
        // e, the messages match and this is skipped.
        if (targetError.message != e.message) {
            application.overrideThrowableMessage(e, targetError.message.orEmpty())
        }
        if (application.debugEnabled) {
            e.printStackTrace()
        }

        // Chaining lets the earlier handler still run once the log has been written.
        application.previousExceptionHandler?.uncaughtException(t, e)
    }
}
