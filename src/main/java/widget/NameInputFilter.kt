package widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps user names to letters, digits and '_': any other typed or pasted character is dropped.
 */
object NameInputFilter : InputFilter {
    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        val kept = StringBuilder()
        // Only source[start, end) is new text; dest has already passed this filter.
        for (i in start until end) {
            val c = source[i]
            // Letters of any script pass. Surrogate pairs such as emoji are dropped, since each
            // half tests false.
            if (Character.isLetterOrDigit(c) || c == '_') kept.append(c)
        }
        // null keeps the source as it is.
        return if (kept.length == end - start) null else kept
    }
}
