package tabs

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.MainActivity

/**
 * Gives each tab of MainActivity its icon and title from the activity's maps, and keeps the icon
 * view in tabIcons so a page change can swap the selected and normal icons.
 */
class TabConfigurator(private val activity: MainActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated without a parent because TabLayout attaches it as the tab's custom view.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_main_tab_layout, null)
        val icon = view.findViewById<ImageView>(R.id.tab_icon_image)
        // Only the tab of the page shown at setup gets the selected icon; later page changes swap
        // icons through tabIcons.
        val selected = position == activity.mViewContainer.viewPager.currentItem
        val iconRes = if (selected) activity.selectedIconResIds[position] else activity.unselectedIconResIds[position]
        // A position missing from the map falls back to 0, which shows no image.
        icon.setImageResource(iconRes ?: 0)
        view.findViewById<TextView>(R.id.tab_title_text).setText(activity.titleResIds[position] ?: 0)
        // Kept by position so a page change can reach this tab's icon.
        activity.tabIcons[position] = icon
        tab.customView = view
    }
}
