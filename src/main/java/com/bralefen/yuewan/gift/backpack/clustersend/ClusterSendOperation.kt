/*
 * Passes popup actions straight back to the view: handleTask calls showHandleTaskUi and closeTask
 * calls showCloseTaskUi with the same list, doing no other work.
 */
package com.bralefen.yuewan.gift.backpack.clustersend

import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.dialog.popup.core.AbsPopupOperation

/**
 * 批量送操作类
 *
 */

class ClusterSendOperation : AbsPopupOperation<List<BackpackItem>>() {
    /**
     * 处理业务
     */
    override fun handleTask(data: List<BackpackItem>) {
        popupView.showHandleTaskUi(data)
    }

    /**
     * 触发业务的取消
     */
    override fun closeTask(data: List<BackpackItem>) {
        popupView.showCloseTaskUi(data)
    }

}
