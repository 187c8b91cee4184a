package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * A layout node with children: it builds a child for each of its props' children and holds their
 * real views.
 */
abstract class ProomViewGroup<L : ProomDyViewGroupProps>(layoutManager: ProomLayoutManager) : ProomBaseView<L>(layoutManager) {

    val childViews = java.util.ArrayList<ProomBaseView<out ProomDyBaseViewProps>>()

    override fun initProps(context: Context, props: L, group: ProomViewGroup<*>?) {
        super.initProps(context, props, group)
        if (this is ProomCommonViewGroup<*>) {
            for (childProps in ArrayList(props.children)) {
                ProomLayoutManager.createChildView(false, context, layoutManager, childProps, this)?.let { child ->
                    addChild(child)
                    child.view?.let { addRealView(it) }
                }
            }
        }
    }

    fun addChild(child: ProomBaseView<out ProomDyBaseViewProps>) {
        childViews.add(child)
    }

    /** An index outside the list appends the child. */
    fun insertChild(position: Int, child: ProomBaseView<out ProomDyBaseViewProps>) {
        if (position > -1 && position < childViews.size) childViews.add(position, child) else childViews.add(child)
    }

    fun clearChildViews() {
        childViews.forEach { it.recycle() }
        childViews.clear()
        props.children.clear()
    }

    fun addRealView(child: View) {
        (view as? ViewGroup)?.addView(child)
    }

    fun insertRealView(position: Int, child: View) {
        val group = view as? ViewGroup ?: return
        if (position > -1 && position < group.childCount) group.addView(child, position) else group.addView(child)
    }

    open fun reset() {
        (view as? ViewGroup)?.removeAllViews()
    }

    override fun onRefresh() {
        super.onRefresh()
        childViews.forEach { it.onRefresh() }
    }

    override fun onResumed() {
        super.onResumed()
        childViews.forEach { it.onResumed() }
    }

    override fun release() {
        super.release()
        childViews.forEach { it.release() }
    }
}
