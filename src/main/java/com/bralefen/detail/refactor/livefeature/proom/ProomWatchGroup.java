/*
 * Handles a viewer going on the mic in a PROOM live room. Pushed link messages arrive through
 * handleLink, and an invitation opens LinkMicUpDialog. The link starts once the viewer accepts,
 * and onLinkReady starts it too if the viewer has already accepted. While an invitation is open,
 * timeoutActive stays true until the 40 second WeakHandler message, a decline or stopLinkMic
 * clears it. A Timer thread counts remainingSeconds down once a second and posts each redraw of
 * timeView to the UI thread, and stopLinkMic clears the link, the countdown and the dialogs held
 * in fields together.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomBeautifyPopupMenu;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomMicUpCtrlDialogManager;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicUpDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.TimeUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进入PROOM直播后，使用的该类
 */
public class ProomWatchGroup implements WeakHandler.IHandler {

    /**
     * Host callbacks; getActivity supplies the Activity that every dialog and popup here is built
     * on, so setListener must be called before any of them is shown.
     */
    public interface ProomGroupListener {
        Activity getActivity();
        boolean isAvailable();
    }

    private LinkMicGroup linkMicGroup;
    private ProomGroupListener listener;

    private LinkMicUpDialog linkMicUpDialog;

    private String liveId;
    private PRoomBeautifyPopupMenu beautifyMenu;
    private PRoomMicUpCtrlDialogManager micUpCtrlManager;
    private CustomDialogWithNotShowAgain notShowAgainDialog;

    private TextView timeView;
    /**
     * totalTime keeps the end time given to startCountdown and remainingSeconds the count still
     * left; the count is decremented on the Timer thread and read on the UI thread.
     */
    private long totalTime,remainingSeconds;
    private TimerTask timerTask;
    private Timer timer;

    // 缓存申请上麦
    private PRoomLinkBean pendingLinkBean;
    /**
     * Set only when the viewer accepts; tryStartLinkMic requires it, and showLinkMicUp resets it
     * to false for each new invitation.
     */
    private boolean micUpAccepted = false;
    // 上麦超时控制 40s后自动复位
    private boolean timeoutActive = false;
    /**
     * Posts message 0, which handleMessage turns into setTimeoutActive(false) so an invitation the
     * viewer never answers stops counting as active.
     */
    private Handler timeoutHandler = new WeakHandler(this);

    @Override
    public void handleMessage(Message msg) {
        // Any message clears the timeout, and message 0 is the only one this class sends.
        setTimeoutActive(false);
    }

    public void setLinkMicGroup(LinkMicGroup linkMicGroup) {
        this.linkMicGroup = linkMicGroup;
        this.linkMicGroup.setProomLinkListener(new LinkMicGroup.ProomLinkListener() {

            @Override
            public void onLinkReady() {
                // 开始连麦
                tryStartLinkMic();
            }

            @Override
            public void onLinkSync() {
                // An invitation cached in handleLink while the link was busy is applied once the
                // group syncs, then dropped so it is applied only once.
                if (pendingLinkBean != null) {
                    ProomWatchGroup.this.linkMicGroup.applyLinkBean(pendingLinkBean);
                    pendingLinkBean = null;
                }
            }
        });
    }

    public void setListener(ProomGroupListener listener) {
        this.listener = listener;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Type 165 goes to the invitation path and every other type goes to
     * linkMicGroup.handleLinkState; a null bean, a bean without a link, or any message that
     * arrives before setLinkMicGroup is dropped.
     */
    public void handleLink(PRoomLinkBean linkBean) {
        if (linkBean == null || linkBean.link == null) {
            return;
        }
        if (linkMicGroup != null) {
            // 165: the invitation to go on the mic, as the room's link pushes number it.
            if (linkBean.mType == 165) {
                // 申请上麦
                // 判断主播是否正在上麦
                if (linkBean.link.getExtra() != null && linkBean.link.getExtra().is_busy) {
                    // When the extra says is_busy, the invitation is kept for onLinkSync. The
                    // current link is then removed on the server and stopped locally, this user is
                    // taken off the linkers, and the busy state is shown. The invitation dialog
                    // below is shown whether or not the link was busy.
                    pendingLinkBean = linkBean;
                    // 主动发起取消上麦
                    ProomNetUtils.removeLink(linkMicGroup.getLinkId(), null);
                    linkMicGroup.stopLink();
                    linkMicGroup.removeLinker(UserUtilsLite.getUserId());
                    linkMicGroup.showBusyLink(linkBean);
                }
                showLinkMicUp(linkBean);
            } else {
                linkMicGroup.handleLinkState(linkBean);
            }
        }
    }

    public boolean isTimeoutActive() {
        return timeoutActive;
    }

    /**
     * Both branches first remove any pending message 0, so calling this with true again restarts
     * the full wait instead of queuing a second reset.
     */
    public void setTimeoutActive(boolean timeoutActive) {
        this.timeoutActive = timeoutActive;
        if (!timeoutActive) {
            timeoutHandler.removeMessages(0);
        } else {
            // 40秒后自动复位
            timeoutHandler.removeMessages(0);
            // 40000 ms, so an unanswered invitation resets timeoutActive after 40 seconds.
            timeoutHandler.sendEmptyMessageDelayed(0, 40000);
        }
    }

    // 弹窗通知连麦者准备打开麦直播
    private void showLinkMicUp(PRoomLinkBean linkBean) {
        // Invitations for another room are ignored; while liveId is still null, any non-null
        // liveid fails this check, so setLiveId has to come first.
        if (!TextUtils.equals(liveId, linkBean.liveid)) {
            return;
        }
        // 激活超时，40秒后自动复位
        setTimeoutActive(true);
        // The invitation's bean is applied only when the group holds none, so a bean the group
        // already holds is not replaced.
        if (!linkMicGroup.hasLinkBean()) {
            linkMicGroup.applyLinkBean(linkBean);
        }
        micUpAccepted = false;
        // The dialog is created once and reused, while its listener is installed again on every
        // invitation.
        if (linkMicUpDialog == null) {
            linkMicUpDialog = new LinkMicUpDialog(listener.getActivity());
        }
        linkMicUpDialog.setOnLinkMicUpListener(new LinkMicUpDialog.OnLinkMicUpListener() {
            @Override
            public void onAccept() {
                micUpAccepted = true;
                tryStartLinkMic();
            }

            @Override
            public void cancel() {
                // Declining clears the timeout and stops the local link. It then sends the
                // leave-mic request with an empty second argument and ignores the reply, and
                // notifies the group without waiting for that request.
                setTimeoutActive(false);
                linkMicGroup.stopLink();
                ProomNetUtils.leaveMic(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {

                    }
                });
                linkMicGroup.onLinkCanceled();
            }
        });
        linkMicUpDialog.showDialog(linkBean, 10);
        // Any running countdown is hidden once the invitation is on screen.
        hideCountdown();
    }

    /**
     *  尝试开始连麦 需要地主主播和连麦者都同意
     */
    private void tryStartLinkMic() {
        // Reached from onAccept and from onLinkReady. Only micUpAccepted and a group are checked,
        // so accepting starts the link at once and a later ready signal calls startLink again,
        // while a ready signal before acceptance does nothing.
        if (micUpAccepted && linkMicGroup != null) {
            linkMicGroup.startLink();
        }
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    /**
     * Timer.cancel leaves a Timer unusable and a cancelled TimerTask cannot be scheduled again, so
     * both are set to null here so that startCountdown builds new ones.
     */
    public void hideCountdown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeView != null) {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * 开始倒计时
     * @param endTime 结束时间
     * @param currentTime 当前时间
     */
    public void startCountdown(long endTime, long currentTime) {
        // The difference is counted down by one each 1000 ms tick, so both times must be in
        // seconds. For example, 1300 and 1000 give 300, which is shown at once and becomes 299 a
        // second later. A negative difference shows nothing, while zero still starts a countdown
        // that hides itself on the first tick.
        long leftTime = endTime - currentTime;
        if (leftTime < 0) return;

        totalTime = endTime;
        remainingSeconds = leftTime;
        // An existing timer and task are reused, and Timer.schedule throws IllegalStateException
        // for a task that is already scheduled, so a running countdown must be stopped with
        // hideCountdown before this is called again, as resyncCountdown does.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so the view is touched only through
                    // JobWorker.submitOnUiThread.
                    remainingSeconds--;
                    if (remainingSeconds <= 0) {
                        // 到0结束了
                        remainingSeconds = 0;
                        JobWorker.submitOnUiThread(new JobWorker.Task() {
                            @Override
                            public void onComplete(Object result) {
                                hideCountdown();
                            }
                        });
                    } else {
                        JobWorker.submitOnUiThread(new JobWorker.Task() {
                            @Override
                            public void onComplete(Object result) {
                                updateCountdownText();
                            }
                        });
                    }
                }
            };
        }
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
        }
        updateCountdownText();
        timer.schedule(timerTask, 1000, 1000);
    }

    // 更新时间显示
    private void updateCountdownText() {
        // timeView is used without a null check, so setTimeView must come before startCountdown. A
        // count of 3600 seconds or more gets a 60dp width and anything less gets 46dp: 3600 gives
        // 60dp and 3599 gives 46dp.
        ViewGroup.LayoutParams params = timeView.getLayoutParams();
        if (remainingSeconds >= 3600) {
            params.width = DisplayUtils.dp2px(60);
        } else {
            params.width = DisplayUtils.dp2px(46);
        }
        timeView.setLayoutParams(params);
        timeView.setText(TimeUtils.formatDurationClock(remainingSeconds));
    }

    /**
     * 停止连麦，包括
     * 1.取消定时器
     * 2.取消计时控件显示
     * 3.取消弹窗
     */
    public void stopLinkMic() {
        // An active link is stopped locally, and the leave-mic request goes out only while the
        // group is still applying. release then runs in either case before the timeout, the cached
        // invitation, the countdown and the dialogs are cleared.
        if (linkMicGroup != null) {
            if (linkMicGroup.isLinking()) {
                linkMicGroup.stopLink();
            }
            if (linkMicGroup.isApplying()) {
                ProomNetUtils.leaveMic(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {

                    }
                });
            }
            linkMicGroup.release();
        }
        setTimeoutActive(false);
        pendingLinkBean = null;
        hideCountdown();
        dismissDialogs();
    }

    public void showBeautifyMenu(View beautifyBtn) {
        if (beautifyMenu == null) {
            beautifyMenu = new PRoomBeautifyPopupMenu(listener.getActivity(), 
                    new PRoomBeautifyPopupMenu.ItemClickListener() {
                        @Override
                        public void onBeautyClick() {
                        }

                        @Override
                        public void onFaceuClick() {
                        }

                        @Override
                        public void onStickerClick() {

                        }

                        @Override
                        public void onGestureClick() {

                        }
                    }
            );
        }
        beautifyMenu.showAboveView(beautifyBtn);
    }

    /**
     * 监测贵族隐身权限
     */
    public void checkNobleInvisible() {
        // The allowed and skipped outcomes both open the mic control dialog, and a rejection opens
        // nothing.
        NobleInvisibleHelper.getInstance().checkAndShow(listener.getActivity(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onAllowed() {
                showMicUpCtrlDialog();
            }

            @Override
            public void onSkipped() {
                showMicUpCtrlDialog();
            }

            @Override
            public void onRejected() {

            }
        });
    }

    private void showMicUpCtrlDialog() {
        if (micUpCtrlManager == null) {
            micUpCtrlManager = new PRoomMicUpCtrlDialogManager();
        }
        // Switching camera or mirroring closes all dialogs held here, while closing first asks for
        // confirmation through showEndDialog.
        micUpCtrlManager.show(listener.getActivity(), new PRoomMicUpCtrlDialogManager.OnPRoomMicUPListener() {
                    @Override
                    public void onSwitchCamera() {
                        dismissDialogs();
                    }

                    @Override
                    public void onMirror() {
                        dismissDialogs();
                    }

                    @Override
                    public void onClose() {
                        showEndDialog();
                    }
                },
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        );
    }

    public void dismissDialogs() {
        if (micUpCtrlManager != null) {
            micUpCtrlManager.dismissDialog();
        }
        if (beautifyMenu != null) {
            beautifyMenu.dismissPopup();
        }
        if (linkMicUpDialog != null) {
            linkMicUpDialog.dismiss();
        }
    }

    /**
     * A confirmation that touching outside cannot dismiss. OK closes the dialogs held in fields
     * and sends the leave-mic request, ignoring the reply, and cancel does nothing; neither branch
     * calls stopLink.
     */
    void showEndDialog() {
        CustomDialogNew dialog = new CustomDialogNew(listener.getActivity());
        dialog.setContent("表演中，确定结束？");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                dismissDialogs();
                ProomNetUtils.leaveMic(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {

                    }
                });
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    public void stopProomGroup() {
        stopLinkMic();
    }

    public boolean isLinkMicActive() {
        // True from an invitation until its timeout is cleared, or while the group reports a live
        // link.
        return timeoutActive || (linkMicGroup != null && linkMicGroup.isLinked());
    }

    /**
     * Restarts the countdown only when the server leaves less time than is shown locally, stopping
     * the old timer first. For example, totalTime 1000 and serverTime 950 give 50, so a local 60
     * is reset to 50, while a local 40 is kept.
     */
    public void resyncCountdown(long serverTime) {
        // 本地时间慢了，需要重新计算
        if (totalTime - serverTime < remainingSeconds) {
            hideCountdown();
            startCountdown(totalTime, serverTime);
        }
    }
}
