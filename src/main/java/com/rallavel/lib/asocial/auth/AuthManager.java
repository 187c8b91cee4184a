/*
 * Starts a third-party login for the chosen channel and reports the outcome to an AuthListener.
 * login dispatches to the WeChat or QQ path. WeChat sends an OAuth request and passes the listener
 * to WXAuthListener. QQ logs in through a Tencent instance whose result must be forwarded by the
 * host Activity through onActivityResult, which hands it to a QQListener. QQListener saves the
 * token, notifies the listener once, then drops its reference.
 */
package com.rallavel.lib.asocial.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.constant.WXAuthListener;
import com.rallavel.lib.asocial.qq.QQTokenKeeper;
import com.rallavel.lib.asocial.qq.TencentQQToken;
import com.bralefen.env.AppEnvLite;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
    /**
     * Replaced by a new instance on every WeChat login.
     */
    protected IWXAPI wxApi;
    private Context context;
    /**
     * Set only by loginQQ; onActivityResult uses its null state to tell whether a QQ login was
     * started.
     */
    private Tencent tencent;
    private QQListener qqListener;

    /**
     * 需要认证的渠道
     * QIHOO渠道未使用
     */
    public enum AuthChannel {
        WEIXIN, WEIBO, QQ, QIHOO, MOBILE_CERT
    }

    /**
     * For QQ login this context must be an Activity, because loginQQ casts it; any other Context
     * makes that cast throw ClassCastException.
     */
    public AuthManager(Context context) {
        this.context = context;
    }


    /**
     * 认证方法
     */
    public void login(final AuthChannel channel, AuthListener listener) {
        // QIHOO matches no branch, so login returns without calling the listener.
        if (channel == AuthChannel.WEIBO) {
            loginWeibo(listener);
        } else if (channel == AuthChannel.WEIXIN) {
            loginWeixin(listener);
        } else if (channel == AuthChannel.QQ) {
            loginQQ(listener);
        } else if (channel == AuthChannel.MOBILE_CERT) {

        }

    }


    /**
     * 微信登录
     */
    private void loginWeixin(AuthListener listener) {
        // 通过WXAPIFactory工厂，获得IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");

        // Without the WeChat client no request is sent and the listener gets code "503" with a
        // localized message.
        if (wxApi.isWXAppInstalled()) {
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo is the WeChat OAuth scope that asks for the user's profile
            // information.
            req.scope = "snsapi_userinfo";
            boolean sendResult = wxApi.sendReq(req);
            // The listener is registered only after the request was sent. If sendReq returns
            // false, it is told of the error right away.
            if (sendResult) {
                // The listener is kept by WXAuthListener, not by this class; nothing here reports
                // the WeChat result itself.
                WXAuthListener.setListener(listener);
            } else if (listener != null) {
                listener.onAuthError("", "WeChat auth request could not be sent", AuthChannel.WEIXIN);
            }

        } else {
            //无微信客户端的情况
            if (listener != null) {
                listener.onAuthError("503", context.getString(R.string.weixin_not_installed), AuthChannel.WEIXIN);
            }
        }
    }

    /**
     * QQ登录
     */
    private void loginQQ(AuthListener listener) {
        // Each call replaces both tencent and qqListener, so onActivityResult routes results to
        // the most recent attempt's listener.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        qqListener = new QQListener(listener);
        // "all" is passed as the requested permission scope; the cast to Activity is why the
        // constructor's context must be one.
        tencent.login((Activity) context, "all", qqListener);
    }

    /**
     * The host Activity must forward its results here for QQ login to complete. Before any QQ
     * login, tencent is null and the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * 微博登录
     */
    private void loginWeibo(AuthListener listener) {
    }

    public void onWeiboActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Holds the AuthListener weakly, so it does not keep the listener alive; if it has been
     * collected, the outcome is dropped silently. Every callback clears listenerRef afterwards, so
     * only the first outcome is delivered.
     */
    public static class QQListener implements IUiListener {

        WeakReference<AuthListener> listenerRef;

        QQListener(AuthListener listener) {
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onComplete(Object o) {
            // A null or non-JSON response goes to the else branch and is reported as a QQ auth
            // failure.
            if (o != null && (o instanceof JSONObject)) {
                JSONObject jsonObject = (JSONObject) o;
                TencentQQToken qqToken = new TencentQQToken();
                // If a key is missing, the exception is printed, no token is saved and the
                // listener gets an auth error.
                try {
                    qqToken.setOpenId(jsonObject.getString("openid"));
                    qqToken.setAccessToken(jsonObject.getString("access_token"));
                    // expires_in is read as a string and stored as is on the token.
                    qqToken.setExpiresInSeconds(jsonObject.getString("expires_in"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onAuthError("",
                                AppEnvLite.getAppContext().getString(R.string.qq_auth_failed),
                                AuthChannel.QQ);
                    }
                    listenerRef = null;
                    return;
                }
                // The token is persisted with the application context before the listener is told.
                // The success callback passes only openId and access token, not the expiry.
                QQTokenKeeper.saveToken(AppEnvLite.getAppContext(), qqToken);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onAuthSuccess(qqToken.getOpenId(), qqToken.getAccessToken(),
                            AuthChannel.QQ);
                }
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onAuthError("",
                            AppEnvLite.getAppContext().getString(R.string.qq_auth_failed),
                            AuthChannel.QQ);
                }

            }
            // Cleared so that any later callback on this instance reports nothing.
            listenerRef = null;
        }

        @Override
        public void onError(UiError uiError) {
            if (listenerRef != null && listenerRef.get() != null) {
                // The SDK's numeric errorCode is turned into a string to fit the listener's code
                // parameter.
                listenerRef.get().onAuthError(String.valueOf(uiError.errorCode), uiError.errorMessage, AuthChannel.QQ);
            }
            listenerRef = null;
        }

        @Override
        public void onCancel() {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAuthCancel();
            }
            listenerRef = null;
        }
    }
}
