/*
 * Shows a bottom-anchored dialog with a row of action buttons (sixin, task, record, link, setting,
 * avatorFrame) and an optional area in wan_container that hosts a WatchMoreWanView. Each tap is
 * forwarded to OnWatchMoreClickListener, and then the dialog closes. Closing also tears down the
 * wan view and reports onDismiss. The host supplies the wan view through setWanView and then
 * toggles items through the setters. updateWanView and updateWindowHeight resize the window, which
 * grows by the stored wanHeight only while wan_container is visible.
 */
package com.bralefen.detail.refactor.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog

class WatchMoreDialog(context: Context?) : Dialog(context, R.style.CustomDialog), View.OnClickListener {

    var sixinView: View? = null
    var msgTipView: View? = null
    var taskView: View? = null
    var taskTipView: View? = null
    var recordView: View? = null
    var recordVideoImage: ImageView? = null
    var recordVideoText: TextView? = null
    var linkView: View? = null
    var linkBtnImage: ImageView? = null
    var linkTipView: View? = null
    var settingView: View? = null
    var avatorFrameView: View? = null//头像挂件

    /**
     * Passed to onRecordClick so the listener can tell record mode from screenshot mode; only
     * setRecordState changes it.
     */
    private var recordEnabled = true
    private var wanView: WatchMoreWanView? = null
    /**
     * Starts at 0, so until updateWindowHeight is called, showing the container adds no height.
     */
    private var wanHeight = 0//点歌view的高度

    var listener: OnWatchMoreClickListener? = null

    companion object{
        private val songTag = "song"
    }

    init {
        setContentView(R.layout.watch_more_dialog)
        initViews()
    }

    /**
     * Runs the matching listener callback and then dismisses in every case, even when listener is
     * null or the id matches no button.
     */
    override fun onClick(view: View?) {
        listener?.let {
            when (view?.id) {
                R.id.watch_more_sixin -> {
                    it.onSixinClick()
                }
                R.id.watch_more_task -> {
                    it.onTaskClick()
                }
                R.id.watch_more_record -> {
                    it.onRecordClick(recordEnabled)
                }
                R.id.watch_more_link -> {
                    it.onLinkClick()
                }
                R.id.proom_setting -> {
                    it.onSettingClick()
                }
                R.id.proom_avator_frame_layout -> {
                    it.onAvatorFrameClick()
                }
            }
        }
        dismiss()
    }

    /**
     * Anchors the window to the bottom at full width; the WRAP_CONTENT height set here is later
     * replaced by the explicit pixel height from updateWindowHeight.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.let {
            val params: WindowManager.LayoutParams = it.attributes
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            params.windowAnimations = R.style.BottomPushAnimation
            it.attributes = params
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    /**
     * Every close path, onClick included, goes through here, so the wan view is torn down and
     * onDismiss fires on each dismiss call.
     */
    override fun dismiss() {
        super.dismiss()
        wanView?.dismissInternal(false)
        listener?.onDismiss()
    }

    fun initViews() {
        sixinView = findViewById(R.id.watch_more_sixin)
        msgTipView = findViewById(R.id.btn_msg_tip)
        taskView = findViewById(R.id.watch_more_task)
        taskTipView = findViewById(R.id.btn_task_tip)
        recordView = findViewById(R.id.watch_more_record)
        recordVideoImage = findViewById(R.id.btn_record_video)
        recordVideoText = findViewById(R.id.btn_record_video_text)
        linkView = findViewById(R.id.watch_more_link)
        linkBtnImage = findViewById(R.id.prepare_link_btn)
        linkTipView = findViewById(R.id.btn_link_tip)
        settingView = findViewById(R.id.proom_setting)
        avatorFrameView = findViewById(R.id.proom_avator_frame_layout)

        sixinView?.setOnClickListener(this)
        taskView?.setOnClickListener(this)
        recordView?.setOnClickListener(this)
        linkView?.setOnClickListener(this)
        settingView?.setOnClickListener(this)
        avatorFrameView?.setOnClickListener(this)

        // Six equal slots across the screen: on a 1080 px wide screen each item becomes 180 px
        // wide, whichever items are visible.
        val width: Int = DisplayUtils.getScreenWidth() / 6
        setViewWidth(width, sixinView)
        setViewWidth(width, taskView)
        setViewWidth(width, recordView)
        setViewWidth(width, linkView)
        setViewWidth(width, avatorFrameView)
        setViewWidth(width, settingView)

        // Task and record start hidden; setRecordState can show record again, but no method in
        // this class shows task.
        taskView?.visibility = View.GONE
        recordView?.visibility = View.GONE
    }

    private fun setViewWidth(width: Int, view: View?){
        val params = view?.layoutParams
        params?.width = width
        view?.layoutParams = params
    }

    /**
     * enabled takes priority: (true, any) shows record, (false, true) shows screenshot, (false,
     * false) hides the button. recordEnabled is stored before the branches either way.
     */
    fun setRecordState(enabled:Boolean, screenshot:Boolean){
        recordEnabled = enabled
        if(recordEnabled){
            recordVideoImage?.setBackgroundResource(R.drawable.watchmore_record_selector)
            recordVideoText?.text = "录屏"
            recordView?.visibility = View.VISIBLE
        }else if(screenshot){
            recordVideoImage?.setBackgroundResource(R.drawable.watchmore_screenshot_selector)
            recordVideoText?.text = "截屏"
            recordView?.visibility = View.VISIBLE
        }else{
            recordView?.visibility = View.GONE
        }
    }

    /**
     * 更新点歌相关
     */
    fun updateWanView(forceVisible: Boolean,usable: Boolean){
        LivingLog.d(WatchMoreWanView.TAG, "是否支持点歌:$usable")
        wanView?.supportDiange = usable

        // forceVisible skips the data check and just shows the container at the height stored in
        // wanHeight.
        if(forceVisible){
            setWanContainerVisible(true)
        }else{
            if(usable){//支持
                // Needs setWanView to have supplied a non-null view first, because wanView is
                // dereferenced with !!. The existing data is kept only when the view has actions
                // and neither it nor wan_container is GONE; otherwise the data is replaced by the
                // single item from createSongRequestItem.
                if(wanView!!.hasActions() && wanView!!.visibility != View.GONE && findViewById<RelativeLayout>(R.id.wan_container)?.visibility != View.GONE){//已有数据且正在显示,不处理
                } else{
                    LivingLog.d(WatchMoreWanView.TAG, "添加点歌数据")
                    var data = WebAppData()
                    data.webAppEntireList = ArrayList()
                    var entire = WatchMoreWanView.createSongRequestItem()
                    data.webAppEntireList.add(entire)
                    wanView?.setWebAppData(data)//默认添加点歌选项
                    wanView?.setVisibility(View.VISIBLE)//显示出来
                    findViewById<RelativeLayout>(R.id.wan_container)?.visibility = View.VISIBLE
                    // Adds one item height for the wan row; the container was made visible on the
                    // line above, so updateWindowHeight counts that height.
                    updateWindowHeight(DisplayUtils.getDimenPixelSize(context, R.dimen.play_bottom_more_item_height))
                }
            } else{//不支持，隐藏
                setWanContainerVisible(false)
            }
        }
    }

    fun setLinkState(enabled: Boolean){
        if(enabled){
            linkBtnImage?.setBackgroundResource(R.drawable.watchmore_linking_selector)
        }else{
            linkBtnImage?.setBackgroundResource(R.drawable.watchmore_link_selector)
        }
    }

    fun setSettingVisible(visible: Boolean){
        if(visible){
            settingView?.visibility = View.VISIBLE
        }else{
            settingView?.visibility = View.GONE
        }
    }

    fun setAvatorFrameVisible(visible: Boolean){
        if(visible){
            avatorFrameView?.visibility = View.VISIBLE
        }else{
            avatorFrameView?.visibility = View.GONE
        }
    }

    fun setLinkVisible(visible: Boolean){
        setViewVisible(linkView, visible)
    }

    fun hideRecordView(visible: Boolean){
        setViewVisible(recordView, false)
    }

    fun hideTaskView(visible: Boolean){
        setViewVisible(taskView, false)
    }

    fun setMsgTipVisible(visible: Boolean){
        setViewVisible(msgTipView, visible)
    }

    fun hideTaskTip(visible: Boolean){
        setViewVisible(taskTipView, false)
    }

    fun setLinkTipVisible(visible: Boolean){
        setViewVisible(linkTipView, visible)
    }

    /**
     * Returns early on a null view, for example when the layout has no view with that id.
     */
    fun setViewVisible(view: View?, visible: Boolean){
        if(view == null){
            return
        }
        if(visible){
            view.visibility = View.VISIBLE
        }else{
            view.visibility = View.GONE
        }
    }

    /**
     * Stores the view even when it is null, which clears wanView. A non-null view is added as a
     * child of wan_container, so it must not already have a parent.
     */
    fun setWanView(view: WatchMoreWanView?){
        wanView = view
        if(view == null){
            return
        }
        var wanContainer = findViewById<RelativeLayout>(R.id.wan_container)
        wanContainer?.addView(view)
    }

    /**
     * Showing reuses the stored wanHeight; hiding also calls dismissInternal(false) on the wan
     * view after the window has been shrunk.
     */
    private fun setWanContainerVisible(visible: Boolean){
        var wanContainer = findViewById<RelativeLayout>(R.id.wan_container)
        if(visible){
            wanContainer?.visibility = View.VISIBLE
            updateWindowHeight(wanHeight)
        }else{
            wanContainer?.visibility = View.GONE
            // Keeps wanHeight, so a later forceVisible shows the container at its stored height.
            updateWindowHeight(wanHeight)
            wanView?.dismissInternal(false)
        }
    }

    /**
     * 添加点歌的高度
     */
    fun updateWindowHeight(addHeight: Int) {
        // Stored first, even when the container is hidden and this value does not count toward the
        // height.
        wanHeight = addHeight
        val params = window!!.attributes
        val paddingTop = DisplayUtils.getDimenPixelSize(context, R.dimen.play_bottom_paddingtop)
        val paddingBottom = DisplayUtils.getDimenPixelSize(context, R.dimen.play_bottom_paddingbottom)
        val itemHeight = DisplayUtils.getDimenPixelSize(context, R.dimen.play_bottom_more_item_height)
        var wanRoot = findViewById<RelativeLayout>(R.id.wan_container)
        // Example with paddingTop 10, paddingBottom 10, itemHeight 80 and addHeight 80: hidden
        // gives 100 px, visible gives 180 px. If wan_container is not found, the extra height is
        // still added.
        if(wanRoot != null && wanRoot.visibility == View.GONE){
            params.height = paddingTop + paddingBottom + itemHeight
        }else{
            params.height = paddingTop + paddingBottom + itemHeight + addHeight
        }

        window!!.attributes = params
    }

    /**
     * Implemented by the host; every method except onDismiss is called from onClick just before
     * the dialog closes.
     */
    interface OnWatchMoreClickListener{
        fun onSixinClick()
        fun onTaskClick()
        fun onRecordClick(videoEnabled: Boolean)
        fun onLinkClick()
        fun onSettingClick()
        fun onAvatorFrameClick()
        fun onDismiss()
    }
}
