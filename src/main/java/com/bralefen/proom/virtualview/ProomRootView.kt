/*
 * Top-level container of a virtual layout, backed by a ConstraintLayout and positioned with
 * FrameLayout parameters. Its position comes from a ProomDyLayoutBean: left becomes the left
 * margin, and top is pushed down by the status bar height. bindProps builds an optional background
 * view, which callers read with getBackgroundView. reset and recycle act on the inherited
 * childViews list.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDyRootProps

class ProomRootView private constructor(manager: ProomLayoutManager) : ProomCommonViewGroup<ProomDyRootProps>(manager) {

    private var backgroundView: ProomBgLayoutView? = null

    override fun createView(context: Context): View? {
        return ConstraintLayout(context)
    }

    override fun onLayoutBean(layoutBean: ProomDyLayoutBean, group: ProomViewGroup<*>?) {
        val layoutParams: FrameLayout.LayoutParams =
            FrameLayout.LayoutParams(layoutBean.width, layoutBean.height)
        layoutParams.leftMargin = layoutBean.left
        // With top 100 and a status bar height of 60, the top margin is 160.
        layoutParams.topMargin = layoutBean.top + ProomLayoutManager.statusBarHeight()
        view?.layoutParams = layoutParams
    }

    override fun bindProps(context: Context, props: ProomDyRootProps, group: ProomViewGroup<*>?) {
        val bgLayoutProps = props.bgLayout
        // Without bgLayout no background view is built, and getBackgroundView returns null.
        if (bgLayoutProps != null) {
            backgroundView = ProomBgLayoutView.create(context, layoutManager, bgLayoutProps)
            backgroundView?.buildView(context)
        }
    }

    override fun reset() {
        super.reset()
        // Empties childViews only after the inherited reset has run.
        childViews.clear()
    }

    fun matchesId(id: String): Boolean {
        return TextUtils.equals(props.id, id)
    }

    fun getLayoutHeight(): Int {
        // Returns 0 when no layout bean is set.
        return props.layoutBean?.height ?: 0
    }

    override fun recycle() {
        // Recycles each child and skips null entries.
        childViews.forEach {
            it?.recycle()
        }
    }

    fun applyLayoutParams() {
        val layoutBean = props.layoutBean ?: return
        // Unlike onLayoutBean, this refreshes the bean first, so the new params use its recomputed
        // size and offsets before they replace the current ones.
        layoutBean.refresh()
        val layoutParams = FrameLayout.LayoutParams(layoutBean.width, layoutBean.height)
        layoutParams.leftMargin = layoutBean.left
        layoutParams.topMargin = layoutBean.top + ProomLayoutManager.statusBarHeight()
        view?.layoutParams = layoutParams
    }


    companion object {
        const val VIEW_TYPE: String = "root"
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyRootProps
        ): ProomRootView {
            val view = ProomRootView(layoutManager)
            view.initProps(context, props, null)
            view.applyData(props.data)
            return view
        }
    }

    fun getBackgroundView(): ProomBgLayoutView? {
        return backgroundView
    }
}
