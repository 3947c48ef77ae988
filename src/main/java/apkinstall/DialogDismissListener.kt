/*
 * When the update dialog is dismissed, this sends a tagged dismiss broadcast that makes the
 * installer cancel its download. It then notifies the config's listeners and restores display
 * metrics from values held by the dialog. Finally it removes the dialog's download-start,
 * progress, completed and error callbacks.
 */
package apkinstall

import android.content.DialogInterface
import com.syretor.android.framework.message.SyretorMessageManager

class DialogDismissListener(private val dialog: UpdateDialog) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        SyretorMessageManager.sendBroadcast(dialog.newTagIntent("com.syretor.android.framework.uix.apkinstall.DIALOG_DISMISS"))

        dialog.config.listener?.onDialogDismissed(dialog)
        dialog.config.updateListener?.onDismiss(dialog, dialog.downloadState == 2)

        // A densityDpi of zero or less leaves the context's display metrics untouched.
        if (dialog.densityDpi > 0) {
            val displayMetricsInApplication = dialog.context.resources.displayMetrics
            displayMetricsInApplication.density = dialog.density
            displayMetricsInApplication.scaledDensity = dialog.scaledDensity
            displayMetricsInApplication.densityDpi = dialog.densityDpi
        }

        SyretorMessageManager.removeCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_START", DownloadStartForwarder(dialog))
        SyretorMessageManager.removeCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_PROGRESS", DownloadProgressForwarder(dialog))
        SyretorMessageManager.removeCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_COMPLETED", DownloadCompletedForwarder(dialog))
        SyretorMessageManager.removeCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR", DownloadErrorForwarder(dialog))
    }
}
