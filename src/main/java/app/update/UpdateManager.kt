/*
 * Decides whether an app update prompt should appear, picks localized texts for it, and hands
 * everything to an ApkInstaller that downloads the APK and shows the update dialog. checkUpdate
 * filters and prepares the texts, then always goes through downloadApk, which configures the
 * installer and dialog and starts it. The force flag (updateType 2) and autoCheck together decide
 * install-after-download, dialog wording, and whether dismissing ends the activity. Results go
 * back through the optional callBack as -1, 0 or 1, sometimes more than once per check, and
 * UpdateCheckModel records the last update time on most user choices.
 */
package app.update

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.config.MainConfig
import app.data.AppUpdate
import app.log.AppLogger
import apkinstall.ApkInstaller
import apkinstall.UpdateConfig
import com.talsato.getinsfollow.R
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import java.util.Locale

class UpdateManager {

    companion object {
        /**
         * One shared instance, created on first access; SYNCHRONIZED makes concurrent first calls
         * see the same object.
         */
        val instance: UpdateManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UpdateManager() }
    }

    /**
     * Reports -1 when nothing is shown (no update, or inside the 4-hour window); otherwise reports
     * 0 before or during the dialog, and may report again from the dialog listener.
     */
    fun checkUpdate(activity: Activity, update: AppUpdate?, autoCheck: Boolean, callBack: ((state: Int) -> Unit)?) {
        if (update == null) {
            AppLogger.logDebug("UpdateManager", "update == null ++++++++++++++")
            callBack?.invoke(-1)
            return
        }

        // Automatic checks skip non-forced updates shown within the last 4 hours
        if (autoCheck && update.updateType != 2) {
            val lastNormalUpdateTime = MainConfig.instance.getLong("last_normal_update_time")
            // The window is 4*60*60*1000 = 14,400,000 ms; abs() means a stored time up to 4 hours
            // in the future also suppresses the prompt.
            if (abs(System.currentTimeMillis() - lastNormalUpdateTime) < 4 * 60 * 60 * 1000) {
                AppLogger.logDebug("UpdateManager", "TYPE_NOT_UPDATE ++++++++++++++")
                callBack?.invoke(-1)
                return
            }
        }
        // The device language comes first, then "en".
        var whatsNewDesc = update.whatIsNewDesc.get(Locale.getDefault().language)
        if (whatsNewDesc.isNullOrEmpty()) {
            whatsNewDesc = update.whatIsNewDesc.get("en")
            if (whatsNewDesc.isNullOrEmpty()) {
                // Last fallback is a generic string formatted with versionName, so whatsNewDesc is
                // never empty here.
                whatsNewDesc = activity.getString(R.string.update_version_desc, update.versionName)
            }
        }
        val title = activity.getString(R.string.update_app_default_title)
        // Uses the device-language list only if non-empty, else the "en" list; lines are joined
        // with CRLF, and a missing "en" list gives "", which falls to the default text below.
        var description = (update.whatIsNewContentList.get(Locale.getDefault().language)?.takeIf {
            it.isNotEmpty()
        } ?: update.whatIsNewContentList.get("en"))?.joinToString("\r\n") ?: ""
        if (description.isEmpty()) {
            description = activity.getString(R.string.update_app_default_desc)
        }
        // Forced updates report 0 at once even on automatic checks; non-forced ones report 0 up
        // front only for manual checks.
        if (update.updateType == 2) {
            callBack?.invoke(0)
            downloadApk(activity,
                    title,
                    description,
                    whatsNewDesc,
                    update.apkUrl,
                    update.apkMd5,
                    autoCheck,
                    callBack,
                    true)
        } else {
            if (!autoCheck)
                callBack?.invoke(0)
            downloadApk(activity,
                    title,
                    description,
                    whatsNewDesc,
                    update.apkUrl,
                    update.apkMd5,
                    autoCheck, callBack,
                    false
            )

        }

    }

    fun downloadApk(activity: Activity,
                    title: String,
                    description: String,
                    whatNew: String,
                    url: String,
                    md5: String,
                    autoCheck: Boolean, callBack: ((state: Int) -> Unit)?,
                    force: Boolean = false
    ) {
        AppLogger.logDebug("UpdateManager", "downloadApk ++++++++++++++")

        val installer = ApkInstaller(activity)
        // Shared between UpdateDialogListener and onDismiss below, which sets it to true.
        val hasDefinedHandler = Ref.BooleanRef()
        installer.md5 = md5
        installer.url = url
        // Only an automatic, non-forced update downloads without installing straight away; forced
        // or manual ones install when the download finishes.
        installer.installAfterDownload = force || !autoCheck

        installer.setAppUpdateDialogConfig {
            layoutResId = R.layout.dialog_update_layout
            themeResId = R.style.default_dialog
            this.title = title
            this.description = description
            if (force || !autoCheck) {
                completedText = activity.getString(R.string.install_now)
            }
            this.whatsNew = whatNew
            // Set only for automatic non-forced checks, exactly the cases where
            // installAfterDownload and completedText are not set.
            mandatory = !force && autoCheck
            updateText = activity.getString(R.string.update_now)
            listener = UpdateDialogListener(force, activity, autoCheck, callBack, this@UpdateManager,
                    url, md5, title, whatNew, description, hasDefinedHandler)
            updateListener = object : ApkUpdateListener {

                override fun onUpdate(sender: Any, data: UpdateConfig, which: Int) {
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            // Forced: record the time, mark the config for auto-install, and
                            // report 0.
                            if (force) {
                                UpdateCheckModel.getInstance()?.setLastUpdateTime()

                                AppLogger.logDebug("UpdateManager", "which =  BUTTON_POSITIVE  ++++++++++++++")
                                data.autoInstall = true
                                callBack?.invoke(0)

                            } else {
                                callBack?.invoke(0)
                                // Non-forced: clear force on the config and push the current
                                // download progress (0-100) into its notification before recording
                                // the time.
                                data.resetForce(false)
                                val notification = data.createNotification()
                                if (notification != null) {
                                    data.createNotification()?.setProgress(100, data.downloadProgress.toInt(), data.indeterminate)

                                }

                                UpdateCheckModel.getInstance()?.setLastUpdateTime()
                            }
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            if (force) {
                                // Declining a forced update detaches every fragment from last to
                                // first, committing immediately even after state save, then closes
                                // the activity; the activity must be an AppCompatActivity or the
                                // cast throws.
                                for (i in (activity as AppCompatActivity).supportFragmentManager.fragments.indices.reversed()) {
                                    activity.supportFragmentManager.beginTransaction().detach(
                                            activity.supportFragmentManager.fragments[i]
                                    ).commitNowAllowingStateLoss()
                                }
                                activity.finish()
                            } else {
                                UpdateCheckModel.getInstance()?.setLastUpdateTime()
                            }
                        }
                    }
                }

                // Both branches act the same: forced updates close the activity after recording
                // the time, manual checks record the time and report 1, automatic checks report 0
                // without recording.
                override fun onDismiss(sender: Any, updated: Boolean) {
                    hasDefinedHandler.element = true
                    if (!updated) {
                        if (force) {
                            UpdateCheckModel.getInstance()?.setLastUpdateTime()
                            for (i in (activity as AppCompatActivity).supportFragmentManager.fragments.indices.reversed()) {
                                activity.supportFragmentManager.beginTransaction().detach(
                                        activity.supportFragmentManager.fragments[i]
                                ).commitNowAllowingStateLoss()
                            }
                            activity.finish()
                        } else {
                            if (!autoCheck) {
                                UpdateCheckModel.getInstance()?.setLastUpdateTime()
                                callBack?.invoke(1)
                            } else
                                callBack?.invoke(0)
                        }
                    } else {
                        if (force) {
                            UpdateCheckModel.getInstance()?.setLastUpdateTime()
                            for (i in (activity as AppCompatActivity).supportFragmentManager.fragments.indices.reversed()) {
                                activity.supportFragmentManager.beginTransaction().detach(
                                        activity.supportFragmentManager.fragments[i]
                                ).commitNowAllowingStateLoss()
                            }
                            activity.finish()
                        } else {
                            if (!autoCheck) {
                                UpdateCheckModel.getInstance()?.setLastUpdateTime()
                                callBack?.invoke(1)
                            } else
                                callBack?.invoke(0)
                        }
                    }
                }
            }
        }
        // Everything above only configures the installer; nothing is downloaded or shown until
        // this call.
        installer.start()

    }
}
