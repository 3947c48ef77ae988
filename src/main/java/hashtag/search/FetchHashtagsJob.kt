/*
 * Searches hashtag groups for a query, then on the main thread shows the results, or an empty list
 * on failure, and starts again if a newer query arrived meanwhile.
 */
package hashtag.search

import com.talsato.getinsfollow.hashtag.view.SearchLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.RepositoryLocator

internal suspend fun fetchHashtags(
    query: String,
    layout: SearchLayout
): Unit {
    val results = RepositoryLocator.getHashtagService()
        .searchGroups(query, "en", layout.searchCategoryId)

    withContext(Dispatchers.Main) {
        layout.run {
            isIdle = true
            if (results.isSuccessful) {
                showResults(
                    results.data,
                    2
                )
            } else {
                showResults(
                    emptyList(),
                    2
                )
            }

            // A mismatch means the user entered another query while this one was running; an empty
            // query clears the layout instead of searching.
            if (lastQuery != currentQuery) {
                if (currentQuery.isEmpty()) SearchLayout.clearSearch(layout)
                else search(currentQuery)
            }
        }
    }
}
