/*
 * Draws a 1dp divider along the bottom of each attached child except the last one. Style 0 picks
 * the white-style line color and any other style the black-style one. Children after the first
 * start leftMargin in from the left edge. Without a context, both the color and the margin fall
 * back to 0.
 */
package com.bralefen.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

class CommentDetailItemDecoration(context: Context?, style: Int) : RecyclerView.ItemDecoration() {

    private var paint: Paint? = Paint()

    private var leftMargin: Float

    init {
        // style 为 0 时使用白色样式的分割线
        if (style == 0) {
            paint?.color = context?.resources?.getColor(R.color.comment_white_style_line_color) ?: 0
        } else {
            paint?.color = context?.resources?.getColor(R.color.comment_black_style_line_color) ?: 0
        }
        leftMargin = context?.resources?.getDimension(R.dimen.half_comment_content_margin_left) ?: 0f
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent?.childCount ?: 0
        for (i in 0 until childCount) {
            val child = parent?.getChildAt(i)
            val childWidth = child?.width ?: 0
            val left = if (i == 0) {
                0f
            } else {
                leftMargin
            }
            val bottom: Float = child?.bottom?.toFloat() ?: 0f
            val top = bottom - DisplayUtils.dpToPx(1f)
            // i counts attached children, not adapter positions, so the divider is skipped under
            // whichever child is currently last on screen.
            if (i < childCount - 1 && c != null) {
                c.drawRect(left, top, left + childWidth, bottom, paint)
            }
        }
    }


}
