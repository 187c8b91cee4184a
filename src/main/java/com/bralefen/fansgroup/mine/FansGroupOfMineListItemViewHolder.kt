/*
 * Sealed base marking the holders that bindDataViewHolder will bind.
 */
package com.bralefen.fansgroup.mine

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class FansGroupOfMineListItemViewHolder(view: View) : FeedViewHolder(view) {
}
