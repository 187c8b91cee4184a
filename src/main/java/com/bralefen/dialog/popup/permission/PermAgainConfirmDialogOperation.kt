/*
 * Passes the second-chance permission dialog's grant and close actions to the attached popup view,
 * and does nothing if no view is attached.
 */
package com.bralefen.dialog.popup.permission

import com.bralefen.dialog.popup.core.AbsPopupOperation

/**
 * @des 获取权限失败，然后引导用户到权限页面需要调用
 */
class PermAgainConfirmDialogOperation : AbsPopupOperation<Array<String>>() {
    override fun handleTask(values: Array<String>) {
        popupView?.showHandleTaskUi(values)
    }

    override fun closeTask(values: Array<String>) {
        popupView?.showCloseTaskUi(values)
    }
}
