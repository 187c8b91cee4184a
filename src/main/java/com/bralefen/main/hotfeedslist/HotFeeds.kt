/*
 * Two optional feed sections. isEmpty is true only when both are null.
 */
package com.bralefen.main.hotfeedslist

class HotFeeds {
    var normal:HotFeedsSection? = null
    var hot:HotFeedsSection? = null

    fun isEmpty():Boolean = normal == null && hot == null
}
