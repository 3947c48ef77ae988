/*
 * WorkManager job that asks AppUpdateManager to check for updates at the manager's own interval.
 * It then logs a success line and reports success without checking the outcome.
 */
package com.talsato.getinsfollow.server.update

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.update.AppUpdateManager
import app.log.DbLogger

class ConfigUpdateWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        val manager = AppUpdateManager.instance
        manager.checkUpdate(manager.getUpdateIntervalMillis(), null)
        val message = arrayOf("doWork: success").joinToString(";")
        DbLogger.write("[info]api-update, $message")
        return Result.success()
    }
}
