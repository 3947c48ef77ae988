/*
 * Lets the back key dismiss the update dialog only when the host allows it, acting on the first
 * press and ignoring key repeats.
 */
package apkinstall

import android.content.DialogInterface
import android.view.KeyEvent

class DialogKeyListener(
    private val host: InstallDialogHost,
    private val dialog: UpdateDialog,
) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returning false leaves other keys, repeats and refused back presses to the dialog's
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0 && host.shouldDismissOnBack()) {
            dialog.dismiss()
            return true
        }
        return false
    }
}
