/*
 * Handles clicks by opening the server's privacy page in an external viewer, using the domain from
 * the config service.
 */
package app.dispatch

import android.content.Intent
import android.net.Uri
import android.view.View
import com.talsato.getinsfollow.GetinsFollow
import account.ServerLocator

object PrivacyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val domain = ServerLocator.server.configService.getDomain(true)
        val url = domain.plus("/privacy")
        // Without a domain there is no page to open.
        if (domain.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(url)
            // If no app can handle the URL, the exception is printed and the click does nothing.
            try {
                GetinsFollow.instance.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
