/*
 * Variant of MeBtnView whose layoutId getter swaps in another layout. The base init block calls
 * that getter before this subclass's fields are set, which works because it returns a constant. It
 * keeps its own separate map for cached child views.
 */
package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.R

class MeBtnTopView(context: Context, attrs: AttributeSet?) : MeBtnView(context, attrs) {

    override val layoutId: Int
        get() = R.layout.lA

    private var viewCache2: HashMap<Int, View?>? = null

    override fun findCachedView(resId: Int): View? {
        if (viewCache2 == null){
            viewCache2 = hashMapOf<Int, View?>()
        }
        var view = viewCache2?.get(resId)
        if (view == null){
            view = this.findViewById<View>(resId)
            viewCache2?.put(resId, view)
        }
        return view
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }

}
