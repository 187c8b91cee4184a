/*
 * Routes taps on a live-play bottom bar to action callbacks, and keeps a set of boolean flags that
 * decide which buttons, tips and dialog entries appear. onClick dispatches by view id to the
 * bottom, proom or game action interfaces. The refresh methods combine the flags with live state
 * read from LiveStateListener to pick a PlayBottomView layout. A WatchMoreDialog is built on first
 * use, set up from the same flags each time it opens, and re-synced while showing when those flags
 * change. bindRelateId registers for task events on the EventBus, resetState and release
 * unregister, and fast gift icons load through Fresco and apply only while the relate id still
 * matches.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.bralefen.R
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.StateUtil
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.prinono.zego.PlayBottomView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view may be null. Every view call uses a safe call, so without a view the manager still
 * stores flags and dispatches callbacks.
 */
class PlayBottomActionManager(playBottomView: PlayBottomView?) : View.OnClickListener {
    private val playBottomView = playBottomView
    private var bottomAction: IPlayBottomAction? = null
    private var proomAction: IPlayProomAction? = null
    private var gameAction: IPlayGameAction? = null
    private var bottomListener: IPlayBottomListener? = null
    private var watchMoreClickListener: WatchMoreDialog.OnWatchMoreClickListener? = null
    private var watchMoreDialog: WatchMoreDialog? = null
    private var watchMoreDialogListener: WatchMoreDialogListener? = null
    private var liveStateListener: LiveStateListener? = null
    private var fastGiftSendHelper: FastGiftSendHelper? = null
    private var fastGift: FastGift? = null
    private var relateId: String? = null
    /**
     * True after init and resetState, and false after setAllDisabled(true). It is passed to
     * hideTaskView and, on TYPE_MY_TASK events, to bottomListener.setBottomVisible.
     */
    private var enabled = false
    private var gameEnabled = false
    private var proomEnabled = false
    private var proomFlag = false
    private var gameFlag = false
    private var landFlag = false
    private var muted = false
    private var pending = false
    private var hidden = false
    private var listFlag = false
    private var watchMoreFlag = false
    private var richFlag = false
    /**
     * Starts from StateUtil.isScreenRecordingAvailable() at init and reset, and is forced false by
     * setMuted(true). It feeds the first record-state argument and every layout call.
     */
    private var portraitFlag = false
    private var allowShare = false
    private var allowComment = false
    private var specialMode = false
    /**
     * Set only by a valid setFastGift. It is cleared by an invalid gift, by muting and by
     * resetState, and it gates the fast gift button in every visibility decision.
     */
    private var hasFastGift = false

    /**
     * These defaults are the same values resetState restores, so a reset returns the flags to
     * their constructed state. Listeners and the view's own state are not covered by this.
     */
    init {
        playBottomView?.setOnClickListeners(this)
        fastGiftSendHelper = FastGiftSendHelper()
        listFlag = true
        portraitFlag = StateUtil.isScreenRecordingAvailable()
        richFlag = true
        proomEnabled = true
        gameEnabled = true
        enabled = true
    }

    fun getBottomAction(): IPlayBottomAction? = bottomAction

    fun setBottomAction(action: IPlayBottomAction?) {
        bottomAction = action
    }

    fun setProomAction(proomAction: IPlayProomAction?) {
        this.proomAction = proomAction
    }

    fun getProomAction(): IPlayProomAction? = proomAction

    fun setGameAction(gameAction: IPlayGameAction?) {
        this.gameAction = gameAction
    }

    fun getGameAction(): IPlayGameAction? = gameAction

    fun setBottomListener(listener: IPlayBottomListener?) {
        bottomListener = listener
    }

    fun getBottomListener(): IPlayBottomListener? = bottomListener

    fun setWatchMoreClickListener(listener: WatchMoreDialog.OnWatchMoreClickListener?) {
        watchMoreClickListener = listener
    }

    fun getWatchMoreClickListener(): WatchMoreDialog.OnWatchMoreClickListener? = watchMoreClickListener

    fun setWatchMoreDialogListener(listener: WatchMoreDialogListener?) {
        watchMoreDialogListener = listener
    }

    fun getWatchMoreDialogListener(): WatchMoreDialogListener? = watchMoreDialogListener

    /**
     * A null view or an id that matches no branch does nothing. Each call is null-safe, so a click
     * whose action interface is unset is silently dropped.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.btn_comment || id == R.id.btn_comment_land) {
            bottomAction?.openChatInput()
        } else if (id == R.id.landspace_btn_scale) {
            bottomAction?.onViewEnlargeClick()
        } else if (id == R.id.landspace_btn_out) {
            bottomAction?.onViewReduceClick()
        } else if (id == R.id.btn_record_video) {
            bottomAction?.onMoreClick()
        } else if (id == R.id.btn_live_close) {
            bottomAction?.onSubscribeClick()
        } else if (id == R.id.btn_share) {
            bottomAction?.onShareClick()
        } else if (id == R.id.btn_present_gift || id == R.id.btn_present_gift_buff) {
            // Gift buttons also notify bottomListener.onBottomShown after the gift action.
            bottomAction?.onGiftClick()
            bottomListener?.onBottomShown()
        } else if (id == R.id.btn_msg) {
            bottomAction?.onMessageClick()
        } else if (id == R.id.btn_show_comment) {
            bottomAction?.onModeSwitch()
        } else if (id == R.id.btn_snapshot_land) {
            bottomAction?.onCutScreenClick()
        } else if (id == R.id.btn_snapshot) {
            bottomAction?.onQuickShare()
        } else if (id == R.id.btn_more) {
            // onSpareAction runs first, then the dialog opens. The dialog only opens when
            // bottomListener is set.
            bottomAction?.onSpareAction()
            showWatchMoreDialog()
        } else if (id == R.id.btn_fast_gift) {
            // Passes the stored fastGift, which is null until a valid gift has been set.
            bottomAction?.onFastGift(fastGift)
        } else if (id == R.id.btn_dan_right) {
            gameAction?.onGameStop()
        } else if (id == R.id.hot_words) {
            gameAction?.onGameStart()
        } else if (id == R.id.btn_proom_more) {
            proomAction?.openProom()
        } else if (id == R.id.btn_proom_faceu) {
            proomAction?.onProomClick(view)
        }
    }

    fun setLiveStateListener(listener: LiveStateListener?) {
        liveStateListener = listener
    }

    fun setAllowShare(allow: Boolean) {
        allowShare = allow
    }

    fun setAllowComment(allow: Boolean) {
        allowComment = allow
    }

    fun setWatchMoreFlag(flag: Boolean) {
        watchMoreFlag = flag
    }

    fun setLandFlag(flag: Boolean) {
        // setLandFlag, setProomFlag and setGameFlag each recompute header visibility through
        // updateCommentButton, which also re-syncs a showing dialog.
        landFlag = flag
        updateCommentButton()
    }

    fun setProomFlag(flag: Boolean) {
        proomFlag = flag
        playBottomView?.setCardBackground(flag)
        updateCommentButton()
    }

    fun setGameFlag(flag: Boolean) {
        gameFlag = flag
        updateCommentButton()
    }

    fun setCommentEnabled(enabled: Boolean) {
        // Sets the header directly. The next updateCommentButton call overwrites it with the flag
        // formula.
        playBottomView?.setHeaderVisible(enabled)
    }

    fun setLiveBtnEnabled(enabled: Boolean) {
        playBottomView?.setToggleVisible(enabled)
    }

    fun setSpecialMode(special: Boolean) {
        specialMode = special
    }

    /**
     * Changes only three flags and refreshes nothing. The effect appears on the next refresh,
     * dialog show or dialog sync.
     */
    fun setAllDisabled(disabled: Boolean) {
        if (disabled) {
            proomEnabled = false
            listFlag = false
            this.enabled = false
        } else {
            proomEnabled = true
            listFlag = true
            this.enabled = true
        }
    }

    fun isEnabled(): Boolean = enabled

    fun setMuted(muted: Boolean) {
        // Unmuting does not restore portraitFlag or hasFastGift. They return only through
        // resetState or a new valid setFastGift.
        this.muted = muted
        if (muted) {
            portraitFlag = false
            hasFastGift = false
        }
    }

    fun setPending(pending: Boolean) {
        // pending and hidden both feed updateWanView, so a change is pushed to the dialog at once
        // while it is showing.
        this.pending = pending
        updateWatchMoreDialog()
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        updateWatchMoreDialog()
    }

    fun refreshLandCommentBtn() {
        playBottomView?.updateTitle()
    }

    fun triggerCommentClick() {
        // The click is routed by this view's id, so it reaches openChatInput only if that id is
        // one of the comment ids.
        onClick(playBottomView?.titleText)
    }

    fun setVisible(visible: Boolean) {
        // Hiding uses INVISIBLE, which keeps the layout space, and calls onBottomHidden. Showing
        // notifies no listener.
        if (visible) {
            playBottomView?.setVisibility(View.VISIBLE)
        } else {
            playBottomView?.setVisibility(View.INVISIBLE)
            bottomListener?.onBottomHidden()
        }
    }

    fun getCommentView(): View? = playBottomView?.titleText

    fun getFastGiftView(): View? = playBottomView?.getGiftButton()

    fun setFastGiftVisible(visible: Boolean) {
        playBottomView?.setGiftButtonVisible(visible)
    }

    fun updateWithFlags(proomVisible: Boolean, interactVisible: Boolean) {
        playBottomView?.setAvatarState(proomVisible, interactVisible, specialMode)
        updateFastGiftVisibility()
    }

    fun refreshPortraitButtons(portrait: Boolean) {
        // The fast gift shows only when hasFastGift is set and the stream is not disabled,
        // interacting or muted. For example, hasFastGift true, muted false and isInteracting true
        // give false.
        var disableFastGift = liveStateListener?.isDisabled() == true
        val isRebounding = liveStateListener?.isInteracting() == true
        if (isRebounding || muted) {
            disableFastGift = true
        }
        playBottomView?.applyLayoutMode(portrait, portraitFlag, richFlag, !disableFastGift && hasFastGift, proomEnabled, gameEnabled)
        updateTaskIndicator()
    }

    fun refreshLandButtons(portrait: Boolean) {
        var disableFastGift = liveStateListener?.isDisabled() == true
        val isRebounding = liveStateListener?.isInteracting() == true
        if (isRebounding || muted) {
            disableFastGift = true
        }
        playBottomView?.applyRightLayout(portrait, portraitFlag, richFlag, !disableFastGift && hasFastGift, proomEnabled, gameEnabled)
        updateTaskIndicator()
    }

    fun refreshProomButtons(portrait: Boolean) {
        // Unlike the portrait and land variants, this one starts from isInteracting and does not
        // consult isDisabled.
        var disableFastGift = liveStateListener?.isInteracting() == true
        val isRebounding = muted
        if (isRebounding) {
            disableFastGift = true
        }
        playBottomView?.applyDefaultLayout(portrait, portraitFlag, richFlag, !disableFastGift && hasFastGift, proomEnabled, gameEnabled)
        updateTaskIndicator()
    }

    /**
     * The game, fast gift and anchor variants pass no fast gift argument to their layouts.
     */
    fun refreshGameButtons(portrait: Boolean) {
        playBottomView?.applyCardLayout(portrait, portraitFlag, richFlag, proomEnabled, gameEnabled)
        // Each refresh ends by rereading the task award count, which may flip gameFlag and with it
        // the header.
        updateTaskIndicator()
    }

    fun refreshFastGiftButtons(portrait: Boolean) {
        playBottomView?.applyTrailingLayout(portrait, portraitFlag, richFlag, proomEnabled, gameEnabled)
        updateTaskIndicator()
    }

    fun refreshAnchorButtons(portrait: Boolean) {
        playBottomView?.applyCardRightLayout(portrait, portraitFlag, richFlag, proomEnabled, gameEnabled)
        updateTaskIndicator()
    }

    fun setTaskFlags(enabled: Boolean, visible: Boolean) {
        playBottomView?.applyIconLayout(enabled, visible)
    }

    fun setTaskVisible(fastGift: Boolean, task: Boolean) {
        playBottomView?.applyFooterLayout(fastGift, task)
    }

    fun setBuffText(text: String) {
        playBottomView?.setStatusText(text)
    }

    fun setBottomVisibleNotify(visible: Boolean) {
        bottomListener?.setGiftEnabled(visible)
    }

    fun setInteractNotify(enabled: Boolean) {
        bottomListener?.setInteractEnabled(enabled)
    }

    fun setBottomInvisible() {
        bottomListener?.setBottomVisible(false)
    }

    /**
     * An invalid gift hides the button but leaves fastGift at its previous value.
     */
    fun setFastGift(gift: FastGift) {
        if (gift.isValid()) {
            fastGift = gift
            hasFastGift = true
            // The icon loads asynchronously, and the button's visibility is recomputed when the
            // bitmap arrives.
            updateFastGiftIcon(gift.icon)
        } else {
            hasFastGift = false
            playBottomView?.setGiftButtonVisible(false)
        }
    }

    fun sendFastGift(gift: FastGift, counts: Long) {
        fastGiftSendHelper?.sendGift(gift, counts)
    }

    fun setFastSendListener(listener: IFastSendListener) {
        // Ignored if the helper has been released but not recreated, since the helper is created
        // only in init.
        fastGiftSendHelper?.listener = listener
    }

    fun bindRelateId(relateId: String) {
        // The id is matched against icon loads. Registration is guarded, so repeated binds do not
        // register twice.
        this.relateId = relateId
        registerEventBus()
    }

    fun resetState() {
        muted = false
        proomEnabled = true
        gameEnabled = true
        listFlag = true
        allowShare = false
        allowComment = false
        watchMoreFlag = false
        specialMode = false
        gameFlag = false
        proomFlag = false
        landFlag = false
        hasFastGift = false
        pending = false
        hidden = false
        enabled = true
        portraitFlag = StateUtil.isScreenRecordingAvailable()
        richFlag = true
        // Clearing relateId makes icon loads captured under an earlier non-null id fail the match
        // and be dropped.
        relateId = null
        fastGift = null
        // The view clears its own state here, apart from these flags.
        playBottomView?.reset2()
        unregisterEventBus()
    }

    fun release() {
        // Detaching the click listener stops further dispatch before the actions are cleared.
        playBottomView?.setOnClickListeners(null)
        fastGiftSendHelper?.release()
        bottomAction = null
        proomAction = null
        gameAction = null
        bottomListener = null
        watchMoreClickListener = null
        watchMoreDialog?.dismiss()
        watchMoreDialog = null
        watchMoreDialogListener = null
        liveStateListener = null
        // Posted before unregistering. This manager handles only TYPE_MY_TASK and
        // TYPE_MY_TASK_INDICATOR, so it does not react to its own event.
        EventBusManager.getInstance().getEventBus().post(TaskEventBean(TaskEventBean.TYPE_MY_TASK_FINISH))
        unregisterEventBus()
    }

    private fun registerEventBus() {
        val bus = EventBusManager.getInstance().getEventBus()
        // EventBus throws if a subscriber is registered twice, so the check keeps repeated
        // bindRelateId calls harmless.
        if (!bus.isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    private fun unregisterEventBus() {
        val bus = EventBusManager.getInstance().getEventBus()
        if (bus.isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * MAIN mode delivers on the main thread, so the view can be updated directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskEventBean?) {
        // TYPE_MY_TASK also pushes the current enabled flag to bottomListener.setBottomVisible.
        // The indicator event only refreshes the count.
        if (event?.type == TaskEventBean.TYPE_MY_TASK) {
            updateTaskIndicator()
            bottomListener?.setBottomVisible(enabled)
        } else if (event?.type == TaskEventBean.TYPE_MY_TASK_INDICATOR) {
            updateTaskIndicator()
        }
    }

    fun updateTaskIndicator() {
        // A count of 3 sets gameFlag to true, so the header shows unless the stream is disabled. A
        // count of 0 leaves the header to landFlag and proomFlag.
        val count = PreferenceManager.getTaskAwardCount(UserUtils.getUserId())
        setGameFlag(count > 0)
        LivingLog.e("updateTaskIndicator", "getAwardCount count:%d".format(PreferenceManager.getTaskAwardCount(UserUtils.getUserId())))
    }

    private fun updateCommentButton() {
        val disabled = liveStateListener?.isDisabled() == true
        // Example: landFlag false, proomFlag false, gameFlag true and disabled true hide the
        // header. A true landFlag or proomFlag shows it regardless of the disabled state.
        playBottomView?.setHeaderVisible(landFlag || proomFlag || (gameFlag && !disabled))
        updateWatchMoreDialog()
    }

    private fun showWatchMoreDialog() {
        // The dialog's Context comes from bottomListener.getActivity(), so nothing opens without a
        // listener.
        if (bottomListener == null) {
            return
        }
        // The dialog is built once. The wan view callback is wired only at creation, so a wan view
        // supplied later is not attached.
        if (watchMoreDialog == null) {
            watchMoreDialog = WatchMoreDialog(bottomListener?.getActivity() as Context?)
            watchMoreDialogListener?.getWanView()?.setDialogCallback(object : WatchMoreWanView.DialogCallback {
                override fun onHeightChanged(height: Int) {
                    watchMoreDialog?.updateWindowHeight(height)
                }

                // Back presses are claimed only while the dialog is showing.
                override fun interceptBackPress(): Boolean = watchMoreDialog?.isShowing() ?: false

                override fun onDismiss() {
                    watchMoreDialog?.dismiss()
                }
            })
            watchMoreDialog?.setWanView(watchMoreDialogListener?.getWanView())
        }
        // Live state is read fresh on every show, so the dialog reflects beauty, 3D and disabled
        // status at the moment it opens.
        val disabled = liveStateListener?.isDisabled() == true
        val beautyOpen = liveStateListener?.isBeautyOpen() == true
        val fu3dOpen = liveStateListener?.isFu3dOpen() == true
        watchMoreDialog?.run {
            listener = watchMoreClickListener
            setLinkVisible(!beautyOpen && allowShare)
            hideTaskView(enabled)
            setLinkState(allowComment)
            setRecordState(portraitFlag && !fu3dOpen, richFlag && !fu3dOpen)
            // The first argument needs pending and listFlag with beauty closed. The second needs
            // hidden with 3D, beauty and disabled all off.
            updateWanView(pending && listFlag && !beautyOpen, hidden && !fu3dOpen && !beautyOpen && !disabled)
            setSettingVisible(watchMoreFlag)
            // Shown only when 3D is open and the stored preference equals 1. The default is 0,
            // which keeps it hidden.
            setAvatorFrameVisible(fu3dOpen && PreferenceManager.getInt("public_room_list_dressup", 0) == 1)
            setLinkTipVisible(landFlag)
            setMsgTipVisible(proomFlag)
            hideTaskTip(gameFlag)
            show()
        }
        // Called right after show() returns.
        watchMoreDialogListener?.onWatchMoreDismiss()
    }

    private fun updateWatchMoreDialog() {
        // Returns when the dialog exists but is hidden. When it is null, let skips, so the sync
        // runs only on a showing dialog.
        if (watchMoreDialog != null && !watchMoreDialog!!.isShowing) {
            return
        }
        // Mirrors the show path, except that avatar frame visibility is not refreshed here.
        watchMoreDialog?.let {
            val disabled = liveStateListener?.isDisabled() == true
            val beautyOpen = liveStateListener?.isBeautyOpen() == true
            val fu3dOpen = liveStateListener?.isFu3dOpen() == true
            it.setLinkVisible(!beautyOpen && allowShare)
            it.hideTaskView(enabled)
            it.setLinkState(allowComment)
            it.setRecordState(portraitFlag && !fu3dOpen, richFlag && !fu3dOpen)
            it.updateWanView(pending && listFlag && !beautyOpen, hidden && !fu3dOpen && !beautyOpen && !disabled)
            it.setSettingVisible(watchMoreFlag)
            it.setLinkTipVisible(landFlag)
            it.setMsgTipVisible(proomFlag)
            it.hideTaskTip(gameFlag)
        }
    }

    /**
     * False before the first show and after release.
     */
    fun isWatchMoreShowing(): Boolean = watchMoreDialog != null && watchMoreDialog!!.isShowing

    private fun updateFastGiftVisibility() {
        // Any of seven states hides the button. Without a LiveStateListener each listener-reported
        // state counts as false.
        val disabled = liveStateListener?.isDisabled() == true
        val beautyOpen = liveStateListener?.isBeautyOpen() == true
        val interacting = liveStateListener?.isInteracting() == true
        val blur = liveStateListener?.isBlur() == true
        val fu3dOpen = liveStateListener?.isFu3dOpen() == true
        playBottomView?.setGiftButtonVisible(hasFastGift && !beautyOpen && !disabled && !interacting && !blur && !muted && !fu3dOpen)
    }

    private fun updateFastGiftIcon(iconUrl: String?) {
        val imageView = playBottomView?.getGiftIcon()
        if (imageView != null) {
            val callback = object : BaseBitmapDataSubscriber() {
                // Captures the manager's relateId when the request is made, so a late result can
                // be compared with the current room.
                private var relateId: String? = null

                fun setRelateId(id: String?) {
                    relateId = id
                }

                override fun onNewResultImpl(bitmap: Bitmap?) {
                    if (bitmap != null && !bitmap.isRecycled) {
                        // The bitmap is scaled to a square whose side is the view's gift count
                        // value, or 0 without a view.
                        val size = playBottomView?.getGiftCount() ?: 0
                        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, false)
                        // The bitmap arrives off the UI thread, so applying it is posted to the UI
                        // thread.
                        ThreadUtils.runOnUiThread(Runnable {
                            // Apply the icon only if it was loaded for the current room
                            if (TextUtils.equals(relateId, this@PlayBottomActionManager.relateId)) {
                                updateFastGiftVisibility()
                                playBottomView?.getGiftIcon()?.setImageBitmap(scaled)
                            }
                        })
                    }
                }

                // Failures are ignored, and the button keeps its previous icon.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {}
            }
            callback.setRelateId(relateId)
            FrescoImageLoader.getInstance().prefetchWithSubscriber(iconUrl, AppEnvLite.getContext(), callback)
        }
    }
}
