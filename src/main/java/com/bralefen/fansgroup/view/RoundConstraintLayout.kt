/*
 * Clips a ConstraintLayout and all of its children to a rounded rectangle with a fixed radius that
 * matches the laid-out size. onLayout rebuilds the path from the measured size, and draw applies
 * the path before anything is painted.
 */
package com.bralefen.fansgroup.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

open class RoundConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private val cornerRadius = 14f
    private var clipPath: Path? = null
    private var clipBounds: RectF? = null

    init {
        // Without this, a layout with no background may skip draw() and paint only its children,
        // bypassing the clip.
        setWillNotDraw(false)
        clipPath = Path()
        clipBounds = RectF()
    }

    private fun updateClipPath() {
        // drop the outline of the previous layout before adding the current bounds
        clipPath!!.reset()
        clipPath!!.addRoundRect(clipBounds!!, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bounds are in the view's own coordinates, so the path starts at 0,0 wherever the view
        // sits in its parent.
        clipBounds!!.set(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat())
        updateClipPath()
    }

    override fun draw(canvas: Canvas) {
        if (cornerRadius>0) canvas.clipPath(clipPath!!)
        super.draw(canvas)
    }
}
