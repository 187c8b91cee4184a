/*
 * Contract for view managers that take a presenter through attach. T is contravariant.
 */
package com.bralefen.staggeredfeed

import com.bralefen.mvp.BasePresenter

interface BaseViewManger<in T : BasePresenter> {
    fun attach(presenter: T)
}
