/*
 * Copies hashtag groups to the clipboard as space-separated "#tag" text, gates groups of type 2
 * behind a coin-purchase dialog, and adds or removes favorited groups through the like requests
 * repository. Favorite state lives in hashtagCounts, keyed by group id; each favorite or
 * unfavorite success ends in updateFavorite, which edits that map and then pushes it to every
 * registered listener via callbackHashtagMap. All listener calls are routed through runOnMain, so
 * listeners are only ever called on the main thread. loadLikeList either replaces the map
 * wholesale or delivers the full list of liked groups. The companion holds the shared instance
 * plus pure helpers for joining tags, converting liked groups back to HashGroup, and short count
 * formatting.
 */
package app.refresh

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Html
import android.widget.Toast
import account.ServerLocator
import services.RepositoryLocator
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setCancel
import app.dialog.setSure
import app.hashtag.dao.HashGroup
import app.hashtag.dao.Hashtag
import app.hashtag.like.LikeHashGroup
import app.hashtag.like.LikeHashtag
import network.NetworkUtils
import account.AccountHolder
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.hashtag.activity.BuyCoinsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext

/**
 * Copies [text] to the clipboard and reports it on the main thread; failures are ignored.
 */
inline fun copyToClipboard(context: Context, text: String) {
    // Any exception thrown while fetching the service or setting the clip is swallowed, and in
    // that case no toast appears because the launch comes after setPrimaryClip.
    try {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        // The toast is launched on Dispatchers.Main from a new MainScope, so this helper can be
        // called from a background thread.
        MainScope().launch(Dispatchers.Main) {
            Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
    }
}

/**
 * The scope delegates to mainScope, so the launch inside runOnMain runs on the main dispatcher
 * under that scope's job.
 */
public class HashtagManager : CoroutineScope {
    private val mainScope = MainScope()

    /**
     * HashtagManager only invokes these callbacks inside runOnMain, so they always run on the main
     * thread.
     */
    public interface OnLikeHashtagListener {
        // Receives the manager's own hashtagCounts object, not a copy, so later updateFavorite
        // calls mutate the same map a listener was given.
        public fun onHashtagCountsChanged(hashtagMap: HashMap<Int, Int>)
        public fun onLikeListChanged(list: List<LikeHashGroup>)
    }

    /**
     * Keyed by group id; a key's presence marks that group as favorited. updateFavorite stores 0
     * for new favorites, while loadLikeList replaces the whole map with the repository's.
     */
    internal var hashtagCounts = HashMap<Int, Int>()

    override val coroutineContext: CoroutineContext
        get() = this.mainScope.coroutineContext

    /**
     * Copy-on-write, so a listener that registers or unregisters during a callback neither breaks
     * the running loop nor is seen by it.
     */
    internal val listeners = CopyOnWriteArrayList<OnLikeHashtagListener>()

    public fun clipboard(
        context: Context,
        hashGroup: HashGroup
    ) {
        // Type 2 groups go through the purchase dialog, which gets the copy as its callback
        // instead of running it at once; all other types copy immediately.
        if (hashGroup.type == 2) {
            showBuyHashtagDialog(context, hashGroup) { -> copyToClipboard(context, joinHashtags(hashGroup.hashtagList)) }
        } else {
            copyToClipboard(context, joinHashtags(hashGroup.hashtagList))
        }
    }

    public fun favoriteHashGroup(
        hashGroup: HashGroup,
        isFavorite: Boolean
    ) {
        // Favoriting snapshots the group's tags into LikeHashtag copies and stores them with the
        // current time and user id; on success the favorites tip shows and the group is marked in
        // hashtagCounts.
        if (isFavorite) {
            val likeHashtags = ArrayList<LikeHashtag>()
            val iterator = hashGroup.hashtagList.iterator()
            while (iterator.hasNext()) {
                val hashtag = iterator.next()
                likeHashtags.add(
                    LikeHashtag(
                        hashtag.id,
                        hashtag.tagId,
                        hashtag.hashtag,
                        hashtag.postCount,
                        hashtag.updateDate
                    )
                )
            }
            RepositoryLocator.getLikeRequests().addGroup(
                LikeHashGroup(
                    hashGroup.id,
                    hashGroup.groupName,
                    hashGroup.type,
                    System.currentTimeMillis(),
                    hashGroup.favoriteCount,
                    likeHashtags,
                    AccountHolder.getInstance().getUserId(),
                    0L
                ),
                true
            ) { success ->
                if (success) {
                    Toast.makeText(
                        GetinsFollow.context,
                        R.string.favorites_success_tip,
                        Toast.LENGTH_SHORT
                    ).show()
                    updateFavorite(hashGroup.id, isFavorite)
                }
            }
            // Returning here keeps the unfavorite path below from running after an add.
            return
        }
        // Unfavoriting first looks up the stored like group for this id and user, then removes the
        // first match; an empty result leaves hashtagCounts untouched and shows nothing.
        RepositoryLocator.getLikeRequests().queryLikeGroup(
            hashGroup.id,
            AccountHolder.getInstance().getUserId(),
            true
        ) { it ->
            if (it.isNotEmpty()) {
                RepositoryLocator.getLikeRequests().removeGroup(
                    it[0],
                    true
                ) { success ->
                    if (success) {
                        // Unlike the add path, removal shows no toast; the map entry is simply
                        // dropped.
                        updateFavorite(hashGroup.id, isFavorite)
                    }
                }
            }
        }
    }

    public fun loadLikeList(
        mode: Int
    ) {
        // Mode 1 fetches the user's liked groups and passes the list to each listener on the main
        // thread; any other mode value fetches the id map instead.
        if (mode == 1) {
            RepositoryLocator.getLikeRequests().getGroupsByAccount(
                AccountHolder.getInstance().getUserId(),
                true
            ) { list ->
                runOnMain { ->
                    val iterator = listeners.iterator()
                    while (iterator.hasNext()) {
                        iterator.next().onLikeListChanged(list)
                    }
                }
            }
            return
        }
        RepositoryLocator.getLikeRequests().getGroupIdMap(
            AccountHolder.getInstance().getUserId(),
            true
        ) { map ->
            hashtagCounts = map
            callbackHashtagMap()
        }
    }

    /**
     * Runs block synchronously when already on the main looper, keeping order with the caller;
     * otherwise it posts block via this scope's main dispatcher and returns before it runs.
     */
    public fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            launch(Dispatchers.Main) {
                block()
            }
        }
    }

    public fun showBuyHashtagDialog(
        context: Context,
        hashGroup: HashGroup,
        cb: () -> Unit
    ) {
        val dialog = ConfirmDialog(context)
        dialog.setTitleRes(R.string.pro)
        // The price is one string used both as the message argument and, via toLong, as the coin
        // threshold, so changing it changes both.
        val hashTagCount = "1000"
        val message = String.format(
            context.getString(R.string.buy_hashtag_desc, hashTagCount)
        )
        // The resource text is parsed as HTML so any markup in it is rendered in the dialog.
        dialog.descriptionSpanned = Html.fromHtml(message)
        dialog.setCancel(R.string.no) { it.dismiss() }
        dialog.setSure(R.string.buy_continue) {
            it.dismiss()
            // Checks run in order: connectivity, then account, then balance; a failed check shows
            // its error dialog and stops, while a null account does nothing at all.
            if (!NetworkUtils.isConnected()) {
                showPurchaseError(
                    context,
                    "network_exception"
                )
                return@setSure
            }
            val accountInfo = AccountHolder.getInstance().getAccount()
            if (accountInfo != null) {
                // Example: 999 coins is below 1000, so the money_deficit dialog opens; exactly
                // 1000 goes on to the purchase.
                if (accountInfo.coins.coins < hashTagCount.toLong()) {
                    showPurchaseError(
                        context,
                        "money_deficit"
                    )
                    return@setSure
                }
                // RequestCallback dismisses the loading dialog, except on a bad token, which opens
                // the re-login screen.
                val loadingDialog = LoadingDialog(context)
                loadingDialog.show()
                // cb, which is the copy action when called from clipboard, is handed to
                // RequestCallback here rather than run directly.
                ServerLocator.server.productService
                    .buyHashtag(
                        accountInfo,
                        hashGroup,
                        RequestCallback(loadingDialog, cb, this, context)
                    )
            }
        }
        dialog.show()
    }

    public fun registerOnLikeHashtagListener(
        listener: OnLikeHashtagListener
    ) {
        // A duplicate registration is ignored; a new listener at once gets the current counts, so
        // it need not wait for the next change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            callbackHashtagMap(listener)
        }
    }

    public fun unregisterOnLikeHashtagListener(
        listener: OnLikeHashtagListener
    ) {
        // Removing a listener that was never registered changes nothing.
        listeners.remove(listener)
    }

    internal fun callbackHashtagMap(
        listener: OnLikeHashtagListener? = null
    ) {
        // A null listener means broadcast to every registered listener; otherwise only the given
        // one is told, as on registration.
        runOnMain { ->
            if (listener == null) {
                val iterator = listeners.iterator()
                while (iterator.hasNext()) {
                    iterator.next().onHashtagCountsChanged(hashtagCounts)
                }
                return@runOnMain
            }
            listener.onHashtagCountsChanged(hashtagCounts)
        }
    }

    fun updateFavorite(
        groupId: Int,
        isFavorite: Boolean
    ) {
        // The map edit happens inside runOnMain, so edits made here from repository callbacks all
        // happen on the main thread before the broadcast.
        runOnMain {
            if (isFavorite) {
                // The value 0 only marks presence: favoriting twice rewrites the key and
                // unfavoriting an absent id changes nothing, but listeners are notified either
                // way.
                hashtagCounts[groupId] = 0
            } else {
                hashtagCounts.remove(groupId)
            }
            callbackHashtagMap()
        }
    }

    internal fun showPurchaseError(
        context: Context,
        error: String
    ) {
        val dialog = ConfirmDialog(context)
        dialog.setTitleRes(R.string.dialog_title)
        // The error string picks the dialog: money_deficit offers a route to BuyCoinsActivity,
        // while network_exception and any other string show a single OK button.
        when (error) {
            "money_deficit" -> {
                dialog.setDescription(R.string.not_enough_coins_desc)
                dialog.setCancel(R.string.ok) { it.dismiss() }
                dialog.setSure(R.string.buy_now) { v ->
                    v.dismiss()
                    context.startActivity(Intent(context, BuyCoinsActivity::class.java))
                }
            }
            "network_exception" -> {
                dialog.setDescription(R.string.network_exception_tip)
                dialog.setSure(R.string.ok) { it.dismiss() }
            }
            else -> {
                dialog.setDescription(R.string.buy_hashtag_fail_other)
                dialog.setSure(R.string.ok) { it.dismiss() }
            }
        }
        dialog.show()
    }

    companion object {
        /**
         * Created once, on first access, under a lock.
         */
        // getInstance() is the form the callers use; the JVM name keeps it apart from the getter.
        @get:JvmName("instance")
        val instance: HashtagManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HashtagManager() }

        fun getInstance() = instance

        /**
         * Divides value by 100 and prints at most one decimal, rounded half up, with English
         * symbols so the separator is a dot; e.g. 123 with "K" becomes 1.23 and then "1.2K", and
         * 100 gives "1K" because #.# drops a zero decimal.
         */
        fun formatPercent(
            value: Int,
            suffix: String
        ): String {
            val symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            val decimalFormat = DecimalFormat("#.#", symbols)
            decimalFormat.roundingMode = RoundingMode.HALF_UP
            return decimalFormat.format(value / 100.0f) + suffix
        }

        /**
         * Prefixes each tag with # and separates the tags by single spaces, e.g. [a, b, c] gives
         * "#a #b #c"; an empty list gives an empty string.
         */
        fun joinHashtags(list: List<Hashtag>): String {
            var content = ""
            val size = list.size - 1
            if (0 <= size) {
                var i = 0
                while (true) {
                    content = content + (if (i == 0) {
                        "#" + list[i].hashtag
                    } else {
                        StringBuilder().append(" #")
                            .append(list[i].hashtag)
                            .toString()
                    })
                    if (i == size) {
                        break
                    }
                    i = i + 1
                }
            }
            return content
        }

        /**
         * Builds the reverse of the LikeHashGroup made in favoriteHashGroup: tags are copied field
         * by field, and the list is assigned after construction because this HashGroup constructor
         * takes no tag list.
         */
        public fun toHashGroup(likeHashGroup: LikeHashGroup): HashGroup {
            val hashtagList = ArrayList<Hashtag>()
            val iterator = likeHashGroup.hashtagList.iterator()
            while (iterator.hasNext()) {
                val likeHashtag = iterator.next()
                hashtagList.add(
                    Hashtag(
                        likeHashtag.id,
                        likeHashtag.tagId,
                        likeHashtag.hashtag,
                        likeHashtag.postCount,
                        likeHashtag.updateDate
                    )
                )
            }
            val hashGroupInstance = HashGroup(
                likeHashGroup.groupId,
                likeHashGroup.groupName,
                0,
                likeHashGroup.type,
                likeHashGroup.date,
                likeHashGroup.favoriteCount
            )
            hashGroupInstance.hashtagList = hashtagList
            return hashGroupInstance
        }

        /**
         * Applies the same joining rule as joinHashtags to the tags of a liked group.
         */
        fun joinLikeHashtags(list: List<LikeHashtag>): String {
            var content = ""
            val size = list.size - 1
            if (0 <= size) {
                var i = 0
                while (true) {
                    content = content + (if (i == 0) {
                        "#" + list[i].hashtag
                    } else {
                        StringBuilder().append(" #")
                            .append(list[i].hashtag)
                            .toString()
                    })
                    if (i == size) {
                        break
                    }
                    i = i + 1
                }
            }
            return content
        }

        /**
         * Shortens counts with K, M, B, T or Q: the count is scaled to the unit, multiplied by 100
         * and truncated to Int, then formatPercent divides it back and rounds to one decimal.
         * Example: 1234 gives 123.4, truncated to 123, then 1.23 and "1.2K"; 2500000 gives 250 and
         * "2.5M".
         */
        public fun toString(count: Long): String {
            // Anything under 1000, negatives included, is printed as is.
            return if (count < 1000) {
                count.toString()
            } else {
                if (count < 1000000) {
                    HashtagManager.Companion.formatPercent((count.toFloat() / 1000 * 100).toInt(), "K")
                } else {
                    if (count < 1000000000) {
                        HashtagManager.Companion.formatPercent((count.toFloat() / 1000000 * 100).toInt(), "M")
                    } else {
                        // Counts from 10^15 upward all use the Q suffix.
                        if (count < 1000000000000) {
                            HashtagManager.Companion.formatPercent((count.toFloat() / 1000000000 * 100).toInt(), "B")
                        } else if (count < 1000000000000000) {
                            HashtagManager.Companion.formatPercent((count.toFloat() / 1000000000000L * 100).toInt(), "T")
                        } else {
                            HashtagManager.Companion.formatPercent(
                                (count.toFloat() / 1000000000000000L * 100).toInt(),
                                "Q"
                            )
                        }
                    }
                }
            }
        }
    }
}
