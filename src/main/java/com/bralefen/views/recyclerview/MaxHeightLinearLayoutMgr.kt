/*
 * A LinearLayoutManager that caps the list's measured height at a stored maximum. It also swallows
 * IndexOutOfBoundsException thrown while children are laid out.
 */
package com.bralefen.views.recyclerview

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MaxHeightLinearLayoutMgr(context: Context?, maxHeight: Int) : LinearLayoutManager(context) {

    private var maxHeight: Int

    init {
        this.maxHeight = maxHeight
    }

    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        // The incoming height spec is discarded for AT_MOST maxHeight. For example, items
        // totalling 900 px with maxHeight 600 measure to 600, while 300 px of items measure 300.
        val maxHeightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        super.setMeasuredDimension(childrenBounds, wSpec, maxHeightSpec)
    }

    //忽略布局时抛出的 java.lang.IndexOutOfBoundsException
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Takes effect only on the next measure pass; nothing here requests a new layout.
     */
    fun updateMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    fun getMaxHeight(): Int {
        return this.maxHeight
    }

}
