/*
 * Stateless singleton callback that dismisses whatever dialog it is invoked with.
 */
package app.refresh

import android.app.Dialog

internal object DismissDialogLambda : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
