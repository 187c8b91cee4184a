/*
 * Binds one live-stream grid cell. Both bind methods first fill the shared cover image, optional
 * tag and nickname text. They then set the bottom-right text: a formatted watch count for voice
 * feeds, or a distance or address for nearby feeds. Cover clicks go to the listener.
 */
package com.bralefen.nearby.live

import android.graphics.Typeface
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.list.formatCountWithUnit
import com.bralefen.feed.list.formatDistanceKm
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.live.views.NearbyGridView

class NearbyGridLiveViewHolder @JvmOverloads constructor(
        listener: NearbyGridLiveListener?, private val nearbyGridView: NearbyGridView, tag: String? = null
) : FeedViewHolder(nearbyGridView, tag) {
    private val typeface: Typeface

    init {
        // The position is read when the click happens, so it matches the item bound at that
        // moment. With a null listener the click does nothing.
        nearbyGridView.coverView?.setOnClickListener { v -> listener?.onGridItemClick(v, adapterPosition) }
        typeface = GlobalFunctionsLite.getTypeface(nearbyGridView.context)
    }

    private fun bindCommonFeed(feed: CommonNearbyLiveFeed) {
        with(nearbyGridView) {
            FrescoImageLoader.getInstance().loadImage(coverView, feed.title)
            val subtitle = feed.subtitle;
            // A null or empty subtitle hides the tag view, so text from an earlier binding does
            // not stay on a reused cell.
            if (!subtitle.isNullOrEmpty()) {
                tagView?.let {
                    it.visibility = View.VISIBLE;
                    it.text = feed.subtitle
                }
            } else {
                tagView?.visibility = View.GONE;
            }
            nickNameView?.text = feed.cover
        }
    }

    fun bindVoiceFeed(feedNearby: NearbyVoiceLiveFeed) {
        bindCommonFeed(feedNearby)
        nearbyGridView.rightBottomView?.apply {
            // Copied into a local because inside apply the plain name refers to the TextView's own
            // typeface property.
            val typeface = this@NearbyGridLiveViewHolder.typeface
            this.typeface = typeface
            text = feedNearby.watches.formatCountWithUnit()
        }
    }

    fun bindLiveFeed(feed: NearbyLiveFeed) {
        bindCommonFeed(feed)
        nearbyGridView.rightBottomView?.apply {
            typeface = this@NearbyGridLiveViewHolder.typeface
            // distances below 0.001 are treated as unknown; the address is shown instead
            text = (feed.distance?.takeUnless { it < 0.001 })?.formatDistanceKm() ?: feed.address
        }
    }
}
