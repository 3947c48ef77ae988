/*
 * Toggles a row's tagId in excludedIds and reports items minus excluded, so 5 rows with 2
 * unchecked reports 3. It then rebinds all rows.
 */
package hashtag.dialog

import android.view.View
import app.hashtag.dao.Hashtag

class HashtagItemClickListener(private val checked: Boolean, private val adapter: HashtagAdapter, private val item: Hashtag) : View.OnClickListener {
    override fun onClick(v: View) {
        if (checked) {
            adapter.excludedIds[item.tagId] = item.tagId
        } else {
            adapter.excludedIds.remove(item.tagId)
        }
        adapter.listener.onSelectionChanged(adapter.items.size - adapter.excludedIds.size)
        adapter.notifyDataSetChanged()
    }
}
