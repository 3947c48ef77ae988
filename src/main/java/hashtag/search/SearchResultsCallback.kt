/*
 * Callback version of the result handling in fetchHashtags: it marks the layout idle, shows the
 * groups, then clears or searches again if the query changed.
 */
package hashtag.search

import app.hashtag.dao.HashGroup
import com.talsato.getinsfollow.hashtag.view.SearchLayout

internal class SearchResultsCallback
    (private val layout: SearchLayout) : (List<HashGroup>) -> Unit
{
    override fun invoke(result: List<HashGroup>) = layout.run {
        isIdle = true
        showResults(
            result,
            2
        )
        if (lastQuery != currentQuery) {
            if (currentQuery.isEmpty())
                SearchLayout.clearSearch(layout)
            else
                search(currentQuery)
        }
    }
}
