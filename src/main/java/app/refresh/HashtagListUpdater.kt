/*
 * Forwards each received list to a ListenersNotifier run through owner.runOnMain.
 */
package app.refresh

internal class HashtagListUpdater(private val owner: HashtagManager) : (List<*>) -> Unit {
    override fun invoke(list: List<*>) {
        owner.runOnMain(ListenersNotifier(owner, list))
    }
}
