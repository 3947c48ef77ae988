package com.talsato.getinsfollow.billing

import account.AccountHolder
import android.app.Activity
import app.billing.PurchaseApiManager
import com.android.billingclient.api.*
import com.talsato.getinsfollow.AppDriver
import com.talsato.getinsfollow.AppTestRunner
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.feedback.FeedbackActivity
import com.talsato.getinsfollow.framwork.purchase.db.PurchaseDatabase
import com.talsato.getinsfollow.hashtag.activity.AboutActivity
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.ui.LoginActivity
import com.talsato.getinsfollow.login.ui.LoginLapseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class BuyCoinsTest {
    private val d = AppDriver()
    private val server = d.useStandIn()
    /**
     * nanoTime gives each test an account the shared server has not seen; buy() also builds its
     * token and order id from it.
     */
    private val email = "b${System.nanoTime()}@gmail.com"
    /**
     * A getter, so the database of the test's own sandbox is fetched when each assertion runs.
     */
    private val dao get() = PurchaseDatabase.getInstance().purchaseDao()

    /** Google Play as a test makes it answer: ready, prices each asked SKU, opens the flow, consumes and acknowledges. */
    class Play(var code: Int = 0) : BillingClient() {
        // Holds the tokens of purchases consumed while code is 0 and of every acknowledged
        // purchase; a test reads it to see which step Play performed.
        val done = mutableListOf<String>()
        private fun result(c: Int = 0) = BillingResult.newBuilder().setResponseCode(c).build()
        override fun isReady() = true
        override fun getConnectionState() = 2
        override fun startConnection(l: BillingClientStateListener) = l.onBillingSetupFinished(result())
        override fun endConnection() {}
        // Each SKU asked for comes back at US$ 0.95, so a shown price tells whether it came from
        // Play or from the server's config.
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = l.onSkuDetailsResponse(result(),
            p.skusList.map { SkuDetails("""{"productId":"$it","type":"inapp","price":"US$ 0.95","price_amount_micros":950000,"price_currency_code":"USD"}""") })
        override fun launchBillingFlow(a: Activity, p: BillingFlowParams) = result()
        // A nonzero code leaves done untouched but is still reported to the app, which is how
        // failuresOfferRetryAndSupport makes consuming fail.
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) { if (code == 0) done += p.purchaseToken; l.onConsumeResponse(result(code), p.purchaseToken) }
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) { done += p.purchaseToken; l.onAcknowledgePurchaseResponse(result()) }
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(result(), emptyList())
        override fun queryPurchases(t: String) = throw UnsupportedOperationException()
        override fun isFeatureSupported(f: String) = result()
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    }

    private fun str(id: Int) = d.app.getString(id)
    /**
     * Takes a started intent off the shadow queue; clicks do not idle, so the activity a click
     * starts is still waiting there.
     */
    private fun next() = shadowOf(d.app).nextStartedActivity

    private fun logIn() {
        // Launches only when the login screen isn't already showing, since a second logIn() in a
        // test may find it up.
        if (d.current !is LoginActivity) d.launch()
        assertTrue(d.idleUntil { d.current is LoginActivity })
        d.submitLogIn(email, "secret1")
        assertTrue(d.idleUntil { d.current is MainActivity })
        d.click(str(R.string.title_more))
    }

    private fun openStore(coins: Long = 250): List<String> {
        server.addUser("Bob", email, "secret1", coins)
        logIn()
        d.click(str(R.string.get_now))
        assertTrue(d.idleUntil { d.current is BuyCoinsActivity && d.texts().contains("X 1000") })
        return d.texts()
    }

    /** Hands the app's Play listener the purchase Play would report after the flow opened by tapping "X 1000". */
    private fun buy(sku: String = "coins_1000"): Purchase {
        d.click("X 1000")
        // A condition that never holds idles the whole second, giving the billing flow started by
        // the tap time to run.
        d.idleUntil(1000) { false }
        val p = Purchase("""{"orderId":"GPA.$email","packageName":"com.talsato.getinsfollow","productId":"$sku",
            "purchaseTime":1,"purchaseState":0,"purchaseToken":"t$email","acknowledged":false}""", "sig")
        // Response code 0 with one purchase, called directly because the fake's launchBillingFlow
        // reports nothing to the listener.
        PurchaseApiManager.instance.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), listOf(p))
        return p
    }

    @Test
    fun moreTabShowsTheBalanceAndOpensItsEntries() {
        server.addUser("Bob", email, "secret1", 250)
        logIn()
        assertTrue(d.texts().contains("X 250"))
        d.click(str(R.string.contact_us))
        // Each click starts an activity that next() reads at once, so the More tab stays current
        // for the next click.
        assertEquals(FeedbackActivity::class.java.name, next().component!!.className)
        d.click(str(R.string.rate_us))
        assertEquals("https://play.google.com/store/apps/details?id=com.talsato.getinsfollow", next().dataString)
        d.click(str(R.string.about))
        assertEquals(AboutActivity::class.java.name, next().component!!.className)
        d.click(str(R.string.get_now))
        assertEquals(BuyCoinsActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun storeListsTheConfigProductsWithTheirOwnPricesWhenPlayIsAway() {
        // No billingClient is set here, so the prices are the server config's; drop(1) skips the
        // first text on the screen.
        assertEquals(listOf("X 1000", "$ 0.99", "X 5000", "$ 3.99"), openStore().drop(1))
    }

    @Test
    fun storeListsTheShippedProductsWhenTheConfigListsNone() {
        // The server is shared by every test, so its product list is copied first and restored in
        // finally.
        val listed = server.products.toList()
        server.products.clear()
        try {
            assertEquals(listOf("X 1000", "$ 0.99", "X 5000", "$ 3.99"), openStore().drop(1))
        } finally {
            server.products.addAll(listed)
        }
    }

    @Test
    fun buyingWithoutPlayShowsThePaymentFailureAndChangesNothing() {
        openStore()
        d.click("X 1000")
        assertTrue(d.idleUntil { d.texts().contains(str(R.string.pay_fail_desc)) })
        // A further second lets any late request reach the server before the balance and the
        // purchase table are checked.
        d.idleUntil(1000) { false }
        assertEquals(250L, server.coins(email))
        assertTrue(dao.findByAcknowledged(true).isEmpty() && dao.findByAcknowledged(false).isEmpty())
    }

    @Test
    fun paidPurchaseIsConsumedAndCreditedByTheServer() {
        // Set before the store opens so that its price query goes to this Play.
        val play = Play().also { PurchaseApiManager.instance.billingClient = it }
        assertTrue(openStore().containsAll(listOf("X 1000", "US$ 0.95", "X 5000")))
        val p = buy()
        // 1250 is the 250 starting coins plus the 1000 bought; the dialog closing marks the end of
        // the flow.
        assertTrue(d.idleUntil { server.coins(email) == 1250L && d.dialog == null })
        // One token only: the purchase was consumed, not also acknowledged.
        assertEquals(listOf(p.purchaseToken), play.done)
        d.current!!.finish()
        assertTrue(d.idleUntil { d.current is MainActivity && d.texts().contains("X 1250") })
        assertTrue(dao.findByAcknowledged(true).isEmpty())
    }

    @Test
    fun badTokenLeadsToLogInAgainAndTheStoredPurchaseIsSentThen() {
        PurchaseApiManager.instance.billingClient = Play()
        openStore()
        AccountHolder.getInstance().getAccount()!!.token = "expired"
        buy()
        assertTrue(d.idleUntil { d.current is LoginLapseActivity && d.dialog != null })
        assertEquals(250L, server.coins(email))
        // The rejected purchase is kept as one row flagged acknowledged.
        assertEquals(1, dao.findByAcknowledged(true).size)
        d.click(str(R.string.ok))
        // Logging in again with the same account sends the stored row: the balance rises and the
        // row is removed.
        logIn()
        assertTrue(d.idleUntil { server.coins(email) == 1250L && d.texts().contains("X 1250") })
        assertTrue(d.idleUntil { dao.findByAcknowledged(true).isEmpty() })
    }

    @Test
    fun failuresOfferRetryAndSupport() {
        // Play fails to consume: the purchase is kept, and Retry acknowledges and sends it.
        val play = Play(code = 6).also { PurchaseApiManager.instance.billingClient = it }
        openStore()
        buy()
        assertTrue(d.idleUntil { d.texts().contains(str(R.string.network_exception_tip)) })
        // Code 6 makes consume fail, so the purchase waits as an unacknowledged row.
        assertEquals(1, dao.findByAcknowledged(false).size)
        d.click(str(R.string.retry))
        assertTrue(d.idleUntil { server.coins(email) == 1250L })
        // The server refuses a purchase of another product: Retry sends it again, Support opens feedback.
        play.code = 0
        d.idleUntil(1000) { d.dialog == null }
        // Another SKU under the same email, hence with the first purchase's token and order id.
        buy(sku = "coins_5000")
        assertTrue(d.idleUntil { d.texts().contains(str(R.string.order_submit_fail_desc)) })
        val refused = d.dialog
        d.click(str(R.string.retry))
        // Checked by identity: the retry must bring up a new dialog, and that one offers Support.
        assertTrue(d.idleUntil { d.dialog.let { it != null && it !== refused && d.texts().contains(str(R.string.support)) } })
        d.click(str(R.string.support))
        assertEquals(FeedbackActivity::class.java.name, next().component!!.className)
        assertEquals(1250L, server.coins(email))
    }
}
