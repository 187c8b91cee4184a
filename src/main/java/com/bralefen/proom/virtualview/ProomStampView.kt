package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyImageProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * A seat's stamp ("stampView"): an icon over the seat, hidden while the seat has none.
 */
class ProomStampView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyImageProps>(layoutManager) {

    private var imageView: SimpleDraweeView? = null

    override fun createView(context: Context): View? {
        imageView = SimpleDraweeView(context)
        return imageView
    }

    fun setStampText(icon: String?) {
        if (TextUtils.isEmpty(icon)) {
            imageView?.setImageResource(0)
            imageView?.visibility = View.GONE
        } else {
            imageView?.visibility = View.VISIBLE
            FrescoImageLoader.getInstance().loadImage(imageView, icon)
        }
    }

    companion object {
        const val VIEW_TYPE = "stampView"

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyImageProps,
                   group: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomStampView {
            val view = ProomStampView(layoutManager)
            view.initProps(context, props, group)
            group?.bindStampView(view)
            view.setStampText(null)
            return view
        }
    }
}
