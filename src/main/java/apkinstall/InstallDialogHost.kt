package apkinstall

import androidx.appcompat.app.AlertDialog

/**
 * Listener of an UpdateDialog. States: 1 = ready to download, 2 = downloading, 3 = download
 * error, 4 = download completed.
 */
interface InstallDialogHost {
    /**
     * Whether the dialog closes once the install is requested.
     */
    fun shouldDismiss(): Boolean

    fun shouldDismissOnBack(): Boolean

    fun onClose(dialog: AlertDialog)

    fun onUpdate(dialog: AlertDialog)

    fun onShow(dialog: AlertDialog)

    /**
     * state is one of the values 1 to 4 listed above.
     */
    fun onStateChanged(dialog: AlertDialog, state: Int)

    /**
     * Reports current bytes against total while the state is 2, downloading.
     */
    fun onProgress(dialog: AlertDialog, current: Long, total: Long)

    fun onDialogDismissed(dialog: AlertDialog)
}
