package app.refresh

import android.content.Context
import android.widget.Toast
import com.talsato.getinsfollow.R

/**
 * Tells the user that the hashtags are on the clipboard; run on the main thread after a copy.
 */
class CopySuccessToast(private val context: Context) : Runnable {
    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    override fun run() {
        Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show()
    }
}
