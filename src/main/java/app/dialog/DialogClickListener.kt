/*
 * Routes a click to one of the owning ConfirmDialog's listeners by action code: 0 close, 1 cancel,
 * any other value sure. A null listener makes the click do nothing.
 */
package app.dialog

import android.view.View

class DialogClickListener(val owner: ConfirmDialog, val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                owner.closeListener?.invoke(owner)
            }
            1 -> {
                owner.cancelListener?.invoke(owner)
            }
            else -> {
                owner.sureListener?.invoke(owner)
            }
        }
    }

}
