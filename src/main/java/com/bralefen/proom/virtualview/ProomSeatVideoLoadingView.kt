/*
 * Placeholder shown over a seat's video before it loads. Inflating the layout attaches its
 * children to this RelativeLayout, and loadImage passes the avatar URL to Fresco for the head
 * image.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import java.util.HashMap

class ProomSeatVideoLoadingView(context: Context) : RelativeLayout(context) {

    private var headImageView: SimpleDraweeView

    init {
        val view = inflate(context, R.layout.proom_seat_video_loading_view, this)
        headImageView = view.findViewById(R.id.headimage_view)
    }

    fun loadImage(url: String?) {
        FrescoImageLoader.getInstance().loadImage(headImageView, url)
    }

    /**
     * 获取缓存的View，内部没有缓存 findViewById
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that finds nothing is stored as null, so it is retried on the next call;
        // clearCache empties the entries but keeps the map.
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    fun clearCache() {
        viewCache?.clear()
    }
}
