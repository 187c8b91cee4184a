/*
 * Sealed base for the view holders of the member list, built on FeedViewHolder.
 */
package com.bralefen.fansgroup.member

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class AbstractMemberViewHolder(view: View) : FeedViewHolder(view)
