/*
 * Drives an app-update dialog's views from the install host's show, dismiss, progress and numeric
 * state callbacks. Two flags choose the behaviour: mandatory updates cannot be dismissed and keep
 * the close button hidden, and updates that are mandatory or not postponable show in-dialog
 * download progress. On state 3 these two kinds replace the dialog with a retry prompt that calls
 * manager.downloadApk again with the arguments held by this listener. The shared dialogShowing box
 * is set true in onShow and false in onDialogDismissed, so any holder of the same ref sees whether
 * the dialog is up.
 */
package app.update

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.config.MainConfig
import app.dialog.ConfirmDialog
import app.dialog.setCancel
import app.dialog.setSure
import app.log.CrashLogger
import apkinstall.InstallDialogHost
import com.talsato.getinsfollow.R
import kotlin.jvm.internal.Ref

/**
 * All download arguments are kept as properties so a retry can repeat the downloadApk call
 * exactly, and dialogShowing is a mutable box shared with the code that created this listener.
 */
class UpdateDialogListener(
    val mandatory: Boolean,
    val activity: Activity,
    val postponable: Boolean,
    val callback: ((Int) -> Unit)?,
    val manager: UpdateManager,
    val url: String,
    val md5: String,
    val title: String,
    val whatsNew: String,
    val description: String,
    val dialogShowing: Ref.BooleanRef
) : InstallDialogHost {
    /**
     * Only optional updates may be dismissed, whether by outside touch or by back.
     */
    override fun shouldDismiss(): Boolean {
        return !this.mandatory
    }

    override fun shouldDismissOnBack(): Boolean {
        return !this.mandatory
    }

    override fun onDialogDismissed(dialog: AlertDialog) {
        CrashLogger.logDebug("UpdateManager", "onDismiss ++++++++++++++")
        this.dialogShowing.element = false
    }

    override fun onClose(dialog: AlertDialog) {
    }

    override fun onShow(dialog: AlertDialog) {
        this.dialogShowing.element = true
    }

    override fun onUpdate(dialog: AlertDialog) {
    }

    override fun onProgress(
        dialog: AlertDialog,
        downloaded: Long,
        total: Long
    ) {
        // Progress is whole-number percent, truncated: 512 of 2048 bytes gives 0.25 times 100, so
        // 25 and the text "25%", while 999 of 1000 gives 99. With total 0 and downloaded 0 the
        // float division is NaN, which toInt turns into 0.
        if (this.mandatory || !this.postponable) {
            val progress: Int = ((downloaded.toFloat() / total.toFloat()) * 100.0f).toInt()

            val progressText: TextView? = dialog.findViewById(R.id.downloading_progress_text)
            if (progressText != null) {
                progressText.text = String.format(
                    this.activity.getString(R.string.downloading),
                    progress.toString() + "%"
                )
            }

            val updateProgressBar: ProgressBar? = dialog.findViewById(R.id.update_progress_bar)
            if (updateProgressBar != null) {
                updateProgressBar.progress = progress
            }
        }
    }

    /**
     * States are checked in the order 3, 1, 4, 2, and each handled branch returns; any other value
     * changes nothing.
     */
    override fun onStateChanged(dialog: AlertDialog, state: Int) {
        if (3 == state) {
            // A mandatory failure gets a non-cancelable prompt with only a retry button, so the
            // user can only retry. The last downloadApk argument is a literal true, which equals
            // mandatory in this branch.
            if (this.mandatory) {
                dialog.dismiss()
                val dialog = ConfirmDialog(this.activity).apply {
                    setTitleText(R.string.update_apk_download_failure_title)
                    setDescription(R.string.update_apk_download_failure_desc)
                    setSure(R.string.retry) {
                        it.dismiss()
                        manager.downloadApk(
                            activity,
                            this@UpdateDialogListener.title,
                            this@UpdateDialogListener.description,
                            whatsNew,
                            url,
                            md5,
                            postponable,
                            callback,
                            true
                        )
                    }
                    setCancelable(false)
                }
                dialog.show()
                return
            }
            // A non-postponable optional failure also offers cancel, which only dismisses the
            // prompt and starts nothing.
            if (!this@UpdateDialogListener.postponable) {
                dialog.dismiss()
                val dialog = ConfirmDialog(this.activity).apply {
                    setTitleText(R.string.update_apk_download_failure_title)
                    setDescription(R.string.update_apk_download_failure_desc)
                    setSure(R.string.retry) {
                        it.dismiss()
                        manager.downloadApk(
                            this@UpdateDialogListener.activity,
                            this@UpdateDialogListener.title,
                            this@UpdateDialogListener.description,
                            this@UpdateDialogListener.whatsNew,
                            this@UpdateDialogListener.url,
                            this@UpdateDialogListener.md5,
                            this@UpdateDialogListener.postponable,
                            this@UpdateDialogListener.callback,
                            this@UpdateDialogListener.mandatory
                        )
                    }
                    setCancel(R.string.cancel) {
                        it.dismiss()
                    }
                }
                dialog.show()
                return
            }
            // A postponable optional update has no retry path here; the failure is only logged.
            CrashLogger.logDebug("UpdateManager", "type = 3 ++++++++++++++")
            return
        }

        // For a non-mandatory update, state 1 falls through to the state 2 check, which fails for
        // state 1, so nothing changes.
        if (1 == state && this.mandatory) {
            val cancel: View? = dialog.findViewById(R.id.fuix_app_update_close_button)
            if (cancel != null) {
                cancel.visibility = View.GONE
            }
            return
        }

        if (4 == state) {
            // Only postponable optional updates report 0 to the callback and record the current
            // time under last_normal_update_time in MainConfig.
            if (this.postponable && !this.mandatory) {
                callback?.invoke(0)
            }
            // Same condition as the check above, written in the other order, so the callback and
            // the timestamp always happen together.
            if (!this.mandatory && this.postponable) {
                val config = MainConfig.instance
                config.putLong("last_normal_update_time", System.currentTimeMillis())
            } else {
                // Otherwise the update button comes back and the progress text is hidden; the
                // progress bar's visibility is left as it was.
                val update: TextView? = dialog.findViewById(R.id.fuix_app_update_update_button)
                if (update != null) {
                    update.visibility = View.VISIBLE
                }

                val progress: TextView? = dialog.findViewById(R.id.downloading_progress_text)
                if (progress != null) {
                    progress.visibility = View.GONE
                }

                val cancel: View? = dialog.findViewById(R.id.fuix_app_update_close_button)
                if (cancel != null) {
                    // Close is shown only for optional updates.
                    cancel.visibility = if (this.mandatory) View.GONE else View.VISIBLE
                }
            }
            return
        }

        // Type 2 switches the mandatory or non-postponable dialog to download mode. The update
        // button is hidden and progress is shown from 0% until onProgress updates it.
        if ((this@UpdateDialogListener.mandatory || !this.postponable) && 2 == state) {
            val progressBar: ProgressBar? = dialog.findViewById(R.id.update_progress_bar)
            // Made visible here because onProgress only sets the bar's value, never its
            // visibility.
            progressBar?.visibility = View.VISIBLE

            val update: TextView? = dialog.findViewById(R.id.fuix_app_update_update_button)
            if (update != null) {
                update.visibility = View.GONE
            }

            val cancel: View? = dialog.findViewById(R.id.fuix_app_update_close_button)
            if (cancel != null) {
                cancel.visibility = if (this.mandatory) View.GONE else View.VISIBLE
            }

            val progress: TextView? = dialog.findViewById(R.id.downloading_progress_text)
            if (progress != null) {
                progress.visibility = View.VISIBLE
            }

            if (progress != null) {
                progress.text =
                    String.format(this.activity.getString(R.string.downloading), "0%")
            }
        }
    }
}
