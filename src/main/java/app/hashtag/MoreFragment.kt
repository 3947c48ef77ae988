/*
 * Shows the coin balance, a menu with feedback, rating and about entries, and a button that opens
 * the coin purchase screen. The balance is read from AccountHolder when the view is built and
 * again whenever the holder reports a login change. The listener is registered with the view and
 * unregistered when the view is destroyed.
 */
package app.hashtag

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.databinding.FragmentMoreLayoutBinding
import com.talsato.getinsfollow.feedback.FeedbackActivity
import com.talsato.getinsfollow.hashtag.activity.AboutActivity

import app.model.account.Account
import app.adapter.MoreMenuAdapter
import app.ui.HeaderBindingFragment

import account.AccountHolder

class MoreFragment : HeaderBindingFragment<FragmentMoreLayoutBinding>(),
    AccountHolder.LoginInfoListener, MoreMenuAdapter.MoreMenuListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            AccountHolder.getInstance().registerLoginInfoListener(this)
            val account = AccountHolder.getInstance().getAccount()
            // A missing account or missing coins both fall back to 0, so an account holding 25
            // coins shows "X 25".
            mViewContainer.coinsNumText.text = "X ${account?.coins?.coins ?: 0}"
            mViewContainer.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            mViewContainer.recyclerView.adapter = MoreMenuAdapter(requireContext(), this)
            mViewContainer.getNowButton.setOnClickListener(BuyCoinsClickListener(this))
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AccountHolder.getInstance().unregisterLoginInfoListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onLoginInfoChanged(loginInfo: Account) {
        // The loginInfo argument is not read; the balance is fetched again from AccountHolder.
        val account = AccountHolder.getInstance().getAccount()
        mViewContainer.coinsNumText.text = "X ${account?.coins?.coins ?: 0}"
    }

    override fun onMenuClick(index: Int) {
        // Any index other than 0, 1 or 2 does nothing.
        when (index) {
            0 -> { // feedback
                startActivity(Intent(requireContext(), FeedbackActivity::class.java))
            }
            1 -> {// rate us
                val context = requireContext()
                val packageName = context.packageName
                val rateIntent = Intent(Intent.ACTION_VIEW)
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Rating first tries the market: URI, limited to the Google Play Store app
                // package. It falls back to the web page when no activity resolves or when
                // anything in this attempt throws.
                rateIntent.data = Uri.parse("market://details?id=$packageName")
                rateIntent.setPackage("com.android.vending")
                try {
                    val packageManager = GetinsFollow.getContext().packageManager
                    // A null from resolveActivity means no installed app can take the intent, so
                    // the browser URL is used instead.
                    if (rateIntent.resolveActivity(packageManager) != null) {
                        GetinsFollow.getContext().startActivity(rateIntent)
                    } else {
                        val urlStr = "https://play.google.com/store/apps/details?id=$packageName"
                        if (urlStr.isNotEmpty()) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that
                            // is not an Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.data = Uri.parse(urlStr)
                            // A failed fallback is caught here, so the outer catch does not run it
                            // a second time.
                            try {
                                GetinsFollow.getContext().startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Reached when building or starting the store intent throws; the same web
                    // fallback then runs, with its own catch.
                    e.printStackTrace()
                    val urlStr = "https://play.google.com/store/apps/details?id=$packageName"
                    if (urlStr.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.data = Uri.parse(urlStr)
                        try {
                            GetinsFollow.getContext().startActivity(intent)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                }
            }
            2 -> { //about
                startActivity(Intent(requireContext(), AboutActivity::class.java))
            }
        }
    }

}
