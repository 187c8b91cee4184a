/*
 * Formats numbers for feed items: abbreviated counts get a smaller, bold unit suffix, and
 * distances are clamped and rounded up in kilometres.
 */
@file:JvmName("ListUtilsKt")

package com.bralefen.feed.list

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.bralefen.utils.NumberUtils

import java.math.BigDecimal

import kotlin.math.max

internal fun Long.formatCountWithUnit(): CharSequence {
	val count = this
	val formatString = NumberUtils.formatCount(count)
	// Spans cover the last TEN_THOUSAND.length characters, whichever unit matched; an
	// unabbreviated count returns its raw digits rather than formatString.
	if (formatString.contains(NumberUtils.TEN_THOUSAND) || formatString.contains(NumberUtils.HUNDRED_MILLION)) {
		return Spannable.Factory.getInstance().newSpannable(formatString).apply {
			setSpan(RelativeSizeSpan(0.75f),
					length - NumberUtils.TEN_THOUSAND.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			setSpan(StyleSpan(Typeface.BOLD),
					length - NumberUtils.TEN_THOUSAND.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
	} else {
		return count.toString()
	}
}

internal fun Double.formatDistanceKm(): String {
	val distance = this
	// A distance below 0.5 shows as 0.5km, and ROUND_UP gives 1.23 as 1.3km.
	val min = max(distance, 0.5)
	val bigDecimal = BigDecimal.valueOf(min)
	val newScale = bigDecimal.setScale(1, BigDecimal.ROUND_UP)
	return newScale.toPlainString() + "km"
}
