package com.bralefen.proom.view.gif

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * An image to append to a chat line: the drawable at its own size, with the given space before
 * and after it.
 */
fun buildImageSpan(drawable: Drawable, text: CharSequence?, marginLeft: Int, marginRight: Int): CharSequence {
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val span = SpannableString("\u00a0")
    span.setSpan(MarginImageSpan(drawable, marginLeft, marginRight), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return span
}

private class MarginImageSpan(drawable: Drawable, private val marginLeft: Int, private val marginRight: Int) :
    ImageSpan(drawable, ALIGN_BASELINE) {

    override fun getSize(paint: android.graphics.Paint, text: CharSequence?, start: Int, end: Int, fm: android.graphics.Paint.FontMetricsInt?): Int {
        return marginLeft + super.getSize(paint, text, start, end, fm) + marginRight
    }

    override fun draw(canvas: android.graphics.Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: android.graphics.Paint) {
        super.draw(canvas, text, start, end, x + marginLeft, top, y, bottom, paint)
    }
}
