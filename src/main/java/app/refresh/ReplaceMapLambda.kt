/*
 * Stores the received map itself as the owner's hashtagCounts, then triggers callbackHashtagMap.
 */
package app.refresh

import java.util.HashMap

internal class ReplaceMapLambda(private val owner: HashtagManager) : (HashMap<Int, Int>) -> Unit {
    override fun invoke(map: HashMap<Int, Int>) {
        owner.hashtagCounts = map
        owner.callbackHashtagMap()
    }
}
