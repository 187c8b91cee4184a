package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * The root's background layout ("bgLayout"), built apart from the root's children.
 */
class ProomBgLayoutView private constructor(layoutManager: ProomLayoutManager) : ProomCommonViewGroup<ProomDyViewGroupProps>(layoutManager) {

    /** Builds the background's views from the props given to create. */
    fun buildView(context: Context): View? {
        initProps(context, props, null)
        applyData(props.data)
        return view
    }

    companion object {
        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyViewGroupProps): ProomBgLayoutView {
            val view = ProomBgLayoutView(layoutManager)
            view.props = props
            return view
        }
    }
}
