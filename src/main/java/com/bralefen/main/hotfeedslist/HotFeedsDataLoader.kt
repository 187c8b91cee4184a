/*
 * Loads one section of the hot feeds response into a refreshable list, paging by cursor. Refresh
 * clears the cursor and reports a head result. Load-more sends the saved cursor and reports a foot
 * result. The section is chosen by which ("normal" or "hot"), and any other value yields an empty
 * list with no further pages. After each success the cursor becomes that section's offset, so each
 * load-more depends on the previous response.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.main.feed.RecyclerListViewWrapper

class HotFeedsDataLoader(val name: String,
                         val tab:String,
                         val which: String,
                         var cursor:String?) : RecyclerListViewWrapper.RefreshListener<List<BaseFeed>, List<BaseFeed>> {

    val useCase = HotFeedsUseCase()

    override fun requestRefresh(recal: RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>>?, first: Boolean) {
        // An empty cursor asks for the first page.
        cursor = ""
        val params = HotFeedsParams(name, tab, cursor ?: "")
        useCase.run(params){ either ->
            either.fold({
                // On failure the callback gets no data, success false and no more pages.
                recal?.onHeadResult(null,false,false)
            },{
                val section = when(which) {
                    "normal" -> it?.normal
                    "hot" ->it?.hot
                    else -> null
                }
                val feeds = if (section != null) {
                    Pair(section.feeds ?: emptyList(), section.more)
                } else {
                    Pair(emptyList(), false)
                }
                // With a null section or offset the cursor becomes null, and the next load-more
                // sends an empty cursor, which is the same as a refresh.
                cursor = section?.offset

                recal?.onHeadResult(feeds.first,true,feeds.second)
            })
        }
    }

    override fun requestLoadMore(recal: RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>>?) {
        val params = HotFeedsParams(name, tab, cursor ?: "")
        useCase.run(params){ either ->
            either.fold({
                // On failure the cursor is left unchanged, so a retry asks for the same page.
                recal?.onFootResult(null,false,false)
            },{
                val section = when(which) {
                    "normal" -> it?.normal
                    "hot" ->it?.hot
                    else -> null
                }
                val feeds = if (section != null) {
                    Pair(section.feeds ?: emptyList(), section.more)
                } else {
                    Pair(emptyList(), false)
                }
                cursor = section?.offset

                recal?.onFootResult(feeds.first,true,feeds.second)
            })
        }
    }

}
