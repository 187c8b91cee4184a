/*
 * Paging contract: report whether more items exist, and request the next page.
 */
package com.bralefen.main.exploretag.negativefeedback

interface LoadHelper {

    fun hasMore(): Boolean
    fun loadMore()
}
