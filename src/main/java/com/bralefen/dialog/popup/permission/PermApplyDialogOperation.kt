/*
 * Passes the first permission dialog's grant and close actions directly to the popup view set
 * through setPopupView.
 */
package com.bralefen.dialog.popup.permission

import com.bralefen.dialog.popup.core.AbsPopupOperation

class PermApplyDialogOperation : AbsPopupOperation<Array<String>>() {
    override fun handleTask(values: Array<String>) {
        popupView.showHandleTaskUi(values)
    }

    override fun closeTask(values: Array<String>) {
        popupView.showCloseTaskUi(values)
    }
}
