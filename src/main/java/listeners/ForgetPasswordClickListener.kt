package listeners

import android.view.View
import account.ServerLocator
import app.dialog.LoadingDialog
import com.talsato.getinsfollow.login.ui.ForgetPasswordActivity

/**
 * Type 0 sends the reset-password request for the typed email, with the activity as the result
 * callback; type 1 goes back to the login screen.
 */
class ForgetPasswordClickListener(
    private val activity: ForgetPasswordActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // Kept on the activity, replacing any earlier dialog reference.
                activity.loadingDialog = LoadingDialog(activity).apply { show() }
                // The email is sent exactly as typed, untrimmed. The activity receives the result.
                ServerLocator.server.accountService.findPassword(
                    activity.mViewContainer.emailEditText.text.toString(), activity
                )
            }
            else -> activity.finish()
        }
    }
}
