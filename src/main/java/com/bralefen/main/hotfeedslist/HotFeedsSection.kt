/*
 * Holds one parsed section; title, name and tab start null, and the other fields start empty or
 * false.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.bean.feed.BaseFeed

class HotFeedsSection {
    var title: String? = null
    var name: String? = null
    var tab: String? = null
    var feeds: List<BaseFeed> = emptyList()
    var more: Boolean = false
    var offset: String = ""
}
