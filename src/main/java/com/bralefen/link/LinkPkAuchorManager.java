/*
 * Runs the anchor's side of link PK battles on top of the base link manager: inviting a friend,
 * random matching, accepting invites, starting, finishing and restarting a PK, and laying out
 * guest video views for each phase. Dialog callbacks, LinkNetUtils responses and outside calls for
 * push and stream events all read and write one shared state: pkStatus plus the quickPk,
 * isInvitePk, isRandomPk, isPkAgain, randomPkMatched, linkConnected and pkInProgress flags. Each
 * waiting phase arms a delayed message on a WeakHandler, and handleMessage turns an expired wait
 * into a reset of that state and the visible views. A quick PK starts only once a QuickPkInfo is
 * stored and the link channel reports connected, through tryQuickStartPk and quickStartLinkPk.
 * LinkPkManager holds the current PK and is created by setPkListener, which must run before
 * finishPkRequest is used.
 */
package com.bralefen.link;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.InviteLinkBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.PKMatchBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.lianmaipk.dialog.PkAgainDialog;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.GiftPkInviteDialog;
import com.prinono.zego.widgets.GiftPkOngoingDialog;
import com.prinono.zego.widgets.LinkVideoView;
import com.prinono.zego.widgets.PKFightDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler messages come back through IHandler.handleMessage, and the invite and ongoing dialogs
 * report user actions through the two listener interfaces, so one instance owns all PK timers and
 * dialog outcomes.
 */
public class LinkPkAuchorManager extends LinkAuchorManager implements WeakHandler.IHandler, GiftPkInviteDialog.PKLinkInviteListener, GiftPkOngoingDialog.PKOngoingFinishCallback {

    private static String TAG = "LinkPkAuchorManager";

    /**
     * Delays in milliseconds for the handler messages below. The random match waits 50 s for an
     * opponent, a found match gets 20 s (QUICK_PK_TIMEOUT_MS) to turn into a PK, and a sent invite
     * gets 15 s before the state is reset.
     */
    private static final int RANDOM_MATCH_TIMEOUT_MS = 50000;
    private static final int INVITE_TIMEOUT_MS = 15000;
    private static final int INVITED_TIMEOUT_MS = 20000;
    /**
     * Used only when tryQuickStartPk is asked to retry; when it fires, the start is tried once
     * more without a retry and then given up.
     */
    private static final int INVITE_CONNECT_TIMEOUT_MS = 15000;
    /**
     * Armed by startPkStartTimeout and cleared only by onPkStart with startImmediately, so a PK
     * that does not start within 18 s drops back to idle.
     */
    private static final int START_TIMEOUT_MS = 18000;
    private static final int QUICK_PK_TIMEOUT_MS = 20000;
    private static final int INVITE_START_TIMEOUT_MS = 20000;

    /**
     * Handler message ids; each one has a matching case in handleMessage, and some share one case
     * there.
     */
    private static final int MSG_RANDOM_PK_TIMEOUT = 0x90001;
    private static final int MSG_PK_RESET = 0x90002;
    private static final int MSG_PK_INVITE_TIMEOUT = 0x90003;
    private static final int MSG_PK_INVITE_CONNECT_TIMEOUT = 0x90004;
    private static final int MSG_LINK_PK_START_TIMEOUT = 0x90005;
    private static final int MSG_PK_INVITED_TIMEOUT = 0x90006;
    private static final int MSG_INVITE_PK_START_TIMEOUT = 0x90007;
    private static final int MSG_PK_MATCHED_TIMEOUT = 0x90008;   //匹配超时

    /**
     * Values of pkStatus. setPkStatus refuses some moves back to an earlier phase, while other
     * methods assign the field directly.
     */
    public static final int PK_STATUS_IDLE = 0;
    public static final int PK_STATUS_INVITING = 1;
    public static final int PK_STATUS_INVITED = 2;
    public static final int PK_STATUS_CONNECTED = 3;
    public static final int PK_STATUS_ONGOING = 4;
    public static final int PK_STATUS_WAITING = 5;
    public static final int PK_STATUS_RESERVED = 6;
    public static final int PK_STATUS_RANDOM_MATCHING = 11;
    public static final int PK_STATUS_REJECTED = 12;    //PK拒绝
    public static final int PK_STATUS_RANDOM_WAIT = 13; //匹配超时
    public static final int PK_STATUS_RANDOM_MATCHED = 14;  //匹配成功

    /**
     * Each dialog is built lazily on first use and reused afterwards; ongoingDialog is shared by
     * the inviting, matching, matched and in-PK views.
     */
    private GiftPkInviteDialog inviteDialog2;
    private GiftPkOngoingDialog ongoingDialog;
    private PkAgainDialog pkAgainDialog;
    private LinkPkManager pkManager;
    private LianmaiPkController lianmaiPkController;
    /**
     * Stored by onPushPkMatched; matchedAuchor is the opponent shown by the inviting dialog, and
     * quickPkInfo holds the data a quick PK needs to start.
     */
    private PushPKMatchBean pushPkMatchBean;
    private AuchorBean matchedAuchor;
    private QuickPkInfo quickPkInfo;
    private PKFightDialog fightDialog;

    /**
     * Set by onPkStart and cleared by onPkFinish and resetPkState; it keeps a second start from
     * running and decides whether tryResumePk and stopLianmaiPk act.
     */
    private boolean pkInProgress = false;
    private boolean isInvitePk = false;
    private boolean isRandomPk = false;
    private boolean isPkAgain = false;
    /**
     * True once the link channel reports connected; together with quickPkInfo it gates the quick
     * PK start, and it is cleared after each start attempt or reset.
     */
    private boolean linkConnected = false;
    private boolean quickPk = false;
    /**
     * Posts back to this instance's handleMessage; release clears every pending message and
     * runnable on it.
     */
    private WeakHandler handler = new WeakHandler(this);
    private int pkStatus = PK_STATUS_IDLE;
    private boolean randomPkMatched = false;
    /**
     * PK type from the last confirmed friend invite, passed to the manager by
     * startPkInviteRequest; it starts at 1 until onInviteConfirmed replaces it.
     */
    private int pkType = 1;

    public LinkPkAuchorManager(Context context, String liveId) {
        super(context, liveId);
    }

    //显示或关闭PK对战弹框
    public void getAbTestTailNumbers() {
        // The dialog is created once; the cast requires context to be an Activity, or a
        // ClassCastException is thrown here.
        if (fightDialog == null) {
            fightDialog = new PKFightDialog(context);
            fightDialog.setOwnerActivity((Activity) context);
            fightDialog.setInviteListener(this);
        }
        // Toggle: calling again while the dialog shows closes it instead of reloading it.
        if (fightDialog.isShowing()) {
            fightDialog.dismiss();
        } else {
            fightDialog.showForRelate(liveId);
        }
    }

    public void showPkPanel() {
        // Picks what tapping the PK entry shows from pkStatus. An idle anchor with no links gets
        // the invite dialog; an idle anchor with links falls to the last branch. For example,
        // status INVITED with no matchedAuchor but randomPkMatched true shows the hidden matching
        // view rather than a toast.
        if (pkStatus == PK_STATUS_IDLE && !hasLinks()) {
            inviteDialog();
        } else if (pkStatus == PK_STATUS_INVITING) {
            //邀请中   弹框显示邀请连麦
            if (this.matchedAuchor != null) {
                showOngoingDialogForAuchors(UserUtils.getUserBean(), matchedAuchor);
            } else {
                ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_invitations, new Object[0]));
            }
        } else if (pkStatus == PK_STATUS_INVITED) {
            if (this.matchedAuchor != null) {
                showOngoingDialogForAuchors(UserUtils.getUserBean(), matchedAuchor);
            } else if (this.randomPkMatched) {
                showPkEndDialog();
            } else {
                ToastUtils.showToast(context, StringUtils.getString(R.string.link_invited_to_start_pk, new Object[0]));
            }
        } else if (pkStatus == PK_STATUS_CONNECTED) {
            if (this.matchedAuchor != null) {
                showOngoingDialogForAuchors(UserUtils.getUserBean(), matchedAuchor);
            } else if (this.randomPkMatched) {
                showPkEndDialog();
            } else {
                ToastUtils.showToast(context, StringUtils.getString(R.string.link_connected_to_start_pk, new Object[0]));
            }
        } else if (pkStatus == PK_STATUS_ONGOING) {
            // Set whenever a dialog is opened, so the fallback toast below appears only when
            // neither the PK-again countdown nor the ongoing PK view could be shown.
            boolean shown = false;
            if (pkAgainDialog != null && pkAgainDialog.hasCountdownLeft()) {
                shown = true;
                pkAgainDialog.show();
            } else {
                if (pkManager != null) {
                    LinkPkGetPkInfoBean curPk = pkManager.getCurrentPk();
                    if (curPk != null) {
                        AuchorBean selfAuthor = null;
                        AuchorBean otherAuthor = null;
                        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfos = curPk.getPkInfoList();
                        String uid = UserUtils.getUserId();
                        boolean selfStart = true;
                        // Both sides are resolved only when the PK has exactly two entries; any
                        // other count leaves both anchors null and ends in a toast. Trace: if the
                        // user's uid is not the second entry's, the swap makes selfAuthor the
                        // second and otherAuthor the first, and the call below passes them
                        // reversed. The dialog's first argument is therefore the first entry, or
                        // the second when the uid matches the second. selfStart is true when that
                        // entry's getNo() is 1.
                        if (pkInfos != null && pkInfos.size() == 2) {
                            LinkPkGetPkInfoBean.ContextBean.PkinfoBean firstInfo = pkInfos.get(0);
                            LinkPkGetPkInfoBean.ContextBean.PkinfoBean secondInfo = pkInfos.get(1);
                            if (firstInfo != null && firstInfo.getAuchorBean() != null) {
                                selfAuthor = firstInfo.getAuchorBean();
                            }
                            if (secondInfo != null && secondInfo.getAuchorBean() != null) {
                                otherAuthor = secondInfo.getAuchorBean();
                            }
                            //判断己方
                            if (!TextUtils.equals(uid, secondInfo.getUid())) {
                                AuchorBean temp = selfAuthor;
                                selfAuthor = otherAuthor;
                                otherAuthor = temp;
                                if (firstInfo.getNo() == 1) {
                                    selfStart = true;
                                } else {
                                    selfStart = false;
                                }
                            } else {
                                if (secondInfo.getNo() == 1) {
                                    selfStart = true;
                                } else {
                                    selfStart = false;
                                }
                            }
                        }
                        if (otherAuthor != null && selfAuthor != null) {
                            shown = true;
                            showOngoingDialog(otherAuthor, selfAuthor, selfStart);
                        }
                    }
                }
                if (!shown) {
                    if (isPkAgain) {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.link_prepare_pk_again, new Object[0]));
                    } else {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_end, new Object[0]));
                    }
                }
            }
        } else if (pkStatus == PK_STATUS_RANDOM_MATCHING) {
            //正在随机匹配PK， 弹框显示匹配页面
            showRejectTip();
        } else if (pkStatus == PK_STATUS_RANDOM_MATCHED) {
            //已匹配PK成功  显示PK页面
            showPkEndDialog();
        } else if (pkStatus == PK_STATUS_WAITING) {
            // A waiting anchor who is already in a PK link sees the prepare dialog, in landscape
            // for both of its flags; otherwise the link list opens.
            if (isPkLinking()) {
                if (prepare != null) {
                    prepare.showDialog(isLandscape(), isLandscape());
                }
            } else {
                showLinkList();
            }
        } else {
            // Covers idle with links and every status without its own branch (waiting after a
            // random timeout, rejected, reserved). A quick PK shows nothing here.
            if (!quickPk) {
                //普通连麦照常显示
                if (linkPkPrepareListener != null) {
                    linkPkPrepareListener.canStartPk();
                }
            }
        }
    }

    public void inviteDialog() {
        if (inviteDialog2 == null) {
            inviteDialog2 = new GiftPkInviteDialog(context);
            inviteDialog2.setInviteListener(this);
        }
        // Toggle like the fight dialog; when opened it loads the invite list for the current live
        // id.
        if (inviteDialog2.isShowing()) {
            inviteDialog2.dismiss();
        } else {
            inviteDialog2.showForLink(getLiveId());
        }
    }

    public void showOngoingDialog(AuchorBean selfAuchor, AuchorBean otherAuchor, boolean selfStart) {
        // The four show methods below share ongoingDialog, so calling any of them while it is open
        // only dismisses it, whatever content it holds, and a second tap is needed to show the new
        // view.
        if (ongoingDialog == null) {
            ongoingDialog = new GiftPkOngoingDialog(context, this);
        }

        if (ongoingDialog.isShowing()) {
            ongoingDialog.dismiss();
        } else {
            ongoingDialog.showPk(selfAuchor, otherAuchor, selfStart);
        }
    }

    public void showRejectTip() {
        if (ongoingDialog == null) {
            ongoingDialog = new GiftPkOngoingDialog(context, this);
        }
        if (ongoingDialog.isShowing()) {
            ongoingDialog.dismiss();
        } else {
            ongoingDialog.showMatching();
        }
    }

    public void showPkEndDialog() {
        if (ongoingDialog == null) {
            ongoingDialog = new GiftPkOngoingDialog(context, this);
        }

        if (ongoingDialog.isShowing()) {
            ongoingDialog.dismiss();
        } else {
            ongoingDialog.showMatchingHidden();
        }
    }

    public void showOngoingDialogForAuchors(AuchorBean selfAuchor, AuchorBean otherAuchor) {

        if (ongoingDialog == null) {
            ongoingDialog = new GiftPkOngoingDialog(context, this);
        }
        if (ongoingDialog.isShowing()) {
            ongoingDialog.dismiss();
        } else {
            ongoingDialog.showInviting(selfAuchor, otherAuchor);
        }
    }

    private void dismissOngoingDialogIfReady() {
        // Only a matching or inviting dialog closes when a PK starts; one showing the PK stays.
        if (ongoingDialog != null && ongoingDialog.isShowing() && ongoingDialog.isPkActive()) {
            ongoingDialog.dismiss();
        }
    }

    public void resetPkLayout() {
        // A normal link PK in portrait goes back to the unequal layout with zoom and drag
        // re-enabled. A quick PK instead drops the link state of the first view whose guest is not
        // the current user; the loop stops after that one view.
        if (!quickPk) {
            if (!isLandscape()) {
                if (layoutManager != null) {
                    layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
                    enableVideoZoomDrag();
                }
            }
        } else {
            //清除主播PK
            if (videoViews != null) {
                String selfUid = UserUtils.getUserId();
                for (LinkVideoView linkVideoView : videoViews) {
                    SlaveLink link = linkVideoView.getSlaveLink();
                    if (link != null && link.getGuest() != null) {
                        String idTemp = link.getGuest().getUid();
                        if (!TextUtils.equals(selfUid, idTemp)) {
                            updateLinkState(link.getGuest().getUid(), false);
                            break;
                        }
                    }
                }
            }
        }
        //重置布局状态
        boolean land = isLandscape();
        // Every view loses its PK overlay. In landscape the close button is always hidden; in
        // portrait, during a PK link, only the current guest's view keeps it, otherwise all views
        // show it.
        for (LinkVideoView videoView : videoViews) {
            if (videoView != null) {
                videoView.resetPkView();
                if (isPkLinking()) {
                    if (isCurrentGuest(videoView.getSlaveLink())) {
                        videoView.setCloseVisible(land ? View.GONE : View.VISIBLE);
                    } else {
                        videoView.setCloseVisible(View.GONE);
                    }
                } else {
                    videoView.setCloseVisible(land ? View.GONE : View.VISIBLE);
                }
            }
        }
        LianmaiPkVideoCoverView pkCoverView = getPkCoverView();
        if (pkCoverView != null) {
            pkCoverView.setMirror(false);
        }
        // Runs last, so every flag and pkStatus is idle after the views have been rebuilt from the
        // old state.
        resetPkState();
    }

    private void enableVideoZoomDrag() {
        // Zoom and drag return to every view with a link; close buttons follow orientation, hidden
        // in landscape and shown in portrait.
        List<LinkVideoView> views = getVideoViewsWithGuest();
        if (views != null) {
            for (LinkVideoView view : views) {
                view.setSupportZoom(true);
                view.setSupportDrag(true);
            }

            if (isLandscape()) {
                hideCloseViews();
            } else {
                showCloseViews();
            }
        }
    }

    private void hideCloseViews() {
        setCloseViewsVisible(View.GONE);
    }

    private void showCloseViews() {
        setCloseViewsVisible(View.VISIBLE);
    }

    private void setCloseViewsVisible(int visibility) {
        List<LinkVideoView> views = getVideoViewsWithGuest();
        if (views != null) {
            for (LinkVideoView view : views) {
                view.setCloseVisible(visibility);
            }
        }
    }

    private void disableVideoZoomDrag() {
        List<LinkVideoView> views = getVideoViewsWithGuest();
        if (views != null) {
            for (LinkVideoView view : views) {
                view.setSupportZoom(false);
                view.setSupportDrag(false);
            }
            hideCloseViews();
        }
    }

    /**
     * Returns null only when videoViews is null, otherwise a new list, possibly empty, of the
     * non-null views that have a SlaveLink; callers treat null and empty alike.
     */
    private List<LinkVideoView> getVideoViewsWithGuest() {
        if (videoViews == null) {
            return null;
        }
        List<LinkVideoView> views = new ArrayList<>();
        for (LinkVideoView videoView : videoViews) {
            if (videoView != null) {
                SlaveLink link = videoView.getSlaveLink();
                if (link != null) {
                    views.add(videoView);
                }
            }
        }
        return views;
    }

    public void onPkCloseClick() {
        // Only three statuses react: an ongoing PK asks the server to stop it, and both matching
        // states go through onMatchFinished, which itself decides whether the server match is
        // cancelled or only a toast is shown.
        if (pkStatus == PK_STATUS_ONGOING) {
            finishPkRequest();
        } else if (pkStatus == PK_STATUS_RANDOM_MATCHING) {
            onMatchFinished();
        } else if (pkStatus == PK_STATUS_RANDOM_MATCHED) {
            onMatchFinished();
        }
    }

    /**
     * True only while matching or fighting; the waiting, inviting, invited and connected phases
     * return false.
     */
    public boolean isInPk() {
        return pkStatus == PK_STATUS_ONGOING
                || pkStatus == PK_STATUS_RANDOM_MATCHING
                || pkStatus == PK_STATUS_RANDOM_MATCHED;
    }

    @Override
    public void onPkFinished() {
        //显示Dialog
        CustomDialogNew cdn = new CustomDialogNew(context);
        cdn.setTitleText(StringUtils.getString(R.string.link_gift_pking, new Object[0]));
        cdn.setContentText(StringUtils.getString(R.string.link_confirm_finish_pk, new Object[0]));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object o) {

            }

            @Override
            public void onCLickOk() {
                finishPkRequest();
            }
        });
        cdn.show();
    }

    private void finishPkRequest() {
        // Needs pkManager set by setPkListener. Without a current PK, a PK list or a pkid it only
        // shows a toast and sends nothing. Success shows a toast and changes no local state here;
        // a failure toast appends the server message after a comma.
        LinkPkGetPkInfoBean info = pkManager.getCurrentPk();
        if (info == null || info.getPkInfoList() == null) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_end, new Object[0]));
            return;
        }
        final String pkId = info.getPkid();
        if (TextUtils.isEmpty(pkId)) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_param_error, new Object[0]));
            return;
        }
        LinkNetUtils.stopPk(pkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean object) {
                if (object != null && object.errno == 0) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_finish_success, new Object[0]));
                }
            }

            @Override
            public void onAsyncResponse(BaseBean object) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean object) {
                ToastUtils.showToast(context, StringUtils.getString(R.string.link_pk_finish_fail, new Object[0]) + "," + message);
            }
        });
    }

    @Override
    public void onMatchFinished() {
        // Cancelling is refused with a toast once the match has progressed: invited, connected, or
        // a push already reported a match. Only then is the server asked to cancel.
        LogManager.getInstance().writeLog(TAG + ", onClosePkMatch(), mPkStatus:" + pkStatus + ", mRandomPkMatched:" + randomPkMatched);
        if (pkStatus == PK_STATUS_INVITED) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_invited_to_start_pk, new Object[0]));
            return;
        }

        if (pkStatus == PK_STATUS_CONNECTED) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_connected_to_start_pk, new Object[0]));
            return;
        }
        if (randomPkMatched) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_march_success_to_start_pk, new Object[0]));
            return;
        }
        LinkNetUtils.cancelMatchPk(liveId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean object) {
                // Local state changes only after the server confirms with errno 0: the 50 s match
                // timer is dropped and the posted MSG_PK_RESET clears the views. A failed request
                // leaves the matching state as it was.
                if (object != null && object.errno == 0) {
                    handler.removeMessages(MSG_RANDOM_PK_TIMEOUT);
                    handler.sendEmptyMessage(MSG_PK_RESET);
                    pkStatus = PK_STATUS_IDLE;
                    quickPk = false;
                }
            }

            @Override
            public void onAsyncResponse(BaseBean object) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean object) {

            }
        });
    }


    //获取 pk对方的信息
    private LinkPkGetPkInfoBean.ContextBean.PkinfoBean findOtherPkInfo() {
        // Returns the first non-null entry whose uid differs from the current user, or null when
        // there is no current PK or no such entry.
        if (pkManager != null && pkManager.getCurrentPk() != null) {
            List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoBeanList = pkManager.getCurrentPk().getPkInfoList();
            String uid = UserUtils.getUserId();
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean otherPkInfo = null;
            for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean : pkInfoBeanList) {
                if (pkInfoBean != null) {
                    if (!TextUtils.equals(uid, pkInfoBean.getUid())) {
                        otherPkInfo = pkInfoBean;
                        break;
                    }
                }
            }
            return otherPkInfo;
        }
        return null;
    }

    /**
     * True when any entry of the PK has the current user's uid; a null bean or null list gives
     * false.
     */
    public boolean hasSelfInPk(LinkPkGetPkInfoBean info) {
        if (info == null || info.getPkInfoList() == null) {
            return false;
        }
        boolean has = false;
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> infoList = info.getPkInfoList();
        String uid = UserUtils.getUserId();
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : infoList) {
            if (bean != null) {
                if (TextUtils.equals(uid, bean.getUid())) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Records the pushed match only; pkStatus and views are not touched. randomPkMatched later
     * blocks cancelling in onMatchFinished and picks the matched view in showPkPanel.
     */
    public void onPushPkMatched(PushPKMatchBean matchBean) {
        this.pushPkMatchBean = matchBean;
        this.isRandomPk = true;
        randomPkMatched = true;
    }

    public void startLinkPk(SlaveLink info, boolean quick, LivePkPermissionListener permissionListener, boolean liveLandscape) {
        // A quick link request is ignored while an invite PK is pending, so the invite flow keeps
        // its state.
        if (quick) {
            if (isInvitePk) {
                return;
            }
        }
        this.quickPk = quick;
        this.isPkAgain = false;
        showInvite(info, quickPk, permissionListener, liveLandscape);
    }

    @Override
    protected void onPkFinished2() {
        tryResumePk();
    }

    /**
     * Stops a still-running link PK only when no PK is in progress here, and returns true only
     * when it did so; onPkAuchorRefused relies on that result.
     */
    private boolean tryResumePk() {
        boolean resumed = false;
        if (!pkInProgress && isLianmaiPkRunning()) {
            stopLianmaiPk();
            resumed = true;
        }
        return resumed;
    }

    public boolean isLianmaiPkRunning() {
        return lianmaiPkController != null && lianmaiPkController.isLianmaiPking();
    }


    @Override
    protected void onLinkResult(boolean agreed, SlaveLink link) {
        // An accepted quick link waits up to 20 s for the PK with status INVITING and the guest as
        // opponent; the view appears at once only in portrait. A refusal, or a non-quick link,
        // only clears quickPk.
        if (agreed && quickPk) {
            handler.removeMessages(MSG_PK_INVITED_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_PK_INVITED_TIMEOUT, INVITED_TIMEOUT_MS);
            pkStatus = PK_STATUS_INVITING;
            if (link != null) {
                this.matchedAuchor = link.guest;
            }
            if (!isLandscape()) {
                showSlaveLinkView(link);
            }
        } else {
            this.quickPk = false;
        }
    }

    @Override
    protected void onInviteResult(boolean agreed) {
        // The quick flag and status return to idle before the base class handles the answer.
        quickPk = false;
        pkStatus = PK_STATUS_IDLE;
        super.onInviteResult(agreed);
    }

    @Override
    public void onInviteConfirmed(SlaveLink link, PKCompetitionInviteInfo info) {
        EventAgentWrapper.onEvent(context, "live_pk_invite_friends");
        this.isPkAgain = false;
        // Without a link or its author nothing happens, not even pkType. A link without a guest
        // gets its author as guest, because later steps read the opponent from the guest.
        if (link != null && link.author != null) {
            LogManager.getInstance().writeLog("---onPkLinkInvite, last pk_type:" + pkType + ", new pk_type:" + link.pk_type);
            pkType = link.pk_type;
            if (link.guest == null) {
                link.guest = link.author;
            }
            this.quickPk = true;
            // The LinkPkEvent with 1 is posted before the link action starts; onRandomMatch posts
            // the same event as sticky.
            EventBusManager.getInstance().getEventBus().post(new LinkPkEvent(1));
            handleLinkAction(link, "friend", info);
        }
    }

    @Override
    protected void resetView(LinkVideoView linkVideoView) {
        super.resetView(linkVideoView);
        // Only when the last link goes away in portrait does the layout return to unequal size and
        // the PK state reset; removing one of several links keeps both.
        if (!isLandscape() && !hasLinks()) {
            if (layoutManager != null) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
            }
            resetPkState();
        }
    }

    /**
     * Clears every PK flag and the stored quick PK info but not linkConnected, matchedAuchor or
     * any pending handler message.
     */
    private void resetPkState() {
        quickPk = false;
        pkStatus = PK_STATUS_IDLE;
        isInvitePk = false;
        isRandomPk = false;
        isPkAgain = false;
        pkInProgress = false;
        randomPkMatched = false;
        quickPkInfo = null;
    }

    @Override
    public void hideUserView(String uid) {
        super.hideUserView(uid);
        // During a quick PK the hidden user's view gets the current status again so its PK overlay
        // stays correct.
        if (quickPk) {
            LinkVideoView view = getViewByUid(uid);
            if (view != null) {
                view.setPKStatus(pkStatus);
            }
        }
    }

    public boolean isQuickPk() {
        return this.quickPk;
    }

    public boolean isPkAgainMode() {
        return isPkAgain;
    }

    @Override
    public void sendInviteRequest(final String liveId, final SlaveLink link, PKCompetitionInviteInfo pkInfo) {
        // The quick path needs competition info; without it the invite goes through the base class
        // as a plain link request after the PK flags are cleared.
        if (quickPk && pkInfo != null) {
            // Only one PK flow may run at a time: a pending invite PK, random PK or random
            // matching refuses a second invite.
            if (isInvitePk || isRandomPk || pkStatus == PK_STATUS_RANDOM_MATCHING || pkStatus == PK_STATUS_RANDOM_MATCHED) {
                ToastUtils.showToast(context, StringUtils.getString(R.string.link_gift_pking_cant_invite_link, new Object[0]));
                return;
            }
            // The flags are cleared before the network check, so even an invite that fails with no
            // network leaves the old opponent and modes cleared.
            matchedAuchor = null;
            isRandomPk = false;
            isInvitePk = false;
            isPkAgain = false;
            randomPkMatched = false;
            if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_pk_none_network);
                return;
            }
            // Argument order follows the request: the anchor's own live id, the invitee's uid, the
            // invitee's live id as text, the passed live id, then the PK time, themes, bonus and
            // the link's pk_type.
            LinkNetUtils.invitePk(getLiveId(), link.getAuthor().getUid(), (link.getLiveid() + ""), liveId, true, pkInfo.pkTime, pkInfo.pkTheme, pkInfo.punishTheme, pkInfo.pkBonus, link.pk_type, new ModelRequestListener<InviteLinkBean>() {

                @Override
                public void onResponse(InviteLinkBean object) {
                    if (object != null) {
                        if (object.errno != 0) {
                            ToastUtils.showToast(context, object.errmsg);
                        } else {
                            // The invite id from the server is kept on the link. The layout is
                            // switched before setLink, then the new layout is attached so the
                            // invitee's view lands in it.
                            link.inviteid = object.getInviteid();
                            if (link.guest == null) {
                                link.guest = link.author;
                            }
                            handler.removeMessages(MSG_PK_INVITE_TIMEOUT);
                            isInvitePk = true;
                            pkStatus = PK_STATUS_INVITING;

                            if (layoutManager != null) {
                                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
                            }

                            setLink(link, true);

                            if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
                                layoutManager.getCurrentLayout().onAttach();
                            }

                            if (inviteDialog2 != null && inviteDialog2.isShowing()) {
                                inviteDialog2.dismiss();
                            }
                            // The 15 s invite timeout is armed only after the old one was removed
                            // above, so a repeated invite restarts the wait instead of leaving two
                            // timers.
                            handler.sendEmptyMessageDelayed(MSG_PK_INVITE_TIMEOUT, INVITE_TIMEOUT_MS);
                            matchedAuchor = link.getGuest();
                            ToastUtils.showToast(context, StringUtils.getString(R.string.link_invite_be_sent, new Object[0]));
                        }
                    }
                    // The list is refreshed on every response, including an error or a null body,
                    // so its invite buttons reflect the server.
                    if (listDialog != null && listDialog.isShowing()) {
                        listDialog.loadLinkList();
                    }
                }

                @Override
                public void onAsyncResponse(InviteLinkBean object) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String message, InviteLinkBean object) {
                    // A failed request only ends quick mode; pkStatus and the flags cleared above
                    // stay as they are.
                    quickPk = false;
                    String errorMsg = message;
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = StringUtils.getString(R.string.link_pk_request_failure, new Object[0]);
                    }
                    ToastUtils.showToast(context, errorMsg);
                }
            });
        } else {
            this.quickPk = false;
            matchedAuchor = null;
            isRandomPk = false;
            isInvitePk = false;
            isPkAgain = false;
            randomPkMatched = false;
            super.sendInviteRequest(liveId, link, pkInfo);
        }
    }

    private void showSlaveLinkView(SlaveLink link) {
        // With a null link the free view is only shown in PK style without a guest, as random
        // matching does.
        LinkVideoView view = getFreeView();
        bindPkView(view, link);
    }

    private void showMatchedPkView(PKMatchBean bean) {
        // A matched opponent who already has a view reuses it; otherwise a free view is taken. The
        // view is bound without a link.
        LinkVideoView linkedView = getViewByUid(bean.match_user);
        LinkVideoView view = null;
        if (linkedView != null) {
            view = linkedView;
        } else {
            view = getFreeView();
        }
        bindPkView(view, null);
    }

    private void bindPkView(LinkVideoView view, SlaveLink link) {
        // A null view does nothing, including no layout switch. Otherwise the view shows the
        // current pkStatus, zoom and drag are turned off, and the layout becomes split equal and
        // is attached.
        if (view != null) {
            if (link != null) {
                view.onSlaveLinked(link);
            }

            view.setVisibility(View.VISIBLE);
            view.setPKStatus(pkStatus);
            view.setSupportDrag(false);
            view.setSupportZoom(false);

            LiveLayoutBase lastLayout = null;
            if (layoutManager != null) {
                lastLayout = layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
                if (lastLayout != null) {
                    lastLayout.onAttach();
                }
            }
        }
    }

    @Override
    public void onRandomMatch() {
        isRandomPk = false;
        isPkAgain = false;
        // A second tap while matching is ignored, so no duplicate server match or timer starts.
        if (pkStatus != PK_STATUS_RANDOM_MATCHING) {
            randomPkMatched = false;
            matchedAuchor = null;
            EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
            LinkNetUtils.applyMatchPk(liveId, new ModelRequestListener<PKMatchBean>() {
                @Override
                public void onResponse(PKMatchBean object) {
                    LivingLog.e(TAG, "pklinkRandom, onResponse, bean:" + object);
                    if (object != null) {
                        quickPk = true;
                        // Any non-null answer enters quick mode. A direct match moves to
                        // RANDOM_MATCHED, drops both timers and gives the match 20 s to start;
                        // otherwise matching waits up to 50 s with an empty PK view.
                        if (object.isMatched()) {
                            pkStatus = PK_STATUS_RANDOM_MATCHED;

                            handler.removeMessages(MSG_RANDOM_PK_TIMEOUT);
                            handler.removeMessages(MSG_PK_MATCHED_TIMEOUT);
                            showMatchedPkView(object);
                            handler.sendEmptyMessageDelayed(MSG_PK_MATCHED_TIMEOUT, QUICK_PK_TIMEOUT_MS);
                        } else {
                            pkStatus = PK_STATUS_RANDOM_MATCHING;
                            handler.sendEmptyMessageDelayed(MSG_RANDOM_PK_TIMEOUT, RANDOM_MATCH_TIMEOUT_MS);
                            showSlaveLinkView(null);
                        }
                    }
                }

                @Override
                public void onAsyncResponse(PKMatchBean object) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String message, PKMatchBean object) {
                    // A failure shows the server message and leaves pkStatus unchanged.
                    LivingLog.e(TAG, "pklinkRandom, onFailure, errno:" + errno + ", msg:" + message);
                    ToastUtils.showToast(context, message);
                    quickPk = false;
                }
            });
        }
    }

    public void requestApply(final SlaveLink link) {
        quickPk = true;
        // Status 3 (connected) also cancels the random match timeout.
        setPkStatus(PK_STATUS_CONNECTED);
    }

    public void setPkListener(LinkPkManager.OnLinPkListener listener) {
        // A new LinkPkManager replaces any earlier one on each call, so the listener must be set
        // before the PK methods that use pkManager.
        this.pkManager = new LinkPkManager(context);
        pkManager.setListener(listener);
    }

    public LinkPkGetPkInfoBean getPkInfo() {
        if (pkManager != null) {
            return pkManager.getCurrentPk();
        }
        return null;
    }

    /**
     * False while no manager exists.
     */
    public boolean isPkReady() {
        if (pkManager != null) {
            return pkManager.isStarting();
        }
        return false;
    }

    public void onPkStart(LinkPkGetPkInfoBean info, boolean startImmediately) {
        // An immediate start cancels both start timeouts; a delayed start leaves them running.
        if (startImmediately) {
            handler.removeMessages(MSG_LINK_PK_START_TIMEOUT);
            cancelInvitePkTimeout();
        }
        // Only the first start with at least one link runs; pkInProgress blocks repeats until
        // onPkFinish clears it. The status is assigned directly, so setPkStatus's guards and timer
        // removal do not apply here.
        if (!pkInProgress && hasLinks()) {
            pkInProgress = true;
            randomPkMatched = false;
            dismissOngoingDialogIfReady();
            switchToSplitLayout();
            if (pkManager != null) {
                pkManager.startPk(info, startImmediately);
            }
            pkStatus = PK_STATUS_ONGOING;
            String sponsor = info.getSponsor();
            // When the current user sponsored the PK, the first opponent's view shows the ongoing
            // status; a null PK list returns before any view changes.
            if (!TextUtils.isEmpty(sponsor) && TextUtils.equals(sponsor, UserUtils.getUserId())) {
                List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = info.getPkInfoList();
                if (pkinfo == null) {
                    return;
                }
                for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : pkinfo) {
                    if (info != null && !TextUtils.equals(bean.getUid(), sponsor)) {
                        LinkVideoView view = getViewByUid(bean.getUid());
                        if (view != null) {
                            view.setPKStatus(pkStatus);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void hideBubbleForUid(String uid) {
        if (lianmaiPkController != null) {
            lianmaiPkController.showConfirmDialog(uid);
        }
    }

    public void onPkFinish(LinkPkGetPkInfoBean info, boolean selfStop) {
        // A self stop with no PK in progress, or a finish for another pkid, is dropped. Otherwise
        // the progress flags clear even if the status is no longer ongoing.
        if (!pkInProgress && selfStop) {
            return;
        } else if (!isSamePk(info)) {
            return;
        }
        pkInProgress = false;
        isPkAgain = false;
        if (pkStatus != PK_STATUS_ONGOING) {
            return;
        }
        // On a self stop the PK-again offer appears when there is no punishment, or with a
        // punishment when getWinner() is 0; for example a punishment with winner 2 only passes the
        // result on. A stop from the other side also stops the link PK controller.
        if (selfStop) {
            if (!info.isPunishment()) {
                showPkAgainDialog(info);
            } else {
                if (info.getWinner() == 0) {
                    showPkAgainDialog(info);
                }
            }
            notifyPkFinish(info);
        } else {
            notifyPkFinish(info);
            stopLianmaiPk();
        }
    }


    /**
     * Hands the final PK info to the manager; nothing happens without one.
     */
    private void notifyPkFinish(LinkPkGetPkInfoBean info) {
        if (pkManager != null) {
            pkManager.handlePkInfo(info);
        }
    }

    private void stopLianmaiPk() {
        // The again flag survives while a PK is still in progress. The controller is destroyed but
        // its reference stays set.
        if (!pkInProgress) {
            isPkAgain = false;
        }
        if (lianmaiPkController != null) {
            lianmaiPkController.destroy();
        }
    }


    /**
     * Same PK only when both sides have a non-empty pkid and the ids match; an empty incoming pkid
     * is never treated as the same.
     */
    private boolean isSamePk(LinkPkGetPkInfoBean info) {
        if (info == null || TextUtils.isEmpty(info.getPkid())) {
            return false;
        }
        if (pkManager != null && pkManager.getCurrentPk() != null) {
            return TextUtils.equals(info.getPkid(), pkManager.getCurrentPk().getPkid());
        }
        return false;
    }

    /**
     * Counts only views that hold a link, and returns 0 when there are no views.
     */
    private int getPkVideoCount() {
        List<LinkVideoView> videoViews = getVideoViewsWithGuest();
        if (videoViews != null) {
            return videoViews.size();
        }
        return 0;
    }

    /**
     * Both sides are live only when there are exactly two non-null entries and neither live id is
     * "0", the value quickStartLinkPk sends for a missing live id. For example live ids "12" and
     * "0" give false.
     */
    private boolean isPkBothLive(LinkPkGetPkInfoBean info) {
        boolean both = false;
        if (info != null && info.getPkInfoList() != null) {
            List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = info.getPkInfoList();
            if (list.size() == 2) {
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean first = list.get(0);
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean second = list.get(1);
                if (first != null && second != null) {
                    if (!"0".equals(first.getLiveid()) && !"0".equals(second.getLiveid())) {
                        both = true;
                    }
                }
            }
        }
        return both;
    }

    public void showPkAgainDialog(LinkPkGetPkInfoBean info) {
        // PK again is offered only with a live id, fewer than two link views and both anchors
        // live; otherwise nothing is shown.
        if (info != null && !TextUtils.isEmpty(info.getLiveid()) && getPkVideoCount() < 2) {
            if (isPkBothLive(info)) {
                if (pkAgainDialog == null) {
                    pkAgainDialog = new PkAgainDialog(context, isLandscape());
                }
                pkAgainDialog.setPendingValue(info.getLiveid());
                // The listener is set again on every call so it refers to the latest info.
                // Cancelling stops the link PK; choosing again sends requestPkAgain with the live
                // id from the dialog.
                pkAgainDialog.setListener(new PkAgainDialog.PkAgainListener() {
                    @Override
                    public void cancel() {
                        stopLianmaiPk();
                    }

                    @Override
                    public void onAgain(String liveId) {
                        requestPkAgain(liveId);
                    }
                });
                pkAgainDialog.show();
            }
        }
    }

    public void stopPkManager() {
        if (pkManager != null) {
            pkManager.clearCurrentPk();
        }
    }


    public void onPkAuchorRefused(AuchorBean author) {
        // The || stops tryResumePk from running when the manager already handled the exit; in
        // either case quick mode, the status and the again flag are cleared.
        boolean consumed = false;
        if (pkManager != null) {
            consumed = pkManager.handleAuthorExit(author);
        }
        if (consumed || tryResumePk()) {
            quickPk = false;
            pkStatus = PK_STATUS_IDLE;
            isPkAgain = false;
        }
    }

    public void updatePkInfo(LinkPkGetPkInfoBean info) {
        // Split layout first, then the manager accepts the invite for the live; syncPkInfo below
        // accepts it without any layout change.
        switchToSplitLayout();
        if (pkManager != null) {
            pkManager.acceptPkInviteInLive(info);
        }
    }

    private void switchToSplitLayout() {
        if (layoutManager != null) {
            // Switches only in portrait and only when the layout is not already split equal, so
            // zoom and drag are turned off only on a real switch.
            if (!isLandscape() && layoutManager.getLayoutType() != LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
                disableVideoZoomDrag();
            }
        }
    }

    public void syncPkInfo(LinkPkGetPkInfoBean info) {
        if (pkManager != null) {
            pkManager.acceptPkInvite(info);
        }
    }

    public void notifyPkLiveStatus(String author, boolean offline) {
        if (pkManager != null) {
            // Passes the anchor and the offline flag to the manager, which reloads the PK info for
            // that live.
            pkManager.loadPkInfoForLive(author, offline);
        }
    }

    public void startPkInviteRequest(PKCompetitionInviteInfo competitionInfo, String inviteId, List<String> uids, List<String> liveIds, int time) {
        // Unlike switchToSplitLayout, this always switches in portrait, even if the layout is
        // already split.
        if (layoutManager != null) {
            if (!isLandscape()) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
                disableVideoZoomDrag();
            }
        }
        if (pkManager != null) {
            // The type comes from the last confirmed friend invite, or 1 if none has been
            // confirmed.
            pkManager.startPkRequest(competitionInfo, inviteId, uids, liveIds, time, pkType);
        }
    }

    @Override
    protected void bindVideoView(LinkVideoView videoView) {
        super.bindVideoView(videoView);
        // Quick PK views never get a close button, so a guest cannot be removed by hand during the
        // PK.
        if (quickPk) {
            videoView.setCloseVisible(View.GONE);
        }
    }

    @Override
    protected void layoutView(LinkVideoView view) {
        // In a portrait quick PK every new view goes into the split layout with zoom, drag and
        // close buttons off; other cases use the base layout.
        if (quickPk && layoutManager != null && !isLandscape()) {
            //pk中强制转分屏
            if (layoutManager != null) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
            }
            if (layoutManager.getCurrentLayout() != null) {
                layoutManager.getCurrentLayout().onAttach();
            }
            hideCloseViews();
            view.setLandVideo(isLandscape());
            view.setSupportZoom(false);
            view.setSupportDrag(false);
            view.setVisibility(View.VISIBLE);
            notifyLinkPosition(view);
            view.setPKStatus(pkStatus);
        } else {
            super.layoutView(view);
        }
    }

    public void setQuickPkInfo(QuickPkInfo info) {
        // Info that arrives while no quick, random or invite PK is pending is dropped, so a stale
        // start cannot run later.
        if (quickPk || isRandomPk || isInvitePk) {
            quickPkInfo = info;
        }
    }

    public boolean tryQuickStartPk(boolean retry) {
        LogManager.getInstance().writeLog("tryToQuickStartPk, shouldWait:" + retry + ", mQuickPk:" + quickPk
                + ", mIsRandomPk:" + isRandomPk + ", mIsInvitePk:" + isInvitePk + ", mLinkConnect:" + linkConnected
                + ", mQuickPkInfo:" + quickPkInfo);
        boolean inProgress = false;
        // Both waiting timers are cleared as soon as the info exists. If the channel is not
        // connected yet, a retry arms the 15 s connect timeout, which calls back here without a
        // retry; the result is true whenever quickStartLinkPk was called, even if it sent nothing.
        if ((quickPk || isRandomPk || isInvitePk) && quickPkInfo != null) {
            handler.removeMessages(MSG_PK_INVITE_CONNECT_TIMEOUT);
            handler.removeMessages(MSG_PK_MATCHED_TIMEOUT);
            if (quickPkInfo != null && linkConnected) {
                quickStartLinkPk(quickPkInfo.liveId, quickPkInfo.otherUid);
                inProgress = true;
            } else {
                if (retry) {
                    handler.sendEmptyMessageDelayed(MSG_PK_INVITE_CONNECT_TIMEOUT, INVITE_CONNECT_TIMEOUT_MS);
                }
            }
        }
        return inProgress;
    }

    public boolean quickStartLinkPk(String liveId, String linkUid) {
        String uid = UserUtils.getUserId();
        LogManager.getInstance().writeLog("quickStartLinkPkRequest, myLiveId:" + liveId + ", otherLiveId:" + linkUid + ", mQuickPk:" + quickPk);
        // Needs a link, another non-empty uid that is not the current user, and a random, invite
        // or again flag. The opponent's link must be shown and have a guest.
        if (hasLinks() && !TextUtils.isEmpty(linkUid) && !TextUtils.equals(uid, linkUid)) {
            if (!isRandomPk && !isInvitePk && !isPkAgain) {
                return false;
            }
            SlaveLink otherLink = this.getShownLinkByUid(linkUid);
            LogManager.getInstance().writeLog("quickStartLinkPkRequest, otherLink:" + otherLink + ", mIsRandomPk:" + isRandomPk + ", mIsInvitePk:" + isInvitePk + ". mIsPkAgain:" + isPkAgain);
            if ((quickPk || isPkAgain) && otherLink != null && otherLink.getGuest() != null) {
                List<String> uidList = new ArrayList<>();
                List<String> liveIdList = new ArrayList<>();
                uidList.add(uid);
                liveIdList.add(liveId);
                uidList.add(otherLink.getGuest().getUid());
                liveIdList.add(otherLink.getLiveid() == null ? "0" : otherLink.getLiveid());
                // Index 0 of both lists is the current user and index 1 is the other side. The if
                // above already requires quickPk or isPkAgain, so the last argument is always 1
                // here. The live ids go third and the uids fourth: the request sends the third list
                // as liveids and the fourth as uids, as HardLiveActivity passes them too.
                startPkInviteRequest(null, liveId, liveIdList, uidList, (quickPk || isPkAgain) ? 1 : 0);
                // The flags and the connection are cleared after sending, so a later
                // tryQuickStartPk cannot send the same start twice.
                isRandomPk = false;
                isInvitePk = false;
                linkConnected = false;
                return true;
            }
        }
        return false;
    }

    public void requestPkAgain(String linkId) {
        // The again flag is set before the request, so showPkPanel shows the prepare-again toast
        // while waiting; an error only shows a toast.
        isPkAgain = true;
        LinkNetUtils.restartPk(linkId, new ModelRequestListener<PKMatchBean>() {
            @Override
            public void onResponse(PKMatchBean object) {
                if (object != null) {
                    if (object.errno != 0) {
                        ToastUtils.showToast(context, object.errmsg);
                    } else {
                        object.isMatched();
                    }
                }
            }

            @Override
            public void onAsyncResponse(PKMatchBean object) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, PKMatchBean object) {
                ToastUtils.showToast(context, message);
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // A random match that timed out shows the waiting status on a free view and is reset
            // 500 ms later by MSG_PK_RESET, while the server match is cancelled without a
            // listener.
            case MSG_RANDOM_PK_TIMEOUT:
                //随机匹配  提示超时 后重置
                pkStatus = PK_STATUS_RANDOM_WAIT;
                LinkVideoView view = getFreeView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setPKStatus(pkStatus);
                }
                handler.sendEmptyMessageDelayed(MSG_PK_RESET, 500);
                //取消服务器匹配
                LinkNetUtils.cancelMatchPk(liveId, null);
                break;
            // Reset, invite timeout and match timeout share one path: idle state, cleared quick
            // info and connection, reset visible views and closed dialog. The other two messages
            // of this group are removed so a queued one does not reset again.
            case MSG_PK_RESET:
            case MSG_PK_INVITE_TIMEOUT:
            case MSG_PK_MATCHED_TIMEOUT:
                pkStatus = PK_STATUS_IDLE;
                quickPk = false;
                quickPkInfo = null;
                linkConnected = false;
                if (videoViews != null) {
                    for (LinkVideoView linkVideoView : videoViews) {
                        if (linkVideoView != null && linkVideoView.getVisibility() == View.VISIBLE) {
                            LogManager.getInstance().writeLog(TAG + " -----MSG_PK_INVITING_TIMEOUT, msg:" + msg.what);
                            resetView(linkVideoView);
                        }
                    }
                }
                handler.removeMessages(MSG_PK_RESET);
                handler.removeMessages(MSG_PK_INVITE_TIMEOUT);
                handler.removeMessages(MSG_PK_MATCHED_TIMEOUT);
                if (ongoingDialog != null && ongoingDialog.isShowing()) {
                    ongoingDialog.dismiss();
                }
                // Only the match timeout also cancels the match on the server.
                if (msg.what == MSG_PK_MATCHED_TIMEOUT) {
                    LinkNetUtils.cancelMatchPk(liveId, null);
                }
                break;
            case MSG_PK_INVITE_CONNECT_TIMEOUT:
                LogManager.getInstance().writeLog(TAG + ", handleMessage, MSG_PK_INVITE_CONNECT_TIMEOUT");
                handler.removeMessages(MSG_PK_INVITE_CONNECT_TIMEOUT);
                // Last try without retry. If the quick start still did not run for an invite or
                // random PK, the layout resets and the user sees a timeout toast.
                boolean sent = tryQuickStartPk(false);
                if (!sent && quickPk && (isInvitePk || isRandomPk)) {
                    resetPkLayout();
                    quickPkInfo = null;
                    linkConnected = false;
                    ToastUtils.showToast(context, StringUtils.getString(R.string.link_invite_pk_timeout, new Object[0]));
                }
                break;
            case MSG_LINK_PK_START_TIMEOUT:
                LogManager.getInstance().writeLog(TAG + ", handleMessage, MSG_LINK_PK_START_TIMEOUT");
                handler.removeMessages(MSG_LINK_PK_START_TIMEOUT);
                resetPkStatus();
                break;
            // The 20 s invited wait ends through the shared reset path rather than its own
            // cleanup.
            case MSG_PK_INVITED_TIMEOUT:
                LogManager.getInstance().writeLog(TAG + ", handleMessage, MSG_PK_INVITED_TIMEOUT");
                handler.removeMessages(MSG_PK_INVITED_TIMEOUT);
                handler.sendEmptyMessage(MSG_PK_RESET);
                break;
            case MSG_INVITE_PK_START_TIMEOUT:
                LogManager.getInstance().writeLog(TAG + ", handleMessage, MSG_INVITE_PK_START_TIMEOUT");
                handler.removeMessages(MSG_INVITE_PK_START_TIMEOUT);
                // An invite PK that did not start in time resets the layout and hides the link PK
                // view.
                resetPkLayout();
                if (lianmaiPkController != null) {
                    lianmaiPkController.setPkViewShown(false);
                }
                break;
        }
    }

    @Override
    public void release() {
        // Pending timeouts and delayed runnables are removed first so none runs during or after
        // the base release.
        handler.removeCallbacksAndMessages(null);
        super.release();
        if (pkManager != null) {
            pkManager.release();
        }
    }

    public void setQuickPk(boolean quickPk) {
        this.quickPk = quickPk;
    }

    public void setPkStatus(int status) {
        LogManager.getInstance().writeLog(TAG + ", setPkStatus:" + status + ", mPkStatus:" + this.pkStatus);
        // Timers are removed before the guard, so even an ignored status cancels the random
        // timeout and, unless it is INVITING, both invite timeouts.
        if (status != PK_STATUS_RANDOM_MATCHING) {
            handler.removeMessages(MSG_RANDOM_PK_TIMEOUT);
        }

        if (status != PK_STATUS_INVITING) {
            handler.removeMessages(MSG_PK_INVITE_TIMEOUT);
            handler.removeMessages(MSG_PK_INVITED_TIMEOUT);
        }

        // Later phases are not overwritten by earlier ones. For example, while ONGOING,
        // setPkStatus(CONNECTED) returns here and the status stays ONGOING.
        if (this.pkStatus == PK_STATUS_CONNECTED &&
                (status == PK_STATUS_INVITED || status == PK_STATUS_RANDOM_MATCHED)) {
            return;
        } else if (this.pkStatus == PK_STATUS_ONGOING &&
                (status == PK_STATUS_CONNECTED || status == PK_STATUS_INVITED || status == PK_STATUS_RANDOM_MATCHED)) {
            return;
        }
        this.pkStatus = status;
    }

    public void setLianmaiPkController(LianmaiPkController controller) {
        lianmaiPkController = controller;
    }


    public void onPkStop(boolean isCountDownOver) {
        // During a PK-again countdown the layout is kept until the countdown is over; the dialog
        // closes in every case.
        if (!isPkAgain || isCountDownOver) {
            LogManager.getInstance().writeLog(TAG + ", onPkStop(), mIsPkAgain:" + isPkAgain + ", countDownOver:" + isCountDownOver);
            resetPkLayout();
        }
        if (ongoingDialog != null && ongoingDialog.isShowing()) {
            ongoingDialog.dismiss();
        }
    }

    /**
     * Lighter than resetPkState: only quick mode and status go back to idle, plus the portrait
     * layout and zoom or drag; the other flags stay.
     */
    public void resetPkStatus() {
        quickPk = false;
        pkStatus = PK_STATUS_IDLE;
        if (!isLandscape()) {
            if (layoutManager != null) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
            }
            enableVideoZoomDrag();
        }
    }

    public void onLianmaiInvite(PushLianmaiBean bean) {
        // The invite timeout ends on any answer. A null bean gives no link, so it falls to the
        // refusal toast below.
        handler.removeMessages(MSG_PK_INVITE_TIMEOUT);
        SlaveLink link = null;
        if (bean != null) {
            link = new SlaveLink();
            link.setGuest(bean.guest);
            link.setInviteid(bean.inviteid);
        }
        boolean handled = false;
        // For a PK invite with a known view, the view shows the rejected status for 3 s and is
        // then reset; the runnable runs on the handler, so release removes it too.
        if (link != null && bean.pk) {
            final LinkVideoView view = findViewByLink(link);
            if (view != null) {
                handled = true;
                view.setPKStatus(PK_STATUS_REJECTED);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogManager.getInstance().writeLog(TAG + " -----lianmaiInviteReject postDelayed run");
                        resetView(view);
                        pkStatus = PK_STATUS_IDLE;
                        if (ongoingDialog != null && ongoingDialog.isShowing()) {
                            ongoingDialog.dismiss();
                        }
                    }
                }, 3000);
            }
        }
        // Otherwise the refusal is only a toast, the link is removed and the status returns to
        // idle at once.
        if (!handled) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_anchor_refuse_invite, new Object[0]));
            if (link != null) {
                removeLink(link);
            }
            pkStatus = PK_STATUS_IDLE;
        }
    }

    public void hideAllCloseButtons() {
        if (videoViews != null) {
            for (LinkVideoView videoView : videoViews) {
                if (videoView != null) {
                    videoView.setCloseVisible(View.GONE);
                }
            }
        }
    }

    public void setLinkConnected(boolean linkConnected) {
        this.linkConnected = linkConnected;
    }

    public void startPkStartTimeout() {
        // Restarting replaces any earlier start timeout, so only one 18 s wait runs.
        handler.removeMessages(MSG_LINK_PK_START_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_LINK_PK_START_TIMEOUT, START_TIMEOUT_MS);
    }

    public void startInvitePkTimeout() {
        // Restarting replaces an earlier wait; onPkStart with an immediate start or
        // onInvitePkRequestFailed cancels it.
        if (handler != null) {
            handler.removeMessages(MSG_INVITE_PK_START_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_INVITE_PK_START_TIMEOUT, INVITE_START_TIMEOUT_MS);
        }
    }

    public void cancelInvitePkTimeout() {
        if (handler != null) {
            handler.removeMessages(MSG_INVITE_PK_START_TIMEOUT);
        }
    }

    public void onInvitePkRequestFailed(List<String> recipients) {
        LogManager.getInstance().writeLog(TAG + ", onInvitePkRequestFailed:");
        // The failed recipients are not looked at; the start timeout is cancelled and the layout
        // reset with the PK state.
        cancelInvitePkTimeout();
        resetPkLayout();
    }

    /**
     * Any non-idle status counts, including waiting after a timeout and rejected.
     */
    public boolean isPkActive() {
        return pkStatus != PK_STATUS_IDLE;
    }

    private boolean cocosPlaying = false;

    /** An interactive (cocos) gift is playing on the anchor's stream. */
    public void setCocosPlaying(boolean playing) {
        cocosPlaying = playing;
    }

    /** Ends every guest link the anchor has, as closing each one from the link list does. */
    public void stopLink() {
        // Each linked guest is kicked in turn through the base class.
        for (SlaveLink link : getLinkedSlaves()) {
            kickLink(link);
        }
    }

    /** The first frame of a guest's video: the guest's view is shown with the current PK status. */
    public void onFirstRemoteVideoFrame(String uid) {
        LinkVideoView view = getViewByUid(uid);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setPKStatus(pkStatus);
        }
    }

    /**
     * The anchor joined the link channel. Outside a stream switch a waiting quick PK may start now.
     */
    public void onJoinChannelSuccess(String channel, boolean connected, boolean isSwitchStream) {
        LogManager.getInstance().writeLog(TAG + ", onJoinChannelSuccess:" + channel + ", switchStream:" + isSwitchStream);
        // The connection flag is stored even during a stream switch; only a fresh join tries the
        // quick start with a retry.
        linkConnected = connected;
        if (!isSwitchStream) {
            tryQuickStartPk(true);
        }
    }

    /** Back from the background: a running link PK gets its bar again. */
    public void resume() {
        // Needs an Activity context; otherwise nothing is resumed.
        if (lianmaiPkController != null && context instanceof Activity) {
            lianmaiPkController.resumePk((Activity) context);
        }
    }

    /** The other anchor ended the link: every link view closes and the PK state goes back to idle. */
    public void onRemoteStopLink() {
        // Views close first, then the flags and status clear; pending handler timers stay queued.
        closeAllViews();
        resetPkState();
    }

    /** The anchor accepted a PK invite: it counts as an invite PK, connected. */
    public void onPkAccepted() {
        // Through setPkStatus, an ongoing PK keeps its status and only the invite and random
        // timers are dropped.
        isInvitePk = true;
        setPkStatus(PK_STATUS_CONNECTED);
    }
}
