/*
 * Receives a presenter; contravariant T lets general managers accept narrower presenter types.
 */
package com.bralefen.mvp

interface BaseViewManger<in T: BasePresenter> {
    fun attachPresenter(presenter: T)
}
