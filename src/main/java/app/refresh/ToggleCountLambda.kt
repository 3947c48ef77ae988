/*
 * Toggles an item in the owner's hashtagCounts, publishes the map via callbackHashtagMap, then
 * refetches the account's groups through HashtagListUpdater.
 */
package app.refresh

import account.AccountHolder
import services.RepositoryLocator

internal class ToggleCountLambda(
    private val enabled: Boolean,
    private val owner: HashtagManager,
    private val itemId: Int
) : () -> Unit {
    override fun invoke() {
        if (enabled) {
            // Enabling resets any existing count to 0; disabling an absent item changes nothing.
            owner.hashtagCounts[itemId] = 0
        } else {
            owner.hashtagCounts.remove(itemId)
        }
        owner.callbackHashtagMap()

        RepositoryLocator.getLikeRequests().getGroupsByAccount(
            AccountHolder.getInstance().getUserId(),
            true,
            HashtagListUpdater(owner)
        )
    }
}
