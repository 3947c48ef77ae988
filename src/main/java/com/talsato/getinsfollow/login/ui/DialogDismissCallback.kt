/*
 * Dismisses whatever dialog it is given; usable as a function value.
 */
package com.talsato.getinsfollow.login.ui

import android.app.Dialog

object DialogDismissCallback : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
    }
}
