package app.update

import apkinstall.UpdateConfig

/**
 * The update dialog's answer: onUpdate with DialogInterface.BUTTON_POSITIVE for the update button
 * and BUTTON_NEGATIVE for the close button; onDismiss tells whether the APK was downloaded.
 */
interface ApkUpdateListener {
    /**
     * UpdateManager acts on BUTTON_POSITIVE and BUTTON_NEGATIVE only; other which values do
     * nothing.
     */
    fun onUpdate(sender: Any, data: UpdateConfig, which: Int)

    fun onDismiss(sender: Any, updated: Boolean)
}
