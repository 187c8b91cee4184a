package com.bralefen.detail.refactor.watchmore.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.CustomBaseView
import com.bralefen.detail.refactor.watchmore.WatchMoreWanListener
import com.bralefen.detail.refactor.watchmore.adapter.MoreWanActionsAdapter
import com.bralefen.detail.refactor.watchmore.adapter.MoreWanActionsAdapter.OnItemClickListener
import com.bralefen.detail.view.ScrollController
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Utils
import com.bralefen.views.recyclerview.GridItemDecoration
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack
import com.prinono.zego.NobleInvisibleHelper.InvisibleDialogCallBack

/**
 * Grid of play entries, five per row; the hosting dialog hears about height, back presses and
 * dismissal through DialogCallback.
 */
class WatchMoreWanView : CustomBaseView, WatchMoreWanListener {
    // data
    private var wanClickListener: OnWanClickListener? = null
    private var adapter: MoreWanActionsAdapter? = null

    // other
    private var popupObserver: PopupViewObserver? = null
    private var invisibleCallBack: InvisibleCallBack? = null
    private var dialogCallback: DialogCallback? = null

    fun setDialogCallback(dialogCallback: DialogCallback) {
        this.dialogCallback = dialogCallback
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun initView() {
        val rvActions = findViewById<RecyclerView>(R.id.rv_wan_actions)
        rvActions.layoutManager = GridLayoutManager(context, spanCount)
        rvActions.addItemDecoration(GridItemDecoration(0, 0))
        adapter = MoreWanActionsAdapter()
        rvActions.adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.view_watch_more_wan
    }

    /**
     * Every tap first goes through the noble invisible check; only the rejected and skipped
     * outcomes forward the tap, and allowed does nothing here.
     */
    private val onItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View?, bean: WebAppWatchLiveItemBean?) {
            NobleInvisibleHelper.getInstance().checkAndShow(
                    context, object : InvisibleDialogCallBack {
                override fun onAllowed() {}
                // Rejected also notifies invisibleCallBack after forwarding the tap.
                override fun onRejected() {
                    if (wanClickListener != null) {
                        wanClickListener?.onItemClick(view, bean)
                    }
                    if (invisibleCallBack != null) {
                        invisibleCallBack?.onCallback()
                    }
                }

                override fun onSkipped() {
                    if (wanClickListener != null && bean != null) {
                        wanClickListener?.onItemClick(view, bean)
                        // 打点
                        val statisticsMap = HashMap<String, String>()
                        statisticsMap["page"] = "live_play"
                        // Only these four keys are counted; any other key is forwarded without a
                        // statistics event.
                        when (bean.key) {
                            eggKey -> {
                                EventAgentWrapper.onEvent(context, "egg_button_click", statisticsMap)
                            }
                            turntableKey -> {
                                EventAgentWrapper.onEvent(context, "gift_turntable_button_click", statisticsMap)
                            }
                            songKey -> {
                                EventAgentWrapper.onEvent(context, "song_button_click", statisticsMap)
                            }
                            turntableKeyValue -> {
                                EventAgentWrapper.onEvent(context, "catchdoll_button_click", statisticsMap)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun dismiss() {
        dismissInternal(true)
    }

    /**
     * With notifyDialog false, the panel and popup are hidden but dialogCallback.onDismiss is not
     * called.
     */
    fun dismissInternal(notifyDialog: Boolean) {
        if (wanClickListener != null) {
            wanClickListener?.onHide()
        }
        if (popupObserver != null) {
            // show() uses the same "gift" tag, so the two calls must stay paired.
            popupObserver?.hidePopup("gift")
        }
        if (dialogCallback != null && notifyDialog) {
            dialogCallback?.onDismiss()
        }
    }

    override fun show() {
        if (wanClickListener != null) {
            wanClickListener?.onShow()
        }
        if (popupObserver != null) {
            popupObserver?.showPopup("gift")
        }
    }

    override fun setPopupObserver(observer: PopupViewObserver?) {
        popupObserver = observer
    }

    var supportDiange: Boolean? = false

    override fun setWebAppData(webAppData: WebAppData?) {
        LivingLog.d(TAG, "设置数据:supportDiange:$supportDiange")
        if (webAppData == null) {
            return
        }
        // With no entries and song requests supported, a local song item becomes the only entry.
        if (Utils.isEmpty(webAppData.webAppEntireList)) {
            if (supportDiange!!) {
                val songRequestItem = createSongRequestItem()
                webAppData.webAppEntireList = ArrayList<WebAppWatchLiveItemBean?>()
                (webAppData.webAppEntireList as ArrayList<WebAppWatchLiveItemBean>).add(songRequestItem)
            }
        }

        // 如果只有音乐点歌,那么也要把音乐放在第一个位置
        var songItemBean: WebAppWatchLiveItemBean? = null
        if (webAppData.webAppEntireList != null) {
            for (bean in webAppData.webAppEntireList!!) {
                if (TextUtils.equals(songKey, bean.key)) {
                    songItemBean = bean
                    break
                }
            }
        }
        // Moves the first song entry to index 0, changing the list held by webAppData itself.
        if (songItemBean != null) {
            webAppData.webAppEntireList!!.remove(songItemBean)
            webAppData.webAppEntireList!!.add(0, songItemBean)
        }
        // Needs initView to have run, since adapter is created there.
        adapter!!.setDatas(webAppData.webAppEntireList)
        if (dialogCallback != null) {
            val itemCount = Utils.size(webAppData.webAppEntireList)
            // Rows round up: 7 items over 5 columns give 1 + 1 = 2 rows, so the height is twice
            // more_wan_item_height.
            val row = if (itemCount % spanCount > 0) 1 else 0
            val height = itemCount / spanCount + row
            dialogCallback!!.onHeightChanged(height * DisplayUtils.getDimensionPixelSize(context, R.dimen.more_wan_item_height))
        }
    }

    // 是否有玩法（判断条目数是否大于0）
    fun hasActions(): Boolean {
        // Counts adapter rows, so it reflects the last setWebAppData, including any added song
        // item.
        return adapter?.itemCount!! > 0
    }

    /**
     * Goes through dismiss, so dialogCallback.onDismiss still fires; dialogCallback itself is
     * kept.
     */
    override fun release() {
        dismiss()
        popupObserver = null
        wanClickListener = null
        invisibleCallBack = null
    }

    /**
     * The adapter gets its click listener only here, so taps on entries are ignored until this is
     * called.
     */
    override fun setWanClickListener(wanClickListener: OnWanClickListener?) {
        this.wanClickListener = wanClickListener
        adapter!!.setOnItemClickListener(onItemClickListener)
    }

    override fun setScrollController(scrollController: ScrollController?) {
    }

    override fun refresh() {
        adapter!!.refresh()
    }

    override fun setSource(source: String?) {
    }

    override fun setPageName(pageName: String?) {
    }

    override fun setExtraInfo(extraInfo: String?) {
    }

    override fun setInvisibleCallBack(invisibleCallBack: InvisibleCallBack?) {
        this.invisibleCallBack = invisibleCallBack
    }

    /**
     * Without a dialog callback, the back press is never consumed.
     */
    override fun onBackPressed(): Boolean {
        return if (dialogCallback == null) {
            false
        } else dialogCallback!!.interceptBackPress()
    }

    interface OnWanClickListener {
        fun onItemClick(view: View?, bean: WebAppWatchLiveItemBean?)
        fun onCancel()
        fun onShow()
        fun onHide()
    }

    interface DialogCallback {
        fun onHeightChanged(height: Int)
        fun interceptBackPress(): Boolean
        fun onDismiss()
    }

    companion object {
        val TAG = "WatchMoreWanView"
        private val spanCount = 5
        /**
         * Matched against each entry's key to choose the statistics event and to find the song
         * entry.
         */
        private val eggKey = "za"
        private val turntableKey = "turn"
        val turntableKeyValue = "wawa"
        private val songKey = "song"
        /**
         * Built-in song request entry; isLocal makes the adapter draw iconRes instead of loading
         * an icon.
         */
        fun createSongRequestItem(): WebAppWatchLiveItemBean {
            val songRequestItem = WebAppWatchLiveItemBean()
            songRequestItem.isLocal = true
            songRequestItem.iconRes = R.drawable.icon_song_request
            songRequestItem.name = "互动点歌"
            songRequestItem.key = songKey
            return songRequestItem
        }
    }
}
