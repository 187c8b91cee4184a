/*
 * Drives one host's linked-mic PK from setup to cleanup: two bottom-or-side dialogs pick opponents
 * and confirm options, startPk records the round and builds the score bar, and then a
 * CountDownTask and a PunishmentTask tick once a second on a shared main-thread handler.
 * lianmaiPking marks the scoring phase, and pkInProgress covers both scoring and punishment; the
 * tasks check these flags on each tick, so changing a flag stops its loop. stopPk moves on to the
 * punishment phase or, on interrupt, resets at once, and on both paths interruptRunnable later
 * calls endPk to drop the host callback and the PK info. Score updates are merged by uid into the
 * stored pkInfo and pushed to the bar, while static helpers show invite dialogs and route gift
 * requests.
 */
package com.prinono.zego.lianmaipk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.live.ContributeFragment;
import com.bralefen.live.layout.LiveLayoutPortalSplitEqual;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PKCompetitionConfirmLandscapeView;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkHostCallback;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkViewCtrl;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.view.LianmaiPkBarView;
import com.prinono.zego.lianmaipk.view.LianmaiPkBaseViewController;
import com.prinono.zego.lianmaipk.view.LianmaiPkPrepareConfirmView;
import com.prinono.zego.lianmaipk.view.LianmaiPkPrepareView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * setManager must be called before anything that reaches getManager(), such as stopPk, release or
 * pkStartRunnable, because the manager is used there without a null check.
 */
public class LianmaiPkController {
    public static final String LOG_TAG = "LianmaiPkController";

    /**
     * Static and bound to the main looper, so every runnable and task here runs on the UI thread,
     * and all controller instances share one queue.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final int ONE_SECOND_MS = 1 * 1000;
    public static int sCounter = 0;

    private LinkPkGetPkInfoBean pkInfo;
    /**
     * Wall-clock start of the scoring phase in ms, and -1 when there is no PK (resetPkState
     * restores it). CountDownTask subtracts it from the current time.
     */
    private long pkStartTime = -1;
    /**
     * Total countdown length in ms, set by startPk. The seconds left are (this - ms elapsed since
     * pkStartTime) / 1000.
     */
    private long countDownDurationMs = -1;
    private CountDownTask countDownTask;
    private PunishmentTask punishmentTask;
    /**
     * Taken from elapsedRealtime, so the punishment timer is not moved by wall-clock changes.
     */
    private long punishStartTime;
    private long punishDurationMs;
    private LianmaiPkBarView barView;
    /**
     * True only in the scoring phase: startPk sets it, and startPunishment, stopPk and
     * resetPkState clear it. CountDownTask runs only while it is true, and PunishmentTask only
     * while it is false.
     */
    private boolean lianmaiPking = false;
    /**
     * True through scoring and punishment. startPk returns early while it holds, and
     * PunishmentTask clears it when the punishment time runs out.
     */
    private boolean pkInProgress;
    private LianmaiPkHostCallback hostCallback;

    /**
     * Moves from the intro animation into the running PK: it ends any previous PK view, detaches
     * and resets the bar, shows the PK info, and starts all video covers and the manager's PK
     * timer. It is skipped when no host or bar is attached, which is the state after endPk clears
     * the callback.
     */
    private Runnable pkStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (getHostCallback() == null || getBarController() == null)
                return;
            getHostCallback().onPkEnd();
            getHostCallback().removePkView(getBarController().getRootView());
            getBarController().onBarReset();
            // 显示pk信息
            getHostCallback().onPrepare(getPkInfo());
            getManager().getVideoCoverManager().startAll();

            getManager().startPkTimer();
        }
    };

    /**
     * Both animation starters post this 560 ms after pkStartRunnable, so the countdown appears
     * just after the PK info.
     */
    private Runnable showCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (getHostCallback() == null || getBarController() == null) return;
            // 显示倒计时
            getHostCallback().onPrepareStart();
        }
    };

    /**
     * Both starters post this 8 s after showCountdownRunnable, so the countdown stays visible for
     * 8 s.
     */
    private Runnable hideCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (getHostCallback() == null) return;
            getHostCallback().onPrepareEnd();
        }
    };

    private LianmaiPkManager manager;
    private boolean pkViewShown = false;
    private PKCompetitionOptionsManager optionsManager;
    private CustomDialogConfirm confirmDialog;
    private OnCountDownOverListener countDownListener;
    /**
     * Ends the PK with the host video muted. It is posted 3 s after an interrupted stop and 30 s
     * after punishment ends, and it is cancelled when a new PK or punishment starts.
     */
    private Runnable interruptRunnable = new Runnable() {
        @Override
        public void run() {
            endPk(true);
        }
    };

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            endPk(false);
        }
    };

    /**
     * Each controller gets its own options manager: the prepare dialog requests options into it,
     * and the confirm dialog reads them back.
     */
    public LianmaiPkController() {
        optionsManager = PKCompetitionOptionsManager.newInstance();
    }

    /**
     * Opens the opponent picker as a bottom sheet in portrait or a right side panel in landscape.
     * Confirming in the view opens the confirm dialog with the chosen list, and the view can close
     * its own dialog through the DialogController.
     */
    public void showPrepareDialog(final Activity activity, final List<AuchorBean> lianmaiList) {
        HJDialogBuilder builder = HJDialogBuilder.newBuilder(activity);
        // Options are requested before the dialogs are built, so showPrepareConfirmDialog can
        // later read them with getOptions().
        optionsManager.requestOptions();

        boolean isPortrait = Utils.isPortrait(activity);
        final CustomBaseDialog dialog;
        if (isPortrait) {
            // MATCH_PARENT makes a full-width bottom sheet in portrait and a full-height side
            // panel in landscape.
            dialog = builder.setCancelable(true)
                    .setStyle(R.style.BottomShowDialog)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(activity.getResources().getDimensionPixelSize(R.dimen.link_dialog_height))
                    .build();
        } else {
            dialog = builder.setCancelable(true)
                    .setStyle(R.style.RightShowDialog)
                    .setGravity(Gravity.RIGHT)
                    .setWidth(activity.getResources().getDimensionPixelSize(R.dimen.link_sidebar_width))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .build();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        LianmaiPkPrepareView v = new LianmaiPkPrepareView();
        v.setCallback(new LianmaiPkPrepareView.LianmaiPkPrepareCallback() {
            @Override
            public void onConfirm(Activity activity, List<AuchorBean> lianmaiList) {
                PkCompetitionUtils.postPlayerChosenEvent();
                LianmaiPkController.this.showPrepareConfirmDialog(activity, lianmaiList);
            }
        });
        v.setManager(manager);
        v.init(activity, (isPortrait ? R.layout.lianmai_pk_prepare : R.layout.lianmai_pk_prepare_land));
        v.setLianmaiList(lianmaiList);
        final CustomBaseDialog finalDialog = dialog;
        v.setDialogController(new LianmaiPkBaseViewController.DialogController() {
            @Override
            public void dismiss() {
                finalDialog.dismiss();
            }

            @Override
            public boolean isShowing() {
                return finalDialog.isShowing();
            }
        });
        dialog.setContentView(v.getRootView());
        dialog.show();
    }

    /**
     * Second step after the opponent picker. It uses the same portrait/landscape placement with
     * its own portrait height, and the view gets the dialog window plus the options and the chosen
     * opponents.
     */
    private void showPrepareConfirmDialog(final Activity activity, List<AuchorBean> lianmaiList) {
        HJDialogBuilder builder = HJDialogBuilder.newBuilder(activity);
        boolean isPortrait = Utils.isPortrait(activity);
        final CustomBaseDialog dialog;
        if (isPortrait) {
            dialog = builder.setCancelable(true)
                    .setStyle(R.style.BottomShowDialog)
                    .setGravity(Gravity.BOTTOM)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(activity.getResources().getDimensionPixelSize(R.dimen.link_dialog_prepare_confirm_height))
                    .build();
        } else {
            dialog = builder.setCancelable(true)
                    .setStyle(R.style.RightShowDialog)
                    .setGravity(Gravity.RIGHT)
                    .setWidth(activity.getResources().getDimensionPixelSize(R.dimen.link_sidebar_width))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .build();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        LianmaiPkPrepareConfirmView v = new LianmaiPkPrepareConfirmView();
        v.setWindow(dialog.getWindow());
        v.setManager(manager);
        v.init(activity, (isPortrait ? new PKCompetitionConfirmView(activity) : new PKCompetitionConfirmLandscapeView(activity)));
        v.setData(optionsManager.getOptions(), lianmaiList);
        final CustomBaseDialog finalDialog = dialog;
        v.setDialogController(new LianmaiPkBaseViewController.DialogController() {
            @Override
            public void dismiss() {
                finalDialog.dismiss();
            }

            @Override
            public boolean isShowing() {
                return finalDialog.isShowing();
            }
        });
        dialog.setContentView(v.getRootView());
        dialog.show();
    }

    /**
     * Starts the once-a-second countdown. It only ticks while lianmaiPking is true and a bar
     * exists, so it must come after startPk.
     */
    public void startCountDown() {
        countDownTask = new CountDownTask();
        countDownTask.start();
    }

    /**
     * destroy() only sets a flag; a post already queued still runs once and returns at the
     * destroyed check.
     */
    private void stopCountDown() {
        if (countDownTask == null) {
            return;
        }
        countDownTask.destroy();
        countDownTask = null;
    }

    /**
     * Begins the scoring phase. It does nothing while a PK or punishment is in progress. Otherwise
     * it cancels a pending interrupt and ends the previous PK, and unless the status is 4 it
     * stores the callback and info and builds the bar. With wantAnim the full time limit plus 5 s
     * is counted; without it, the time already spent since begin_time is subtracted.
     */
    public void startPk(Activity activity, LinkPkGetPkInfoBean pkInfoBean, LianmaiPkHostCallback callback, boolean wantAnim) {
        LivingLog.e(LOG_TAG, "startPk:isPking:" + isPkInProgress() + "pkInfoBean:" + pkInfoBean + "isPkNotStarted:" + wantAnim);
        if (this.isPkInProgress()) {
            return;
        }
        handler.removeCallbacks(interruptRunnable);

        // endPk clears the previous host callback and pkInfo before the new ones are stored, so
        // nothing from the earlier round carries over.
        endPk(false);
        // A status of 4 returns here after endPk has run, leaving the controller with no host and
        // no PK info.
        if (pkInfoBean.getStatus() == 4) {
            return;
        }

        hostCallback = callback;
        lianmaiPking = true;
        pkInProgress = true;
        pkInfo = pkInfoBean;
        pkStartTime = System.currentTimeMillis();
        if (!wantAnim) {
            // Example: time_limit 300, time 1000 and begin_time 940 give (300 - 60) * 1000 =
            // 240000 ms left.
            countDownDurationMs = (pkInfoBean.getTime_limit() - (pkInfoBean.time - pkInfoBean.getBegin_time())) * 1000L;
        } else {
            // The full limit plus 5000 ms, the same 5 s that startPkAnimation waits before
            // pkStartRunnable. A 300 s limit gives 305000 ms.
            countDownDurationMs = pkInfoBean.getTime_limit() * 1000L + 5000L;
        }

        // 初始化PK条
        barView = createPkBar(activity);
        // When the host has an anchor bean, sorting puts the host's own entry at index 0, which
        // every later score update treats as the left side.
        sortPkInfos(pkInfoBean);
        long leftTime;
        if (!wantAnim) {
            leftTime = pkInfoBean.getTime_limit() - (pkInfoBean.time - pkInfoBean.getBegin_time());
        } else {
            leftTime = pkInfoBean.getTime_limit();
        }
        // With wantAnim, leftTime equals the limit, so consumeTime is 0 and the bar animates.
        // Without it, consumeTime is the seconds already used (60 in the example above), and
        // animation is off because wantAnim is false.
        long consumeTime = pkInfoBean.getTime_limit() - leftTime;
        LivingLog.debug(LOG_TAG, "startPk:cosumeTime:", consumeTime, "leftTime:", leftTime);
        barView.bindPkInfoAnimated(pkInfoBean, wantAnim && Math.abs(consumeTime) <= 5);
        // Feeds the same bean through the merge path so the bar gets its scores and player views.
        if (hasPkInfo()) {
            onPkInfoChanged(pkInfoBean);
        }

        if (hostCallback != null) {
            hostCallback.onPkInfoUpdate(pkInfoBean);
        }
    }

    /**
     * Enters the punishment phase directly. It returns false and changes nothing when the same
     * punishment (same pkid, status, new_status and end time) is already ticking, so repeated
     * updates do not restart it.
     */
    public boolean startPunishment(Activity activity, LinkPkGetPkInfoBean pkInfoBean, LianmaiPkHostCallback callback) {
        if (isSamePkInfo(pkInfoBean)) {
            return false;
        }
        LivingLog.info("punish", "startPunishment, has param");
        handler.removeCallbacks(interruptRunnable);

        hostCallback = callback;
        // Setting lianmaiPking to false stops any countdown and lets PunishmentTask run. Keeping
        // pkInProgress true makes startPk ignore calls until punishment ends.
        lianmaiPking = false;
        pkInProgress = true;
        pkInfo = pkInfoBean;

        // 初始化PK条
        barView = createPkBar(activity);
        sortPkInfos(pkInfoBean);
        if (hasPkInfo()) {
            onPkInfoChanged(pkInfoBean);
        }
        barView.bindPkInfo(pkInfoBean);
        startPunishmentTask();

        return true;
    }

    /**
     * True only when a live punishment task exists and all four fields match. A null on either
     * side counts as different.
     */
    private boolean isSamePkInfo(LinkPkGetPkInfoBean info) {
        if (pkInfo == null || info == null) {
            return false;
        }
        boolean isTaskExist = punishmentTask != null && !punishmentTask.isDestroyed();
        if (isTaskExist && TextUtils.equals(pkInfo.getPkid(), info.getPkid())
                && pkInfo.getStatus() == info.getStatus()
                && pkInfo.getNew_status() == info.getNew_status()
                && pkInfo.punish_end_time == info.punish_end_time) {
            return true;
        }
        return false;
    }

    /**
     * Sorts the bean's own list in place. A null context or an empty list is left alone.
     */
    private void sortPkInfos(LinkPkGetPkInfoBean pkInfoBean) {
        if (pkInfoBean != null && pkInfoBean.getContext() != null) {
            List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = pkInfoBean.getContext().getPkinfo();
            if (Utils.isNotEmpty(pkinfo)) {
                Collections.sort(pkinfo, new PkInfoComparator());
            }
        }
    }

    public boolean isPkInfoShowing() {
        return getHostCallback() != null && getHostCallback().isPrepared();
    }

    public boolean isBarShowing() {
        return getHostCallback() != null && getHostCallback().isPkRunning();
    }

    /**
     * Schedules the intro on the main handler: pkStartRunnable runs at 5 s, the countdown shows at
     * 5.56 s, and it hides at 13.56 s.
     */
    public void startPkAnimation() {
        if (getHostCallback() == null || getBarController() == null)
            return;
        getHostCallback().resetPrepare();

        handler.postDelayed(pkStartRunnable, 5 * ONE_SECOND_MS);
        handler.postDelayed(showCountdownRunnable, 5 * ONE_SECOND_MS + 560);
        handler.postDelayed(hideCountdownRunnable, 13 * ONE_SECOND_MS + 560);
    }

    /**
     * The same sequence without the 5 s lead: the start runs at once, the countdown shows at 0.56
     * s, and it hides at 8.56 s.
     */
    public void startPkAnimationNow() {
        if (getHostCallback() == null || getBarController() == null)
            return;
        handler.post(pkStartRunnable);
        handler.postDelayed(showCountdownRunnable, 560);
        handler.postDelayed(hideCountdownRunnable, 8 * ONE_SECOND_MS + 560);
    }

    /**
     * Positions the countdown and start-fire views. Landscape centers both vertically on the
     * screen; for example, a height of 1080 and a 200 px countdown give y = 540 - 100 = 440.
     * Portrait centers the countdown on the PK video area, puts the fire 60 dp above the area's
     * bottom, and passes the area's bounds to the host.
     */
    public void layoutPkViews(View countdownView, ImageView startFire) {
        // Casting the view's context to Activity requires the views to have been created with an
        // Activity context.
        if (Utils.isLandscape((Activity) countdownView.getContext())) {
            // 横屏模式
            int h = DisplayUtils.getScreenHeight();
            int heightCountdown = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_countdown_width);
            countdownView.setY(h / 2 - heightCountdown / 2);

            int heightFire = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_start_anim_width);
            startFire.setY(h / 2 - heightFire / 2);
        } else {
            float top = LiveLayoutPortalSplitEqual.pkVideoMarginTop;
            float bottom = top + LiveLayoutPortalSplitEqual.pkVideoHeight;

            int heightCountdown = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.link_pk_countdown_width);
            // Example: top 200, video height 600 and a 120 px countdown give y = 200 + 300 - 60 =
            // 440.
            countdownView.setY((int) (top + LiveLayoutPortalSplitEqual.pkVideoHeight / 2 - heightCountdown / 2));

            startFire.setY(bottom - DisplayUtils.dp2px(60.0F));
            updatePkScores((int) top, (int) bottom);
        }
    }

    private void updatePkScores(int top, int bottom) {
        if (getHostCallback() == null) {
            return;
        }

        getHostCallback().setPkProgress(top, bottom);
    }

    public void setPkViewShown(boolean shown) {
        pkViewShown = shown;
    }

    public boolean getPkViewShown() {
        return pkViewShown;
    }

    /**
     * Returns the stored, sorted list itself rather than a new one, and null when there is no PK
     * info.
     */
    public List<PkinfoBean> getPkInfoList() {
        if (!hasPkInfo()) {
            return null;
        }
        return pkInfo.getContext().getPkinfo();
    }

    /**
     * Rebuilds the bar from the kept pkInfo. While the host reports that its prepare info is
     * showing, the new bar is only bound and given the countdown; it is not added to the host.
     */
    public void resumePk(Activity activity) {
        if (hostCallback == null || !hasPkInfo()) return;

        if (isPkInfoShowing()) {
            barView = createPkBar(activity);
            barView.bindPkInfo(pkInfo);
            if (countDownTask != null) {
                barView.onCountDown(countDownTask.getRemainingSeconds());
            }
            return;
        }
        // Otherwise the bar is rebuilt in its running state: the left side is shown, and once the
        // PK is no longer in progress, the result covers and the right side are shown too.
        barView = createPkBar(activity);
        barView.bindPkInfo(pkInfo);
        barView.onLeftBarShow();
        if (!isPkInProgress()) {
            applyPkResult(false);
            barView.onRightBarShow();
        }
        if (countDownTask != null) {
            barView.onCountDown(countDownTask.getRemainingSeconds());
        }
        // Progress comes from the host's own PK duration, not from this controller's timers.
        barView.setBarProgress(hostCallback.getPkDuration());

        hostCallback.addPkView(barView.getRootView());
        updatePkInfo(pkInfo);
        // updatePkInfo has already merged the stored info into the new bar, so it appears with
        // current scores and without the slide-in.
        barView.animateInImmediately();
    }

    /**
     * Replaces the stored info with the new bean, re-sorts it, and pushes the scores to the bar if
     * one exists.
     */
    public void updatePkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        pkInfo = pkInfoBean;
        sortPkInfos(pkInfoBean);
        if (barView != null && hasPkInfo()) {
            onPkInfoChanged(pkInfoBean);
        }
    }

    public boolean isPkInProgress() {
        return pkInProgress;
    }

    public boolean isLianmaiPking() {
        return lianmaiPking;
    }

    public void stopPkNormally() {
        stopPk(false);
    }

    /**
     * Ends scoring. Without interrupt, the covers show the result and the punishment phase starts,
     * with pkInProgress staying true. With interrupt, both bars show, state resets at once, and
     * endPk(true) follows after 3 s.
     */
    public void stopPk(boolean isInterrupt) {
        LivingLog.e("punish", "stopPk:interrupt:" + isInterrupt);
        lianmaiPking = false;
        // The covers and the manager are stopped before applyPkResult, which then shows, hides or
        // starts covers by uid.
        getManager().getVideoCoverManager().stopAll();
        getManager().release();
        applyPkResult(isInterrupt);

        if (isInterrupt) {
            pkInProgress = false;
            // This branch only runs when isInterrupt is true, so showTime is 3 and the delay is
            // 3000 ms.
            long showTime = isInterrupt ? 3 : 30;
            handler.postDelayed(interruptRunnable, showTime * 1000);
            resetPkState();
        } else {
            pkInProgress = true;
            startPunishmentTask();
        }
    }

    /**
     * Starts the punishment countdown when the info gives a positive time (punish_end_time -
     * mTime, in seconds) and a non-zero winner; for example, 1200 - 1140 = 60 s becomes 60000 ms.
     * Otherwise punishment is skipped: the right bar shows, the listener gets onPunishmentEnd,
     * state resets, and endPk(true) follows 30 s later.
     */
    private void startPunishmentTask() {
        if (pkInfo != null) {
            LivingLog.debug("punish", "startPunishment, punishTime = " + pkInfo.punish_end_time + " - " + pkInfo.mTime);
            long punishTime = pkInfo.punish_end_time - pkInfo.mTime;
            if (punishTime > 0 && pkInfo.getWinner() != 0) {
                // Any running task is stopped first, so two tasks never tick the same bar.
                stopPunishmentTask();

                punishStartTime = SystemClock.elapsedRealtime();
                punishDurationMs = punishTime * 1000L;
                punishmentTask = new PunishmentTask();
                punishmentTask.start();

                if (barView != null) {
                    barView.setTopicText(pkInfo.getTopic());
                }
                return;
            }
        }
        if (barView != null) {
            // 结束惩罚，显示分数条
            barView.onRightBarShow();
        }
        handler.postDelayed(interruptRunnable, 30000L);

        if (countDownListener != null) {
            countDownListener.onPunishmentEnd();
        }
        resetPkState();
    }

    private void stopPunishmentTask() {
        if (punishmentTask != null) {
            punishmentTask.destroy();
            punishmentTask = null;
        }
    }

    /**
     * Applies the outcome to the two video covers, or shows both bars instead on interrupt.
     * Otherwise it compares the scores at index 0 and 1: a tie shows both covers, and otherwise
     * the higher score's cover is hidden and the other's is started. At least two entries are
     * needed.
     */
    private void applyPkResult(boolean isInterrupt) {
        if (!hasPkInfo() || barView == null) return;

        List<PkinfoBean> list = pkInfo.getContext().getPkinfo();
        if (isInterrupt) {
            // 中断，恢复全部都显示
            barView.onRightBarShow();
        } else {
            int uid0 = list.get(0).getScore();
            int uid1 = list.get(1).getScore();

            // Any exception from the cover lookups or cover calls is caught and printed, so the
            // caller carries on.
            try {
                if (uid0 == uid1) {
                    // 平局
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(0).getUid()).showCover();
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(1).getUid()).showCover();
                } else if (uid0 > uid1) {
                    // 第一个用户获胜
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(0).getUid()).hideCover();
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(1).getUid()).startCover();
                } else {
                    // 第二个用户获胜
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(0).getUid()).startCover();
                    getManager().getVideoCoverManager().getCoverByUid(
                            list.get(1).getUid()).hideCover();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a bar with an attached view, whose context creates the dialog. The dialog is kept so
     * resetPkState can dismiss it.
     */
    public void showConfirmDialog(String msg) {
        if (barView == null || barView.getBarView() == null || barView.getBarView().getContext() == null) return;
        confirmDialog = new CustomDialogConfirm(barView.getBarView().getContext());
        confirmDialog.setContentText(msg);
        confirmDialog.show();
    }

    /**
     * Stops both tasks, closes the confirm dialog, and clears the timers and flags, but keeps
     * pkInfo and the host callback; endPk clears those.
     */
    private void resetPkState() {
        stopCountDown();
        stopPunishmentTask();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        pkStartTime = -1;
        countDownDurationMs = -1;
        lianmaiPking = false;
        pkInProgress = false;
    }

    /**
     * Full teardown: it cancels every pending post, resets state, ends the PK unmuted, and clears
     * the covers. Because the handler is static, removeCallbacksAndMessages(null) also drops posts
     * from any other controller instance.
     */
    public void release() {
        handler.removeCallbacks(pkStartRunnable);
        handler.removeCallbacks(showCountdownRunnable);
        handler.removeCallbacks(hideCountdownRunnable);
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(interruptRunnable);
        handler.removeCallbacksAndMessages(null);

        resetPkState();
        endPk(false);
        getManager().getVideoCoverManager().clearCovers();
    }

    /**
     * Detaches the host: it tells the host that the prepare view ended, clears the stored callback
     * and info, then sets the host's video mute. It returns early when no host is attached, so a
     * second call does nothing.
     */
    private void endPk(boolean mute) {
        if (hostCallback == null) {
            return;
        }
        hostCallback.onPrepareEnd();

        LianmaiPkHostCallback localCallback = hostCallback;
        // The field is cleared before setVideoMute, so the controller already holds no host while
        // that call runs.
        hostCallback = null;
        localCallback.setVideoMute(mute);
        pkInfo = null;
    }

    public void destroy() {
        release();
    }

    /**
     * Merges an update into the stored info by uid, then sets the bar score from the first two
     * stored entries and refreshes both player views. It needs a bar and at least two stored
     * entries, and entries with unknown uids are ignored.
     */
    public void onPkInfoChanged(LinkPkGetPkInfoBean pkInfoBean) {
        LivingLog.e(LOG_TAG, "回调到总控制器内:pkInfoBean:" + pkInfoBean + "mLianmaiPkViewCtrl:" + barView);
        if (barView == null || !hasPkInfo())
            return;

        if (pkInfoBean != null && pkInfoBean.getContext() != null) {
            List<PkinfoBean> obtainedPkInfo = pkInfoBean.getContext().getPkinfo();

            for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean : obtainedPkInfo) {
                if (pkinfoBean == null) continue;
                updatePkInfoItem(pkinfoBean);
            }

            // Scores are read from the stored, sorted list rather than from the incoming bean, so
            // the left/right order set by sortPkInfos holds.
            barView.setScore(pkInfo.getContext().getPkinfo().get(0).getScore(), pkInfo.getContext().getPkinfo().get(1).getScore());
            updatePkBarScores();
        }
    }

    private void updatePkBarScores() {
        if (!hasPkInfo()) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = pkInfo.getContext().getPkinfo();
        barView.getLeftPlayerView().updateData(list.get(0));
        barView.getRightPlayerView().updateData(list.get(1));
    }

    /**
     * Copies score and supporters onto whichever of the first two stored entries has the same uid;
     * no other entry is touched.
     */
    private void updatePkInfoItem(PkinfoBean pkinfoBean) {
        if (!hasPkInfo()) {
            return;
        }
        List<PkinfoBean> list = pkInfo.getContext().getPkinfo();
        if (list.get(0).getUid().equals(pkinfoBean.getUid())) {
            list.get(0).setScore(pkinfoBean.getScore());
            list.get(0).setSupporters(pkinfoBean.getSupporters());
        } else if (list.get(1).getUid().equals(pkinfoBean.getUid())) {
            list.get(1).setScore(pkinfoBean.getScore());
            list.get(1).setSupporters(pkinfoBean.getSupporters());
        }
    }

    /**
     * Marks only the entry with this uid as selected and clears the rest, so a uid outside the PK
     * clears them all. The host gets onPkInfoUpdate only when isSender is true.
     */
    public void selectPlayer(String uid, boolean isSender) {
        LivingLog.e(LOG_TAG, "onPlayerSelected:showGiftPanel:" + isSender);
        if (barView == null) return;
        if (!hasPkInfo()) return;

        List<PkinfoBean> infos = pkInfo.getContext().getPkinfo();
        for (PkinfoBean info : infos) {
            if (info == null) continue;
            info.selected = info.getUid().equals(uid);
        }

        if (hostCallback != null && isSender) {
            hostCallback.onPkInfoUpdate(pkInfo);
        }
    }

    /**
     * True when any stored entry was marked by selectPlayer.
     */
    public boolean hasSelectedPlayer() {
        if (!hasPkInfo()) {
            return false;
        }

        List<PkinfoBean> infos = pkInfo.getContext().getPkinfo();
        for (PkinfoBean info : infos) {
            if (info != null && info.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Guards most methods by checking only for a non-empty list. Methods that read index 1 also
     * need a second entry.
     */
    private boolean hasPkInfo() {
        return pkInfo != null && pkInfo.getContext() != null && !Utils.isEmpty(pkInfo.getContext().getPkinfo());
    }

    public void setBarVisible(boolean visible) {
        LivingLog.e(LOG_TAG, "showPkView:show:" + visible);
        if (barView == null) return;
        barView.setVisible(visible);
    }

    public View getBarView() {
        if (barView == null) return null;
        return barView.getBarView();
    }

    public void notifyHost() {
        if (hostCallback == null) return;
        hostCallback.onPkStart();
    }

    /**
     * Opens the contribution list for the current pkid after removing any earlier instance under
     * the same tag. An exception from show is caught and printed.
     */
    public void showContributeFragment(BaseFragmentActivity activity, String sender) {
        if (pkInfo == null) return;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ContributeFragment");
        if (fragment != null)
            transaction.remove(fragment);

        ContributeFragment fragment2 = ContributeFragment.newInstance(pkInfo.getPkid(), sender, UserUtils.getUserId());
        try {
            fragment2.show(transaction, "ContributeFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when uid matches any stored entry; an empty uid or no PK info gives false.
     */
    public boolean isPlayerInPk(String uid) {
        if (!hasPkInfo() || TextUtils.isEmpty(uid)) return false;
        List<PkinfoBean> pkinfo = pkInfo.getContext().getPkinfo();
        for (PkinfoBean bean : pkinfo) {
            if (bean == null) continue;
            if (TextUtils.equals(bean.getUid(), uid))
                return true;
        }
        return false;
    }

    public void setCountDownOverListener(OnCountDownOverListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * Set through setCountDownOverListener. CountDownTask and PunishmentTask call it on the main
     * thread.
     */
    public interface OnCountDownOverListener {
        // 链麦PK倒计时结束
        void onCountDownOver();

        // 惩罚结束之前接收到了中间数据，这个回调就不执行了，直接执行OnPunishmentEnd回调
        void onPunishmentOver(LinkPkGetPkInfoBean pkInfoBean);

        // 主播的惩罚结束
        void onPunishmentEnd();
    }

    /**
     * Shows an invite unless the container is null or already has a child, so the container works
     * as a one-slot guard. Accepting or rejecting empties it, freeing the slot, and then forwards
     * to the listener if one was given.
     */
    public static void showInviteDialog(Context context,
                                        final LianmaiPkInvitedInfoBean inviteInfo,
                                        final ViewGroup container,
                                        final PKInviteDialog.InvitedListener listener,
                                        boolean highPriority) {
        if (container == null) {
            return;
        }
        if (container.getChildCount() >= 1) {// 已有弹窗不显示新的弹窗
            return;
        }
        PKInviteDialog pkInviteDialog = new PKInviteDialog(context, highPriority);
        pkInviteDialog.setInviteInfo(inviteInfo);
        pkInviteDialog.setInvitedListener(new PKInviteDialog.InvitedListener() {
            @Override
            public void onReject(int type) {
                container.removeAllViews();
                if (listener == null) {
                    return;
                }
                listener.onReject(type);
            }

            @Override
            public void onAccept(int type) {
                container.removeAllViews();
                if (listener == null) {
                    return;
                }
                listener.onAccept(type);
            }
        });
        // The dialog has its own window, so an empty view marks the container as holding an invite.
        container.addView(new View(context), 0, 0);
        pkInviteDialog.showInvite();
    }

    /**
     * Ticks once a second on the main handler during scoring. It reads countDownDurationMs and
     * pkStartTime from the controller, so startPk must set them first.
     */
    class CountDownTask implements Runnable {
        private boolean destroyed = false;
        final int intervalMs = 1000;

        private CountDownTask() {
        }

        @Override
        public void run() {
            LivingLog.e(LOG_TAG, "CountDown:destroyed:" + destroyed + "mIsLianmaiPking:" + isPkInProgress());
            if (destroyed || !isLianmaiPking() || barView == null) {
                return;
            }

            // Example: a 240000 ms duration with 1500 ms elapsed gives 238500 / 1000 = 238 s,
            // since integer division truncates toward zero.
            final long remainingSeconds = getRemainingSeconds();
            barView.onCountDown(remainingSeconds);
            // At zero or below with a listener set, the listener is told and the loop stops
            // rescheduling.
            if (remainingSeconds <= 0 && countDownListener != null) {
                countDownListener.onCountDownOver();
                return;
            }

            handler.postDelayed(this, intervalMs);
        }

        private long getRemainingSeconds() {
            // Uses wall-clock time to match pkStartTime, which comes from currentTimeMillis.
            return (countDownDurationMs - (System.currentTimeMillis() - pkStartTime)) / 1000;
        }

        /**
         * Posts at once so the bar shows the countdown without waiting 1 s.
         */
        private void start() {
            destroyed = false;
            handler.post(this);
        }

        private void destroy() {
            destroyed = true;
        }
    }

    /**
     * Ticks once a second outside the scoring phase and shows the punishment seconds left. When
     * time runs out it ends the PK cycle: it clears pkInProgress, shows the right bar, calls
     * onPunishmentOver then onPunishmentEnd, schedules endPk(true) in 30 s, and resets state.
     */
    class PunishmentTask implements Runnable {
        private boolean destroyed = false;
        final int intervalMs = 1000;

        private PunishmentTask() {
        }

        @Override
        public void run() {
            LivingLog.e(LOG_TAG, "punishment:destroyed:" + destroyed + "mIsLianmaiPking:" + isLianmaiPking());
            if (destroyed || isLianmaiPking() || barView == null) {
                return;
            }

            // Example: a 60000 ms duration with 59500 ms elapsed gives 500 / 1000 = 0, so the
            // phase ends during its last second.
            long remainingSeconds = getRemainingMs() / 1000;
            barView.showPunishCountdown(remainingSeconds);
            if (remainingSeconds <= 0) {
                pkInProgress = false;
                LivingLog.debug(LOG_TAG, "惩罚结束");
                destroy();
                barView.onRightBarShow();
                if (countDownListener != null) {
                    countDownListener.onPunishmentOver(pkInfo);
                    countDownListener.onPunishmentEnd();
                }
                handler.postDelayed(interruptRunnable, 30000L);
                // resetPkState calls stopPunishmentTask, so the field is cleared after destroy()
                // has flagged this task.
                resetPkState();
                return;
            }

            handler.postDelayed(this, intervalMs);
        }

        private long getRemainingMs() {
            return punishDurationMs - (SystemClock.elapsedRealtime() - punishStartTime);
        }

        private void start() {
            destroyed = false;
            handler.post(this);
        }

        private void destroy() {
            destroyed = true;
        }

        public boolean isDestroyed() {
            return destroyed;
        }
    }

    /**
     * Orders the entry with the host's own uid first, and otherwise by ascending linkid. Without a
     * host anchor bean, only linkid is used.
     */
    class PkInfoComparator implements Comparator {
        private PkInfoComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePkInfo((PkinfoBean) o1, (PkinfoBean) o2);
        }

        public int comparePkInfo(PkinfoBean o1, PkinfoBean o2) {
            if (hostCallback != null && hostCallback.getAnchorBean() != null) {
                AuchorBean anchorBean = hostCallback.getAnchorBean();
                if (TextUtils.equals(anchorBean.getUid(), o1.getUid())) {
                    return -1;
                } else if (TextUtils.equals(anchorBean.getUid(), o2.getUid())) {
                    return 1;
                }
            }
            return o1.getLinkid() <= o2.getLinkid() ? -1 : 1;
        }
    }

    /**
     * Forwards barType to setBarProgress; without a bar it does nothing.
     */
    public void setBarMode(int barType) {
        if (barView == null) {
            return;
        }
        barView.setBarProgress(barType);
    }

    public LinkPkGetPkInfoBean getPkInfo() {
        return pkInfo;
    }

    public void setManager(LianmaiPkManager mgr) {
        this.manager = mgr;
    }

    private LianmaiPkManager getManager() {
        return manager;
    }

    public LianmaiPkHostCallback getHostCallback() {
        return hostCallback;
    }

    private LianmaiPkViewCtrl getBarController() {
        return barView;
    }

    /**
     * If the current user is in a PK, shows a toast and stops; otherwise calls setMicState(userId,
     * true) on the given manager.
     */
    public static void sendGiftToPlayer(LianmaiPkManager mgr, String userId) {
        boolean isInPk = mgr.isUidInPk(UserUtils.getUserId());
        LivingLog.e(LOG_TAG, "自己是否正在PK:" + isInPk);
        if (isInPk) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.link_pk_player_cant_gift);
            return;
        }
        mgr.setMicState(userId, true);
    }

    /**
     * Builds a fresh bar for the current orientation and registers it with the activity, which
     * must be a BaseFragmentActivity for the cast. The bar starts ready to slide in on the host
     * side, and attaching it to the host is left to the caller.
     */
    private LianmaiPkBarView createPkBar(Activity activity) {
        LianmaiPkBarView barView = new LianmaiPkBarView();
        ((BaseFragmentActivity) activity).registerViewController(barView);
        LivingLog.debug(LOG_TAG, "当前屏幕方向：", Utils.isPortrait(activity));
        barView.setManager(manager);
        barView.init(activity, Utils.isPortrait(activity) ? R.layout.lianmai_pk_bar : R.layout.lianmai_pk_bar_land);
        barView.prepareSlideIn();
        barView.setHostSide(true);
        return barView;
    }

    /**
     * Sets the container's top margin by orientation. Its layout params must be
     * MarginLayoutParams.
     */
    public static void setInviteMargin(Activity activity, ViewGroup container) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int topMargin;
        if (Utils.isLandscape(activity)) {
            topMargin = DisplayUtils.getDimensionPixelSize(activity, R.dimen.link_pk_invited_margintop_landscape);
        } else {
            topMargin = DisplayUtils.getDimensionPixelSize(activity, R.dimen.link_pk_invited_margintop_portait);
        }
        layoutParams.topMargin = topMargin;
        container.setLayoutParams(layoutParams);
    }

    /** The bar leaves the host view; resumePk builds it again from the kept PK info. */
    public void pause() {
        if (hostCallback != null && barView != null) {
            hostCallback.removePkView(barView.getRootView());
        }
    }

    /** Shows the winner's and the loser's covers for the current scores. */
    public void showResult() {
        applyPkResult(false);
    }
}
