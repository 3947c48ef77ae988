/*
 * Tracks which adapter positions enter and leave the visible window of a list and reports each
 * change to a listener as scrolling happens. On each scroll change it reads the first and last
 * visible positions from the layout manager, which must be a LinearLayoutManager since it is cast
 * to one. The first time the window spans more than one item, every position in it is reported as
 * shown. After that, only the positions crossed at the top or bottom edge are reported, measured
 * against the stored first/last pair, which is the only state kept between calls.
 */
package com.talsato.getinsfollow.hashtag.view

import android.content.Context
import android.util.AttributeSet

class ItemVisibleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : androidx.recyclerview.widget.RecyclerView(context, attrs) {

    private var scrollStatusListener: OnScrollStatusListener? = null

    private var lastVisiblePosition = 0
    /**
     * -1 means no window has been reported yet; the first scroll with a positive span fills both
     * stored edges at once.
     */
    private var firstVisiblePosition = -1

    interface OnScrollStatusListener {
        fun onItemShown(pos: Int)
        fun onItemHidden(pos: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if (layoutManager != null) {
            val first = (layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition()
            val last = (layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findLastVisibleItemPosition()

            // When last is 0 the span is forced to 0, and an empty list (both positions -1) also
            // gives 0; for example, first 3 and last 7 give a span of 4.
            val visibleSpan = if (last == 0) 0 else last - first

            // Only a positive span proceeds, so a window of a single item changes no state and
            // reports nothing.
            if (visibleSpan != 0 && visibleSpan > 0) {
                if (firstVisiblePosition == -1) {
                    firstVisiblePosition = first
                    lastVisiblePosition = last

                    // Reports the whole window inclusively; for example, first 2 and last 5 report
                    // 2, 3, 4 and 5 as shown.
                    for (i in first until last + 1) {
                        scrollStatusListener?.onItemShown(i)
                    }
                } else {
                    // Over
                    if (first != firstVisiblePosition) {
                        // For example, a stored first of 2 and a new first of 4 hide 2 and 3.
                        if (first > firstVisiblePosition) {
                            // on down scroll
                            for (i in firstVisiblePosition until first) {
                                scrollStatusListener?.onItemHidden(i)
                            }
                        } else if (first < firstVisiblePosition) {
                            // on up scroll
                            for (i in first until firstVisiblePosition) {
                                // For example, a stored first of 4 and a new first of 1 show 1, 2
                                // and 3.
                                scrollStatusListener?.onItemShown(i)
                            }
                        }
                        firstVisiblePosition = first
                    }

                    // Bottom
                    if (last != lastVisiblePosition) {
                        if (last > lastVisiblePosition) {
                            // on down scroll
                            for (i in lastVisiblePosition until last) {
                                // The +1 skips the old last position, which was already shown; a
                                // stored last of 5 and a new last of 7 show 6 and 7.
                                scrollStatusListener?.onItemShown(i + 1)
                            }
                        } else if (last < lastVisiblePosition) {
                            // on up scroll
                            for (i in last until lastVisiblePosition) {
                                // For example, a stored last of 7 and a new last of 5 hide 6 and
                                // 7.
                                scrollStatusListener?.onItemHidden(i + 1)
                            }
                        }
                        lastVisiblePosition = last
                    }
                }
            }
        }
    }

    /**
     * Passing null stops notifications, but the stored edges keep updating while the list scrolls.
     */
    public fun setOnScrollStatusListener(listener: OnScrollStatusListener?) {
        this.scrollStatusListener = listener
    }

}
