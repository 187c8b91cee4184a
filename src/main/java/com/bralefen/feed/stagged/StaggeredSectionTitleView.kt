/*
 * Section header for the staggered feed, showing a channel name and an optional more container.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.bralefen.baseui.R
import com.bralefen.views.TextViewWithBlodFont

class StaggeredSectionTitleView(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

	/**
	 * Declared before the view lookups, because initializers run in order and the lookups need the
	 * inflated layout.
	 */
	init {
		View.inflate(context, R.layout.view_staggered_section_title, this)
	}

	val channelName: TextViewWithBlodFont = findViewById(R.id.channel_name)

	val moreContainer: View = findViewById(R.id.more_container)

	fun setTitle(title: String, showMore: Boolean) {
		channelName.text = title
		moreContainer.visibility = if (showMore) View.VISIBLE else View.GONE
	}

}
