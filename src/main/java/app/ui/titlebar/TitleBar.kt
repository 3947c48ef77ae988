/*
 * Holds the views of a title bar layout and sets their text, icons and clicks. bind must run
 * first: it looks up the views in a root and, after the first layout pass, sets the status area
 * height to the system status bar height. Before bind every setter does nothing, since the view
 * fields are still null. The back button defaults to a ClickHandler that calls the activity's
 * onBackPressed.
 */
package app.ui.titlebar

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.core.content.ContextCompat
import com.talsato.getinsfollow.R

/**
 * 简单标题栏。标题文本可以在布局中设置
 *
 * @constructor 给出页面上下文 (默认[Activity])
 *
 * @param activity 标题栏所属的容器(页面)
 */
class TitleBar(val activity: Activity) {

    /**
     * Set only by bind, to whatever root it was given, including null.
     */
    var root: View? = null
        private set
    private var statusLayout: View? = null
    var titleLayout: View? = null
    private var titleText: TextView? = null
    var headerLine: View? = null
    var backImage: ImageView? = null
    var rightImage: ImageView? = null




    /**
     * Passing null skips the view lookup and leaves views from an earlier bind in place, yet still
     * sets root to null.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bind(root: View?) {
        root?.apply {
            statusLayout = findViewById<View>(R.id.status_layout).apply {
                //布局完成后设置顶部状态布局参数
                viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    override fun onGlobalLayout() {
                        // Removed first so it runs once; setLayoutParams below starts another
                        // layout that would call it again.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val layoutParams = layoutParams as ViewGroup.LayoutParams
                        val act = activity
                        val statusBarHeightId =
                            act.resources.getIdentifier("status_bar_height", "dimen", "android")
                        var statusBarHeight = 0
                        // getIdentifier returns 0 when no such resource exists, so only a positive
                        // id is read; a read that throws gives 0 too.
                        if (statusBarHeightId > 0) {
                            statusBarHeight = kotlin.runCatching {
                                act.resources.getDimensionPixelSize(
                                    statusBarHeightId
                                )
                            }.getOrDefault(0)
                        }

                        // A zero height falls back to 24 dp converted with the screen density: at
                        // density 3.0 that is 72 px.
                        layoutParams.height = when {
                            statusBarHeight != 0 -> statusBarHeight
                            else -> TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                24f,
                                act.resources.displayMetrics
                            ).toInt()
                        }

                        setLayoutParams(layoutParams)
                    }
                })
            }
            titleLayout = findViewById(R.id.title_layout)
            titleText = findViewById(R.id.title_text)
            val rightView = findViewById<ViewGroup>(R.id.right_view)
            rightImage = findViewById(R.id.right_image)
            val rightText = findViewById<TextView>(R.id.right_text)
            headerLine = findViewById(R.id.header_line)
            backImage = findViewById(R.id.back_image)
        }

        this.root = root

        //当安卓版本小于 M 时为顶部状态布局设置背景并显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusLayout?.apply {
                setBackgroundColor(ContextCompat.getColor(activity, R.color.color_80000000))
                visibility = View.VISIBLE
            }
        }
    }

    fun setTitle(@StringRes title: Int) {
        titleText?.setText(title)
    }

    fun setTitle(title: CharSequence) {
        titleText?.text = title
    }

    /**
     * Shows the right-hand button with [icon].
     */
    fun setRight(@DrawableRes icon: Int, clickAction: View.OnClickListener) {
        rightImage?.apply {
            setImageResource(icon)
            setOnClickListener(clickAction)
            isVisible = true
        }
    }

    /**
     * 设置左边返回按钮
     *
     * @param clickAction 注意不要传递内存泄漏的点击事件
     */
    fun showBackButton(
        @DrawableRes icon: Int,
        clickAction: View.OnClickListener = backClickListener
    ) {
        backImage?.apply {
            setImageResource(icon)
            setOnClickListener(clickAction)
            isVisible = true
        }
    }


    /**
     * Built during construction, so it exists before showBackButton can use it as the default;
     * type 0 makes a click call activity.onBackPressed.
     */
    private val backClickListener: View.OnClickListener =
        ClickHandler(this)


}
