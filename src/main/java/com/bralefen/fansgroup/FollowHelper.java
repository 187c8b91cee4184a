/*
 * Sends a follow request for one user id and reports the result in two ways: a UserBean posted on
 * the app event bus for any listening screen, and an optional OnFollowCompleted callback. follow
 * first checks the local blacklist and stops there if the target is listed. Otherwise it wraps an
 * anonymous listener in a POST request carrying the uid and enqueues it. The listener sends
 * onAsyncResponse to handleSuccess, onFailure to handleFailure and onResponse to handleResult, and
 * each path builds its own UserBean tagged with the uid.
 */
package com.bralefen.fansgroup;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class FollowHelper {
    /**
     * Receives the UserBean that describes the follow outcome; it is not called at all on the
     * blacklist path or for errno 1136.
     */
    public interface OnFollowCompleted {
        public void onFollowCompleted(UserBean user);
    }

    public static void follow(final OnFollowCompleted callback, final String uid) {
        // A locally blacklisted uid stops here: it gets a toast and an event-bus UserBean with
        // errno -1, and no request is sent and no callback is made.
        if (BlackManager.getInstance().isBlack(uid)) {
            ToastUtils.showToastText(AppEnvLite.getContext(), "该用户已在你的黑名单中，无法关注");
            UserBean user = new UserBean(50);
            user.mUserId = uid;
            user.errno = -1;
            // 通知所有监听的页面，更新Follow状态
            EventBusManager.getInstance().getEventBus().post(user);
            return;
        }

        ModelRequestListener listener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleSuccess((BaseBean) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResult((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError t, int errno, String errmsg, Object response) {
                handleFailure(t, errno, errmsg, (BaseBean) response);
            }

            // 认证失败 返回ture
            private boolean checkAuthError(int errno) {
                // Only errno 1104 while a user is logged in sets the static UserBean auth flags
                // and notifies the injected fans-group interface; any other code leaves them
                // unchanged.
                if (errno == 1104 && UserUtils.isLogin()) {
                    UserBean.needAuth = true;
                    UserBean.tokenFail = true;
                    InjectHelper.INSTANCE.getFansGroupInterface().onAuthFailed(errno);
                    return true;
                }
                return false;
            }

            public void handleResult(BaseBean response) {
            }

            public void handleFailure(HttpError t, int errno, String errmsg, BaseBean response) {
                checkAuthError(errno);
                // errno 1136 gets the blocked toast and an event-bus post only. Every other code
                // is turned into a message by UserNetHelper and handed straight to the callback,
                // with no event-bus post, on whatever thread delivered onFailure.
                if (errno == 1136) {
                    ToastUtils.showToastText(AppEnvLite.getContext(), "您已经被对方拉黑，无法关注");
                    UserBean user = new UserBean(50);
                    user.mUserId = uid;
                    user.errno = errno;
                    // 通知所有监听的页面，更新Follow状态
                    EventBusManager.getInstance().getEventBus().post(user);
                } else {
                    String errmsgFinal = UserNetHelper.getErrorMessage(errno, errmsg);
                    UserBean user = new UserBean(3);
                    user.mUserId = uid;
                    user.errno = errno;
                    user.errmsg=errmsgFinal;

                    if (callback != null) {
                        callback.onFollowCompleted(user);
                    }
                }
            }

            public void handleSuccess(BaseBean response) {
                // A null response produces no event, no IM state change and no callback. For any
                // non-null response the follow state in ImApi is set to true whatever errno the
                // response carries, and that errno is copied onto the bean.
                if (response != null) {
                    final UserBean user = new UserBean(3);
                    user.errno=response.errno;
                    LivingLog.d("分享"," bean.errno====="+user.errno);
                    user.mUserId = uid;

                    ImApi.getInstance().setFollowState(uid, true);
                    // 通知所有监听的页面，更新Follow状态
                    EventBusManager.getInstance().getEventBus().post(user);

                    // The callback is posted to a main-looper Handler so it runs on the main
                    // thread, and only after the event-bus post above.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFollowCompleted(user);
                            }
                        }
                    });
                }
                return ;
            }

        };

        // The uid is the only POST parameter; results reach the caller only through the listener
        // above.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.followAddUrl, listener);
        request.addPostParameter("uid", uid);
        HttpClient.enqueue(request);
    }

}
