/*
 * Shows a fixed menu of three string resources and reports the tapped row position to the
 * listener. The items are filled once in init from MENU, and row binding is left to
 * MoreItemBinder, which is given this adapter.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.BindingViewHolder
import app.list.ListAdapter
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ItemMoreLayoutBinding
import java.util.Arrays

class MoreMenuAdapter(context: Context, val listener: MoreMenuListener) :
    ListAdapter<Int>(context) {

    init {
        items.clear()
        items.addAll(
            MENU
        )
        // Clearing before adding leaves exactly the three menu entries. MENU lives in the
        // companion, so it is ready before init runs.
        notifyDataSetChanged()
    }

    companion object {
        private val MENU =
            Arrays.asList(R.string.contact_us, R.string.rate_us, R.string.about)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BindingViewHolder(
            ItemMoreLayoutBinding.inflate(inflater, parent, false),
            MoreItemBinder(this)
        )
    }

    interface MoreMenuListener {
        fun onMenuClick(position: Int)
    }
}
