/*
 * Extends ScrollView to pass every scroll-offset change, with the old and new offsets, to one
 * optional listener. @JvmOverloads generates the one-, two- and three-argument constructors, and a
 * null defStyle becomes 0.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView : ScrollView {

    private var listener: OnScollChangedListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int? = 0) : super(context, attrs, defStyle ?: 0)

    fun setOnScollChangedListener(onScollChangedListener: OnScollChangedListener) {
        this.listener = onScollChangedListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // With no listener set, scrolling only runs the ScrollView behaviour.
        if (listener != null) {
            listener!!.onScrolled(this, x, y, oldX, oldY)
        }
    }

    interface OnScollChangedListener {
        fun onScrolled(view: ObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
