/*
 * Holds the data for one staggered feed grid card and works out which top-left overlay to show.
 * The cover mask wins, then the corner image, then the text above, so at most one of them is
 * VISIBLE.
 */
package com.bralefen.feed.stagged

import android.view.View

data class FeedGridViewClass(
	val cover: String,
	val coverMask: String?,
	val rtopText: String,
	val rightCornerText: CharSequence,
	val leftCornerText: CharSequence,
	val leftCornerImage: String?,
	val leftCornerTextAbove: String?,
	val id: String?,
	val width: Int = 0,
	val height: Int = 0
) {

	val coverMaskVisibility: Int
		get() {
			// Null or blank strings count as absent here and in the two properties below.
			return if (coverMask?.isNotBlank() == true) {
				View.VISIBLE
			} else {
				View.GONE
			}
		}

	val leftCornerImageVisibility: Int
		get() {
			return if (coverMaskVisibility == View.GONE) {
				if (leftCornerImage?.isNotBlank() == true) {
					View.VISIBLE
				} else {
					View.GONE
				}
			} else {
				View.GONE
			}
		}

	val leftCornerTextAboveVisibility: Int
		get() {
			return if (coverMaskVisibility == View.GONE
					&& leftCornerImageVisibility == View.GONE) {
				if (leftCornerTextAbove?.isNotBlank() == true) {
					View.VISIBLE
				} else {
					View.GONE
				}
			} else {
				View.GONE
			}
		}

}
