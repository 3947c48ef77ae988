/*
 * Reports a menu tap using the row position fixed when the listener was made.
 */
package app.adapter

import android.view.View

class MoreMenuClickListener(
    private val adapter: MoreMenuAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onMenuClick(position)
    }
}
