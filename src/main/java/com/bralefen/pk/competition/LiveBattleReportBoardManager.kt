/*
 * Runs a battle report board in a live room. Tapping the board opens or closes a battle list
 * dialog, which loads items through the inherited use case and shows either the items or an error.
 * When an unselected item from the cached list is shown, the manager asks for that battle's board
 * detail. On success it moves the selection flag to that item, redraws the board and dismisses the
 * dialog; an expired battle reloads the list instead. The blink callbacks set the inherited hidden
 * flag from the linking, screen-cleared, landscape and recording states, and release drops the
 * lazily built dialog.
 */
package com.bralefen.pk.competition

import android.content.Context
import com.bralefen.R
import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleItemView
import com.bralefen.battle.BattleItemViewListener
import com.bralefen.battle.BattleListDialog
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.live.LiveViewBlinker
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils

class LiveBattleReportBoardManager(
    iLive: LiveStateListener,
    contract: BattleReportBoardManager.BattleReportBoardManagerContract,
    iLiveInfo: BattleReportBoardManager.LiveInfoAware
) : BattleReportBoardManager(contract), BattleItemViewListener, LiveViewBlinker {
    /**
     * Queried by updateVisibility and resetBlink to decide whether the board may be unhidden.
     */
    private val liveStateListener2: LiveStateListener = iLive
    private var dialog: BattleListDialog? = null
    /**
     * Last list delivered by reloadBattleList; onItemShown only acts on items contained in it.
     */
    private var battleItems: List<BattleItem>? = null
    /**
     * Written only by the entity callback in loadBattleItems, and set to null when that load
     * fails.
     */
    private var boardEntity: BattleReportBoardEntity? = null

    /**
     * The inherited liveInfoAware supplies anchorId and roomId; wherever they are read, a null
     * value becomes an empty string.
     */
    init {
        this.liveInfoAware = iLiveInfo
    }


    override fun setBoardView(view: BattleReportBoardView?) {
        super.setBoardView(view)
        view?.setOnClickListener {
            toggleBattleList(it.context)
        }
    }

    /**
     * The dialog is built once, with a retry action that shows loading and reloads. Every opening
     * triggers a fresh load, while an open dialog is simply dismissed.
     */
    private fun toggleBattleList(context: Context) {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        } else {
            if (dialog == null) {
                dialog = BattleListDialog(
                    context, R.style.dialog_share, this
                ) { dialog?.showLoading(); reloadBattleList() }
            }
            dialog?.showDialog(true)
            reloadBattleList()
        }
    }

    private fun reloadBattleList() {
        loadBattleItems(object : LoadBattleListCallback {
            // The list is cached even when the dialog is hidden, but the dialog is redrawn only
            // while it is showing.
            override fun onLoadSuccess(list: List<BattleItem>?) {
                battleItems = list
                if (dialog?.isShowing == true) {
                    dialog?.update(list)
                }
            }

            // On failure the previously cached battleItems is kept unchanged.
            override fun onLoadFailed() {
                dialog?.showError()
            }
        })
    }

    override fun release() {
        super.release()
        // The dialog is dismissed and the reference dropped, so the next toggle builds a new dialog.
        dialog?.dismiss()
        dialog = null
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * PK items open the subscribe dialog with the item's target. Every other item opens an H5 page
     * at its target (an empty string when the item is null), tagged with the anchor and room ids.
     */
    override fun onItemClicked(item: BattleItem?, battleItemView: BattleItemView) {
        if (item?.isPK == true) {
            showSubscribeDialog(
                liveInfoAware?.anchorId ?: "",
                liveInfoAware?.roomId ?: "",
                true,
                item.target
            )
        } else {
            val target = item?.target ?: ""
            JumpUtils.H5Inner.create(target).setAuthorId(liveInfoAware?.anchorId ?: "")
                .setLiveId(liveInfoAware?.roomId ?: "")
                .start(battleItemView.context)
        }
    }

    override fun onItemShown(item: BattleItem?, battleItemView: BattleItemView) {
        battleItems?.let {
            if (item != null && it.contains(item) && item.selected.not()) {
                // indexOfFirst returns -1 when nothing is selected yet, which leaves lastItem
                // null.
                val lastSelectedIndex = it.indexOfFirst { item -> item.selected }
                val lastItem = if (lastSelectedIndex >= 0) it[lastSelectedIndex] else null
                val currentIndex = lastSelectedIndex

                val status = battleItemView.context
                lateinit var task: (Either<Failure, Any>) -> Unit

                // A BattleExpireFailure reloads the list and toasts the failure's own message; any
                // other failure shows a generic toast.
                task = { result ->
                    result.either({
                        if (it is BattleExpireFailure) {
                            reloadBattleList()
                            ToastUtils.showToast(status, it.msg, false)
                        } else {
                            ToastUtils.showToast(
                                battleItemView.context,
                                "活动切换失败,请重试",
                                false
                            )
                        }

                    }) {
                        // The old selection is cleared in both the model and the dialog before the
                        // new item is marked.
                        lastItem?.selected = false
                        dialog?.setItemSelected(currentIndex, false)
                        item.selected = true
                        battleItemView.updateSelected(true)
                        ToastUtils.showToast(battleItemView.context, "活动切换成功", false)
                        dialog?.dismiss()
                    }
                }

                switchBoard(item, task)
            }
        }
    }

    private fun loadBattleItems(callback: LoadBattleListCallback) {
        // Both callbacks forward results only when contract.canShowBoard() returns false;
        // otherwise the result is ignored.
        val onItems: (Either<Failure, List<BattleItem>>) -> Unit = {
            if (!contract.canShowBoard()) {
                it.either({
                    callback.onLoadFailed()
                }) {
                    callback.onLoadSuccess(it)
                }
            }
        }
        val onEntity: (Either<Failure, BattleReportBoardEntity>) -> Unit = {
            if (!contract.canShowBoard()) {
                it.either({
                    boardEntity = null
                }) {
                    boardEntity = it
                }
            }
        }
        // A single use-case call delivers both the item list and the board entity.
        useCase.loadBattleReportBoardItems(onItems, onEntity, liveInfoAware?.anchorId ?: "")
    }

    interface LoadBattleListCallback {
        fun onLoadSuccess(list: List<BattleItem>?)
        fun onLoadFailed()
    }

    private fun switchBoard(
        item: BattleItem?,
        callback: ((Either<Failure, Any>) -> Unit)? = null
    ) {
        // For a null item the method returns without invoking the callback, so no toast appears.
        if (item == null) {
            return
        }
        useCase.loadBattleReportBoardDetail(liveInfoAware?.anchorId ?: "", item.battleId) {
            it.either({
                callback?.invoke(Either.Left(it))
            }) {
                // The caller's callback runs before the board view draws the detail.
                callback?.invoke(Either.Right(it))
                boardView?.showBoard(it)
            }
        }
    }

    /**
     * A link blink always hides the board, whatever the bean holds.
     */
    override fun showLinkBlink(bean: PRoomLinkBean?, hasInit: Boolean) {
        hidden = true
    }

    override fun startBlink() {
        updateVisibility()
    }

    private fun updateVisibility() {
        // While linking, screen-cleared or landscape, hidden keeps its current value; otherwise
        // the board is unhidden.
        if (liveStateListener2.isLinking() || liveStateListener2.isScreenCleared() || liveStateListener2.isLandscape()) {
            return
        }
        hidden = false
    }

    override fun stopBlink() {
        hidden = true
    }

    override fun showIdle() {
        updateVisibility()
    }

    override fun hideBlink() {
        hidden = true
    }

    override fun resetBlink() {
        // Recording or landscape leaves hidden unchanged, before the usual visibility checks.
        if (liveStateListener2.isRecording() || liveStateListener2.isLandscape()) {
            return
        }
        updateVisibility()
    }

    // Sets the inherited flag directly, without refreshing the board's visibility
    fun setShowing(isShowing:Boolean){
        this.shouldShow=isShowing
    }
}
