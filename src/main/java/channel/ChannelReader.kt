package channel

import android.content.Context

/**
 * Stand-in: the release build read a distribution channel (a name and a map of extras) packed
 * into the APK's signing block. This build packs none, so no channel is found and the
 * application's default channel is used.
 */
object ChannelReader {

    class ChannelInfo(val name: String, val extras: Map<String, String>?)

    /**
     * Always returns null and ignores context, hence the suppressed warning.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getChannelInfo(context: Context): ChannelInfo? = null
}
