/*
 * Supplies a WatchMoreWanView and receives the watch-more dismissal callback.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView

interface WatchMoreDialogListener {
    fun getWanView(): WatchMoreWanView

    /**
     * 更多- 对话框消失
     */
    fun onWatchMoreDismiss()
}
