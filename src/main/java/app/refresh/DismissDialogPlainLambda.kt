/*
 * Stateless singleton callback; invoking it only dismisses the passed dialog.
 */
package app.refresh

import android.app.Dialog

internal object DismissDialogPlainLambda : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
