/*
 * Forwards a tap on a coin row to the adapter's listener with the product captured at bind time.
 */
package app.adapter

import android.view.View
import app.data.Product

class BuyCoinsClickListener(
    private val adapter: BuyCoinsAdapter,
    private val item: Product
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onCoinsClick(item)
    }
}
