/*
 * Shows an activity cover image in a staggered grid cell, loaded through the image loader.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R

class StaggeredActivityView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	/**
	 * Must stay above coverView: initializers run in declaration order, so the lookup needs the
	 * layout inflated first.
	 */
	init {
		View.inflate(context, R.layout.view_staggered_activity, this)
	}

	val coverView: SimpleDraweeView = findViewById(R.id.activity_cover_view)

	fun loadCover(coverUrl: String) {
		FrescoImageLoader.getInstance().loadImage(coverView, coverUrl)
	}

}
