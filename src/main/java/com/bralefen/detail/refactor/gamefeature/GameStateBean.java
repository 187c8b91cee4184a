package com.bralefen.detail.refactor.gamefeature;

import com.bralefen.detail.refactor.BaseStateBean;

public class GameStateBean extends BaseStateBean  {
    /**
     * Defaults to shown. The landscape-landscape layout reads it for display mode and danmaku.
     */
    public boolean visible = true;

    public void setVisible(boolean bool) {
        this.visible = bool;
    }

    public boolean isLinking;

    /** 0: the room asks for real-name verification before linking or chatting. */
    public int realNameState;

    private boolean buffShowing;

    public long watches;
    /** The room's heat, as the last join or quit message gave it. */
    public long fever;

    /** The anchor's income as last reported, and the yyyyMMdd day it was reported for. */
    public long income;
    public long incomeDay;

    public interface OnGameDataChangeListener extends OnDataChangeListener {

        void onIncomeChanged(long income);

        void onWatchesChanged(long watches);
    }

    public void setBuffShowing(boolean showing) {
        buffShowing = showing;
    }

    public boolean isBuffShowing() {
        return buffShowing;
    }

    public void setWatches(long watches) {
        this.watches = watches;
        if (dataListener instanceof OnGameDataChangeListener) {
            ((OnGameDataChangeListener) dataListener).onWatchesChanged(watches);
        }
    }

    public void setFever(long fever) {
        this.fever = fever;
    }

    /** A report for an older day than the last one is ignored. */
    public void updateIncome(long day, long income) {
        if (day < incomeDay) {
            return;
        }
        incomeDay = day;
        this.income = income;
        if (dataListener instanceof OnGameDataChangeListener) {
            ((OnGameDataChangeListener) dataListener).onIncomeChanged(income);
        }
    }
}
