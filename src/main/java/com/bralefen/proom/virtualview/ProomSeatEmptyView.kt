/*
 * Seat group for the emptyView type; when tapped, it reports its seat number and its asHost and
 * asGuest flags to the layout manager.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDySeatEmptyProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatEmptyView private constructor(manager: ProomLayoutManager) : ProomCommonViewGroup<ProomDySeatEmptyProps>(manager) {

    override fun bindProps(context: Context, props: ProomDySeatEmptyProps, group: ProomViewGroup<*>?) {
        super.bindProps(context, props, group)
        view?.setOnClickListener {
            // Reads props at tap time, so the values last written by setEmptyVisible and
            // setEmptyEnabled are what get reported.
            layoutManager.notifyLayoutChanged(props.seat, props.asHost, props.asGuest)
        }
    }

    fun setEmptyVisible(visible: Boolean) {
        // Only stores the value in asHost, and nothing is redrawn here.
        props.asHost = visible
    }

    fun setEmptyEnabled(enabled: Boolean) {
        // Stores the value in asGuest, which the click handler sends as the third argument.
        props.asGuest = enabled
    }

    companion object {
        const val VIEW_TYPE: String = "emptyView"

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatEmptyProps,
            group: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatEmptyView {
            val view = ProomSeatEmptyView(layoutManager)
            view.initProps(context, props, group)
            // Registers with the parent seat before applyData, in the same order as the other seat
            // views.
            if (group is ProomSeatView) {
                group.register(view)
            }
            view.applyData(props.data)
            return view
        }
    }
}
