/*
 * A ConstraintLayout that inflates a fixed layout into itself and memoizes child lookups by id
 * until clearViewCache empties the map. A lookup that found nothing is stored as null and retried
 * on the next call.
 */
package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.R

class MeLiveRoomItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        val inflater = LayoutInflater.from(context)
        // The two-argument inflate attaches the inflated views directly to this layout.
        inflater.inflate(R.layout.lC, this)
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = this.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
