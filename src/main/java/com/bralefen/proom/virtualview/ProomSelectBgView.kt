package com.bralefen.proom.virtualview

import android.content.Context
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * The background a seat shows while it is selected ("selectBgView"); its colour comes from its
 * props.
 */
class ProomSelectBgView private constructor(layoutManager: ProomLayoutManager) : ProomCommonViewGroup<ProomDyViewGroupProps>(layoutManager) {

    companion object {
        const val VIEW_TYPE = "selectBgView"

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyViewGroupProps,
                   group: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomSelectBgView {
            val view = ProomSelectBgView(layoutManager)
            view.initProps(context, props, group)
            group?.bindSelectBgView(view)
            return view
        }
    }
}
