/*
 * Singleton function object that dismisses whichever dialog it is invoked with.
 */
package app.dispatch

import android.app.Dialog

object DialogDismissLambda : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }

}
