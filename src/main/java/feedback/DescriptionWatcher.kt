/*
 * After every edit of the description field, it enables the feedback send button only when this
 * text and the email field both hold at least one character. EmailWatcher does the same from the
 * email side.
 */
package feedback

import android.text.Editable
import android.text.TextWatcher
import com.talsato.getinsfollow.databinding.ActivityFeedbackBinding
import com.talsato.getinsfollow.feedback.FeedbackActivity

/**
 * Enables the send button while both the description and the email hold text.
 */
class DescriptionWatcher(private val activity: FeedbackActivity, private val binding: ActivityFeedbackBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Any character counts, including whitespace, since only emptiness is checked.
        activity.setSendButtonEnabled(s.isNotEmpty() && binding.emailEditText.text.isNotEmpty())
    }
}
