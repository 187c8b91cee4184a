/*
 * Decides when the watch-side battle report board is visible and wires up its two click targets.
 * showBoard stores the board and sets shouldShow, then recomputes visibility and renders it if a
 * view is attached. updateVisibility re-reads the live-state listener on each call. A click on the
 * PK area opens the subscribe dialog with the board's rank URL, and a click on the board opens an
 * in-app web page for a BattleBoard target.
 */
package com.bralefen.pk.competition

import android.content.Context
import android.view.View
import com.bralefen.battle.BattleBoard
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.battle.PKBoard
import com.bralefen.utils.JumpUtils

/**
 * 那些情况下可以显示对局信息面板，那些时候应该不能显示
 */
class WatchBattleReportBoardManager(contract: BattleReportBoardManager.BattleReportBoardManagerContract) :
    BattleReportBoardManager(contract) {

    fun updateVisibility() {
        // Without an attached view there is nothing to toggle.
        val v = boardView ?: return
        liveStateListener?.let {
            // Any one of these live states, or shouldShow being false, hides the board; it shows
            // only when every check is false and shouldShow is true.
            if (it.isLandscape() || it.isMinimized() || it.isScreenCleared() || it.isLinking() || it.isVoiceRoom() || it.isReplay() || it.isGameLive() || !shouldShow) {
                v.visibility = View.GONE
            } else {
                v.visibility = View.VISIBLE
            }
        } ?: run {
            // With no live-state listener the state can't be checked, so the board stays hidden.
            v.visibility = View.GONE
        }

    }

    override fun setBoardView(b: BattleReportBoardView?) {
        super.setBoardView(b)
        b?.setPKClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val b = board
                // Goes on only when canShowBoard() returns false or the contract is null; a true
                // result ends the click.
                if (contract?.canShowBoard() == true) {
                    return
                }
                if (b !is PKBoard) {
                    return
                }
                // Missing anchor or room IDs become empty strings, and a missing contract counts
                // as no active battle.
                openPkBattle(
                    liveInfoAware?.getAnchorId() ?: "",
                    liveInfoAware?.getRoomId() ?: "",
                    contract?.isBattleActive() ?: false,
                    b
                )
            }
        })
        b?.setBoardClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openBattleH5(b.context)
            }
        })
    }

    override fun showBoard(c: BattleReportBoard?) {
        if (c == null) {
            return
        }
        this.board = c
        this.shouldShow = true
        // With no view attached, only the board and the flag are stored.
        if (boardView != null) {
            updateVisibility()
            boardView?.showBoard(c)
        }
    }

    private fun openBattleH5(context: Context?) {
        val b = board
        // Unlike the PK click, this goes on only on an explicit false; a null contract or a true
        // result returns.
        if (contract?.canShowBoard() != false) {
            return
        }
        if (b is BattleBoard) {
            JumpUtils.H5Inner.create(b.target)
                .setAuthorId(liveInfoAware?.getAnchorId() ?: "").setLiveId(liveInfoAware?.getRoomId()
                    ?: "").start(context)
        }
    }

    private fun openPkBattle(anchorId: String, liveId: String, isBattle: Boolean, board: PKBoard) {
        super.showSubscribeDialog(anchorId, liveId, isBattle, board.rank_url)
    }

}
