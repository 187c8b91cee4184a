/*
 * Draws a left-aligned rounded bar whose width is a percentage of the view's width, filled from a
 * drawable scaled to the view's size. setMProgress animates upward changes, the animator writes
 * progress and invalidates on each frame, and onDraw reads it.
 */
package com.bralefen.bar.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.bralefen.R
import kotlin.math.max
import kotlin.math.min

class DownloadIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null ,defStyleAttr : Int = 0) : View(context, attrs,defStyleAttr) {


    /**
     * Percentage read by onDraw; it is written only by the animator callbacks in setMProgress.
     */
    var progress: Int = 0
        private set

    private val progressBound by lazy {
        RectF()
    }
    /**
     * Created once, on the first draw with progress above zero, at the view's measured size at
     * that moment.
     */
    private val progressSrc by lazy {
        Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.bar_progress_src),
                measuredWidth,measuredHeight, true)
    }
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(progressSrc, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }

    private var animator: ValueAnimator? = null

    // Animates the progress up to the given value; lower values are ignored.
    internal fun setMProgress(value: Int) {

        if (value < progress){
            return
        }

        animator?.cancel()
        // Cancelling a running animator fires its onAnimationEnd, which jumps progress to the old
        // target. max then keeps the new run from going backwards: while running 20 to 60, a call
        // with 50 animates 60 to 60.
        val target = max(value, progress)
        animator = ValueAnimator.ofInt(progress, target).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    progress = target
                    invalidate()
                }
            })
            addUpdateListener { valueAnimator -> progress = valueAnimator.animatedValue as Int;invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas?) {

        if (progress<=0){
            return
        }

        // For example, progress 40 on a 250 px wide view gives a 100 px bar.
        val progressWidth = (progress*1.0f/100*(measuredWidth)).toInt()
        // Half the shorter side, so both ends of the bar are fully round.
        val radius = min(measuredWidth,measuredHeight)/2

        progressBound.set(0f,0f,progressWidth.toFloat(),measuredHeight.toFloat())

        canvas?.drawRoundRect(progressBound,radius.toFloat(),radius.toFloat(),paint)
    }
}
