/*
 * An ImageSpan that centers its drawable vertically on the paint's font box and draws it with a
 * stored alpha. getSize reshapes the line's metrics around the drawable, and draw repeats the same
 * offset from the baseline, so the two formulas must stay in step.
 */
package com.bralefen.push.chat.spannablehelper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenterImageSpan : ImageSpan {

    /**
     * Opacity set on every draw; it stays 255 unless the resource constructor sets it.
     */
    private var alpha = 255

    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap)

    constructor(drawable: Drawable) : super(drawable)

    constructor(context: Context, resourceId: Int, alpha: Int) : super(context, resourceId) {
        this.alpha = alpha
    }


    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (fm != null) {
            val fontHeight = paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent
            val drawableHeight = drawable.bounds.height()
            // Ascent -20 and descent 5 give fontHeight 25, so a 35-pixel drawable gives top -20 -
            // 5 = -25 and descent -25 + 35 = 10.
            val top = paint.fontMetricsInt.ascent - ((drawableHeight - fontHeight) / 2.0f).toInt()
            fm.ascent = top
            fm.top = fm.ascent
            fm.descent = fm.ascent + drawableHeight
            fm.bottom = fm.descent
        }
        return drawable.bounds.right
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (drawable is BitmapDrawable) {
            // A null or recycled bitmap would fail when drawn, so the span draws nothing.
            if ((drawable as BitmapDrawable).bitmap == null) return
            if ((drawable as BitmapDrawable).bitmap.isRecycled) return
        }
        val fontHeight = paint.fontMetricsInt.descent - paint.fontMetricsInt.ascent
        val top = paint.fontMetricsInt.ascent - ((drawable.bounds.height() - fontHeight) / 2.0f).toInt()
        canvas.save()
        canvas.translate(x, (y + top).toFloat())
        // mutate keeps the alpha change off drawables sharing this one's state, and restore undoes
        // the translation.
        val d = drawable.mutate()
        d.alpha = alpha
        d.draw(canvas)
        canvas.restore()
    }


}
