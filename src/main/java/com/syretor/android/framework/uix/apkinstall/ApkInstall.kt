/*
 * Runs a one-shot APK install as an activity. launch hands over the APK path and a listener.
 * onCreate reads the archive's package name and version, plus the installed copy's last update
 * time. onResume then drives a small state machine: IDLE checks for or asks for the
 * unknown-sources permission, CHECK_PERMISSION re-checks it once the user returns, and installApk
 * switches to INSTALLING before opening the system installer. On the next resume the installed
 * package is compared with the APK, the listener gets true or false and the activity finishes. The
 * state is saved as its code so a recreated activity continues at the same step.
 */
package com.syretor.android.framework.uix.apkinstall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import apkinstall.InstallListener
import com.syretor.android.framework.uix.activity.SyretorAppCompatActivity
import app.log.CrashLogger
import java.io.File

class ApkInstall : SyretorAppCompatActivity() {

    private var apkVersionCode: Long = 0
    /**
     * Baseline for the same-version test. It is the installed copy's lastUpdateTime, or
     * firstInstallTime when that is 0. It stays 0 when the package was not installed, so any later
     * update time counts as newer.
     */
    private var installedUpdateTime: Long = 0
    private var apkPath: String = ""
    private var packageName: String = ""

    private var state: InstallState = InstallState.IDLE

    private var callback : InstallListener? = null

    companion object {
        private const val REQUEST_CODE_SETTING = 100
        private const val REQUEST_CHECK_PERMISSION = 200

        /**
         * Static hand-off slot. launch writes it, and the init block of the next constructed
         * instance takes it and clears it, so a listener reaches at most one instance.
         */
        private var callbackCache: InstallListener? = null

        @JvmStatic
        fun launch(context: Context, apkPath: String, listener: InstallListener?) {
            callbackCache = listener
            try {
                val intent = Intent(context, ApkInstall::class.java).putExtra("apk_path", apkPath)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                // No instance will ever take the cached listener, so it is dropped and failure is
                // reported at once.
                callbackCache = null
                if (listener != null) {
                    listener.onResult(false)
                }
            }
        }
    }

    /**
     * Runs at construction, before onCreate. An instance the system recreates without a new launch
     * call finds the slot empty and reports to no one.
     */
    init {
        callback = callbackCache
        callbackCache = null
    }

    enum class InstallState(val code: Int) {
        UNKNOWN(-1),
        IDLE(0),
        CHECK_PERMISSION(1),
        INSTALLING(2)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Runs after onCreate and before onResume, so onResume continues from the saved step. An
        // unrecognised code becomes UNKNOWN, which ends in failure.
        state = when (savedInstanceState.getInt("state")) {
            0 -> InstallState.IDLE
            1 -> InstallState.CHECK_PERMISSION
            2 -> InstallState.INSTALLING
            else -> InstallState.UNKNOWN
        }
        CrashLogger.logInfo("ApkInstall", "onRestoreInstanceState($state)")
        super.onRestoreInstanceState(savedInstanceState)
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // launch always sets this extra; the assertion throws if the activity is started some
        // other way without it.
        apkPath = intent.getStringExtra("apk_path")!!
        val info = try {
            // Parses the archive itself. A null result and an exception both mean the APK can't be
            // read, and the flow fails before any install is tried.
            packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
        } catch (e: java.lang.Exception) {
            null
        }
        if (info == null) {
            callback?.onResult(false)
            finish()
        } else {
            packageName = info.packageName
            apkVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
            val installed = try {
                packageManager.getPackageInfo(packageName, 0)
            } catch (e: java.lang.Exception) {
                null
            }
            if (installed != null) {
                installedUpdateTime = installed.lastUpdateTime
                if (installedUpdateTime == 0L) {
                    installedUpdateTime = installed.firstInstallTime
                }
            }
            CrashLogger.logInfo("ApkInstall", "onCreate")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("state", state.code)
        CrashLogger.logInfo("ApkInstall", "onSaveInstanceState($state)")
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("NewApi")
    override fun onResume() {
        super.onResume()
        CrashLogger.logInfo("ApkInstall", "onResume($state)")
        when (state) {
            InstallState.IDLE -> {
                // Below API 26 there is no per-app install permission to check, so the installer
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (packageManager.canRequestPackageInstalls()) {
                        installApk(apkPath)
                    } else {
                        var succeed = false
                        try {
                            // Opens this app's unknown-sources setting screen. Its result is not
                            // read; the next onResume checks the permission again instead.
                            startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), REQUEST_CODE_SETTING)
                            succeed = true
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        if (!succeed) {
                            requestPermissions(REQUEST_CHECK_PERMISSION, "", Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        }
                        // Set whichever way the request went, so coming back lands in the
                        // CHECK_PERMISSION branch.
                        state = InstallState.CHECK_PERMISSION
                    }
                } else {
                    installApk(apkPath)
                }
            }

            InstallState.CHECK_PERMISSION -> {
                // This is the only re-check: if installs are still not allowed, the flow fails
                // rather than asking again.
                if (packageManager.canRequestPackageInstalls()) {
                    installApk(apkPath)
                } else {
                    callback?.onResult(false)
                    finish()
                }
            }

            InstallState.INSTALLING -> {
                val installed = try {
                    packageManager.getPackageInfo(packageName, 0)
                } catch (e: Throwable) {
                    null
                }
                if (installed == null) {
                    callback?.onResult(false)
                } else {
                    val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) installed.longVersionCode else installed.versionCode.toLong()
                    // Example: the APK has version 42. An installed 43 reports success, 41 reports
                    // failure, and 42 falls through to the update-time test.
                    if (currentVersionCode > apkVersionCode) {
                        callback?.onResult(true)
                    } else if (currentVersionCode == apkVersionCode) {
                        // Same version: treat as installed only if the package was updated after we started
                        callback?.onResult(installedUpdateTime < installed.lastUpdateTime)
                    } else callback?.onResult(false)
                }
                finish()
            }

            else -> {
                callback?.onResult(false)
                finish()
            }
        }
    }

    override fun onDestroy() {
        CrashLogger.logInfo("ApkInstall", "onDestroy")
        callback = null
        super.onDestroy()
    }

    private fun installApk(path: String) {
        CrashLogger.logInfo("ApkInstall", "installApk: $path")
        // Set before the installer starts, so returning from it runs the verification branch.
        state = InstallState.INSTALLING
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file URI can't be handed to another app, so a FileProvider content URI
            // is used. This authority must match the one the provider is registered under.
            val authority = this.getPackageName() + ".apkinstall.ApkInstallFileProvider"
            val contentUriForFile = androidx.core.content.FileProvider.getUriForFile(this, authority, file)
            intent.setDataAndType(contentUriForFile, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            callback?.onResult(false)
            finish()
        }
    }
}
