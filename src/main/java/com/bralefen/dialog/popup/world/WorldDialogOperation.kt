/*
 * Forwards popup task events to the bound view; with no view set, each call does nothing.
 */
package com.bralefen.dialog.popup.world

import com.bralefen.dialog.popup.core.AbsPopupOperation

class WorldDialogOperation: AbsPopupOperation<WorldDialogBean>() {
    override fun handleTask(bean: WorldDialogBean) {
        popupView?.showHandleTaskUi(bean)
    }

    override fun closeTask(bean: WorldDialogBean) {
        popupView?.showCloseTaskUi(bean)
    }

}
