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
        // A page counts as present once its fragment is made here, so fragments saved before a
        // restore are dropped and the pager shows the list's own instances.
        itemIds.add(getItemId(position))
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
