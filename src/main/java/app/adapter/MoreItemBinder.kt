/*
 * Binds one menu row: its text comes from the adapter's item at that position, and its click
 * listener is given the adapter and the position.
 */
package app.adapter

import com.talsato.getinsfollow.databinding.ItemMoreLayoutBinding

class MoreItemBinder(val adapter: MoreMenuAdapter) : (ItemMoreLayoutBinding, Int) -> Unit {


    override fun invoke(binding: ItemMoreLayoutBinding, position: Int) {
        val itemValue = adapter.items.get(position)
        binding.root.setOnClickListener(MoreMenuClickListener(adapter, position))
        binding.moreText.setText(itemValue)
    }

}
