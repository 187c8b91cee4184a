/*
 * Handles a proom click on a view and a request to open proom.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.view.View

interface IPlayProomAction {
    fun onProomClick(view: View?)

    fun openProom()
}
