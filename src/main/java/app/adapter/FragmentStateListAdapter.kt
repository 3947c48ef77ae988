package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentStateListAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    var fragments: List<Fragment>
) :
    FragmentStateAdapter(fm, lifecycle) {

    val itemIds = ArrayList<Long>()

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments.get(position)
    }

    /**
     * Only ids added to itemIds count as present. Ids equal positions, e.g. position 3 has id 3.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
