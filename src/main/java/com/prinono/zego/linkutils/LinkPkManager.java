/*
 * Tracks the current link PK of a live room and reports changes to an OnLinPkListener. Server data
 * enters through startPk, handlePkInfo and punishPk. Each of these asks the listener to merge the
 * incoming bean into currentPk and then notifies it, and without a listener nothing is stored.
 * loadPkInfoForLive fetches the PK state when a room is entered, routes it to one of those three
 * methods, and retries failures on a handler. startPkRequest sends a start request and marks it
 * with the starting flag. After release, the merging methods and the pending network and retry
 * callbacks return early.
 */
package com.prinono.zego.linkutils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBeanWraper;
import com.prinono.zego.bean.LinkPkStartBean;

import java.util.List;

public class LinkPkManager {

    private Context context;
    /**
     * This holds whatever the listener's mergePkInfo last returned. It is cleared by endPk,
     * clearCurrentPk, handleAuthorExit and release.
     */
    private LinkPkGetPkInfoBean currentPk;
    /**
     * Counts consecutive failed loads. It is reset only by a successful response with a non-null
     * result.
     */
    private int retryCount = 0;
    /**
     * A Handler made with the no-argument constructor uses the constructing thread's Looper, so
     * retries run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * True from startPkRequest until its response or failure arrives, or until the offline check
     * or release clears it.
     */
    private boolean starting = false;
    private boolean released;
    private OnLinPkListener listener;

    public boolean isStarting() {
        return starting;
    }

    public LinkPkManager(Context context) {
        this.context = context;
    }

    public LinkPkGetPkInfoBean getCurrentPk() {
        return currentPk;
    }

    /**
     * Beans whose pkinfo list is null or empty are ignored. makeVisible is passed as the
     * listener's sendMsg argument.
     */
    public void startPk(LinkPkGetPkInfoBean pkInfoBean, boolean makeVisible) {
        LivingLog.e("LianmaiPkController", "开始PK:pkInfoBean:" + pkInfoBean);
        if(released || pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
            return;
        }
        if(listener != null) {
            currentPk = listener.mergePkInfo(pkInfoBean);
            listener.onPkStart(currentPk, makeVisible);
        }
    }

    /**
     * Unlike startPk and punishPk, this does not check the bean, so a null bean reaches
     * mergePkInfo.
     */
    public void handlePkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        if(released) {
            return;
        }
        if(listener != null) {
            currentPk = listener.mergePkInfo(pkInfoBean);
            listener.onPkUpdated(currentPk);
        }
    }

    /**
     * Returns true when the exiting author's uid matches any participant in currentPk, and on a
     * match the listener is told and currentPk is cleared. info.getUid() must be non-null, because
     * equals is called on it.
     */
    public boolean handleAuthorExit(AuchorBean info) {
        if(released) {
            return false;
        }
        if(info == null || currentPk == null || currentPk.getContext() == null || currentPk.getContext().getPkinfo() == null) {
            return false;
        }
        boolean found = false;
        for(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo : currentPk.getContext().getPkinfo()) {
            if(info.getUid().equals(pkInfo.getUid())) {
                endPk(info);
                currentPk = null;
                found = true;
            }
        }
        return found;
    }

    /**
     * currentPk is cleared even without a listener. It is called with null when loadPkInfoForLive
     * runs out of retries.
     */
    public void endPk(AuchorBean info) {
        if(listener != null) {
            listener.onAuthorExit(info);
        }
        currentPk = null;
    }

    public void clearCurrentPk() {
        currentPk = null;
    }

    public void acceptPkInvite(LinkPkGetPkInfoBean info) {
        ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean result) {

            }

            @Override
            public void onAsyncResponse(BaseBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean err) {

            }
        };
        LinkNetUtils.rejectPk(info.getPkid(), info.getInviterInfo().getUid(), UserUtils.getUserId(), requestListener);
    }

    /**
     * Sends an accept using the PK id, the inviter's uid, the current user id and the live id, and
     * the response is ignored. Both info and its inviter info must be non-null.
     */
    public void acceptPkInviteInLive(LinkPkGetPkInfoBean info) {
        ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean result) {

            }

            @Override
            public void onAsyncResponse(BaseBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean err) {

            }
        };
        LinkNetUtils.acceptPk(info.getPkid(), info.getInviterInfo().getUid(), UserUtils.getUserId(), info.getLiveid(), requestListener);
    }

    /**
     * When man is true, a bean with status 1 starts the PK without making it visible, and failures
     * are not retried. Other beans get mTime copied from time, then go to punishPk if they are a
     * punishment and to handlePkInfo if not.
     */
    public void loadPkInfoForLive(final String liveId, final boolean man) {
        LivingLog.e("LianmaiPkController","进入直播间，切换直播间，请求连麦PK信息");
        LinkNetUtils.getPkInfo(liveId, new ModelRequestListener<LinkPkGetPkInfoBeanWraper>() {
            @Override
            public void onResponse(LinkPkGetPkInfoBeanWraper result) {
                LivingLog.e("LianmaiPkController","进入直播间获得PK信息:" + result);
                if (released) {
                    return;
                }
                // This drops the response when the listener is gone or now reports a different
                // live id from the one requested.
                if(!isActive()) {
                    return;
                }
                if (result != null) {
                    LinkPkGetPkInfoBean pkInfoBean = result.convertLinkPkGetPkInfoBean();
                    if(man && pkInfoBean != null && pkInfoBean.getStatus() == 1) {
                        startPk(pkInfoBean, false);
                    } else {
                        if(pkInfoBean != null) {
                            pkInfoBean.mTime = pkInfoBean.time;
                        }
                        if(pkInfoBean != null && pkInfoBean.isPunishment()) {
                            punishPk(pkInfoBean);
                        } else {
                            handlePkInfo(pkInfoBean);
                        }
                    }
                    retryCount = 0;
                }
            }

            private boolean isActive() {
                if(listener == null) {
                    return false;
                }
                // TextUtils.equals treats two nulls as equal, so a null liveId still matches a
                // null current id.
                if(!TextUtils.equals(liveId, listener.getCurrentLiveId())) {
                    return false;
                }
                return true;
            }

            @Override
            public void onAsyncResponse(LinkPkGetPkInfoBeanWraper result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkPkGetPkInfoBeanWraper err) {
                LivingLog.e("LianmaiPkController","进入直播间获得PK信息失败:" + err + "errno:" + errno);
                if(released) {
                    return;
                }
                if(man) {
                    return;
                }
                if(!isActive()) {
                    return;
                }
                // The first failure sees 0 and schedules a retry, and each scheduled retry raises
                // the count by one. So failures seen at counts 0 to 4 schedule retries, and one
                // seen at 5 ends the PK with endPk(null).
                if(retryCount > 4) {
                    endPk(null);
                    return;
                }
                // Retries are 3000 ms apart. release may happen during the delay, which is why the
                // runnable checks released again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(released) {
                            return;
                        }
                        loadPkInfoForLive(liveId, false);
                        retryCount++;
                    }
                }, 3000);
            }
        });
    }

    public void punishPk(LinkPkGetPkInfoBean pkInfoBean) {
        LivingLog.e("LianmaiPkController","PK惩罚:pkInfoBean:" + pkInfoBean);
        if(released || pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
            return;
        }
        // A bean whose winner is 0 is ignored.
        if(pkInfoBean.getWinner() == 0) {
            return;
        }
        if(listener != null) {
            currentPk = listener.mergePkInfo(pkInfoBean);
            listener.onPkPunished(currentPk);
        }
    }

    /**
     * The value mergePkInfo returns becomes currentPk, and getCurrentLiveId is used to drop
     * responses for another room.
     */
    public interface OnLinPkListener {
        void onPkStart(LinkPkGetPkInfoBean pkInfoBean, boolean sendMsg);
        void onPkUpdated(LinkPkGetPkInfoBean pkInfoBean);
        void onPkPunished(LinkPkGetPkInfoBean pkInfoBean);
        void onAuthorExit(AuchorBean info);
        String getCurrentLiveId();
        LinkPkGetPkInfoBean mergePkInfo(LinkPkGetPkInfoBean pkInfoBean);
        void onPkStarted();
        void onPkStartFailed(List<String> targetList);
    }


    public void startPkRequest(
            PKCompetitionInviteInfo inviterInfo,
            final String liveId,
            final List<String> invitedList,
            List<String> memberList,
            final int sendMsg,
            final int pkType) {
        starting = true;
        // If released has been set, the callbacks return without touching starting, which release
        // has already reset.
        final ModelRequestListener<LinkPkStartBean> requestListener = new ModelRequestListener<LinkPkStartBean>() {
            @Override
            public void onResponse(LinkPkStartBean result) {
                if(released) {
                    return;
                }
                starting = false;
                // 设置成功的提示
                if (sendMsg != 1) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.link_start_success, new Object[0]));
                }
                if(listener != null){
                    listener.onPkStarted();
                }
            }

            @Override
            public void onAsyncResponse(LinkPkStartBean result) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkPkStartBean err) {
                if(released) {
                    return;
                }
                starting = false;
                // An empty server message is replaced with the generic failure text before the
                // toast.
                if (TextUtils.isEmpty(msg)) {
                    msg = StringUtils.getString(R.string.link_pk_request_failure, new Object[0]);
                }
                ToastUtils.showToast(context, "" + msg);
                if(listener != null) {
                    // The listener receives the invited list, so it knows which targets failed.
                    listener.onPkStartFailed(invitedList);
                }
            }
        };

        // When there is no network, the request is not sent and the listener gets no callback;
        // starting is reset here instead.
        if(!HttpUtils.isNetworkConnected(BaseApplication.getContext())){
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.link_pk_none_network);
            starting = false;
            return;
        }

        LinkNetUtils.startPk(inviterInfo, liveId, UserUtils.getUserId(), memberList, invitedList, sendMsg, pkType, requestListener);
    }

    public void setListener(OnLinPkListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing resets released, so the instance cannot be reused after this. A retry still waiting
     * on the handler sees released and stops.
     */
    public void release() {
        currentPk = null;
        context = null;
        listener = null;
        starting = false;
        released = true;
    }
}
