/*
 * Extends a list adapter with a load-more footer. While loadState is 1, one extra row is appended,
 * given view type 2 and bound by LoadingFooterBinder. Every other row is type 1 and is built by
 * the subclass. updateLoadState changes the state and redraws the list, so the footer appears or
 * disappears.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.BindingViewHolder
import app.list.ListAdapter
import com.talsato.getinsfollow.databinding.ItemRefreshLayuotBinding

abstract class BaseLoadMoreAdapter<T>(context: Context) : ListAdapter<T>(context) {

    var loadState = 2 //加载状态 1=加载中

    /**
     * With 10 items this gives 10 rows, or 11 while loading.
     */
    override fun getItemCount(): Int {
        if (this.loadState != 1) {
            return this.items.size
        }
        return this.items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // Only the last row while loading is the footer: with 10 items loading, position 10 gives
        // 10 + 1 == 11 == itemCount.
        if (this.loadState != 1 || position + 1 != this.itemCount) {
            return 1
        }
        return 2
    }

    abstract fun createContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<*>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            return BindingViewHolder<ItemRefreshLayuotBinding>(
                ItemRefreshLayuotBinding.inflate(
                    inflater,
                    parent,
                    false
                ), LoadingFooterBinder(this as BaseLoadMoreAdapter<Any>)
            )
        }
        return createContentViewHolder(parent, viewType)
    }


    @SuppressLint("NotifyDataSetChanged")
    fun updateLoadState(state: Int) {
        this.loadState = state
        // The whole list is redrawn because the row count itself changes.
        notifyDataSetChanged()
    }



}
