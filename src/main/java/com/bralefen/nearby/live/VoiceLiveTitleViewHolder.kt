/*
 * Shows a voice-live section header: bind sets the title text and shows or hides the "all" view,
 * and tapping that view opens AllVoiceLiveActivity.
 */
package com.bralefen.nearby.live

import android.view.View
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.live.views.VoiceLiveTitleView
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivity

class VoiceLiveTitleViewHolder @JvmOverloads constructor(
    private val voiceLiveTitleView: VoiceLiveTitleView,
    space: String? = null
) : FeedViewHolder(voiceLiveTitleView, space) {
    init {
        // The listener is set once at construction, so rebinding never adds more listeners.
        voiceLiveTitleView.allView.setOnClickListener {
            AllVoiceLiveActivity.start(it.context)
        }
    }

    fun bind(voiceLiveTitle: VoiceLiveTitle) {
        voiceLiveTitleView.titleView.text = voiceLiveTitle.title
        // INVISIBLE, not GONE, keeps the view's space, so the header layout does not shift.
        voiceLiveTitleView.allView.visibility =
            if (voiceLiveTitle.more) View.VISIBLE else View.INVISIBLE
    }
}
