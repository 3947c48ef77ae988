package app.list

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * onBind receives the binding and the adapter position.
 */
class BindingViewHolder<VB : ViewBinding>(
    val viewContainer: VB,
    val onBind: (VB, position: Int) -> Unit
) : RecyclerView.ViewHolder(viewContainer.root)
