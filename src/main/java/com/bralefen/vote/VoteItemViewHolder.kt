/*
 * Groups one vote option's container, input field and close icon, so a View can be matched against
 * them with containsView.
 */
package com.bralefen.vote

import android.view.View
import android.widget.EditText
import android.widget.ImageView

class VoteItemViewHolder(val itemContainer: View, val editText: EditText, val closeIcon: ImageView) {
    val views: List<View> = listOf(itemContainer, editText, closeIcon)

    fun containsView(view: View): Boolean {
        return views.contains(view)
    }
}
