package channel

import android.content.Context

/**
 * Stand-in: the release build read a distribution channel (name `n`, extra map `o`) packed into the
 * APK's signing block. This build packs none, so no channel is found and the application's default
 * channel is used.
 */
object ChannelReader {

    class ChannelInfo(val n: String, val o: Map<String, String>?)

    @Suppress("UNUSED_PARAMETER")
    fun getChannelInfo(context: Context): ChannelInfo? = null
}
