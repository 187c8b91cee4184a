/*
 * Runs the head-to-head PK overlay of a live room: the score bar, animated background, pre-start
 * countdown, start animation, per-player video covers and the punishment phase after a result.
 * bindViews must run first, since most methods use the views it looks up, and setCoverControllers
 * should follow it so the watches cover is in the list. startPk or resumePk(info) stores the PK
 * snapshot, builds a bar, orders the players and posts runnables to one main-looper Handler;
 * CountDownTask then ticks the bar each second. stopPk shows result covers and starts
 * PunishmentTask, and teardown runs 30 s after punishment ends. The flags lianmaiActive,
 * pkStarted, pkRunning and stopped decide which path each call takes; resetPkState clears them and
 * every pending callback.
 */
package com.bralefen.detail.refactor.livefeature.link.pk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.ContributeFragment;
import com.bralefen.live.layout.LiveLayoutPortalSplitEqual;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.dialog.LianmaiPkChoosePlayerDialogManager;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPkBarView;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;
import com.prinono.zego.lianmaipk.view.LianmaiPkChoosePlayerView;
import com.prinono.zego.lianmaipk.view.LianmaiPkCountDownView;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.lianmaipk.view.LianmaiPkWatchesVideoCoverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as both the PK manager and its own provider, since getPkManager returns this instance; the
 * bar views it creates call back into it through setManager.
 */
public class PKViewsGroup implements LianmaiPkManager, LianmaiPkManagerProvider {
    private static final String LOG_TAG = "PKViewsGroup";

    /**
     * Used both as the tick period of the two tasks and as the divisor that turns milliseconds
     * into whole seconds.
     */
    private static final int ONE_SECOND_MS = 1000;

    /**
     * onCountDownFinished comes from CountDownTask when remaining seconds reach zero; onPkReset
     * comes after the bar is removed by punishEndRunnable, exitPkRunnable or resetPkState.
     */
    public interface OnPKViewGroupListener {

        void onCountDownFinished();

        void onPkReset();
    }

    private ViewGroup pkContainer;//连麦pk
    private ViewGroup invitedContainer;//连麦邀请

    private LianmaiPkBarView barView;//连麦PK栏

    /**
     * Created lazily by showChoosePlayerDialog, so it stays null until the first dialog and every
     * other use checks it first.
     */
    private LianmaiPkChoosePlayerDialogManager choosePlayerDialogManager;

    private Activity activity;

    /**
     * Switches the room into a live PK. lianmaiActive is set before startPkTimer because
     * CountDownTask.run returns at once while isPkLoading is false. barView is used without a
     * check, so the bar must be created before this is posted, as startPk does before resumePk or
     * showPkResult.
     */
    private Runnable startPkRunnable = new Runnable() {
        @Override
        public void run() {
            lianmaiActive = true;
            notifyListenerPkStart();
            switchToPkBar(barView.getRootView());
            barView.onBarReset();
            bindPkData(pkInfo);
            updateCoverStates();

            // Started last so the first tick sees the bar already placed and lianmaiActive already
            // true.
            startPkTimer();
            if (pkInfo != null && barView != null)
                barView.setTopic(pkInfo.getTopic());
        }
    };

    /**
     * Current PK snapshot. After sortPlayers, entry 0 of its player list is the left player and
     * entry 1 the right one; most methods read both indices. removePkBar sets it to null, which
     * makes hasPlayers false and turns the score and cover methods into no-ops.
     */
    private LinkPkGetPkInfoBean pkInfo;

    /**
     * Same view setup as startPkRunnable but with lianmaiActive false and no timer, which is the
     * state PunishmentTask needs in order to tick.
     */
    private Runnable stopPkRunnable = new Runnable() {
        @Override
        public void run() {
            lianmaiActive = false;
            switchToPkBar(barView.getRootView());
            barView.onBarReset();
            bindPkData(pkInfo);
            updateCoverStates();
        }
    };

    private Runnable showStartAnimRunnable = new Runnable() {
        @Override
        public void run() {
            showStartAnimation();
        }
    };

    private Runnable hideStartAnimRunnable = new Runnable() {
        @Override
        public void run() {
            hideStartAnimation();
        }
    };

    /**
     * Posted 30 s after punishment ends, or after a result with no punishment; it tears the bar
     * down with self set to true and then reports the reset.
     */
    private Runnable punishEndRunnable = new Runnable() {

        @Override
        public void run() {
            removePkBar(true, true, false);
            if (listener != null) {
                listener.onPkReset();
            }
        }
    };

    /**
     * Set by stopPk and cleared by exitPk; attachPkBar uses it to choose between starting
     * punishment and showing its current state, and isInPk requires it to be false.
     */
    private boolean stopped = false;

    /**
     * Removes the bar with self false; resetPkState cancels it together with the other runnables.
     */
    private Runnable exitPkRunnable = new Runnable() {
        @Override
        public void run() {
            removePkBar(false, true, false);
            if (listener != null) {
                listener.onPkReset();
            }
        }
    };

    /**
     * Marks the chosen player as the only selected one, which with selectSingle true also pushes
     * the info to the listener and resets it, then closes the dialogs.
     */
    private LianmaiPkChoosePlayerView.ChoosePlayerCallback choosePlayerCallback = new LianmaiPkChoosePlayerView.ChoosePlayerCallback() {
        @Override
        public void onPlayerChosen(LinkPkGetPkInfoBean.ContextBean.PkinfoBean playerInfo) {
            LivingLog.logArgs(LOG_TAG, "onPlayerChosen:playerInfo:", playerInfo);
            setMicState(playerInfo.getUid(), true);
            if (choosePlayerDialogManager != null) {
                choosePlayerDialogManager.dismissDialogs();
            }
        }
    };

    private LottieAnimationView startAnimView; //开始动画的view
    /**
     * Bound to the main looper, so every runnable and both tick tasks run on the UI thread and the
     * flags they share need no locking. resetPkState wipes all messages posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PKViewsListener viewsListener;
    private AuchorBean anchor;
    /**
     * Holds watchesCoverView first, then the controllers from setCoverControllers; entries may be
     * null and every loop skips them.
     */
    private List<LianmaiPkVideoCoverController> coverControllers = new ArrayList<>();

    /**
     * Once true, later startPk calls only merge new scores into the current PK instead of
     * rebuilding it; resetPkState clears it.
     */
    private boolean pkStarted;

    private LianmaiPkCountDownView countDownView;

    /**
     * Replaced on each startPkTimer and set to null by cancelCountDown; attachPkBar reads its
     * remaining seconds to seed a new bar.
     */
    private CountDownTask countDownTask;

    /**
     * Base for the PK countdown from SystemClock.elapsedRealtime, which is not affected by
     * wall-clock changes; resetPkTimers sets it to -1.
     */
    private long pkStartTimeMs;

    /**
     * Base for the punishment countdown, on the same clock as the PK start time.
     */
    private long punishStartTimeMs;

    /**
     * Length of the PK in milliseconds, computed in startPk; -1 after resetPkTimers.
     */
    private long pkDurationMs;

    /**
     * Punishment length in milliseconds, set by beginPunishment from the server's end time minus
     * its current time.
     */
    private long punishDurationMs;

    /**
     * Kept so dismissConfirmDialog can close it once punishment ends or is skipped.
     */
    private CustomDialogConfirm confirmDialog;

    /**
     * Non-null and not destroyed only while punishment counts down; isSamePk and attachPkBar use
     * that state.
     */
    private PunishmentTask punishmentTask;

    private boolean lianmaiActive; //连麦pk是否正在进行

    /**
     * True from startPk or resumePk(info) until exitPk or resetPkState; isInPk requires it.
     */
    private boolean pkRunning;

    /**
     * Must be called before the other methods, because they use the containers, countdown,
     * background and animation views it looks up here. The invited container's top margin is
     * chosen by orientation, the same way refreshInvitedLayout does it.
     */
    public void bindViews(Activity rootActivity, View rootView) {
        activity = rootActivity;
        pkContainer = (ViewGroup) rootView.findViewById(R.id.lianmai_pk_container);
        invitedContainer = (ViewGroup) rootView.findViewById(R.id.pk_invited_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) invitedContainer.getLayoutParams();
        params.topMargin = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),
                Utils.isLandscape(activity)
                        ? R.dimen.link_pk_invited_margintop_landscape
                        : R.dimen.link_pk_invited_margintop_portait);
        invitedContainer.setLayoutParams(params);

        countDownView = rootView.findViewById(R.id.pk_pre_countdown);

        bgView = rootView.findViewById(R.id.lianmai_pk_bg);

        startAnimView = rootView.findViewById(R.id.lottie_pk_start);
        // Loads the Lottie asset once; showStartAnimation replays it from progress 0 each time.
        startAnimView.setAnimation("pk_start.json");

        watchesCoverView = rootView.findViewById(R.id.author_video_rect);
        // Registers this instance with the watches cover view; destroy clears it again.
        watchesCoverView.setLianmaiPkManager(this);
    }

    private LianmaiPkBgView bgView;

    public void setViewsListener(PKViewsListener viewsListener) {
        this.viewsListener = viewsListener;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    /**
     * Meant for after an orientation change: it recomputes the invited margin and, if the
     * choose-player dialog is open, shows it again with the new landscape flag so it picks the
     * right layout.
     */
    public void refreshInvitedLayout() {
        if (invitedContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) invitedContainer.getLayoutParams();
            params.topMargin = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),
                    Utils.isLandscape(activity)
                            ? R.dimen.link_pk_invited_margintop_landscape
                            : R.dimen.link_pk_invited_margintop_portait);
            invitedContainer.setLayoutParams(params);
        }
        if (activity != null) {
            if (choosePlayerDialogManager != null && choosePlayerDialogManager
                    .isDialogShowing()) {
                choosePlayerDialogManager.showDialog(
                        getActivity(), !Utils.isPortrait(getActivity()), pkInfo);
            }
        }
    }

    /**
     * Ends the PK as a normal finish, so punishment can follow.
     */
    public void stopPk() {
        stopPk(false);
    }

    /**
     * Order matters: the flags go false first, so any pending countdown tick stops and
     * PunishmentTask is allowed to run; covers are hidden and dialogs closed before result covers
     * are drawn. With interrupt, resetPk tears everything down and clears pkInfo; without it,
     * beginPunishment reads pkInfo. Timers are cleared last either way.
     */
    public void stopPk(boolean interrupt) {
        stopped = true;
        boolean isLianmaiPking = false;
        // A false lianmaiActive makes the next CountDownTask tick return and is the condition
        // PunishmentTask needs.
        lianmaiActive = isLianmaiPking;
        pkStarted = isLianmaiPking;
        LivingLog.e(LOG_TAG, "stopPk:interrupt:" + interrupt);
        disableAllCovers();
        release();

        updateResultStates(interrupt);
        if (interrupt) {
            resetPk();
        } else {
            beginPunishment();
        }

        resetPkTimers();
        if (viewsListener != null) {
            viewsListener.onPkFinish();
        }
    }

    /**
     * Hides the cover of each non-null controller without changing its state.
     */
    private void disableAllCovers() {
        for (LianmaiPkVideoCoverController coverController : coverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setCoverVisible(false);
        }
    }

    /**
     * Assumes the player list holds at least two entries. On a normal finish it compares the
     * scores: a tie shows both covers; otherwise the higher scorer gets hideCover and the lower
     * startCover. Example: scores 120 and 80 give hideCover for player 0 and startCover for player
     * 1. An exception, such as no controller for a uid, is printed and the remaining calls in that
     * branch are skipped.
     */
    private void updateResultStates(boolean interrupt) {
        if (!hasPlayers() || barView == null) {
            return;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        if (interrupt) {
            barView.onRightBarShow();
        } else {
            int first = pkinfoList.get(0).getScore();
            int second = pkinfoList.get(1).getScore();
            try {
                if (first == second) {
                    //和棋
                    findControllerByUid(pkinfoList.get(0).getUid()).showCover();
                    findControllerByUid(pkinfoList.get(1).getUid()).showCover();
                } else if (first > second) {
                    findControllerByUid(pkinfoList.get(0).getUid())
                            .hideCover();
                    findControllerByUid(pkinfoList.get(1).getUid())
                            .startCover();
                } else {
                    findControllerByUid(pkinfoList.get(0).getUid())
                            .startCover();
                    findControllerByUid(pkinfoList.get(1).getUid())
                            .hideCover();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示确认弹窗
     */
    public void showConfirmDialog(String msg) {
        // Needs a bar with a context; the dialog is kept in a field so punishment end can close
        // it.
        if (barView != null && barView.getBarView() != null && barView.getBarView()
                .getContext() != null) {
            confirmDialog = new CustomDialogConfirm(barView.getBarView().getContext());
            confirmDialog.setMessageText(msg);
            confirmDialog.show();
        }
    }

    /**
     * Returns the first non-null controller whose uid equals the given one, or null when the uid
     * is empty or nothing matches.
     */
    private LianmaiPkVideoCoverController findControllerByUid(String uid) {
        for (LianmaiPkVideoCoverController coverController : coverControllers) {
            if (coverController == null) {
                continue;
            }

            if (TextUtils.isEmpty(coverController.getUid())) {
                continue;
            }

            if (TextUtils.isEmpty(uid)) {
                continue;
            }

            if (TextUtils.equals(coverController.getUid(), uid)) {
                return coverController;
            }
        }
        return null;
    }

    /**
     * Full reset that does not keep the other room views as they are.
     */
    public void resetPk() {
        resetPkState(false);
    }

    /**
     * Builds a fresh bar for the given activity, replacing any previous one. When the countdown
     * view is counting, only the bar and its countdown are set up. Otherwise it restores the
     * covers and, if the PK is not live, shows the result and then starts punishment when not
     * stopped, shows the punishment text when a punishment is running, or shows the right bar.
     * Finally it attaches the bar and reapplies pkInfo so players are sorted and scored again.
     */
    public void attachPkBar(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!hasPlayers()) {
            return;
        }

        if (isHost()) {
            barView = createBarView(activity);
            barView.updateDataLite(pkInfo);
            updateCoverSelection();
            if (countDownTask != null) {
                barView.onCountDown(countDownTask.getRemainingSeconds());
            }
        } else {
            barView = createBarView(activity);
            barView.updateDataLite(pkInfo);
            updateCoverSelection();
            syncCoverStates();
            if (!isPkLoading()) {
                updateResultStates(false);
                if (!stopped) {
                    beginPunishment();
                } else if (punishmentTask != null && !punishmentTask.isDestroyed()) {
                    if (pkInfo.getContext() != null) {
                        barView.setTopicText(pkInfo.getContext().punish);
                    }
                } else {
                    barView.onRightBarShow();
                }
            }

            if (countDownTask != null) {
                barView.onCountDown(countDownTask.getRemainingSeconds());
            }

            // Uses the listener's PK duration as the bar progress value, the same source
            // switchToPkBar uses.
            barView.setBarProgress(getWatchCount());

            attachBarView(barView.getRootView());
            // Reassigning the same snapshot re-sorts the players and pushes their scores into the
            // newly attached bar.
            setPkInfo(pkInfo);

            barView.animateInImmediately();
        }
    }

    /**
     * isInPk is read before updateCoverStates runs; covers are shown only for PK players when
     * isInPk holds, otherwise all are hidden.
     */
    private void syncCoverStates() {
        boolean pkActive = isInPk();
        if (!isHost()) {
            updateCoverStates();
        }

        if (pkActive) {
            updateCoverVisibility();
        } else {
            disableAllCovers();
        }
    }

    /**
     * Calls stopCover on every non-null controller; used when leaving or resetting a PK.
     */
    public void refreshAllCovers() {
        for (LianmaiPkVideoCoverController coverController : coverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.stopCover();
        }
    }

    /**
     * pkInfo is cleared after exitPk so the teardown can still run before hasPlayers turns false.
     */
    private void removePkBar(boolean self, boolean anim, boolean remain) {
        LivingLog.e(LOG_TAG, "removePkBar");
        hideStartAnimation();
        exitPk(self, anim, remain);
        pkInfo = null;
    }

    public boolean isStopped() {
        return stopped;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Showing asks the listener to hide its own views with (false, false) and shows the bar, with
     * PK covers only when isInPk holds; hiding hides the bar and every cover.
     */
    public void setPkVisible(boolean visible) {
        if (visible) {
            // 显示视图
            if (viewsListener != null) {
                viewsListener.setViewsVisible(false, false);
            }
            setVideoEnabled(true);
            if (isInPk()) {
                updateCoverVisibility();
            }
        } else {
            setVideoEnabled(false);
            disableAllCovers();
        }
    }

    /**
     * A cover is visible only when its uid belongs to one of the two PK players.
     */
    private void updateCoverVisibility() {
        for (LianmaiPkVideoCoverController coverController : coverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setCoverVisible(isUidInPk(coverController.getUid()));
        }
    }

    /**
     * 切换到连麦pk视图
     */
    private void switchToPkBar(View pkView) {
        // Does nothing when there is no listener or the listener says a PK has started. Otherwise
        // it puts the bar in the container and hides the listener's views; while linking the bar
        // is GONE. isPkLoading is true from startPkRunnable and false from stopPkRunnable, and
        // that value goes to the listener.
        LivingLog.e("LianmaiPkController", "switchToLianmaiPk:watches:" + (viewsListener != null ?
                viewsListener.getPkDuration() : "null"));
        if (viewsListener != null) {
            if (!viewsListener.isPkStarted()) {
                setPkState((int) viewsListener.getPkDuration());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pkContainer.removeAllViews();
                pkContainer.addView(pkView, params);
                pkContainer.setVisibility(View.VISIBLE);
                viewsListener.setViewsVisible(false, false);
                if (viewsListener.isLinking()) {
                    pkView.setVisibility(View.GONE);
                }
                viewsListener.setPkRunning(isPkLoading());
            }
        }
    }

    /**
     * 退出连麦
     */
    public void exitPk(boolean self, boolean anim, boolean remain) {
        // stopped and pkRunning are reset even when the view teardown is skipped for a missing
        // listener or a started PK. remain is passed on to setViewsVisible and self and anim to
        // updateViewsState.
        LivingLog.e("LianmaiPkController", "exitLianmaiPk");
        stopped = false;
        pkRunning = false;
        if (viewsListener != null) {
            if (!viewsListener.isPkStarted()) {
                pkContainer.removeAllViews();
                pkContainer.setVisibility(View.GONE);
                viewsListener.setViewsVisible(true, remain);
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
                refreshAllCovers();
                viewsListener.updateViewsState(self, anim);
            }
        }
    }

    /**
     * Forwards the snapshot to the listener; does nothing without one.
     */
    public void notifyPkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        if (viewsListener != null) {
            viewsListener.updatePkInfo(pkInfoBean);
        }
    }

    /**
     * Creates and posts a new task each time; the first tick runs on the next main-loop pass.
     */
    @Override
    public void startPkTimer() {
        countDownTask = new CountDownTask();
        countDownTask.start();
    }

    /**
     * Sets bar progress from the given count; ignored while there is no bar.
     */
    @Override
    public void setPkState(int watchCount) {
        if (barView == null) {
            return;
        }

        barView.setBarProgress(watchCount);
    }

    /**
     * Reports lianmaiActive, which is true only between startPkRunnable and stopPk, stopPkRunnable
     * or resetPkState.
     */
    @Override
    public boolean isPkLoading() {
        return lianmaiActive;
    }

    public boolean isPkRunning() {
        return pkRunning;
    }

    /**
     * Marks the player whose uid matches as selected and clears the flag on every other entry.
     * With selectSingle the listener also receives the updated info and is told to reset.
     */
    @Override
    public void setMicState(String uid, boolean selectSingle) {
        LivingLog.e(LOG_TAG, "onPlayerSelected:showGiftPanel:" + selectSingle);
        if (barView == null) {
            return;
        }

        if (!hasPlayers()) {
            return;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo : pkinfoList) {
            if (pkinfo == null) {
                continue;
            }
            pkinfo.selected = pkinfo.getUid().equals(uid);
        }

        if (selectSingle) {
            notifyPkInfo(pkInfo);
        }

        if (selectSingle && viewsListener != null) {
            viewsListener.resetPk();
        }
    }

    /**
     * Shows or hides the bar; ignored while there is no bar.
     */
    @Override
    public void setVideoEnabled(boolean enabled) {
        if (barView == null) {
            return;
        }
        barView.setVisible(enabled);
    }

    @Override
    public View getPkView() {
        return barView != null ? barView.getRecordLayout() : null;
    }

    /**
     * Only forwards to the listener's showPkResult.
     */
    @Override
    public void pausePk() {
        if (viewsListener != null) {
            viewsListener.showPkResult();
        }
    }

    /**
     * Opens the contribution list for the given player; the activity must be a
     * BaseFragmentActivity for the cast to succeed.
     */
    @Override
    public void addPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo) {
        if (activity == null) {
            return;
        }
        showContributeDialog((BaseFragmentActivity) getActivity(), pkinfo.getUid());
    }

    /**
     * Needs pkInfo for the pk id. Any fragment already under the same tag is removed in the same
     * transaction, so at most one list is open. Failures from show are printed, not rethrown.
     */
    private void showContributeDialog(BaseFragmentActivity activity, String suid) {
        if (pkInfo == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ContributeFragment");
        if (fragment != null) {
            ft.remove(fragment);
        }
        ContributeFragment contributeFragment = ContributeFragment.newInstance(pkInfo.getPkid(),
                suid, UserUtils.getUserId());
        try {
            contributeFragment.show(ft, "ContributeFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges per-player score and supporters from the update into the held pkInfo by uid rather
     * than replacing it, then shows entries 0 and 1. Example: an update giving player B 90 changes
     * only B's entry, and the bar shows (left score, 90). Callers may pass pkInfo itself, in which
     * case the merge rewrites values with themselves.
     */
    @Override
    public void updatePkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        LivingLog.e(LOG_TAG, "回调到总控制器内:pkInfoBean:" + pkInfoBean + "mLianmaiPkViewCtrl:" + barView);

        if (barView == null) {
            return;
        }

        if (!hasPlayers()) {
            return;
        }

        if (pkInfoBean == null || pkInfoBean.getContext() == null) {
            return;
        }

        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo : pkInfoBean.getContext()
                .getPkinfo()) {
            if (pkinfo == null) {
                continue;
            }

            updatePlayerScore(pkinfo);
        }
        barView.setScore(pkInfo.getContext().getPkinfo().get(0).getScore(),
                pkInfo.getContext().getPkinfo().get(1).getScore());
        bindPlayerBars();
    }

    /**
     * Binds entry 0 to the left player view and entry 1 to the right one, matching the order
     * sortPlayers sets.
     */
    private void bindPlayerBars() {
        if (!hasPlayers()) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        barView.getLeftPlayerView().bindPlayer(pkinfoList.get(0));
        barView.getRightPlayerView().bindPlayer(pkinfoList.get(1));
    }

    /**
     * Only the first two entries are checked; an update whose uid matches neither is ignored.
     */
    private void updatePlayerScore(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
        if (!hasPlayers()) {
            return;
        }
        LinkPkGetPkInfoBean.ContextBean.PkinfoBean oldPkInfo = null;
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        if (pkinfoList.get(0).getUid().equals(pkinfoBean.getUid())) {
            oldPkInfo = pkinfoList.get(0);
            oldPkInfo.setScore(pkinfoBean.getScore());
            oldPkInfo.setSupporters(pkinfoBean.getSupporters());

        } else if (pkinfoList.get(1).getUid().equals(pkinfoBean.getUid())) {
            oldPkInfo = pkinfoList.get(1);
            oldPkInfo.setScore(pkinfoBean.getScore());
            oldPkInfo.setSupporters(pkinfoBean.getSupporters());
        }
    }

    /**
     * False when there is no PK data or the uid is empty; otherwise true when any non-null entry
     * has that uid.
     */
    @Override
    public boolean isUidInPk(String uid) {
        if (!hasPlayers()) {
            return false;
        }
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo : pkInfo.getContext().getPkinfo()) {
            if (pkinfo == null) {
                continue;
            }

            if (TextUtils.equals(pkinfo.getUid(), uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The anchor's uid opens the anchor card; any other uid is looked up among the current links
     * and passed to onGuestClicked, which can be null when no link matches. Without a listener or
     * a LinkManager nothing happens.
     */
    @Override
    public void removeUser(String uid) {
        LivingLog.logArgs(LOG_TAG, "showPlayerMiniCard:uid:", uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (viewsListener == null) {
            return;
        }

        if (anchor != null && TextUtils.equals(uid, anchor.getUid())) {
            viewsListener.getViewsGroup().showAnchorCard();
        } else {
            LinkManager linkManager = getLinkManager();
            if (linkManager == null) {
                return;
            }
            SlaveLink slaveLink = linkManager.getLinkByUid(uid);
            viewsListener.getViewsGroup().onGuestClicked(slaveLink);
        }
    }

    @Override
    public void resumePk() {
        // The countdown shows at once; the start animation plays 560 ms after the PK starts and
        // hides 8000 ms later, at 13560 ms.
        layoutCountDownViews(countDownView, startAnimView);
        showCountDown();
        //延迟5秒执行startPkRunnable
        handler.postDelayed(startPkRunnable, 5000);
        int initialDelay = 5560;
        handler.postDelayed(showStartAnimRunnable, initialDelay);
        handler.postDelayed(hideStartAnimRunnable, initialDelay + 8000);
    }

    /**
     * Repositions the countdown and start animation, for example after a rotation; skipped until
     * bindViews has set both views.
     */
    public void refreshCountDownLayout() {
        if (countDownView != null && startAnimView != null) {
            layoutCountDownViews(countDownView, startAnimView);
        }
    }

    /**
     * The countdown view's context must be an Activity for the cast. In landscape both views are
     * centered on the screen height; example: height 1080 and countdown 200 give y = 540 - 100 =
     * 440. In portrait the countdown is centered in the PK video band, the animation sits 60 dp
     * above the band's bottom, and the background's blank area is set to that band.
     */
    private void layoutCountDownViews(View countDownView, ImageView startAnimView) {
        if (Utils.isLandscape((Activity) countDownView.getContext())) {
            int realHeight = DisplayUtils.getScreenHeight();
            int countDownHeight = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_countdown_width);
            int centerHeight = realHeight / 2;
            countDownView.setY(centerHeight - countDownHeight / 2);
            startAnimView.setY(centerHeight - BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_start_anim_width)/2);
        } else {
            float topOffset = LiveLayoutPortalSplitEqual.pkVideoMarginTop;
            float barTop = LiveLayoutPortalSplitEqual.pkVideoMarginTop + LiveLayoutPortalSplitEqual.pkVideoHeight;
            int countDownHeight = BaseApplication.getContext().getResources()
                    .getDimensionPixelSize(
                            R.dimen.link_pk_countdown_width);
            countDownView.setY(
                    (int) (topOffset + (LiveLayoutPortalSplitEqual.pkVideoHeight / 2) - countDownHeight / 2));
            startAnimView.setY(barTop - DisplayUtils.dip2px(60.0F));
            //设置分割线位置
            setBlankPositions((int) topOffset, (int) barTop);
        }
    }

    /**
     * PK players' controllers get releaseCover and all others get stopCover.
     */
    private void updateCoverStates() {
        for (LianmaiPkVideoCoverController coverController : coverControllers) {
            if (coverController == null) {
                continue;
            }
            if (isUidInPk(coverController.getUid())) {
                coverController.releaseCover();
            } else {
                coverController.stopCover();
            }
        }
    }

    /**
     * Only flags the task, so a tick already posted still runs but returns at once.
     */
    private void cancelCountDown() {
        if (countDownTask == null) {
            return;
        }
        countDownTask.cancel();
        countDownTask = null;
    }

    /**
     * watchesCoverView always takes slot 0, so call this after bindViews; before it, a null slot
     * is added and skipped by the loops.
     */
    public void setCoverControllers(List<LianmaiPkVideoCoverController> coverControllers) {
        this.coverControllers.clear();
        this.coverControllers.add(watchesCoverView);
        this.coverControllers.addAll(coverControllers);
    }

    /**
     * True only while a punishment is still counting down and the new data has the same pk id,
     * status, new status and punishment end time.
     */
    public boolean isSamePk(LinkPkGetPkInfoBean newPkInfo) {
        if (pkInfo == null || newPkInfo == null) {
            return false;
        }

        return punishmentTask != null && !punishmentTask.isDestroyed()
                && TextUtils.equals(pkInfo.getPkid(), newPkInfo.getPkid())
                && pkInfo.getStatus() == newPkInfo.getStatus()
                && pkInfo.getNew_status() == newPkInfo.getNew_status()
                && pkInfo.punish_end_time == newPkInfo.punish_end_time;
    }

    /**
     * Clears only the PK countdown; the punishment task and its timing are left as they are.
     */
    private void resetPkTimers() {
        cancelCountDown();
        pkStartTimeMs = -1;
        pkDurationMs = -1;
    }

    /**
     * Punishment seconds are punish_end_time minus mTime from the same snapshot; example: 1300 -
     * 1180 = 120 s, so 120000 ms. It runs only with a positive length and a non-zero winner.
     * Otherwise the right bar shows at once, teardown is posted for 30 s later and the confirm
     * dialog closes.
     */
    private void beginPunishment() {
        cancelPunishment();

        long punishTimeSec = pkInfo != null
                ? pkInfo.punish_end_time - pkInfo.mTime
                : 0;
        if (punishTimeSec > 0
                && pkInfo != null
                && pkInfo.getWinner() != 0) {
            punishStartTimeMs = SystemClock.elapsedRealtime();
            punishDurationMs = punishTimeSec * 1000L;

            punishmentTask = new PunishmentTask();
            punishmentTask.start();
            if (barView != null && pkInfo.getContext() != null) {
                barView.setTopicText(pkInfo.getContext().punish);
            }
        } else {
            if (barView != null) {
                barView.onRightBarShow();
            }
            handler.postDelayed(punishEndRunnable, 30000);
            dismissConfirmDialog();
        }
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Flags the running task so its next tick returns, then drops it so isSamePk and attachPkBar
     * see no punishment.
     */
    private void cancelPunishment() {
        if (punishmentTask == null) {
            return;
        }

        punishmentTask.cancel();
        punishmentTask = null;
    }

    /**
     * Only a WatchesListActivity supplies a LinkManager; any other or missing activity gives null.
     */
    @Override
    public LinkManager getLinkManager() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof WatchesListActivity) {
            return ((WatchesListActivity) activity).getLinkManager();
        }
        return null;
    }

    /**
     * Unlike resumePk, there is no countdown: the PK starts on the next main-loop pass, with the
     * animation from 560 ms to 8560 ms.
     */
    @Override
    public void showPkResult() {
        layoutCountDownViews(countDownView, startAnimView);
        handler.post(startPkRunnable);
        handler.postDelayed(showStartAnimRunnable, 560);
        handler.postDelayed(hideStartAnimRunnable, 8560);
    }

    /**
     * The container keeps only this bar. While linking it is made INVISIBLE, so it keeps its
     * space, unlike the GONE used in switchToPkBar.
     */
    private void attachBarView(View rootView) {
        pkContainer.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pkContainer.addView(rootView, params);

        if (viewsListener != null && viewsListener.isLinking()) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener's PK duration, cast to int, serves as bar progress; 0 without a listener.
     */
    private int getWatchCount() {
        if (viewsListener == null) {
            return 0;
        }
        return (int) viewsListener.getPkDuration();
    }

    /**
     * The activity must be a BaseFragmentActivity, as it registers the new bar. The layout follows
     * the current orientation and the bar starts prepared to slide in with host side off. Each
     * call makes a new bar, so the previous one is no longer used by this class.
     */
    private LianmaiPkBarView createBarView(Activity activity) {
        LianmaiPkBarView ctrl = new LianmaiPkBarView();
        ((BaseFragmentActivity) activity).registerViewController(ctrl);
        LivingLog.logArgs(LOG_TAG, "当前屏幕方向：", Utils.isPortrait(activity));

        ctrl.setManager(this);

        ctrl.init(activity, Utils.isPortrait(activity) ? R.layout.lianmai_pk_bar
                : R.layout.lianmai_pk_bar_land);

        ctrl.prepareSlideIn();

        ctrl.setHostSide(false);
        return ctrl;
    }

    /**
     * Requires a context with a non-empty player list; it does not check that two entries exist.
     */
    private boolean hasPlayers() {
        if (pkInfo == null || pkInfo.getContext() == null) {
            return false;
        }
        return !Utils.isEmpty(pkInfo.getContext().getPkinfo());
    }

    /**
     * Same test as hasPlayers, applied to a snapshot that has not been stored yet.
     */
    private boolean hasPlayersIn(LinkPkGetPkInfoBean pkInfo) {
        if (pkInfo == null || pkInfo.getContext() == null) {
            return false;
        }
        return !Utils.isEmpty(pkInfo.getContext().getPkinfo());
    }

    public AuchorBean getAnchor() {
        return anchor;
    }

    public ViewGroup getInvitedContainer() {
        return invitedContainer;
    }

    /**
     * Tells the listener a PK has started; called from startPkRunnable before the bar switch.
     */
    public void notifyListenerPkStart() {
        if (viewsListener != null) {
            viewsListener.startPk();
        }
    }

    /**
     * Ignored until bindViews has found the background view.
     */
    private void setBlankPositions(int startPos, int endPos) {
        if (bgView != null) {
            bgView.setBlankPos(startPos, endPos);
        }
    }

    /**
     * Shows the background, binds the snapshot, which can be null, and starts its animation;
     * exitPk hides it again.
     */
    private void bindPkData(LinkPkGetPkInfoBean pkInfo) {
        if (bgView != null) {
            bgView.setData(pkInfo);
            bgView.setVisibility(View.VISIBLE);
            bgView.playAnimation();
        }
    }

    /**
     * Brought to the front so it draws above the countdown; cancelling and resetting progress
     * first makes each call replay from the start.
     */
    private void showStartAnimation() {
        if (startAnimView != null) {
            startAnimView.bringToFront();
            startAnimView.setVisibility(View.VISIBLE);
            startAnimView.cancelAnimation();
            startAnimView.setProgress(0);
            startAnimView.playAnimation();
        }
    }

    /**
     * Hides both the start animation and the countdown, so teardown through removePkBar clears
     * both.
     */
    private void hideStartAnimation() {
        if (startAnimView != null) {
            startAnimView.setVisibility(View.GONE);
            startAnimView.cancelAnimation();
            startAnimView.setProgress(0);
        }

        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
            countDownView.stopCountDown();
        }
    }

    private void showCountDown() {
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.startCountDown();
        }
    }

    public LianmaiPkCountDownView getCountDownView() {
        return countDownView;
    }

    public LottieAnimationView getStartAnimView() {
        return startAnimView;
    }

    /**
     * Reports whether the countdown view is counting, which attachPkBar uses to choose its branch.
     */
    @Override
    public boolean isHost() {
        return countDownView.isCounting();
    }

    /**
     * Requires an activity and a listener, the PK running and not stopped, the current user not
     * one of the players, portrait orientation and no active linking; isPkEnded is always true
     * here, so it does not change the result.
     */
    @Override
    public boolean isInPk() {
        if (activity == null) {
            return false;
        }
        if (viewsListener == null) {
            return false;
        }
        return isPkEnded() && pkRunning && !stopped && !isUidInPk(UserUtils.getUserId())
                && Utils.isPortrait(getActivity()) && !viewsListener.isLinking();
    }

    /**
     * Only closes the choose-player dialogs when they were ever created.
     */
    @Override
    public void release() {
        if (choosePlayerDialogManager == null) {
            return;
        }
        choosePlayerDialogManager.dismissDialogs();
    }

    /**
     * Null when there is no PK data, otherwise the held list itself, not a copy.
     */
    @Override
    public List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> getPkInfoList() {
        if (!hasPlayers()) {
            return null;
        }
        return pkInfo.getContext().getPkinfo();
    }

    /**
     * Null when no anchor has been set.
     */
    @Override
    public String getAnchorUid() {
        if (anchor == null) {
            return null;
        }
        return anchor.getUid();
    }

    /**
     * removeCallbacksAndMessages(null) drops everything on this handler, including pending ticks
     * of both tasks. keepViews reaches exitPk as remain. Covers are stopped again after the
     * listener's onPkReset.
     */
    public void resetPkState(boolean keepViews) {
        pkRunning = false;
        lianmaiActive = false;
        pkStarted = false;
        handler.removeCallbacks(startPkRunnable);
        handler.removeCallbacks(showStartAnimRunnable);
        handler.removeCallbacks(hideStartAnimRunnable);
        handler.removeCallbacks(exitPkRunnable);
        handler.removeCallbacks(punishEndRunnable);
        handler.removeCallbacksAndMessages(null);

        resetPkTimers();
        removePkBar(false, true, keepViews);

        if (listener != null) {
            listener.onPkReset();
        }

        refreshAllCovers();
    }

    /**
     * After this the activity is null, so startPk, resumePk(info) and showChoosePlayerDialog
     * return early.
     */
    public void destroy() {
        resetPkState(false);
        activity = null;
        viewsListener = null;
        if (watchesCoverView != null) {
            watchesCoverView.setLianmaiPkManager(null);
        }
    }

    /**
     * Reuses one manager for the lifetime of this instance; the dialog gets the landscape flag and
     * the current pkInfo, which may be null.
     */
    public void showChoosePlayerDialog() {
        if (activity == null) {
            return;
        }
        if (choosePlayerDialogManager == null) {
            choosePlayerDialogManager = new LianmaiPkChoosePlayerDialogManager(choosePlayerCallback);
        }

        choosePlayerDialogManager
                .showDialog(getActivity(), !Utils.isPortrait(getActivity()),
                        pkInfo);
    }

    /**
     * Starts a PK from server data, or merges data into one already started. New data needs at
     * least two players and is skipped when both scores are 0. When the stored left player differs
     * from the new left one, the new list is swapped in place so the order matches what is on
     * screen.
     */
    public void startPk(LinkPkGetPkInfoBean newPkInfo, boolean isAtmosphere) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (pkStarted) {
            if (hasPlayersIn(newPkInfo)) {
                List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = newPkInfo.getContext()
                        .getPkinfo();
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean newPkInfo1 = pkinfoList.get(0);
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean newPkInfo2 = pkinfoList.get(1);
                if (newPkInfo1 != null && newPkInfo2 != null && newPkInfo1.getScore() == 0
                        && newPkInfo2.getScore() == 0) {
                    //不更新老数据
                    return;
                }
                if (hasPlayers()) {
                    LinkPkGetPkInfoBean.ContextBean.PkinfoBean oldPkInfo1 = pkInfo.getContext()
                            .getPkinfo().get(0);
                    if (oldPkInfo1 != null && newPkInfo1 != null
                            && !TextUtils.isEmpty(oldPkInfo1.getUid())
                            && !TextUtils.equals(oldPkInfo1.getUid(), newPkInfo1.getUid())) {
                        pkinfoList.clear();
                        pkinfoList.add(newPkInfo2);
                        pkinfoList.add(newPkInfo1);
                    }
                }
                pkInfo = newPkInfo;
                if (barView != null) {
                    barView.updateDataLite(pkInfo);
                }
                updatePkInfo(pkInfo);
            }
            return;
        }
        pkStarted = true;
        // Cancels a pending teardown from an earlier PK, which would otherwise remove the new bar
        // and clear pkInfo.
        handler.removeCallbacks(punishEndRunnable);

        // Status 4 only clears the old bar and returns, leaving pkStarted true so later calls
        // merge instead of starting.
        boolean noFadeOut = newPkInfo.getStatus() == 4;
        removePkBar(false, noFadeOut, false);
        if (noFadeOut) {
            return;
        }
        pkRunning = true;
        pkInfo = newPkInfo;
        pkStartTimeMs = SystemClock.elapsedRealtime();

        if (!isAtmosphere) {
            // Remaining seconds times 1000; example: time_limit 300, time 1100, begin_time 1000
            // give 300 - 100 = 200 s, so 200000 ms.
            pkDurationMs = (newPkInfo.getTime_limit() - (newPkInfo.time - newPkInfo.getBegin_time()))
                    * 1000L;
        } else {

            // The full limit plus 5000 ms for the pre-start countdown that resumePk plays first.
            pkDurationMs = newPkInfo.getTime_limit() * 1000L + 5000;

        }

        barView = createBarView(activity);

        sortPlayers(newPkInfo);

        long leftTime = 0L;
        if (!isAtmosphere) {
            leftTime = newPkInfo.getTime_limit() - (newPkInfo.time - newPkInfo.getBegin_time());
        } else {
            leftTime = newPkInfo.getTime_limit();
        }
        // In atmosphere mode leftTime equals time_limit, so the consumed time is 0 and noPlayAnim
        // equals isAtmosphere.
        long cosumeTime = newPkInfo.getTime_limit() - leftTime;

        LivingLog.logArgs(LOG_TAG, "startPk:cosumeTime:", cosumeTime, "leftTime:", leftTime);

        boolean noPlayAnim = Math.abs(cosumeTime) <= 5 && isAtmosphere;

        barView.updateDataLite(pkInfo);

        // pk封面更新
        updateCoverSelection();

        // Atmosphere starts run the countdown path with a 5 s delay; others start at once.
        if (noPlayAnim) {
            resumePk();
        } else {
            showPkResult();
        }

        if (hasPlayers()) {
            updatePkInfo(pkInfo);
        }

        // The listener gets the merged snapshot, since newPkInfo is the object now held as pkInfo.
        notifyPkInfo(newPkInfo);
    }

    /**
     * Rebuilds a PK that already has a result: pkInfo must be set first because stopPk reads it
     * for the result covers and the punishment. stopPk sets lianmaiActive false, then
     * stopPkRunnable puts the bar in place on the next main-loop pass.
     */
    public void resumePk(LinkPkGetPkInfoBean pkInfo) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        pkRunning = true;
        this.pkInfo = pkInfo;

        if (barView == null) {
            barView = createBarView(activity);
        }

        sortPlayers(pkInfo);

        barView.updateDataLite(pkInfo);

        // pk封面更新
        updateCoverSelection();

        layoutCountDownViews(countDownView, startAnimView);

        if (hasPlayers()) {
            updatePkInfo(pkInfo);
        }

        stopPk();

        handler.post(stopPkRunnable);
    }

    /**
     * Assumes pkInfo holds at least two players. Both covers get the same visibility and
     * mirroring, mirrored when more than one link exists, and opposite color schemes: with
     * isPkValid player 0 gets 1 and player 1 gets 0, otherwise the reverse.
     */
    private void updateCoverSelection() {
        boolean isRandom = LianmaiPkUtil.isPkValid(pkInfo);
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        boolean isMirror = getLinkManager() != null
                && getLinkManager().getLinkCount() > 1;
        boolean isCoverVisible = isInPk();
        LianmaiPkVideoCoverController coverController = findControllerByUid(pkinfoList.get(0).getUid());
        if (coverController != null) {
            coverController.setCoverVisible(isCoverVisible);
            coverController.setMirror(isMirror);
            coverController.stopCover();
            coverController.setColorScheme(isRandom ? 1 : 0);
        }
        coverController = findControllerByUid(pkinfoList.get(1).getUid());
        if (coverController != null) {
            coverController.setCoverVisible(isCoverVisible);
            coverController.setMirror(isMirror);
            coverController.stopCover();
            coverController.setColorScheme(isRandom ? 0 : 1);
        }
    }

    /**
     * Sorts the list in place so later reads of indices 0 and 1 see the new order.
     */
    private void sortPlayers(LinkPkGetPkInfoBean pkInfo) {
        if (pkInfo == null || pkInfo.getContext() == null) {
            return;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
        if (Utils.isNotEmpty(pkinfoList)) {
            Collections.sort(pkinfoList, new PkInfoComparator());
        }
    }

    /**
     * Written against the raw Comparator, so each argument is cast to a player entry.
     */
    class PkInfoComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo1 = (LinkPkGetPkInfoBean.ContextBean.PkinfoBean) o1;
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo2 = (LinkPkGetPkInfoBean.ContextBean.PkinfoBean) o2;

            return comparePkinfo(pkinfo1, pkinfo2);
        }

        /**
         * The anchor's own entry always sorts first; otherwise the lower linkid comes first.
         */
        public int comparePkinfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo1,
                                 LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo2) {
            if (anchor != null) {
                if (TextUtils.equals(anchor.getUid(), pkinfo1.getUid())) {
                    return -1;
                } else if (TextUtils.equals(anchor.getUid(), pkinfo2.getUid())) {
                    return 1;
                }
            }

            return pkinfo1.getLinkid() <= pkinfo2.getLinkid() ? -1 : 1;
        }
    }

    /**
     * Receives countdown-finished and reset events; every call site checks it for null.
     */
    private PKViewsGroup.OnPKViewGroupListener listener;

    public void setPkViewGroupListener(PKViewsGroup.OnPKViewGroupListener listener) {
        this.listener = listener;
    }

    /////////////////////////////下面是倒计时功能//////////////////////////////////////////////
    class CountDownTask implements Runnable {

        /**
         * CountDownTask ticks the PK countdown each second on the handler. Remaining seconds are
         * (duration - elapsed) / 1000; example: 200000 ms with 45300 ms gone gives 154.
         */
        final int intervalMs = ONE_SECOND_MS;

        private boolean destroyed = false;

        private long getRemainingSeconds() {
            return (pkDurationMs - (SystemClock.elapsedRealtime() - pkStartTimeMs)) / intervalMs;
        }

        private void start() {
            destroyed = false;
            handler.post(this);
        }

        private void cancel() {
            destroyed = true;
        }

        /**
         * A tick ends the loop without rescheduling when cancelled, when the PK is not live or
         * when there is no bar. At zero it cancels and notifies only when a listener is set;
         * without one it keeps ticking.
         */
        @Override
        public void run() {
            LivingLog.e(LOG_TAG,
                    "CountDown:destroyed:" + destroyed + "mIsLianmaiPking:" + isPkLoading());
            if (destroyed || !isPkLoading()) {
                return;
            }
            if (barView == null) {
                return;
            }

            long seconds = getRemainingSeconds();
            barView.onCountDown(seconds);

            if (seconds <= 0 && listener != null) {
                cancel();
                listener.onCountDownFinished();
                return;
            }
            handler.postDelayed(this, intervalMs);
        }
    }

    /**
     * Ticks the punishment countdown each second while the PK is not live, the opposite condition
     * to CountDownTask.
     */
    class PunishmentTask implements Runnable {

        final int intervalMs = ONE_SECOND_MS;

        private boolean destroyed = false;

        private long getRemainingMs() {
            return punishDurationMs - (SystemClock.elapsedRealtime() - punishStartTimeMs);
        }

        private void start() {
            destroyed = false;
            handler.post(this);
        }

        private void cancel() {
            destroyed = true;
        }

        public boolean isDestroyed() {
            return destroyed;
        }

        @Override
        public void run() {
            LivingLog.e(LOG_TAG,
                    "punishment:destroyed:" + destroyed + "mIsLianmaiPking:" + isPkLoading());
            if (destroyed || isPkLoading()) {
                return;
            }
            if (barView == null) {
                return;
            }

            // Example: 120000 ms minus 30500 ms gone gives 89 seconds shown.
            long seconds = getRemainingMs() / intervalMs;
            barView.showPunishCountdown(seconds);

            // At zero the result bar shows, teardown is scheduled 30 s later and any confirm
            // dialog is closed.
            if (seconds <= 0) {
                LivingLog.logArgs(LOG_TAG, "惩罚结束");
                cancel();
                barView.onRightBarShow();
                handler.postDelayed(punishEndRunnable, 30000);
                dismissConfirmDialog();
                return;
            }
            handler.postDelayed(this, intervalMs);
        }
    }

    /////////////////////////////结束倒计时功能//////////////////////////////////////////////

    @Override
    public boolean isVoteOpen() {
        // Voting is reported closed in all cases.
        return false;
    }

    @Override
    public LianmaiPkManager getPkManager() {
        // This instance is its own manager.
        return this;
    }

    @Override
    public void showInviteDialog(PKCompetitionInviteInfo dateBean,
                                 List<AuchorBean> linkAnchors) {

    }

    @Override
    public LianmaiPkVideoCoverManager getVideoCoverManager() {
        return null;
    }

    @Override
    public boolean isPkEnded() {
        // Returns true in all cases, so it never blocks isInPk.
        return true;
    }

    @Override
    public LinkPkAuchorManager getAnchorManager() {
        return null;
    }

    @Override
    public String getPkId() {
        // Null once removePkBar has cleared the snapshot.
        return pkInfo != null ? pkInfo.getPkid() : null;
    }

    /**
     * The cover shown over the room's own video; bindViews finds it and setCoverControllers puts
     * it first in the list.
     */
    private LianmaiPkWatchesVideoCoverView watchesCoverView;

    /**
     * Tags the cover with the uid and makes a click ask the listener to stop the PK; returns the
     * view, which is null before bindViews.
     */
    public LianmaiPkVideoCoverView bindWatchesCover(String uid) {
        if (watchesCoverView != null) {
            watchesCoverView.setUid(uid);
            watchesCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewsListener == null) {
                        return;
                    }
                    viewsListener.stopPk();
                }
            });
        }
        return watchesCoverView;
    }

    /**
     * True when setMicState has marked any player as selected in the current snapshot.
     */
    public boolean hasSelectedPlayer() {
        if (!hasPlayers()) {
            return false;
        }
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo : pkInfo.getContext()
                .getPkinfo()) {
            if (pkinfo == null) {
                continue;
            }

            if (pkinfo.selected) {
                return true;
            }
        }
        return false;
    }

    public LinkPkGetPkInfoBean getPkInfo() {
        return pkInfo;
    }

    /**
     * Sorting happens even without a bar; scores are pushed only when a bar exists and players are
     * present.
     */
    public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        sortPlayers(pkInfo);
        if (barView != null && hasPlayers()) {
            updatePkInfo(pkInfo);
        }
    }

    /** The room anchor's supporters in the running PK. */
    @Override
    public void showAudienceList() {
        // Needs a BaseFragmentActivity; nothing opens when pkInfo is null.
        if (getActivity() instanceof BaseFragmentActivity) {
            showContributeDialog((BaseFragmentActivity) getActivity(), getAnchorUid());
        }
    }

    @Override
    public void playBarAnimation() {
        // Resets the bar's state through onBarReset; ignored without a bar.
        if (barView != null) {
            barView.onBarReset();
        }
    }

    @Override
    public void showBarDirectly() {
        // Shows the bar at once, with no slide-in; ignored without a bar.
        if (barView != null) {
            barView.animateInImmediately();
        }
    }
}
