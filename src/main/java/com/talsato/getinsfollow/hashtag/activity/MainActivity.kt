/*
 * Hosts the three main tabs, hashtag categories, favorites and more, in a ViewPager2 linked to a
 * TabLayout. Three maps keyed by page position hold each tab's title and its normal and selected
 * icons, and every page change updates the header title, tab icons and header visibility from
 * them. Opening the favorites tab may also ask its presenter to reload the liked list.
 */
package com.talsato.getinsfollow.hashtag.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityMainLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.hashtag.presenter.MainPresenter
import com.google.android.material.tabs.TabLayoutMediator

import app.adapter.FragmentStateListAdapter
import app.hashtag.HashtagsCategoryFragment
import app.hashtag.LikeHashtagsFragment
import app.hashtag.MoreFragment
import app.presenter.async.PresenterView
import tabs.TabConfigurator
import app.ui.titlebar.ClickHandler

class MainActivity : BaseMVPActivity<ActivityMainLayoutBinding, MainPresenter>(),
    PresenterView {

    var pagerAdapter: FragmentStateListAdapter? = null
    /**
     * Keys 0 to 2 match the order in which fragments are added in onCreate; a missing key falls
     * back to resource id -1 when read.
     */
    val titleResIds = HashMap<Int, Int>()
    val unselectedIconResIds = HashMap<Int, Int>()
    val selectedIconResIds = HashMap<Int, Int>()
    /**
     * Tab icon views by position; onPageSelected updates only the icons held here.
     */
    val tabIcons = HashMap<Int, ImageView>()
    val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Fills the lookup maps at construction, before onCreate attaches the pager.
     */
    init {
        titleResIds[0] = R.string.title_hashtags
        titleResIds[1] = R.string.title_favorite
        titleResIds[2] = R.string.title_more

        unselectedIconResIds[0] = R.mipmap.main_bth_hashtags_normal
        unselectedIconResIds[1] = R.mipmap.main_bth_favorites_normal
        unselectedIconResIds[2] = R.mipmap.main_bth_more_normal

        selectedIconResIds[0] = R.mipmap.main_bth_hashtags_selected
        selectedIconResIds[1] = R.mipmap.main_bth_favorites_selected
        selectedIconResIds[2] = R.mipmap.main_bth_more_selected
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        header.setRight(R.mipmap.bth_search_normal, ClickHandler(this))

        fragments.add(HashtagsCategoryFragment())
        fragments.add(LikeHashtagsFragment())
        fragments.add(MoreFragment())

        pagerAdapter = FragmentStateListAdapter(supportFragmentManager, lifecycle, fragments)
        viewBinding.viewPager.adapter = pagerAdapter

        // A limit equal to the page count keeps all three pages alive beside the current one, so
        // switching tabs does not rebuild them.
        viewBinding.viewPager.offscreenPageLimit = fragments.size
        // Swiping is disabled, so pages change only through the tabs or code.
        viewBinding.viewPager.setUserInputEnabled(false)
        viewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                header.setTitle(titleResIds[position] ?: -1)
                // Example: selecting position 1 gives tab 1 its selected icon and tabs 0 and 2
                // their normal ones.
                tabIcons.forEach { (key, value) ->
                    val res = if (position == key)
                        selectedIconResIds[key]
                    else
                        unselectedIconResIds[key]
                    value.setImageResource(res ?: -1)
                }

                header.setTitle(titleResIds[position] ?: -1)
                // The header is shown for the first two tabs and hidden for the more tab.
                when (position) {
                    0 -> {
                        header.root?.visibility = View.VISIBLE
                    }
                    1 -> {
                        header.root?.visibility = View.VISIBLE
                        val fragment = fragments[position]
                        if (fragment is LikeHashtagsFragment) {
                            // The fragment's view and adapter may not exist yet on the first
                            // visit, so nothing is done until its view has been created.
                            if (fragment.viewHasCreated) {
                                // Set whenever the view is ready, even when no refresh follows
                                // below, so the next list result is shown.
                                fragment.ignoreNextChange = true
                                val adapter = fragment.likeAdapter
                                // Refresh only when the shown list no longer matches the stored
                                // likes.
                                if (adapter != null && adapter.likeStates.size != adapter.items.size) {
                                    // Example: 4 like states against 5 items triggers
                                    // activateLikeTab; 5 against 5 does not.
                                    fragment.presenter.activateLikeTab()
                                }
                            }
                        }
                    }
                    2 -> {
                        header.root?.visibility = View.GONE
                    }
                }
            }
        })
        // TabConfigurator sets up each tab for its position when the mediator attaches the tabs to
        // the pager.
        TabLayoutMediator(viewBinding.tabLayout, viewBinding.viewPager,
            TabConfigurator(this)).attach()
    }
}
