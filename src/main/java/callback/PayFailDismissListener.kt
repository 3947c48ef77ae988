/*
 * A stateless dialog callback that only dismisses the dialog it receives.
 */
package callback

import android.app.Dialog

object PayFailDismissListener : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
