/*
 * Draws a thin bar under each comment row of a RecyclerView, except the last one. The constructor
 * resolves the bar color and left offset once, and onDraw reuses them for every child on each
 * pass.
 */
package com.bralefen.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

class CommentItemDecoration(context: Context?, style: Int):RecyclerView.ItemDecoration(){
    private val paint = Paint()
    private var halfMarginLeft:Float = 0f
    init {
        // Style 0 selects the white-style line color and any other value the black-style one; with
        // a null context the color stays 0 and the offset 0f.
        if(style == 0){
            paint.color = context?.resources?.getColor(R.color.comment_white_style_line_color) ?: 0
        }else{
            paint.color = context?.resources?.getColor(R.color.comment_black_style_line_color) ?: 0
        }

        halfMarginLeft = context?.resources?.getDimension(R.dimen.half_comment_content_margin_left) ?: 0f
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val childCount = parent?.childCount ?: 0
        for (index in 0 until childCount){
            var view = parent?.getChildAt(index)

            val viewWidth = view?.width ?: 0
            val startY = view?.bottom?.toFloat() ?: 0f
            val left = halfMarginLeft
            // The bar runs from halfMarginLeft to halfMarginLeft plus the child's width, and ends
            // at the child's bottom edge, DisplayUtils.dpToPx(1f) tall.
            val top = startY - DisplayUtils.dpToPx(1f)
            val right = left + viewWidth
            val bottom = startY

            // no divider below the last child
            if(index < childCount - 1){
                canvas?.drawRect(left,top,right,bottom,paint)
            }

        }
    }
}
