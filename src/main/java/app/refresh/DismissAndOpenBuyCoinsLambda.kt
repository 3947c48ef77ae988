/*
 * Dismisses the given dialog, then starts BuyCoinsActivity from the stored context, so the dialog
 * is dismissed before the activity launch is requested.
 */
package app.refresh

import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity

internal class DismissAndOpenBuyCoinsLambda(private val context: Context) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.dismiss()
        context.startActivity(Intent(context, BuyCoinsActivity::class.java))
    }
}
