package com.bralefen.vote

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Holds one vote picture's image view and delete button. containsView tells whether a View is one
 * of these two.
 */
class VotePicViewHolder(val draweeView: SimpleDraweeView, val deleteView: View) {

    val views: List<View> = listOf(draweeView, deleteView)

    fun containsView(view: View): Boolean {
        return views.contains(view)
    }
}
