package account

import app.model.account.Account
import app.model.account.Coins
import app.prefs.SharedPrefs
import app.threading.MainThread
import callbacks.DataCallback
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * The logged-in account, kept in memory and in the user_data preferences so that the next start
 * logs in again with the stored user id and token.
 */
class AccountHolder private constructor() {

    interface LoginInfoListener {
        fun onLoginInfoChanged(loginInfo: Account)
    }

    private val prefs = SharedPrefs("user_data")
    /**
     * Copy-on-write lets save iterate a snapshot on the main thread while listeners are added or
     * removed from other threads.
     */
    private val listeners = CopyOnWriteArrayList<LoginInfoListener>()
    private var account: Account? = null
    private var loaded = false

    /** The email last logged in with; the login screen shows it. */
    val savedAccount: String
        get() = prefs.getString("saved_account", "").orEmpty()

    fun saveAccount(account: String) = prefs.putString("saved_account", account)

    /** While set, the stored token is not used to log in; the next password login clears it. */
    fun setRelogin(relogin: Boolean) = prefs.putBoolean("relogin", relogin)

    /** Reads the stored account; with reload it is read again even if it was loaded before. */
    @Synchronized
    fun initialize(reload: Boolean) {
        // Preferences are read at most once unless reload is set. loaded is set even when nothing
        // was stored, so a missing account is not looked up again.
        if (loaded && !reload) return
        loaded = true
        // With no stored JSON the account stays null.
        account = prefs.getString("account_info", null)?.let { fromJson(JSONObject(it)) }
    }

    @Synchronized
    fun getAccount(): Account? {
        // The first call reads the stored account from preferences.
        initialize(false)
        return account
    }

    /** The server's user_id of the account, or "" without one. */
    fun getUserId(): String = getAccount()?.userId?.toString() ?: ""

    /**
     * While relogin is set the token reads as "", so token login fails until a password login
     * clears the flag.
     */
    fun loadAccessToken(): String = if (prefs.getBoolean("relogin", false)) "" else getAccount()?.token.orEmpty()

    /**
     * Logs in with the stored token: succeeds when uid and token are the stored account's. The
     * server judges the token on the next call that carries it.
     */
    fun login(uid: String, accessToken: String, callback: (Boolean) -> Unit) {
        // An empty token never matches, even if the stored token is also empty.
        val ok = accessToken.isNotEmpty() && uid == getUserId() && accessToken == loadAccessToken()
        MainThread.post { callback(ok) }
    }

    /**
     * Logs in with email and password (after sign-up too), stores the account and reports
     * (ok, errorType, errorMsg) on the main thread.
     */
    fun loginWithPassword(email: String, password: String, callback: (Boolean, String?, String?) -> Unit) {
        ServerLocator.server.accountService.login(email, password, object : DataCallback<Account> {
            override fun onSuccess(data: Account) {
                // Relogin is cleared before save, so loadAccessToken already returns the new token
                // when listeners are told.
                saveAccount(email)
                setRelogin(false)
                save(data)
                callback(true, null, null)
            }

            override fun onError(errorType: String, errorMsg: String) = callback(false, errorType, errorMsg)
        })
    }

    /** Stores the account again after its coins changed and tells the listeners. */
    fun refresh() {
        getAccount()?.let { save(it) }
    }

    fun registerLoginInfoListener(listener: LoginInfoListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterLoginInfoListener(listener: LoginInfoListener) {
        listeners.remove(listener)
    }

    private fun save(account: Account) {
        // Only the in-memory swap is locked. The preference write and listener calls run outside
        // the lock.
        synchronized(this) {
            this.account = account
            loaded = true
        }
        prefs.putString("account_info", JSONObject().apply {
            put("api_domain", account.apiDomain)
            put("timestamp", account.timestamp)
            put("account", account.account)
            put("user_name", account.userName)
            put("user_id", account.userId)
            put("token", account.token)
            // firstLogin is stored under auto_login, and fromJson reads it back from the same key.
            put("auto_login", account.firstLogin)
            put("origin", account.origin)
            put("coins", account.coins.coins)
        }.toString())
        // Listeners run on the main thread, after the preference write has been issued.
        MainThread.runOnMainThread { listeners.forEach { it.onLoginInfoChanged(account) } }
    }

    /**
     * Missing keys become "", 0 or false through the opt readers. The fourth argument is always ""
     * because save writes no value for it.
     */
    private fun fromJson(json: JSONObject) = Account(
        json.optString("api_domain"), json.optLong("timestamp"), json.optString("account"),
        "", json.optString("user_name"), json.optLong("user_id"), json.optString("token"),
        json.optBoolean("auto_login"), json.optString("origin"),
        Coins().also { it.coins = json.optLong("coins") }
    )

    companion object UserDataInstance {
        // One instance per process, created on the first getInstance call.
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountHolder() }

        @JvmStatic
        fun getInstance(): AccountHolder = holder
    }
}
