/*
 * Click listener whose action is picked by a type code fixed by the public constructor used: 0 for
 * TitleBar, 1 for HashtagDetailedActivity, 2 for MainActivity, 3 for RegisterActivity. The primary
 * constructor is private, so each code always arrives with a target of the matching class.
 */
package app.ui.titlebar

import android.content.Intent
import android.view.View
import com.talsato.getinsfollow.hashtag.activity.HashGroupSearchActivity
import com.talsato.getinsfollow.hashtag.activity.HashtagDetailedActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.RegisterActivity

/**
 * 标题栏及各页面按钮的点击事件处理器
 *
 */

internal class ClickHandler private constructor(
    private val type: Int,
    private val target: Any
) : View.OnClickListener {

    /**当 Activity 是 [HashtagDetailedActivity] 是的构造函数**/
    constructor(target: HashtagDetailedActivity) : this(1, target)

    /**当 Activity 是 [MainActivity] 是的构造函数**/
    constructor(target: MainActivity) : this(2, target)

    /**当 Activity 是 [RegisterActivity] 是的构造函数**/
    constructor(target: RegisterActivity) : this(3, target)

    /**标题栏返回按钮使用的构造函数**/
    constructor(target: TitleBar) : this(0, target)

    /**
     * Each branch casts target to the class its code was built with, and the cast smart-casts
     * target for the lines after it. Any code other than 0, 1 and 2 lands in the else branch,
     * which only 3 reaches.
     */
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                target as TitleBar
                target.activity.onBackPressed()
            }

            1 -> {
                target as HashtagDetailedActivity
                //跳转搜索页面
                val searchActivityIntent =
                    Intent(target, HashGroupSearchActivity::class.java).apply {
                        // categoryId is -1 when the activity has no category.
                        putExtra(
                            "categoryId",
                            target.category?.id ?: -1
                        )
                    }
                    target.startActivity(searchActivityIntent)
            }

            2 -> {
                target as MainActivity
                //跳转搜索页面
                    val searchActivityIntent =
                        Intent(target, HashGroupSearchActivity::class.java).apply {
                            // is_like is true on any pager page except the first, index 0.
                            val isLikePage = target.viewBinding.viewPager.currentItem != 0
                            putExtra("is_like", isLikePage)
                        }
                    target.startActivity(searchActivityIntent)
            }

            else -> {
                target as RegisterActivity
                        target.finish()
            }
        }
    }


}
