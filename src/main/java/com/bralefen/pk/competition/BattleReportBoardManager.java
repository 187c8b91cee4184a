/*
 * Controls when a battle report board view is visible and what it displays. Two flags decide
 * visibility: shouldShow, which showBoard sets and hide clears, and hidden, which setHidden or
 * reset sets. The view is made visible only when shouldShow is true and hidden is false. loadBoard
 * fetches a board through the use case and routes the result into showBoard or hides the view.
 * Other methods open the subscribe page or the PK competition selection dialog.
 */
package com.bralefen.pk.competition;

import android.app.Activity;
import android.view.View;

import com.bralefen.battle.BattleReportBoard;
import com.bralefen.battle.BattleReportBoardView;
import com.bralefen.bean.chat.ChatH5PKUpdate;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.LiveControlListener;
import com.bralefen.pk.competition.views.PKCompetitionSelectionDialog;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BattleReportBoardManager {

    protected BattleReportBoardUseCase useCase;

    protected BattleReportBoard board;
    protected BattleReportBoardView boardView;
    protected LiveStateListener liveStateListener;

    /**
     * Cleared by hide and set again by showBoard; setHidden(false) only reveals the view while
     * this is true.
     */
    protected boolean shouldShow = true;
    /**
     * An outside override: while true, showBoard updates the content but keeps the view gone.
     */
    protected boolean hidden;

    protected LiveInfoAware liveInfoAware;
    protected BattleReportBoardManagerContract contract;

    public interface LiveInfoAware {

        String getRoomId();

        String getAnchorId();
    }

    public interface BattleReportBoardManagerContract {

        boolean canShowBoard();

        boolean isBattleActive();

    }

    public BattleReportBoardManager(BattleReportBoardManagerContract contract) {
        this.useCase = new BattleReportBoardUseCase();
        this.contract = contract;
    }

    public void setBoardView(BattleReportBoardView boardView) {
        this.boardView = boardView;
    }

    public void setLiveInfoAware(LiveInfoAware liveInfoAware) {
        this.liveInfoAware = liveInfoAware;
    }

    public void hide() {
        // Without a view, shouldShow is left as it was.
        if (boardView == null) return;
        this.shouldShow = false;
        boardView.setVisibility(View.GONE);
    }

    /**
     * Later calls, including a loadBoard result that arrives afterwards, skip their view updates
     * because each checks for a null view.
     */
    public void release() {
        this.boardView = null;
        this.contract = null;
        this.liveInfoAware = null;
    }

    public void showBoard(BattleReportBoard board) {
        if (board == null) return;
        // The board is stored even when no view is attached.
        this.board = board;
        this.shouldShow = true;
        if (boardView != null) {
            if (!hidden) {
                boardView.setVisibility(View.VISIBLE);
            }
            boardView.showBoard(board);
        }
    }

    public void showSubscribeDialog(String anchorId,
                                    String liveId,
                                    boolean isFollow,
                                    String url) {
        // Opens the subscribe page as a half-screen, transparent, outside-cancelable panel with no
        // top bar, tagged with the anchor and live ids.
        JumpUtils.SubscriptH5Inner.openSubscript(url)
                .setHalfScreen(true)
                .setRatio(0.6666667f)
                .setAuthorId(anchorId)
                .setLiveId(liveId)
                .setFullScreen(false)
                .setBgTransparent(true)
                .setOutsideCancelable(true)
                .setHideTopbar(true)
                .launch();
    }

    public void showCompetitionSelection(Activity activity,
                                         LiveControlListener listener,
                                         String roomId,
                                         String startFrom,
                                         LianmaiPkManager manager) {
        if (Utils.isActivityFinishing(activity)) return;
        if (listener == null) return;

        LinkPkAuchorManager linkPkAuchorManager = manager.getAnchorManager();

        // An anchor already in a PK gets no dialog; the chat panel is only hidden.
        if (linkPkAuchorManager != null && linkPkAuchorManager.isInPk()) {
            listener.hideChatPanel();
            return;
        }

        PKCompetitionSelectionDialog dialog = new PKCompetitionSelectionDialog(activity, listener);
        dialog.setRoomInfo(roomId, startFrom);
        if (linkPkAuchorManager != null) {
            dialog.setPkAnchorInfo(linkPkAuchorManager.getPkInfo());
        }
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    public void loadBoard(String boardId) {
        useCase.loadBattleReportBoardBy(
                boardId,
                null,
                new Function1<Either<? extends Failure, ? extends BattleReportBoard>, Unit>() {
                    @Override
                    public Unit invoke(Either<? extends Failure, ? extends BattleReportBoard> either) {
                        // A failure hides the view without touching shouldShow, so a later
                        // setHidden(false) can show it again, while a loaded board goes through
                        // showBoard.
                        either.fold(new Function1<Failure, Object>() {
                                    @Override
                                    public Object invoke(Failure failure) {
                                        // The view may have been released by the time the result
                                        // arrives.
                                        if (boardView != null) {
                                            boardView.setVisibility(View.GONE);
                                        }
                                        return null;
                                    }
                                },
                                new Function1<BattleReportBoard, Object>() {
                                    @Override
                                    public Object invoke(BattleReportBoard board) {
                                        showBoard(board);
                                        return null;
                                    }
                                });
                        return null;
                    }
                });
    }

    public void updateCompetitionLevel(ChatH5PKUpdate update) {
        // Updates without a level, or arriving with no view attached, are dropped.
        if (update == null || update.mPkCompetitionLevel == null) return;
        if (boardView == null) return;

        boardView.setPkLevel(update.mPkCompetitionLevel);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (this.boardView != null) {
            // Hiding always wins, while showing again needs shouldShow, so a board dismissed by
            // hide stays gone.
            if (hidden) {
                this.boardView.setVisibility(View.GONE);
            } else if (this.shouldShow) {
                this.boardView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /**
     * Re-applies the contract: the board is hidden unless it may show and a battle is active.
     */
    public void reset() {
        // A null contract, as after release, counts as not allowed, so the board is hidden.
        setHidden(contract == null || !contract.canShowBoard() || !contract.isBattleActive());
    }
}
