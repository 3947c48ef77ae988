package listeners

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

/**
 * Once [view] is laid out, shows "[agreedBy] [linkText]" in [textView] with the link part
 * underlined; the link moves to its own line when both do not fit in one.
 */
class TextLinkLayoutListener(
    private val textView: TextView,
    private val view: View,
    private val agreedBy: String,
    private val linkText: String
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first, so this runs once and the layout that the new text triggers does not
        // rerun it.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        val oneLine = "$agreedBy $linkText"
        // A width of zero or less, before measuring, keeps the one-line form.
        val text = if (width <= 0 || textView.paint.measureText(oneLine) <= width) oneLine
        else "$agreedBy\n$linkText"
        val spannable = SpannableString(text)
        // The span covers the last linkText.length characters, which is the link in both forms.
        // "By" and "Terms" give "By Terms", underlined 3 to 8.
        spannable.setSpan(
            UnderlineSpan(), text.length - linkText.length, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }
}
