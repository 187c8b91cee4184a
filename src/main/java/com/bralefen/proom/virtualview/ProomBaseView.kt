package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.bralefen.proom.ProomDataObserver
import com.bralefen.proom.ProomExpression
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import org.json.JSONObject

/**
 * One node of the room's seat layout: its props, the real Android view it builds, its group, and
 * the data bindings ("data": prop name to expression) that refresh its props from the data center.
 */
open class ProomBaseView<T : ProomDyBaseViewProps>(val layoutManager: ProomLayoutManager) : ProomDataObserver {

    lateinit var props: T

    /** The real view, built by createView in initProps. */
    var view: View? = null

    /** The real view's id, which ConstraintLayout children may be tied to. */
    val viewId: Int = ViewCompat.generateViewId()

    var isDestroyed = false

    private var parentGroup: ProomViewGroup<*>? = null

    private val expressions = ArrayList<ProomExpression>()

    open fun createView(context: Context): View? {
        return View(context)
    }

    /**
     * Keeps the props, builds the real view, places it in its group and hands on to bindProps.
     */
    open fun initProps(context: Context, props: T, group: ProomViewGroup<*>?) {
        this.props = props
        parentGroup = group
        view = createView(context)
        view?.id = viewId
        view?.visibility = props.visibility
        props.layoutBean?.let { onLayoutBean(it, group) }
        applyBackground()
        applyProps(props)
        layoutManager.register(props.id, this)
        bindProps(context, props, group)
    }

    open fun bindProps(context: Context, props: T, group: ProomViewGroup<*>?) {
    }

    /** Rounding and other props that do not depend on the context. */
    open fun applyProps(props: T) {
    }

    private fun applyBackground() {
        val view = view ?: return
        val gradient = props.gradientBean
        if (gradient != null) {
            view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient.colors).also {
                props.roundBean?.let { round -> it.cornerRadius = round.radius }
            }
        } else {
            props.colorBean?.let { view.setBackgroundColor(it.color) }
        }
    }

    /**
     * Places the real view in its group's ConstraintLayout: a missing width or height fills the
     * group's side.
     */
    open fun onLayoutBean(layoutBean: ProomDyLayoutBean, group: ProomViewGroup<*>?) {
        val invalid = ProomLayoutUtils.getInvalidInt()
        val layoutParams = ConstraintLayout.LayoutParams(
            if (layoutBean.width == invalid) 0 else layoutBean.width,
            if (layoutBean.height == invalid) 0 else layoutBean.height
        )
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        if (layoutBean.width == invalid) layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        if (layoutBean.height == invalid) layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.leftMargin = layoutBean.left
        layoutParams.topMargin = layoutBean.top
        view?.layoutParams = layoutParams
    }

    /**
     * Binds each "data" entry (prop name to expression) to the data center. Its value is applied
     * now and again whenever a key it reads changes.
     */
    fun applyData(data: JSONObject?) {
        expressions.clear()
        data ?: return
        for (name in data.keys()) {
            expressions.add(ProomExpression(name, data.optString(name, "")).collectKeys())
        }
        if (expressions.isNotEmpty()) {
            layoutManager.dataCenter.addObserver(this)
        }
        evaluate(null)
    }

    private fun evaluate(key: String?) {
        val json = layoutManager.dataCenter.getRootJson()
        for (expression in expressions) {
            if (key == null || expression.hasKey(key)) {
                expression.evaluate(json)
                onPropertyChanged(expression.propName, expression.getResult())
            }
        }
    }

    override fun onDataChanged() {
        evaluate(null)
    }

    override fun onKeyChanged(key: String) {
        evaluate(key)
    }

    /** A bound prop got a new value. */
    open fun onPropertyChanged(key: String, value: String?) {
    }

    /** Props pushed for this view's id as one JSON object. */
    open fun bindJson(root: ProomRootView, pObj: JSONObject) {
        if (pObj.has(ProomDyBaseViewProps.visibleKey)) {
            setVisibility(if (ProomLayoutUtils.parseBooleanOrDefault(pObj.optString(ProomDyBaseViewProps.visibleKey), true)) View.VISIBLE else View.GONE)
        }
    }

    fun setVisibility(visibility: Int) {
        props.visibility = visibility
        view?.visibility = visibility
        onVisibilityChanged()
    }

    open fun onVisibilityChanged() {
    }

    fun getParentGroup(): ProomViewGroup<*>? {
        return parentGroup
    }

    /** Re-reads sizes after a change of the screen's scale. */
    open fun onRefresh() {
        props.layoutBean?.let {
            it.refresh()
            onLayoutBean(it, parentGroup)
        }
    }

    open fun onResumed() {
    }

    open fun onDetached() {
    }

    /** Drops the data bindings before the layout is rebuilt. */
    open fun recycle() {
        layoutManager.dataCenter.removeObserver(this)
    }

    open fun release() {
        isDestroyed = true
        recycle()
        onDetached()
    }
}
