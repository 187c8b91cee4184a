/*
 * Takes a mall payment request from an H5 page, pays through WeChat or Alipay (directly with the
 * official SDKs or through NowPayHelper), and reports a numeric outcome back to the page by
 * calling a named JavaScript function in the WebView. startPay stores the callback name and pay
 * type, and payResult reads both, so every result reflects the most recent startPay. Three result
 * sources feed payResult: the NowPay listener, the Alipay worker thread whose result comes back
 * through the WeakHandler, and a WeChat PayResultEventBean from the EventBus, matched by prepay
 * id. The constructor registers with the EventBus, and destroy unregisters and releases the SDK
 * clients.
 */
package com.bralefen.payment;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that results posted by the Alipay worker thread arrive at
 * handleMessage.
 */
public class MallPayManager implements WeakHandler.IHandler {
    public static final String TAG = "MallPayManager";

    private static final String TYPE_WXPAY = "wxpay";
    private static final String TYPE_ALIPAY = "alipay";
    /**
     * Message code that tags Alipay results, so handleMessage can tell them apart from any other
     * message.
     */
    private static final int SDK_ALI_PAY_FLAG = 1001;
    /**
     * These codes are the values the page receives as payResult, so renumbering them changes what
     * the JavaScript side sees.
     */
    private static final int PAY_RESULT_SUC = 0;
    private static final int PAY_RESULT_FAIL = 1;
    private static final int PAY_RESULT_CANCEL = 2;
    private static final int PAY_RESULT_CONFIRM = 3;
    private static final int PAY_RESULT_WX_NOT_EXIST = 4;

    /**
     * Name of the page's JavaScript function. Each startPay replaces it, so only the latest
     * request's callback is answered.
     */
    private String mJsCallBack;
    private FROM mfrom;
    /**
     * Pay type of the latest request, echoed back in every result JSON.
     */
    private String payType;

    private Activity mActivity;
    private WebView mWebView;
    private NowPayHelper mNowPayHelper;
    /**
     * Built with this instance as the receiver of messages that the Alipay thread posts.
     */
    private WeakHandler handler = new WeakHandler(this);
    private IWXAPI wxApi;
    /**
     * Kept after sending so the WeChat EventBus result can be matched by prepay id. It stays null
     * until a direct WeChat payment starts, and then events are matched against it.
     */
    private PayReq payReq = null;

    public enum FROM {
        LIVE,
        H5,
    }

    public MallPayManager(Activity activity, FROM from, WebView webView) {
        mActivity = activity;
        mfrom = from;
        mWebView = webView;
        mNowPayHelper = new NowPayHelper();
        // The guard skips a second registration of the same instance; destroy undoes the
        // registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * Dispatches on the params type and pay_channel. cdo carries the channel's order data: a JSON
     * string for direct WeChat, and the order string for direct Alipay or NowPay. An unknown type
     * or channel falls through without any call to payResult. The callback name is stored even
     * when params is null.
     */
    public void startPay(JSONObject params, String jsCallBack) {
        mJsCallBack = jsCallBack;
        HLog.log(TAG, "mallpay--statPay-mJsCallBack:" + mJsCallBack);
        if (params == null) return;
        try {
            payType = params.optString("type");
            String cdo = params.optString("cdo");
            String payChannel = params.optString("pay_channel");
            if (TextUtils.equals(payType, TYPE_WXPAY)) {

                if (TextUtils.equals(payChannel, "xianzai_wx_app")) {//现在支付渠道集成，需要调用第三方sdk
                    mNowPayHelper.payNow(cdo, payChannel, mOnIpayNowListener);
                } else if (TextUtils.equals(payChannel, "wechat_hualian_app") || TextUtils.equals(payChannel, "wx_schema")) {//微信直连支付，schema支付
                    // new JSONObject throws on a malformed cdo, and the catch below swallows the
                    // exception without calling the page back.
                    JSONObject wx = new JSONObject(cdo);
                    payReq = new PayReq();
                    payReq.appId = wx.optString("appid");
                    payReq.partnerId = wx.optString("partnerid");
                    payReq.prepayId = wx.optString("prepayid");
                    payReq.packageValue = wx.optString("package");
                    payReq.nonceStr = wx.optString("noncestr");
                    payReq.timeStamp = wx.optString("timestamp");
                    payReq.sign = wx.optString("sign");

                    wxApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
                    wxApi.registerApp("YOUR_WX_APP_ID");
                    // Without the WeChat app the request is never sent, and the page gets code 4
                    // at once.
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.wx_not_installed));
                        payResult(PAY_RESULT_WX_NOT_EXIST);
                    } else {
                        wxApi.sendReq(payReq);
                    }
                }

            } else if (TextUtils.equals(payType, TYPE_ALIPAY)) {

                if (TextUtils.equals(payChannel, "xianzai_ali_app")) {//现在支付渠道集成，需要调用第三方sdk
                    mNowPayHelper.payNow(cdo, payChannel, mOnIpayNowListener);
                } else if (TextUtils.equals(payChannel, "ali_hualian_app") || TextUtils.equals(payChannel, "ali_schema")) {//支付宝直连支付，schema支付
                    startOfficialAlipay(cdo);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps NowPay response codes to the page's codes. Any other code, including a null respCode,
     * counts as failure. A null params produces no callback at all.
     */
    public NowPayHelper.OnIpayNowListener mOnIpayNowListener = new NowPayHelper.OnIpayNowListener() {
        @Override
        public void onIpayNowCallBack(String payChannelType, ResponseParams params) {
            if (params == null) return;
            String respCode = params.respCode;
            String errorCode = params.errorCode;
            String respMsg = params.respMsg;

            if (TextUtils.equals(respCode, "00")) {//支付成功
                payResult(PAY_RESULT_SUC);
            } else if (TextUtils.equals(respCode, "03")) {//待确认
                payResult(PAY_RESULT_CONFIRM);
            } else if (TextUtils.equals(respCode, "02")) {//取消支付
                payResult(PAY_RESULT_CANCEL);
            } else {
                payResult(PAY_RESULT_FAIL);
            }
        }
    };

    /**
     * PayTask.pay blocks until the user finishes, so it runs on its own thread. The raw result
     * string goes back through the handler, where handleAliPayResult turns it into a page code.
     */
    private void startOfficialAlipay(final String payinfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(mActivity);
                // The false flag tells the Alipay SDK not to show its own loading dialog.
                String result = aliPay.pay(payinfo, false);

                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable, "PaymentActivity");
        payThread.start();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_ALI_PAY_FLAG: {
                // String.valueOf turns a null result into the text "null", so the parser always
                // gets a non-null string.
                handleAliPayResult(String.valueOf(msg.obj));
                break;
            }
        }
    }

    private void handleAliPayResult(String result) {
        // As an example, a status of "8000" maps to code 3 and an unlisted status such as "4000"
        // maps to code 1.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            payResult(PAY_RESULT_SUC);
        } else {
            // "8000"、"6004"视为待确认
            if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                payResult(PAY_RESULT_CONFIRM);
            } else if (TextUtils.equals(resultStatus, "6001")) {//用户中途取消
                payResult(PAY_RESULT_CANCEL);
            } else {
                // 其他值判断为支付失败
                payResult(PAY_RESULT_FAIL);
            }
        }
    }

    /**
     * Delivered on the main thread. An event counts only when a direct WeChat payment from this
     * instance is pending, the prepay id matches and type is 0, so events for other requests are
     * ignored. For example, errno -2 gives code 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean bean) {
        if (isActivityFinished()) {
            return;
        }

        //微信直连支付需判断prepayid
        if (bean != null && payReq != null) {
            if (TextUtils.equals(bean.prepayId, payReq.prepayId)) {//prepayid对应，跳转微信支付后回调
                if (bean.type == 0) {//微信支付
                    if (bean.errno == 0) {
                        payResult(PAY_RESULT_SUC);//成功
                    } else if (bean.errno == -2) {
                        payResult(PAY_RESULT_CANCEL);//取消
                    } else {
                        payResult(PAY_RESULT_FAIL);//失败
                    }
                }
            }
        }
    }

    /**
     * 支付结果通知给h5处理
     */
    private void payResult(int payResult) {
        // Results are dropped silently once the activity is finishing. For a cancelled Alipay the
        // inner object is {"payResult":2,"payType":"alipay"}, wrapped by JSBridgeUtil.buildResult
        // with code 0 and an empty message.
        if (isActivityFinished()) {
            return;
        }
        try {
            JSONObject result = new JSONObject()
                    .put("payResult", payResult)
                    .put("payType", payType);
            callbackJS(mJsCallBack, JSBridgeUtil.buildResult(0, "", result));
        } catch (Exception e) {
            e.printStackTrace();
            HLog.log(TAG, "mallpay--exception:" + e.getMessage());
        }
    }

    /**
     * Calls the page by loading a javascript: URL. The JSON text is escaped and passed as a
     * single-quoted string argument, so the page receives a string that it must parse. Nothing
     * happens without a WebView or a callback name.
     */
    private void callbackJS(String methodName, JSONObject result) {
        if (mWebView == null) {
            return;
        }
        if (!TextUtils.isEmpty(methodName)) {
            HLog.log(TAG, "mallpay--mJsCallBack:" + methodName + " ,result:" + (result != null ? result.toString() : ""));
            if (result != null) {
                mWebView.loadUrl("javascript:" + methodName + "('" +
                        StringUtils.escapeQuotes(result.toString()) + "')");
            } else {
                mWebView.loadUrl("javascript:" + methodName + "()");
            }
        }
    }

    private boolean isActivityFinished() {
        // A null activity counts as finished, so a manager built without an activity never reports
        // results.
        return mActivity == null || mActivity.isFinishing();
    }

    /**
     * Unregisters from the EventBus so that no further WeChat events arrive, then releases the
     * NowPay helper and the WeChat API client.
     */
    public void destroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (mNowPayHelper != null) {
            mNowPayHelper.destroy();
            mNowPayHelper = null;
        }
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }

}
