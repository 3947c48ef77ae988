/*
 * Forwards a tap on a category row to the adapter's listener with the category captured at bind
 * time.
 */
package app.adapter

import android.view.View
import app.hashtag.dao.HashCategory

class CategoryClickListener(
    private val adapter: CategoryAdapter,
    private val item: HashCategory
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onCategoryClick(item)
    }
}
