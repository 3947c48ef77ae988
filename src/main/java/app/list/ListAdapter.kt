/*
 * Base RecyclerView adapter that holds a mutable item list. onBindViewHolder casts every holder to
 * BindingViewHolder without a check and forwards its binding and position to the holder's onBind
 * lambda, so all holders must be of that type.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import screen.ScreenAdapter

abstract class ListAdapter<Data>(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    @JvmField
    var items = mutableListOf<Data>()

    var resourcesInitialized = false

    /**
     * On the first call only, this runs ScreenAdapter.adapt on the context's resources. It always
     * returns 0, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        if (!resourcesInitialized) {
            resourcesInitialized = true
            ScreenAdapter.adapt(context.resources)
        }
        return 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bindingHolder = holder as BindingViewHolder<ViewBinding>
        bindingHolder.onBind.invoke(bindingHolder.viewContainer, position)
    }

    /**
     * Copies the elements into items, so later changes to the caller's list do not show, then
     * notifies a full data change.
     */
    open fun setItems(list: List<Data>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

}
