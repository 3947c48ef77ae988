/*
 * Stateless singleton callback that dismisses the dialog it receives, nothing more.
 */
package app.refresh

import android.app.Dialog

internal object DismissDialogSimpleLambda : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
