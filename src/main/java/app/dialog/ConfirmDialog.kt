/*
 * Builds a confirmation dialog from plain fields that callers fill before showing it: a title, a
 * description as String or Spanned, an icon, an optional close view, and up to two buttons, cancel
 * and sure. onCreate reads those fields once and turns each into visibility, text, color and
 * drawable settings on the layout views, so this code does not apply changes made after it has
 * run. The close view and each visible button get a DialogClickListener with action 0, 1 or 2,
 * which calls closeListener, cancelListener or sureListener with this dialog. Nothing here
 * dismisses the dialog, so that is left to the listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseDialog
import com.talsato.getinsfollow.R

class ConfirmDialog(context: Context) : BaseDialog(context, R.style.default_dialog) {

    var title: String? = null
    var description: String? = null
    /**
     * Shown only when description is null or empty; if both are set, the plain description wins.
     */
    var descriptionSpanned: Spanned? = null

    /**
     * Besides being called on close clicks, a non-null value is what makes the close view visible
     * at all.
     */
    var closeListener: ((Dialog) -> Unit)? = null

    /**
     * -1 means no icon and hides the image view; any other value goes to setImageResource as a
     * drawable resource id.
     */
    var iconResId = -1

    var cancelText: String? = null
    /**
     * This is a color resource id resolved with ContextCompat.getColor, not a color value. -1
     * keeps the layout's color, except that a lone cancel button is then turned white.
     */
    var cancelColor = -1
    var cancelIconResId = -1
    var cancelListener: ((Dialog) -> Unit)? = null

    var sureText: String? = null
    var sureColor = -1
    var sureIconResId = -1
    var sureListener: ((Dialog) -> Unit)? = null

    /**
     * The string is resolved at once with context.getString, so an unknown id throws here rather
     * than in onCreate; the dialog is returned for chaining.
     */
    fun setTitleText(titleId: Int) = this.apply {
        this.title = context.getString(titleId)
    }

    fun setTitleRes(titleId: Int) = setTitleText(titleId)

    fun setDescription(descriptionId: Int) = this.apply {
        this.description = context.getString(descriptionId)
    }

    fun setCloseListener(listener: ((Dialog) -> Unit)) = this.apply {
        this.closeListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_default_layout)
        //标题显示规则
        if (title.isNullOrEmpty()) {
            // A null or empty title hides the title view instead of leaving an empty line.
            findViewById<TextView>(R.id.dialog_title_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_title_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dialog_title_text).text = title
        }
        //关闭按钮显示规则
        if (closeListener != null) {
            findViewById<View>(R.id.close_view).visibility = View.VISIBLE
            findViewById<View>(R.id.close_view).setOnClickListener(
                DialogClickListener(
                    this, 0
                )
            )
        } else {
            findViewById<View>(R.id.close_view).visibility = View.GONE
        }
        //图标显示规则
        if (iconResId != -1) {
            findViewById<ImageView>(R.id.icon_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icon_image).setImageResource(iconResId)
        } else {
            findViewById<ImageView>(R.id.icon_image).visibility = View.GONE
        }
        //描述信息显示规则
        if (description.isNullOrEmpty() && descriptionSpanned.isNullOrEmpty()) {
            findViewById<TextView>(R.id.dialog_desc_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_desc_text).visibility = View.VISIBLE
            if (!description.isNullOrEmpty()) {
                findViewById<TextView>(R.id.dialog_desc_text).text = description
            } else {
                findViewById<TextView>(R.id.dialog_desc_text).text = descriptionSpanned
            }
        }
        if (cancelText.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.cancel_layout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.cancel_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.cancel_button).text = cancelText
            if (cancelColor != -1) {
                findViewById<TextView>(R.id.cancel_button).setTextColor(
                    ContextCompat.getColor(context, cancelColor)
                )
            }
            if (cancelIconResId != -1) {
                // getDrawable can return null, and then the button simply has no icon. setBounds
                // is needed because setCompoundDrawables draws with the drawable's own bounds,
                // which are empty until set.
                ContextCompat.getDrawable(context, cancelIconResId)?.let { drawable ->
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.cancel_button).setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                }
            }
            // The click target is the whole frame around the text, not only the TextView.
            findViewById<FrameLayout>(R.id.cancel_layout).setOnClickListener(
                DialogClickListener(
                    this, 1
                )
            )
        }
        if (sureText.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.sure_layout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.sure_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sure_button).text = sureText
            if (sureColor != -1) {
                findViewById<TextView>(R.id.sure_button).setTextColor(
                    ContextCompat.getColor(context, sureColor)
                )
            }
            if (sureIconResId != -1) {
                ContextCompat.getDrawable(context, sureIconResId)?.let { drawable ->
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.sure_button).setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                }
            }
            findViewById<FrameLayout>(R.id.sure_layout).setOnClickListener(
                DialogClickListener(
                    this, 2
                )
            )
        }
        findViewById<TextView>(R.id.tip_desc_text).visibility = View.GONE

        // This runs after both buttons are settled, so it can read their visibility. With no
        // button visible, the whole row is hidden. For example, cancelText set and sureText null
        // leaves only cancel, which gets the right-button background and, if cancelColor is -1,
        // white text.
        if (findViewById<FrameLayout>(R.id.cancel_layout).visibility != View.VISIBLE &&
            findViewById<FrameLayout>(R.id.sure_layout).visibility != View.VISIBLE
        ) {
            findViewById<LinearLayout>(R.id.dialog_button_layout).visibility = View.GONE
        } else if (findViewById<FrameLayout>(R.id.cancel_layout).visibility == View.VISIBLE &&
            findViewById<FrameLayout>(R.id.sure_layout).visibility != View.VISIBLE
        ) {
            if (cancelColor == -1) {
                findViewById<TextView>(R.id.cancel_button).setTextColor(
                    ContextCompat.getColor(context, R.color.white)
                )
            }
            findViewById<FrameLayout>(R.id.cancel_layout).setBackgroundResource(
                R.drawable.dialog_right_button_back
            )
        }
    }

}

/**
 * Fills all cancel fields in one chained call; colorId and iconResId default to -1, meaning layout
 * color and no icon. A non-empty text is what makes the button appear in onCreate.
 */
fun ConfirmDialog.setCancel(
    textId: Int, colorId: Int = -1, iconResId: Int = -1,
    listener: (Dialog) -> Unit
): ConfirmDialog {
    cancelText = context.getString(textId)
    cancelColor = colorId
    cancelIconResId = iconResId
    this.cancelListener = listener
    return this
}

/**
 * Same pattern as setCancel, filling the sure fields that onCreate turns into the button wired to
 * action 2.
 */
fun ConfirmDialog.setSure(
    textId: Int, colorId: Int = -1, iconResId: Int = -1,
    listener: (Dialog) -> Unit
): ConfirmDialog {
    sureText = context.getString(textId)
    sureColor = colorId
    sureIconResId = iconResId
    this.sureListener = listener
    return this
}
