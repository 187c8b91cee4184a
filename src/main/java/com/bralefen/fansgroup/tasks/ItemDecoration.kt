/*
 * Decorates the tasks list with two drawings: coloured divider bands around group-chat rows, and a
 * header background behind the task rows with an optional bitmap. getItemOffsets reserves the
 * space for the dividers, onDraw fills that space before the items are drawn, and onDrawOver
 * paints the header after the items, so the header sits on top of them. Both drawing passes reuse
 * one Paint and one Rect, and each pass sets the colour first. Exceptions in either pass are
 * swallowed, so a failing frame simply shows no decoration.
 */
package com.bralefen.fansgroup.tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class ItemDecoration(
    var headerEnabled: Boolean, var headerColor: Int,  /*头部背景色*/
    var dividerColor: Int,  /*分割线颜色*/
    var dividerHeight: Int,  /*分割线高度*/
    var headerBitmap: Bitmap? = null/*头部装饰图*/
) : RecyclerView.ItemDecoration() {

    private val tempRect = Rect(0, 0, 0, 0)
    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (view == null)
            return
        if (parent == null)
            return
        parent.getChildViewHolder(view).apply {
            if (this is GroupChatViewHolder) {
                // For example, a dividerHeight of 2 reserves 2px above and 2px below each
                // group-chat row. All other rows keep the default offsets from super.
                outRect.set(0, dividerHeight, 0, dividerHeight)
            }
        }

    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        try {
            drawDividers(canvas, parent, state)
        } catch (e: Exception) {
        }
    }

    /**
     * 绘制分割线
     */
    private fun drawDividers(canvas: Canvas, view: RecyclerView, state: RecyclerView.State?) {
        paint.color = dividerColor
        var child: View
        var top: Int
        val childCount = view.childCount
        for (i in 0 until childCount) {
            child = view.getChildAt(i)
            if (view.getChildViewHolder(child) is GroupChatViewHolder) {
                //top
                top = child.top
                // The top band is drawn only while the row's top edge is below the list's top, and
                // the bottom band only while its bottom edge is above the list's bottom. A row
                // scrolled partly out of view therefore loses the band on that side.
                if (top > 0) {
                    tempRect.set(0, top - dividerHeight, view.width, top)
                    canvas.drawRect(tempRect, paint)
                }
                //bottom
                top = child.bottom
                if (top < view.height) {
                    tempRect.set(0, top, view.width, top + dividerHeight)
                    canvas.drawRect(tempRect, paint)
                }
            }
        }
    }


    /**
     * 绘制头部装饰
     */
    override fun onDrawOver(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, view, state)
        try {
            drawHeaderBackground(canvas, view, state)
        } catch (e: Exception) {
        }
    }

    private fun drawHeaderBackground(canvas: Canvas?, view: RecyclerView?, state: RecyclerView.State?) {
        if (!headerEnabled)
            return
        if (view == null || canvas == null)
            return
        paint.color = headerColor
        var child: View
        var viewHolder: RecyclerView.ViewHolder
        var taskStartPosition = -1//任务开始位置

        var firstImageTaskViewTop = Int.MIN_VALUE//第一条任务顶部坐标
        var lastTop = -1
        val count = view.childCount
        for (i in 0 until count) {
            child = view.getChildAt(i)
            viewHolder = view.getChildViewHolder(child)
            if (viewHolder is TaskViewHolder) {
                if (taskStartPosition == -1) {
                    taskStartPosition = i
                }
                // Only the row at adapter position 1 sets this value. When that row is off screen
                // it stays Int.MIN_VALUE, and the bitmap check further down fails.
                if (viewHolder.adapterPosition == 1)//第一条任务
                    firstImageTaskViewTop = child.top
                if (child.bottom > lastTop) {
                    lastTop = child.bottom
                }

            }
        }
        // lastTop is the greatest bottom edge among the visible task rows, or -1 if none are
        // visible, in which case nothing is drawn. With task rows ending at 300 and 620, the
        // rectangle spans the full width from 0 to 620.
        if (lastTop > 0) {
            tempRect.set(0, 0, view.width, lastTop)
            canvas.drawRect(tempRect, paint)
            //图文装饰
            headerBitmap?.run {
                // The bitmap goes at x=500 with its top at the first task row's top, and is drawn
                // only while part of it lies below y=0. For example, a top of -80 and a height of
                // 120 give 40 > 0, so it is drawn.
                if (firstImageTaskViewTop + height > 0)
                    canvas.drawBitmap(this, 500F, firstImageTaskViewTop.toFloat(), paint)
            }
        }
    }

    /**
     * The reference is cleared after recycle because a recycled bitmap can no longer be drawn.
     * Setting it to null makes the drawing pass skip the bitmap.
     */
    fun clearHeaderBitmap() {
        headerBitmap?.recycle()
        headerBitmap = null
    }
}
