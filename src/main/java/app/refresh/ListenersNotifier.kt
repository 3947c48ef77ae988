package app.refresh

import app.hashtag.like.LikeHashGroup

/**
 * Hands the liked-group list to every registered listener.
 */
internal class ListenersNotifier(private val owner: HashtagManager, private val list: List<*>) : () -> Unit {
    override fun invoke() {
        @Suppress("UNCHECKED_CAST")
        for (listener in owner.listeners) {
            // The cast is unchecked; a wrong element type fails only when a listener reads an
            // element.
            listener.onLikeListChanged(list as List<LikeHashGroup>)
        }
    }
}
