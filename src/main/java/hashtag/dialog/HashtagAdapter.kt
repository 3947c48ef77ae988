package hashtag.dialog

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talsato.getinsfollow.databinding.ItemDialogHashtagLayoutBinding
import app.list.BindingViewHolder
import app.list.ListAdapter
import app.hashtag.dao.Hashtag

/**
 * Rows are checked unless their tagId is in excludedIds. Each click reports the new checked
 * count to listener.
 */
class HashtagAdapter(context: Context, val listener: HashtagSelectionListener) : ListAdapter<Hashtag>(context) {
    // Ids of the hashtags the user has unchecked
    val excludedIds: HashMap<Int, Int> = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Calls the binding's static inflate(inflater, parent, false). Passing false leaves
        // attaching the row to RecyclerView.
        return BindingViewHolder(
            ItemDialogHashtagLayoutBinding.inflate(inflater, parent, false),
            HashtagItemBinder(this)
        )
    }

    interface HashtagSelectionListener {
        fun onSelectionChanged(selectedCount: Int)
    }
}
