/*
 * Drives one share. doSocialShare checks that the target app is installed, optionally waits for a
 * screenshot through ShareCaptureListener and afterCapture, optionally fetches share content from
 * the server, and then opens the share screen with the ShareInfo as a parcel extra. doCopy takes
 * the same server path but ends by putting the link on the clipboard. The instance registers
 * itself with ShareListenerAgent just before handing off, so results routed through that agent
 * reach onSuccess, onError or onCancel. Those report statistics, post a ShareResaultEventBusModel,
 * notify the optional outer listener and unregister. doCopy and afterCapture need setShareInfo to
 * have been called first.
 */
package com.bralefen.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.dispatch.ShareResaultEventBusModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

public class ShareOperation implements ShareListener {
    public static final int TYPE_SOCIAL = 0; // 社交平台分享
    public static final int TYPE_COPY = 1; // 复制链接
    public static final int TYPE_FORWARD = 2; // 转发

    /**
     * The caller's object itself, not a copy; the methods below rewrite its url, desc, imageUrl
     * and channel in place.
     */
    private ShareInfo shareInfo;
    private ShareCaptureListener captureListener;
    private ShareListener mSharelistener;
    /**
     * Kept from doSocialShare so that afterCapture, which runs later, knows whether to fetch
     * content before sharing.
     */
    private boolean requestContent = false; // 是否向服务器请求分享内容
    private boolean capture = false; // 是否需要截屏分享
    private int shareType = TYPE_SOCIAL;

    /**
     * When false, share and shareNew return without opening anything or calling any listener, so
     * the outer listener gets no result.
     */
    private boolean shouldShare = true; //是否支持分享

    /**
     * 检查对应客户端是否安装，再按需截屏、请求分享内容或直接分享
     */
    public void doSocialShare(Context context, boolean requestContent,
                              boolean capture) {

        // A missing ShareInfo, channel or channel name ends with error 1000; onError still toasts
        // the message even though shareInfo may be null.
        if (shareInfo == null || shareInfo.channel == null || shareInfo.channel.getChannel() == null) {
            onError("1000", StringUtilsLite.getAppString(R.string.share_info_invalid));
            return;
        }

        // Each check compares the channel's string name: "qq" and "qqzone" need QQ, "weibo" needs
        // the Weibo package, and "weixin" or "circle" need WeChat. A missing app ends with an
        // error code instead of opening the share screen.
        if (shareInfo.channel.getChannel().equals("qq") || shareInfo.channel.getChannel().equals("qqzone")) {
            if (!ShareUtil.isQqInstalled(context)) {
                onError("1001", StringUtilsLite.getAppString(R.string.share_qq_not_installed));
                return;
            }
        }

        if (shareInfo.channel.getChannel().equals("weibo")) {
            if (!Utils.isAppInstalled("com.sina.weibo")) {
                onError("1001", StringUtilsLite.getAppString(R.string.share_weibo_not_installed));
                return;
            }
        }

        if (shareInfo.channel.getChannel().equals("weixin") || shareInfo.channel.getChannel().equals("circle")) {
            //处理微信检测
            if (!Utils.isAppInstalled("com.tencent.mm")) {
                onError("401", StringUtilsLite.getAppString(R.string.share_weixin_not_installed));
                return;
            }
        }

        // Stored before capture starts because the screenshot result arrives later in
        // afterCapture, which reads requestContent.
        shareType = TYPE_SOCIAL;
        this.requestContent = requestContent;
        this.capture = capture;
        // If capture is requested but no capture listener is set, the flow falls through to the
        // direct path and no screenshot is taken.
        if (capture && captureListener != null) {
            captureListener.startCapture();
        } else {
            if (requestContent) {
                requestShareContent(context);
            } else {
                share(context);
            }
        }
    }

    /**
     * 生成链接并复制
     */
    public void doCopy(Context context) {
        // Copy skips the install checks and forces the circle channel, so on the fallback path the
        // link gets reference=circle and qd=circle. A null shareInfo throws NullPointerException
        // here.
        shareType = TYPE_COPY;
        shareInfo.channel = ShareManager.ShareChannel.WEIXIN_CIRCLE;
        requestShareContent(context);
    }

    /**
     * 设置分享数据
     **/
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setCaptureListener(ShareCaptureListener captureListener) {
        this.captureListener = captureListener;
    }


    /**
     * Drops the capture listener and the global result listener, so results arriving after this
     * are not routed here; mSharelistener and shareInfo are kept.
     */
    public void onDestroy() {
        captureListener = null;
        ShareListenerAgent.setListener(null);
    }


    /**
     * Continues the flow that doSocialShare paused; a missing screenshot file is only logged, and
     * the share goes on with the previous imageUrl.
     */
    public void afterCapture(final Context context, String path) {
        if (ShareUtil.fileExists(path)) {
            shareInfo.imageUrl = path;
        } else {
            LivingLog.e("wzt-hj", "截屏文件不存在：" + path);
        }
        if (requestContent) {
            requestShareContent(context);
        } else {
            share(context);
        }
    }

    /**
     * 获取其他需要的分享内容
     */
    private void requestShareContent(final Context context) {
        // On success the server's title, text, image, url and prid are copied in, and shareNew
        // opens the share with the url as returned. An HTTP error, a null response or a nonzero
        // errno goes to onFailure, which builds the text locally with no server content and calls
        // share, which adds the tracking parameters.
        ModelRequestListener listener = new ModelRequestListener<ShareResponseBean>() {

            @Override
            public void onAsyncResponse(ShareResponseBean response) {
            }

            @Override
            public void onResponse(ShareResponseBean response) {
                if (response == null || response.errno != 0) {
                    onFailure(null, 0, null, response);
                    return;
                }
                copyShareInfoNew(response);
                shareNew(context);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ShareResponseBean response) {
                shareInfo.desc = ShareContentBuilder.buildShareText("", shareInfo);
                shareInfo.serverContent = "";
                share(context);
            }
        };
        ModelRequest request = new ModelRequest(0, HttpConstant.Proom.shareUrl, listener);
        // Only the item id is sent; the response supplies the rest of the content.
        request.addGetParameter("relateid", shareInfo.releateId);
        HttpClient.enqueue(request);
    }

    /**
     * Assigns each response value directly, so an empty value from the server replaces the local
     * one.
     */
    private void copyShareInfoNew(ShareResponseBean response) {
        shareInfo.title = response.getTitle();
        shareInfo.desc = response.getContent();
        shareInfo.imageUrl = response.getImage();
        shareInfo.url = response.getUrl();
        shareInfo.proomId = response.getPrid();
    }

    /**
     * 根据返回结果和当前分享参数补齐分享内容
     */
    private void copyShareInfo(ShareContentBean response) {
        if (response == null) {
            return;
        }
        String serverContent = "";
        if (response != null && shareInfo != null) {
            LivingLog.e("wzt-share", "res-content: " + response);
            serverContent = response.content;
            if ("{title}".equals(response.title)) {
                if (TextUtils.isEmpty(shareInfo.content)) {
                    response.title = "";
                }
            }
            if (!TextUtils.isEmpty(response.title)) {
                shareInfo.title = ShareContentBuilder.fillPlaceholders(response.title, shareInfo);
            } else if (!TextUtils.isEmpty(shareInfo.title)) {
                shareInfo.title = ShareContentBuilder.fillPlaceholders(shareInfo.title, shareInfo);
            }

            shareInfo.serverContent = serverContent;
            if (ShareUtil.isHttpUrl(response.image)) {
                shareInfo.imageUrl = response.image;
            }
            if (ShareUtil.isHttpUrl(response.url)) {
                shareInfo.url = response.url;
            }
            if (!TextUtils.isEmpty(response.appid)) {
                shareInfo.wxUname = response.appid;
            }
            if (!TextUtils.isEmpty(response.path)) {
                shareInfo.wxPath = response.path;
            }
            shareInfo.wxType = response.wxType;
        } else {
            shareInfo.serverContent = "";
        }

        if ("{title}".equals(serverContent)) {
            if (TextUtils.isEmpty(shareInfo.content)) {
                serverContent = "";
            }
        }
        shareInfo.desc = ShareContentBuilder.buildShareText(serverContent, shareInfo);
    }

    public void shouldShare(boolean shouldShare) {
        this.shouldShare = shouldShare;
    }

    /**
     * 开始分享到第三方平台
     */
    private void shareNew(final Context context) {
        if (!shouldShare) {
            return;
        }

        if (context == null) {
            return;
        }
        // Registered before navigating so that the share screen's result can reach this object;
        // each callback clears it again.
        ShareListenerAgent.setListener(this);
        /** 如果是复制链接 **/
        if (shareType == TYPE_COPY) {
            copy();
            return;
        }
        // Unlike share, this adds no link tail, copy hash or mobile image parameter.
        ARouter.getInstance().build("/activity/share_function")
                .withParcelable("share_info_extra", shareInfo)
                .navigation(context);
    }

    /**
     * 开始分享到第三方平台
     */
    private void share(final Context context) {
        if (!shouldShare) {
            return;
        }

        if (context == null) {
            return;
        }
        String url = shareInfo.url;
        String qd = "";
        if (shareInfo.channel != null) {
            qd = shareInfo.channel2Towhere();
        }
        String tail = "?uid=" + shareInfo
                .releateId + "&platform=android&reference=" + qd + "&qd=" + qd + "&userid=" + UserUtilsLite.getUid() + "&from=" + shareInfo.from + "&time=" + System.currentTimeMillis() / 1000;
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") == -1) {
                shareInfo.url = shareInfo.url + tail;
            } else {
                // A URL that already carries a qd parameter gets no parameters.
                if (!url.contains("?qd=") && !url.contains("&qd=")) {
                    // A url with its own query keeps that query and gets the same pairs joined
                    // with &, but without uid.
                    shareInfo.url = shareInfo.url + "&platform=android&reference=" + qd + "&qd=" + qd + "&userid=" + UserUtilsLite.getUid() + "&from=" + shareInfo.from + "&time=" + System.currentTimeMillis() / 1000;
                }
            }
        }
        // The copy parameter is the MD5 of serverContent and is added only when both the text and
        // the url exist; a hashing exception is printed, and the url stays as it was.
        if (!TextUtils.isEmpty(shareInfo.serverContent) && !TextUtils.isEmpty(shareInfo.url)) {
            try {
                shareInfo.url = shareInfo.url + "&copy=" + MD5Util.md5String(shareInfo.serverContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LivingLog.e("wzt-share", "serverContent:" + shareInfo.serverContent);
        LivingLog.e("wzt-share", "url:" + shareInfo.url);

        ShareListenerAgent.setListener(this);

        /** 如果是复制链接 **/
        if (shareType == TYPE_COPY) {
            copy();
            return;
        }

        // Weibo keeps the raw image address; other channels get the mobile parameter, but only for
        // live, replay, video, MV and pre-live sources.
        if (shareInfo.channel != ShareManager.ShareChannel.WEIBO && (shareInfo.from == ShareInfo.FROM_BEFORE_LIVE
                || shareInfo.from == ShareInfo.FROM_LIVE || shareInfo.from == ShareInfo.FROM_REPLAY
                || shareInfo.from == ShareInfo.FROM_VIDEO
                || shareInfo.from == ShareInfo.FROM_MV)) {
            shareInfo.imageUrl = StringUtilsLite.withMobileParam(shareInfo.imageUrl);
        }

        ARouter.getInstance().build("/activity/share_function")
                .withParcelable("share_info_extra", shareInfo)
                .navigation(context);
    }


    /**
     * Uses the application context, so no Activity is needed. The clip label is the title and the
     * clip text is the url, and an empty url shows the failure toast instead.
     */
    private void copy() {
        if (AppEnvLite.getAppContext() == null) {
            LivingLog.e("wzt-hj", "copy, but context is null.");
            return;
        }
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) {
            // 复制链接到剪贴板
            ClipboardManager cmb = (ClipboardManager) AppEnvLite.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText(shareInfo.title, shareInfo.url);
            cmb.setPrimaryClip(cd);
            // 弹出toast提示,用户可以直接发送链接
            ToastUtils.showToastRes(AppEnvLite.getAppContext(), R.string.share_copy_success);
        } else {
            ToastUtils.showToastRes(AppEnvLite.getAppContext(), R.string.share_copy_failed);
        }
    }

    /**
     * Optional outer listener, notified after this class has done its own reporting.
     */
    public void setShareListener(ShareListener listener) {
        mSharelistener = listener;
    }

    @Override
    public void onSuccess(Object o, ShareManager.ShareChannel channel) {
        // The incoming channel is replaced by shareInfo.channel when one is set, and that is what
        // the outer listener receives, always with 0 as the result object.
        if (shareInfo != null && shareInfo.channel != null) {
            ShareStatisticHelper.reportShareClick(shareInfo);
            if (shareInfo.world_ts) {
                WorldRedPacketPreference.setShared(UserUtilsLite.getUid(), System.currentTimeMillis(), 1);
            }
            String content = "";
            if (!TextUtils.isEmpty(shareInfo.serverContent)) {
                content = MD5Util.md5String(shareInfo.serverContent);
            }

            EventAgentWrapper.onShareSuccess(AppEnvLite.getAppContext(), shareInfo.channel.getChannel(),
                    shareInfo.releateId, shareInfo.from, content, shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);
            // Reports the success to the server with releateId as liveid; the null listener means
            // the response is ignored.
            ModelRequest request = new ModelRequest(0, HttpConstant.Proom.shareSuccessUrl, null);
            request.addGetParameter("liveid", shareInfo.releateId);
            HttpClient.enqueue(request);
            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_room_share", "prid", shareInfo.proomId);

            ShareResaultEventBusModel event = new ShareResaultEventBusModel();
            event.errorCode = 0;
            event.errorMsg = StringUtilsLite.getAppString(R.string.share_success);
            event.shareTo = ShareResaultEventBusModel.covertShareTo(shareInfo.channel);
            EventBusManager.getInstance().getEventBus().post(event);
            channel = shareInfo.channel;
        }
        if (AppEnvLite.getAppContext() != null && shareInfo != null && !TextUtils.isEmpty(shareInfo.ts_id) && !shareInfo.world_ts) {
            ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtilsLite.getAppString(R.string.share_success_tip));
        }

        if (mSharelistener != null) {
            mSharelistener.onSuccess(0, channel);
        }

        // Unregistering ends this share, so later results from the agent no longer reach this
        // object.
        ShareListenerAgent.setListener(null);
    }

    @Override
    public void onError(String errorCode, String errno) {
        // Statistics and the failure event need a channel and a non-empty releateId, while the
        // toast and the outer listener run regardless; the toast is skipped for code "650".
        if (shareInfo != null && shareInfo.channel != null && !TextUtils.isEmpty(shareInfo.releateId)) {
            EventAgentWrapper.onShareFailed(AppEnvLite.getAppContext(), shareInfo.channel.getChannel(), shareInfo.releateId, shareInfo.from, errorCode);
            ShareResaultEventBusModel event = new ShareResaultEventBusModel();
            event.errorCode = 1;
            event.errorMsg = StringUtilsLite.getAppString(R.string.share_failed);
            event.shareTo = ShareResaultEventBusModel.covertShareTo(shareInfo.channel);
            EventBusManager.getInstance().getEventBus().post(event);
        }
        if (AppEnvLite.getAppContext() != null && !"650".equals(errorCode)) {
            ToastUtils.showToastText(AppEnvLite.getAppContext(), errno);
        }
        if (mSharelistener != null) {
            mSharelistener.onError(errorCode, errno);
        }
        ShareListenerAgent.setListener(null);
    }

    @Override
    public void onCancel() {
        // Reports the cancel only when a channel and releateId are present; unlike onError, no
        // toast is shown.
        if (shareInfo != null && shareInfo.channel != null && !TextUtils.isEmpty(shareInfo.releateId)) {
            EventAgentWrapper.onShareCancel(AppEnvLite.getAppContext(), shareInfo.channel.getChannel(), shareInfo.releateId, shareInfo.from);
        }
        if (mSharelistener != null) {
            mSharelistener.onCancel();
        }
        ShareListenerAgent.setListener(null);
    }


    /**
     * 分享时调用截屏动作
     */
    public interface ShareCaptureListener {
        /**
         * Implementations take the screenshot and then call afterCapture with the saved file path;
         * until that call, the share does not continue.
         */
        void startCapture();
    }

}
