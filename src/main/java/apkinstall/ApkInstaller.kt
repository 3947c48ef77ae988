/*
 * Drives an in-app update in which the update dialog and this installer talk only through
 * broadcasts on the message manager. setAppUpdateDialogConfig stores the dialog settings, and
 * start() registers four forwarders that route the download, install, notification-clear and
 * dismiss actions into onActionEvent, which drops intents not carrying this instance's tag. A
 * download writes to the path from resolveApkFilePath and is checked by verifyApkFile. Its start,
 * progress, completion and errors are broadcast back as tagged intents from createActionIntent.
 * The url, md5, packageName and save path are read only when the download action arrives, so they
 * must be set before then.
 */
package apkinstall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import app.storage.AppStorage
import hash.HashHelper
import com.syretor.android.framework.SyretorApplication
import com.syretor.android.framework.message.SyretorMessageManager
import com.syretor.android.framework.uix.apkinstall.ApkInstall
import app.log.CrashLogger
import http.ApiResponse
import http.ApiRequest
import callbacks.DownloadCallback
import app.http.FileDownloadRequest
import app.threading.MainThread
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.UUID

class ApkInstaller(val context: Context) {

    /**
     * Null means start() registers callbacks but shows no dialog, and a finished download never
     * re-shows one.
     */
    var updateInfo: UpdateConfig? = null

    /**
     * The running download; a new download action cancels it before replacing it, and a dismiss
     * cancels and clears it.
     */
    var downloadTask: ApiRequest<*, *>? = null
    /**
     * Set by a dismiss so the cancelled request's failure is not reported as an error; reset at
     * each new download.
     */
    var cancelled = false
    /**
     * Random per-instance id put into every intent this installer sends; onActionEvent ignores
     * intents with another tag, and it also names the APK file when neither packageName nor md5 is
     * set.
     */
    val tag = UUID.randomUUID().toString()

    var url = ""
    var md5 = ""
    var packageName = ""
    /**
     * Treated as a directory unless it ends with .apk, in which case it is used as the full file
     * path.
     */
    var apkSavePath = File(AppStorage.getDownloadDir(), "download").absolutePath
    val defaultApkName = "default"

    var autoDownloadEnabled = true
    /**
     * When true and the config is not mandatory, a verified download goes straight to
     * ApkInstall.launch.
     */
    var installAfterDownload = false

    /**
     * Handed to ApkInstall.launch and told of download outcomes: onError gets code 1 when
     * verification rejects the file and 0 when the download itself fails.
     */
    val callback = object : InstallCallback {
        override fun onSuccess(apkFile: String) {
        }

        override fun onStateChanged(running: Boolean) {
        }

        override fun onError(errCode: Int, errMessage: String) {
        }

        override fun onResult(installed: Boolean) {
        }
    }

    /**
     * Builds the update dialog's settings; start() shows the dialog with them.
     */
    fun setAppUpdateDialogConfig(block: UpdateConfig.() -> Unit) {
        // Replaces any earlier config; it is built around this installer's tag, which
        // onActionEvent checks on every incoming intent.
        updateInfo = UpdateConfig(tag).apply(block)
    }

    /**
     * Listens for the dialog's download, install and dismiss broadcasts, then shows the dialog.
     */
    fun start() {
        // These are registered before the null check below, so the callbacks exist even when no
        // dialog is shown.
        SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_APK", DownloadApkForwarder(this))
        SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.APK_INSTALL", ApkInstallForwarder(this))
        SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.NOTIFICATION_CLEAR", NotificationClearForwarder(this))
        SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DIALOG_DISMISS", DialogDismissForwarder(this))
        val updateInfo = updateInfo ?: return
        // The dialog is created directly on the main thread; other threads post a
        // ShowDialogOnStart to it instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            UpdateDialog.create(context, updateInfo)
        } else {
            MainThread.post(ShowDialogOnStart(this, updateInfo))
        }
    }

    /**
     * Returns an empty string when the file is accepted and an error message otherwise, deleting
     * the file on every rejection. With md5 set only the hash is compared; without it the file
     * must parse as an APK and, when packageName names an installed package, must not have a lower
     * version code than the installed one.
     */
    fun verifyApkFile(apkFile: String): String {
        val file = File(apkFile)
        if (!file.exists() || file.length() == 0L) {
            file.delete()
            return "Apk not exist"
        }
        if (md5.isNotEmpty()) {
            // A read or hash failure yields an empty hash, which cannot equal the non-empty md5,
            // so the file is rejected.
            val downloadFileMd5 = runCatching {
                FileInputStream(file).use { HashHelper.md5(it, false) }
            }.getOrDefault("")
            if (md5 != downloadFileMd5) {
                file.delete()
                return "md5 error(apkMd5=$md5, downloadMd5=$downloadFileMd5)"
            }
            return ""
        } else {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo =
                    packageManager.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES)
            } catch (e: Exception) {
                // Ignore
            }
            // A null result or any exception while parsing both count as an unparsable file.
            if (packageInfo == null) {
                file.delete()
                return "Apk parse error"
            }
            // Without a package name there is nothing to compare against, so any parsable APK is
            // accepted.
            if (packageName.isEmpty()) {
                return ""
            }
            // If the package is not installed, getPackageInfo throws NameNotFoundException and the
            // APK is accepted.
            return try {
                val installedInfo = packageManager.getPackageInfo(packageName, 0)
                val oldVersion = getVersionCode(installedInfo)
                val newVersion = getVersionCode(packageInfo)
                // Equal versions pass; example: installed 12 and downloaded 11 gives a version
                // error and deletes the file, while downloaded 12 or 13 is accepted.
                if (newVersion < oldVersion) {
                    file.delete()
                    return "version error(oldVersion=$oldVersion, newVersion=$newVersion)"
                }
                return ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }

    /**
     * Picks the file name in priority order: package name, then the fixed default name when only
     * md5 is set, then the tag. Example: save dir .../download with packageName com.example.app
     * gives .../download/com.example.app.apk. Download and install both call this, so these fields
     * must not change in between.
     */
    fun resolveApkFilePath(): String {
        var fileName: String
        val savePath = apkSavePath
        // 如果包含文件名
        if (savePath.endsWith(".apk")) {
            return savePath
        }
        when {
            packageName.isNotEmpty() -> {
                fileName = "$packageName.apk"
            }
            md5.isNotEmpty() -> {
                fileName = "$defaultApkName.apk"
            }
            else -> {
                // The installer's own tag names the file, so download and install find the same one.
                fileName = "$tag.apk"
            }
        }
        return File(apkSavePath, fileName).absolutePath
    }

    /**
     * Intents reused for outgoing broadcasts; the pool grows to 20 entries, then cycles.
     */
    val intentPool = ArrayList<Intent>()
    /**
     * Next pool slot to reuse once the pool is full; always kept in 0..19.
     */
    var actionIndex: Int = 0

    /**
     * The first 20 calls each make a new intent carrying the tag; after that the slot at
     * actionIndex is re-targeted to the new action and the index advances, so the 21st call
     * returns the first pooled intent and the 40th the twentieth.
     */
    fun createActionIntent(actionName: String): Intent {
        val intent: Intent
        if (intentPool.size < 20) {
            intent = Intent(actionName)
            intent.putExtra("tag", tag)
            intentPool.add(intent)
            return intent
        } else {
            // Pool is full: reuse the pooled intents in turn
            intent = intentPool[actionIndex]
            intent.action = actionName
            actionIndex = (actionIndex + 1) % 20
        }
        return intent
    }

    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    fun getVersionCode(packageInfo: PackageInfo): Long {
        // From API 28 longVersionCode is used, which also carries versionCodeMajor; older releases
        // have only the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    fun onActionEvent(intent: Intent) {
        // Intents tagged for another installer instance are logged as a warning and dropped.
        if (tag != intent.getStringExtra("tag")) {
            CrashLogger.logWarn(
                "ApkInstaller",
                "Warning, there may be memory leak, some old object(mTag=$tag) have not been released."
            )
            return
        }
        when (intent.action) {
            "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_APK" -> {
                // The flag is cleared first so that an earlier dismiss does not silence this
                // download's errors, and any previous download is cancelled so only one runs.
                cancelled = false
                downloadTask?.cancel()
                val task: FileDownloadRequest = FileDownloadRequest(url)
                // The target path is resolved now, from the fields as they stand when the action
                // arrives.
                task.mDownloadFile = File(resolveApkFilePath())
                task.listener = object : DownloadCallback {
                    override fun onSuccess(response: File) {
                        val downloadPath = response.absolutePath
                        // Verification runs before completion is announced; a rejected file is
                        // reported as a download error with code 1.
                        val errMessage = verifyApkFile(downloadPath)
                        if (errMessage.isNotEmpty()) {
                            SyretorMessageManager.sendBroadcast(
                                createActionIntent(
                                    "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR"
                                )
                            )
                            callback.onError(1, errMessage)
                            return
                        }
                        SyretorMessageManager.sendBroadcast(
                            createActionIntent(
                                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_COMPLETED"
                            )
                        )
                        callback.onSuccess(downloadPath)

                        val updateInfo = updateInfo
                        // A mandatory config re-shows the dialog instead of installing and takes
                        // precedence over installAfterDownload; off the main thread the dialog is
                        // posted via ShowDialogWhenDownloaded.
                        if (updateInfo != null && updateInfo.mandatory) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                UpdateDialog.create(context, updateInfo)
                            } else {
                                MainThread.post(ShowDialogWhenDownloaded(this@ApkInstaller, updateInfo))
                            }
                        } else if (installAfterDownload) {
                            ApkInstall.launch(context, downloadPath, callback)
                        }
                    }

                    override fun onProgress(currentBytes: Long, totalBytes: Long) {
                        // Each progress tick sends the byte counts in the current and total extras
                        // on a pooled intent.
                        val intent = createActionIntent("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_PROGRESS")
                        intent.putExtra("current", currentBytes)
                        intent.putExtra("total", totalBytes)
                        SyretorMessageManager.sendBroadcast(intent)
                        callback.onStateChanged(true)
                    }

                    override fun onFailure(error: ApiResponse) {
                        // Failures after a dismiss, or from a request reported as canceled, are
                        // dropped without a broadcast or callback.
                        if (cancelled || error.canceled) {
                            return
                        }
                        SyretorMessageManager.sendBroadcast(
                            createActionIntent(
                                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR"
                            )
                        )
                        callback.onError(0, error.toString())
                    }
                }
                task.enqueue()
                // Stored after enqueue so that a later dismiss or a new download can cancel it.
                downloadTask = task
                SyretorMessageManager.sendBroadcast(
                    createActionIntent(
                        "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_START"
                    )
                )
                callback.onStateChanged(true)
            }
            "com.syretor.android.framework.uix.apkinstall.APK_INSTALL" -> {
                // Installs whatever file resolveApkFilePath points at now, without verifying it
                // again.
                ApkInstall.launch(context, resolveApkFilePath(), callback)
            }
            "com.syretor.android.framework.uix.apkinstall.NOTIFICATION_CLEAR" -> {

            }
            "com.syretor.android.framework.uix.apkinstall.DIALOG_DISMISS" -> {
                // The flag is set before cancelling so that the failure callback of the cancelled
                // request stays silent.
                cancelled = true
                downloadTask?.cancel()
                downloadTask = null
            }
        }
    }

    companion object {
        /**
         * Runs once, when the class is first initialised. It registers all eight action names and
         * initialises the message manager with the application context before any instance adds
         * callbacks.
         */
        init {
            SyretorMessageManager.addActions(
                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_APK",
                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_START",
                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_PROGRESS",
                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR",
                "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_COMPLETED",
                "com.syretor.android.framework.uix.apkinstall.APK_INSTALL",
                "com.syretor.android.framework.uix.apkinstall.NOTIFICATION_CLEAR",
                "com.syretor.android.framework.uix.apkinstall.DIALOG_DISMISS"
            )
            SyretorMessageManager.init(SyretorApplication.getContext(), false)
        }
    }
}
