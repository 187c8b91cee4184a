package com.bralefen.mvp

/**
 * Marker of a presenter that a [BaseViewManger] is attached to.
 */
interface BasePresenter
