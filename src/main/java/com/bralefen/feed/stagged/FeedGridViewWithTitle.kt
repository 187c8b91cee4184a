/*
 * Stacks a FeedGridViewV2 above a title in a vertical LinearLayout; bind fills the card and shows
 * the title only when it has text.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.baseui.R

class FeedGridViewWithTitle @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

	val feedGridView: FeedGridViewV2

	val titleText: TextView

	init {
		orientation = VERTICAL
		LinearLayout.inflate(context, R.layout.view_feed_grid_with_title, this)
		feedGridView = findViewById(R.id.feed_grid_view)
		titleText = findViewById(R.id.title_text)
	}

	fun bind(feedGridViewClass: FeedGridViewClass, title: String?) {
		feedGridView.bind(feedGridViewClass)
		// A null or empty title hides the view; a whitespace-only title is still shown.
		if (title?.isNotEmpty() == true) {
			titleText.text = title
			titleText.visibility = View.VISIBLE
		} else {
			titleText.visibility = View.GONE
		}
	}

}
