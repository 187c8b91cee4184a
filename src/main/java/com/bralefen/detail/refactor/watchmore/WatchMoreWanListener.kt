/*
 * Declares the contract for the watch-more play panel: setters that inject listeners, observers
 * and data, plus the lifecycle calls show, dismiss, refresh, release and onBackPressed.
 * WatchMoreWanView implements it, where release calls dismiss before clearing its listeners.
 */
package com.bralefen.detail.refactor.watchmore

import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.ScrollController
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.WebAppData
import com.prinono.zego.NobleInvisibleHelper

interface WatchMoreWanListener {
    fun setWanClickListener(wanClickListener: WatchMoreWanView.OnWanClickListener?)
    fun setScrollController(scrollController: ScrollController?)
    fun setPopupObserver(popupViewObserver: PopupViewObserver?)
    fun setWebAppData(webAppData: WebAppData?)
    fun setInvisibleCallBack(invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack?)
    fun setSource(source: String?)
    fun setPageName(pageName: String?)
    fun setExtraInfo(extraInfo: String?)
    fun dismiss()
    fun refresh()
    /**
     * In WatchMoreWanView this returns the DialogCallback's interceptBackPress result, or false
     * when no callback is set.
     */
    fun onBackPressed(): Boolean
    fun release()
    fun show()
}
