package com.talsato.getinsfollow.login.ui

import android.content.Intent
import android.widget.Toast
import com.syretor.android.framework.message.SyretorMessageManager
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import app.billing.PurchaseManager

class RegisterResultHandler(
    private val activity: RegisterActivity
) : (Boolean, String?, String?) -> Unit {
    /**
     * Both branches dismiss the loading dialog and finish. Only when success is true does it restore
     * purchases, broadcast the finish-login action and open MainActivity.
     */
    override fun invoke(success: Boolean, errorType: String?, errorMsg: String?) {
        if (success) {
            PurchaseManager.getInstance().restorePurchases()
            activity.loadingDialog?.dismiss()
            SyretorMessageManager.sendAction("com.syretor.android.message.event.ACTION_FINISH_LOGIN_ACTIVITY")
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        } else {
            activity.loadingDialog?.dismiss()
            Toast.makeText(activity, R.string.register_success, Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
}
