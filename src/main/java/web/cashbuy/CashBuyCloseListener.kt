/*
 * On click, this finishes the activity. For a fresh activity with no saved state, a positive
 * startTime and not yet restored, it first marks the activity restored and clears startTime.
 */
package web.cashbuy

import android.os.Bundle
import android.view.View
import com.talsato.getinsfollow.web.CashBuyActivity

class CashBuyCloseListener(
    private val savedInstanceState: Bundle?,
    private val activity: CashBuyActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (savedInstanceState == null && activity.startTime > 0 && !activity.restoredFromState) {
            activity.restoredFromState = true
            activity.startTime = 0
        }
        activity.finish()
    }
}
