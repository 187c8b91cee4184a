/*
 * Runs block only when predicate returns VISIBLE, returning the receiver for chaining.
 */
@file:JvmName("FeedGridViewV2Kt")

package com.bralefen.feed.stagged

import android.view.View

fun View.applyWhen(
	predicate:(View) -> Int, block:(View) -> Unit
): View {
	if (predicate(this) == View.VISIBLE) {
		block(this)
	}
	return this
}
