/*
 * Provides an email format check and a handler for the "bad_token" error type. On that error, the
 * handler starts LoginLapseActivity with logout_type 0 and returns true so the caller knows the
 * error was consumed. Any other type returns false.
 */
package account.check

import android.content.Intent
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.login.ui.LoginLapseActivity
import java.util.regex.Pattern

object LoginUtils {
    @JvmField
    val EMAIL_PATTERN: Pattern = Pattern.compile(
        "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
    )

    @JvmStatic
    fun handleBadTokenError(errorType: String): Boolean {
        if (errorType == "bad_token") {
            val intent = Intent(GetinsFollow.context, LoginLapseActivity::class.java)
            intent.putExtra("logout_type", 0)
            // The start is made from the application context rather than an Activity, which is why
            // the new-task flag is needed.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            GetinsFollow.context.startActivity(intent)
            return true
        }
        return false
    }

    @JvmStatic
    fun isValidEmail(email: String): Boolean {
        return if (email.isEmpty()) {
            false
        } else {
            EMAIL_PATTERN.matcher(email).matches()
        }
    }
}
