/*
 * Horizontally scrolling strip of tabs whose views come from a caller-supplied builder. When a tab
 * is tapped, the optional listener is asked first. Unless it answers false, the strip stores the
 * tab's index, marks only that child as selected, and scrolls so the tab sits in the middle.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

class CategoryTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Holds the tab views as a horizontal row; it is the scroll view's single child.
     */
    private val tabContainer = LinearLayout(context)

    var onCategoryClick: OnCategoryClick? = null

    var currentIndex = 0

    init {
        addView(tabContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    interface OnCategoryClick {
        fun onTabClick(position: Int, view: View): Boolean
    }

    /**
     * Rebuilds every tab from scratch, but does not reset currentIndex or apply the selected
     * state, so no tab shows as selected until a tap is accepted.
     */
    fun updateCategory(count: Int, initFun: (Int, ViewGroup) -> View) {
        tabContainer.removeAllViews()
        for (i in 0 until count) {
            tabContainer.addView(initFun(i, tabContainer).apply {
                setOnClickListener { child ->
                    // a listener returning false vetoes the selection change
                    val result = onCategoryClick?.onTabClick(i, child)
                    // A null result, when no listener is set, counts as acceptance.
                    if (result != false) {
                        currentIndex = i
                        applySelectedState()
                        scrollToCurrentTab()
                    }
                }
            })
        }
    }
    private fun applySelectedState() {
        for (i in 0 until tabContainer.childCount) {
            tabContainer.getChildAt(i).isSelected = i == currentIndex
        }
    }

    // centers the current tab horizontally
    private fun scrollToCurrentTab() {
        tabContainer.getChildAt(currentIndex).also {
            // Example: tab left 400, tab width 100, strip width 300, padding 0 gives 400 - 150 +
            // 50 = 300, so the visible range 300..600 has the tab's centre 450 in its middle.
            val offset = it.left - (width / 2 - paddingLeft) + it.width / 2
            scrollTo(offset, 0)
        }
    }

}
