/*
 * When run, shows a debug toast saying that parsing an ActiveDialog structure failed.
 */
package com.bralefen.main.anchorlevel

import com.bralefen.base.BaseApplication
import com.bralefen.utils.ToastUtils

internal object CheckDialogMessageRunnable : Runnable {
    override fun run() {
        ToastUtils.showToastText(BaseApplication.getContext(), "DEBUG包:解析ActiveDialog结构体失败")
    }

}
