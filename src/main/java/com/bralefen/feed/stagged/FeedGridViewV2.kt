/*
 * Renders one feed grid card: init inflates the layout and caches its child views, and bind copies
 * a FeedGridViewClass onto them. Each bind rewrites the cover's aspect ratio through a
 * ConstraintSet. The three mutually exclusive top-left overlays follow the visibility that the
 * data class derives.
 */
package com.bralefen.feed.stagged

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.baseui.R

class FeedGridViewV2 @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	val coverView: SimpleDraweeView

	val coverMaskView: SimpleDraweeView

	val iconView: TextView

	val rightCornerTextView: TextView

	val leftCornerTextView: TextView

	val leftCornerImageView: SimpleDraweeView

	val leftCornerTextAboveView: TextView

	init {
		View.inflate(context, R.layout.view_feed_grid_v2, this)
		coverView = findViewById(R.id.cover_view)
		coverMaskView = findViewById(R.id.cover_mask)
		iconView = findViewById(R.id.icon_view)
		rightCornerTextView = findViewById(R.id.right_corner_text)
		leftCornerTextView = findViewById(R.id.left_corner_text)
		leftCornerImageView = findViewById(R.id.left_corner_image)
		leftCornerTextAboveView = findViewById(R.id.left_corner_text_above)
	}

	fun bind(data: FeedGridViewClass) {
		FrescoImageLoader.getInstance().loadImage(coverView, data.cover)
		// 封面  显示原图大小
		val ratio = "w,1:1".
				takeIf { data.width == 0 || data.height == 0 }
				?: "w,${data.height}:${data.width}"
		// A zero width or height falls back to a square "w,1:1"; otherwise height comes first, so
		// width 300 and height 400 give "w,400:300".
		val constraintSet = ConstraintSet().apply {
			// Cloning first keeps the existing constraints, so applyTo changes only the cover
			// ratio instead of clearing the rest.
			clone(this@FeedGridViewV2)
			setDimensionRatio(R.id.cover_view, ratio)
		}
		constraintSet.applyTo(this@FeedGridViewV2)
		// 图标icon
		if (data.rtopText.isEmpty()) {
			iconView.visibility = View.GONE
		} else {
			iconView.visibility = View.VISIBLE
			iconView.text = data.rtopText
		}
		// 右上角图标text
		rightCornerTextView.text = data.rightCornerText
		// 左上角图标text
		leftCornerTextView.text = data.leftCornerText
		// 封面蒙层
		val coverMaskVisibility = data.coverMaskVisibility
		// Images load only for visible overlays, but visibility is set either way, so a rebound
		// card hides overlays left from earlier data.
		if (coverMaskVisibility == View.VISIBLE) {
			FrescoImageLoader.getInstance().loadImage(coverMaskView, data.coverMask)
		}
		coverMaskView.visibility = coverMaskVisibility
		// 左上角图标image
		val leftCornerImageVisibility = data.leftCornerImageVisibility
		if (leftCornerImageVisibility == View.VISIBLE) {
			FrescoImageLoader.getInstance().loadImage(leftCornerImageView, data.leftCornerImage)
		}
		leftCornerImageView.visibility = leftCornerImageVisibility
		// 左上角图标text
		val leftCornerTextAboveVisibility = data.leftCornerTextAboveVisibility
		// When this view is hidden, its old text stays in place and is not cleared.
		if (leftCornerTextAboveVisibility == View.VISIBLE) {
			leftCornerTextAboveView.text = data.leftCornerTextAbove
		}
		leftCornerTextAboveView.visibility = leftCornerTextAboveVisibility
	}

}
