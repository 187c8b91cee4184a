/*
 * Base fragment for fans group screens, adding a reload hook that subclasses may override; its
 * mode defaults to 0.
 */
package com.bralefen.fansgroup.base

import com.bralefen.base.BaseFragment

abstract class FansGroupBaseFragment : BaseFragment() {
    open fun reload(mode: Int = 0) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
