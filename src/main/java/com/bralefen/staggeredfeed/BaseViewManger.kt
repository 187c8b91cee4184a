package com.bralefen.staggeredfeed

/**
 * Contravariant: a manager of BasePresenter also serves as a manager for any subtype.
 */
interface BaseViewManger<in T : BasePresenter> {
    fun attach(presenter: T)
}
