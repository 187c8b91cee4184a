/*
 * Runs the recharge screen. It restores the user's last payment choice, loads the charge packs,
 * starts a WeChat or Alipay payment from the server's charge info, and confirms the payment by
 * watching the wallet balance grow. Results arrive three ways: the Alipay thread through the
 * handler, WeChat as a PayResultEventBean on the event bus, and the NowPayHelper listener. Each
 * successful result goes through paySuccess. Wallet results are split by mLoadPayInfoSuccess: the
 * first one after onCreate sets the initial balance, and later ones, started by getChargeResult,
 * are compared with a balance snapshot and retried up to RETRY_COUNT times.
 */
package com.bralefen.payment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargeLocalBean;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.PayResultEventBean;
import com.bralefen.payment.view.ChargePackView;
import com.bralefen.payment.view.ChargeTypeView;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.lidroid.xutils.util.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BasePaymentActivity extends BaseFragmentActivity implements WeakHandler.IHandler, PaymentHelper.PaymentListener,
        ChargePackView.ChargePackOnCheckListener, ChargeTypeView.ChargeTypeOnCheckListener, ChargeView.ValueChangeListener, MyWalletCache.GetMyWalletListener {

    public static final String RECHARGE_MONEY_TYPE_VOICE = "voice_bean";
    public static final String KEY_RECHARGE_TYPE = "payment_act_recharge_type";
    public static final String KEY_AMOUNT_TYPE = "payment_act_amount_type";
    public static final String KEY_FROM = "from";

    public static AtomicLong paymentToast = new AtomicLong(0);

    /**
     * Preference key prefix. The user id is appended so each account keeps its own saved payment
     * choice, written by savePayTraces and read in onCreate.
     */
    private static final String PAY_LOCAL = "pay_local";

    protected String from;
    protected PaymentHelper paymentHelper;

    public String mReChargeType;
    public String mAmount;

    /**
     * These defaults hold until onCreate overwrites them from the saved ChargeLocalBean.
     */
    protected int currPayMode = 0;
    protected String currPayId = "";

    /**
     * Each failed post-payment check increments mPayRetryCount, and the check that brings it to 7
     * shows the failure dialog. That gives at most 7 wallet fetches with 6 waits of
     * GET_WALLET_RETRY_DELAY (2000 ms), about 12 seconds in all.
     */
    private static final int RETRY_COUNT = 7;
    private static final int GET_WALLET_RETRY_DELAY = 2000;

    /**
     * 28 selects the WeChat path and 58 the Alipay path in onGetChargeInfoSuccess.
     */
    protected int chargeType = 28;

    private IWXAPI wxApi = null;
    private NowPayHelper mNowPayHelper;

    private CustomDialog mDialogPayFailed = null;

    private WeakHandler handler = new WeakHandler(this);
    /**
     * False until the first wallet result, success or failure, has been handled; after that every
     * wallet result is treated as a check on a payment.
     */
    protected AtomicBoolean mLoadPayInfoSuccess = new AtomicBoolean(false);
    /**
     * Set once a balance increase has been seen, so later wallet results in the same round only
     * hide the progress. getChargeResult clears it for each new round.
     */
    private AtomicBoolean mPaySuccess = new AtomicBoolean(false);
    private AtomicInteger mPayRetryCount = new AtomicInteger(0);

    /**
     * Message codes for handleMessage: the Alipay result coming back from the pay thread, and a
     * delayed wallet re-fetch.
     */
    private static final int SDK_ALI_PAY_FLAG = 1001;
    private static final int GET_WALLET_RETRY_FLAG = 1501;

    /**
     * orderId comes from the charge info and is what paySuccess reports. payReq is kept so WeChat
     * result events can be matched by prepayId.
     */
    private String orderId = null;
    private PayReq payReq = null;

    /**
     * mLastVirtualValue is the balance before paying, taken from WalletManager when charge info
     * arrives. mVirtualValue is the charge amount sent as ChargeResult.amount.
     */
    private float mLastVirtualValue;
    private long mVirtualValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Alipay sandbox is selected before super.onCreate, ahead of everything else in this
        // method.
        if (HttpConstant.testEnvironment) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second register call for the same subscriber; onDestroy
        // unregisters behind the same check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // A missing or empty recharge type falls back to voice_bean, the only type whose balance
        // is read in getCurrentAmount and onGetMyWalletSuccess.
        mReChargeType = getIntent().getStringExtra(KEY_RECHARGE_TYPE);
        if (TextUtils.isEmpty(mReChargeType)) {
            mReChargeType = RECHARGE_MONEY_TYPE_VOICE;
        }
        if (getIntent() != null && getIntent().hasExtra(KEY_AMOUNT_TYPE)) {
            mAmount = getIntent().getStringExtra(KEY_AMOUNT_TYPE);
        }

        if (getIntent() != null && getIntent().hasExtra(KEY_FROM)) {
            from = getIntent().getStringExtra(KEY_FROM);
        }
        LivingLog.logWarn("payment", "except amount = " + mAmount);

        // The subclass layout is set here, before initView runs further down.
        setContentView();

        mNowPayHelper = new NowPayHelper();

        // Restores the last saved choice for this user. A blank or unparsable value keeps the
        // field defaults, and any stored pay type other than 58 is forced to 28: a saved
        // pay_type_pref of 58 stays 58, while 30 becomes 28.
        String cString = PreferenceManager.getString(PAY_LOCAL + UserUtils.getUserId());
        try {
            if (!TextUtils.isEmpty(cString)) {
                ChargeLocalBean localBeans = JSONUtils.fromJson(ChargeLocalBean.class, cString);
                if (localBeans != null) {
                    currPayMode = localBeans.pay_mode;
                    currPayId = localBeans.pay_money;
                    chargeType = localBeans.pay_type_pref;
                    if (chargeType != 58) {
                        chargeType = 28;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();

        paymentHelper = new PaymentHelper(this);

        // When NetworkUtils.b returns true, the charge pack list is requested behind a progress
        // indicator. Otherwise only the network_unavailable toast is shown and no list request is
        // made.
        if (NetworkUtils.b(this)) {
            showProgress("");
            paymentHelper.getChargePackList(mReChargeType);
        } else {
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.network_unavailable));
        }
        setResult(RESULT_OK);

        //是否成功加载上订单数据,如果没有则不响应支付结果
        mLoadPayInfoSuccess.set(false);
        // The result of this fetch takes the init branch of onGetMyWalletSuccess, which sets the
        // displayed balance and posts a ChargeResult.
        getWallet();

        getBanners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Pages opened with from set to noble get a PaymentPageEvent with action finish; all
        // others notify PaymentGlobalStateListener instead.
        if (TextUtils.equals(from, "noble")) {
            PaymentPageEvent event = new PaymentPageEvent();
            event.from = from;
            event.action = "finish";
            EventBusManager.getInstance().getEventBus().post(event);
        } else {
            PaymentGlobalStateListener.notifyListener();
        }

        // Drops this activity as a wallet listener in case a fetch is still pending, then releases
        // the NowPayHelper and the WeChat API object if one was created.
        MyWalletCache.getInstance().removeListener(this);

        if (mNowPayHelper != null) {
            mNowPayHelper.destroy();
            mNowPayHelper = null;
        }

        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }

    /**
     * 获取我的钱包余额
     */
    public void getWallet() {
        // No fetch once the activity is destroyed (isDestroy is an inherited field). The listener
        // is added before fetchWallet so the answer reaches one of the two callbacks below, and
        // each of them removes it again.
        if (isDestroy) {
            return;
        }
        MyWalletCache.getInstance().addListener(this);
        MyWalletCache.getInstance().fetchWallet();
    }

    @Override
    public void onGetMyWalletSuccess(WalletBean walletBean) {
        if (walletBean != null) {
            setChargeTip(walletBean.charge_tip_ios);
        }
        // Removing the listener here means each getWallet call is answered once. beans stays 0 for
        // recharge types other than voice_bean.
        MyWalletCache.getInstance().removeListener(this);
        float beans = 0;
        if (walletBean != null && mReChargeType.equals(RECHARGE_MONEY_TYPE_VOICE)) {
            beans = walletBean.account.balance;
        }
        // Init branch: the first result only shows the balance and posts a success ChargeResult
        // carrying the current mVirtualValue. It never counts as a payment.
        if (!mLoadPayInfoSuccess.get()) {//init
            setTotalWallet(beans);
            mLoadPayInfoSuccess.set(true);
            //发布充值结果
            ChargeResult chargeResult = new ChargeResult();
            chargeResult.success = true;
            chargeResult.amount = mVirtualValue;
            EventBusManager.getInstance().getEventBus().post(chargeResult);
        } else if (!isDestroy) {
            if (!mPaySuccess.get()) {//pay
                // mLastVirtualValue is the balance captured when the charge info arrived. A
                // balance of 100 before and 160 now counts as success; 100 and 100 retries below
                // and shows the failure dialog once the retries run out.
                if (mLastVirtualValue < beans) {
                    hideProgress();
                    mPaySuccess.set(true);
                    ToastUtils.showToastText(BasePaymentActivity.this, getString(R.string.charge_success));
                    //发布充值成功结果
                    ChargeResult chargeResult = new ChargeResult();
                    chargeResult.success = true;
                    chargeResult.amount = mVirtualValue;

                    //币值变更，更新余额
                    setTotalWallet(beans);
                    EventBusManager.getInstance().getEventBus().post(chargeResult);
                    // After a confirmed charge, first-charge info and banners are reloaded through
                    // the subclass hooks.
                    getFirstCharge();
                    getBanners();
                } else {
                    //重试，超过次数显示失败弹窗
                    if (mPayRetryCount.addAndGet(1) < RETRY_COUNT) {
                        handler.sendEmptyMessageDelayed(GET_WALLET_RETRY_FLAG, GET_WALLET_RETRY_DELAY);
                    } else {
                        hideProgress();
                        showPayResultFailedDialog();
                    }
                }
            } else {
                // Payment already confirmed in this round, so there is nothing more to check and
                // only the progress is hidden.
                hideProgress();
            }
        } else {
            hideProgress();
        }
    }

    @Override
    public void onGetMyWalletFailed(int errCode, String errOrMsg) {
        // A failed fetch during init simply ends init, so the next result is treated as a payment
        // check. After a payment, a failed fetch uses the same retry budget as an unchanged
        // balance, and hideProgress runs even when a retry is queued.
        MyWalletCache.getInstance().removeListener(this);
        hideProgress();
        if (!mLoadPayInfoSuccess.get()) {//init
            mLoadPayInfoSuccess.set(true);
        } else if (!isDestroy) {//pay
            if (mPayRetryCount.addAndGet(1) < RETRY_COUNT) {
                handler.sendEmptyMessageDelayed(GET_WALLET_RETRY_FLAG, GET_WALLET_RETRY_DELAY);
            } else {
                hideProgress();
                showPayResultFailedDialog();
            }
        }
    }

    @Override
    public void onGetChargeInfoSuccess(ChargeBean chargeBean, int type) {
        // Progress is hidden first, whether or not the payload turns out to be usable.
        hideProgress();

        if (chargeBean != null && chargeBean.charge_info != null) {
            mVirtualValue = chargeBean.charge_info.getAmountValue();
        }
        // Snapshots the balance before the payment starts; onGetMyWalletSuccess later compares the
        // refreshed balance with it.
        getCurrentAmount();

        // Without hbxt_info.res.cdo there is nothing to pay with, so a toast is shown, the bean is
        // logged and no payment starts. mVirtualValue and the balance snapshot have already been
        // updated above.
        if (chargeBean == null || chargeBean.hbxt_info == null || chargeBean.hbxt_info.res == null || TextUtils.isEmpty(chargeBean.hbxt_info.res.cdo)) {
            ToastUtils.showToastText(BaseApplication.getContext(), "接口返回数据异常");
            HLog.log("BasePaymentActivity", "chargeBean param has null" + (chargeBean != null ? chargeBean.toString() : "chargeBean  is null"));
            return;
        }

        // cdo is the payment payload. For type 28 it is JSON holding the WeChat PayReq fields, for
        // type 58 it is the order string handed to Alipay, and any other type starts nothing.
        String payinfo = chargeBean.hbxt_info.res.cdo;
        //保存orderid
        orderId = chargeBean.hbxt_info.res.order_id;
        HLog.log("BasePaymentActivity", "onGetChargeInfoSuccess type:" + type);
        //生成微信支付的PayReq
        if (type == 28) {
            try {
                JSONObject data = new JSONObject(payinfo);
                payReq = new PayReq();
                payReq.appId = data.optString("appid");
                payReq.partnerId = data.optString("partnerid");
                payReq.prepayId = data.optString("prepayid");
                payReq.packageValue = data.optString("package");
                payReq.nonceStr = data.optString("noncestr");
                payReq.timeStamp = data.optString("timestamp");
                payReq.sign = data.optString("sign");
                // The API object is kept in wxApi so onDestroy can unregister and detach it. If
                // WeChat is not installed the request is never sent, and a parse or SDK exception
                // is only logged.
                wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToastText(BaseApplication.getContext(), getString(R.string.wechat_not_installed));
                    return;
                }
                wxApi.sendReq(payReq);
            } catch (Exception e) {
                HLog.log("BasePaymentActivity", "onGetChargeInfoSuccess error:", e);
            }
        } else if (type == 58) {
            startOfficialAlipay(payinfo);
        }
    }

    private void startOfficialAlipay(final String payinfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay runs on its own thread. The result string is handed to the handler
                // as SDK_ALI_PAY_FLAG and processed in handleMessage.
                PayTask alipay = new PayTask(BasePaymentActivity.this);
                LivingLog.logWarn("liuwei", "payinfo=====" + payinfo);
                String result = alipay.pay(payinfo, false);
                LivingLog.logWarn("liuwei", "alipay-result:" + result);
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
    public void onGetChargeInfoFailed(int errno, String msg) {
        hideProgress();
        // The toast text depends on errno. 2104 has its own string, -1 and -2 get
        // charge_info_failed, and any other errno shows the server message, or charge_info_failed
        // when that is empty: errno 500 with an empty msg shows charge_info_failed.
        ToastUtils.showToastText(this, errno == 2104 ? StringUtils.getFormattedString(R.string.charge_errno_2104) : ((errno == -1 || errno == -2) ? StringUtils.getFormattedString(R.string.charge_info_failed) : (TextUtils.isEmpty(msg) ? StringUtils.getFormattedString(R.string.charge_info_failed) : msg)));
    }

    @Override
    public void onAppPaySuccess() {
        LivingLog.logWarn("http", "onAppPaySuccess---------");
        // Starts the balance polling that confirms the charge actually landed in the wallet.
        getChargeResult();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_ALI_PAY_FLAG:
                // The pay thread's result is parsed by PayResult. A null obj becomes the text null
                // through String.valueOf.
                handleAliPayResult(String.valueOf(msg.obj));
                break;
            case GET_WALLET_RETRY_FLAG:
                // Delayed retry from the wallet callbacks. getWallet re-registers the listener
                // that the callback removed.
                getWallet();
                break;
        }
    }

    /**
     * 处理支付宝客户端的返回结果
     */
    private void handleAliPayResult(String resultStr) {
        PayResult payResult = new PayResult(resultStr);
        String resultInfo = payResult.getResultStatus();
        // Only status 9000 leads to paySuccess. 8000 and 6001 show the processing and cancelled
        // toasts, any other status counts as failed, and every branch records its outcome with
        // EventAgentWrapper.
        if (TextUtils.equals(resultInfo, "9000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
            paySuccess();
        } else if (TextUtils.equals(resultInfo, "8000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.payment_processing));
        } else if (TextUtils.equals(resultInfo, "6001")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.payment_cancelled));
        } else {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
            ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.alipay_failed));
        }
    }

    private void paySuccess() {
        // Shows the confirming progress, then reports the saved orderId through PaymentHelper. All
        // three payment channels call this on success.
        showProgress(StringUtils.getFormattedString(R.string.payment_confirming));
        paymentHelper.reportPayResult(orderId);
    }

    //查询币值是否已经+上
    private void getChargeResult() {
        // Resets the round so the polling in onGetMyWalletSuccess starts fresh for this payment.
        mPaySuccess.set(false);
        mPayRetryCount.set(0);
        savePayTraces();
        getWallet();
    }

    /**
     * 保存用户支持方式
     */
    private void savePayTraces() {
        // Only pay mode 1 is persisted. The JSON goes under the same per-user key that onCreate
        // reads.
        if (currPayMode == 1) {
            ChargeLocalBean chargeLocalBean = new ChargeLocalBean();
            chargeLocalBean.pay_mode = currPayMode;
            chargeLocalBean.pay_type_pref = chargeType;
            chargeLocalBean.pay_money = currPayId;
            String mString = JSONUtils.toJson(chargeLocalBean);
            PreferenceManager.putString(PAY_LOCAL + UserUtils.getUserId(), mString);
        }
    }

    private void getCurrentAmount() {
        // For other recharge types mLastVirtualValue keeps its previous value.
        if (mReChargeType.equals(RECHARGE_MONEY_TYPE_VOICE)) {
            mLastVirtualValue = WalletManager.getBalance(UserUtils.getUserId());
        }
    }

    /**
     * Subclass hooks. onCreate calls setContentView before initView, and showProgress and
     * hideProgress bracket the list request and payment confirmation.
     */
    protected abstract void initView();

    protected abstract void setContentView();

    protected abstract void showProgress(String msg);

    protected abstract void hideProgress();

    /**
     * Optional hook, fed charge_tip_ios from each non-null wallet result; it does nothing by
     * default.
     */
    protected void setChargeTip(String tip) {
    }

    /**
     * 获取充值首充信息
     */
    protected abstract void getFirstCharge();

    protected abstract void getBanners();

    /**
     * Receives the wallet balance, or 0 when the recharge type is not voice_bean.
     */
    protected abstract void setTotalWallet(float mTotalBalance);

    public void showPayResultFailedDialog() {
        // The dialog is built once and reused; later calls only reshow it when it is not already
        // visible. Its OK button dismisses it and finishes the activity, and outside touches do
        // not close it.
        if (mDialogPayFailed == null) {
            mDialogPayFailed = new CustomDialog(this, R.style.pay_failed_dialog, R.layout.dialog_pay_result_failed);
            mDialogPayFailed.setCanceledOnTouchOutside(false);
            mDialogPayFailed.setDismissListener(new CustomDialog.DismissListener() {

                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {
                    mDialogPayFailed.dismiss();
                    finish();
                }

                @Override
                public void Trigger(Object object) {

                }
            });
            mDialogPayFailed.show();
        } else if (!mDialogPayFailed.isShowing()) {
            mDialogPayFailed.show();
        }
    }

    /**
     * Result handler for the NowPayHelper channel. respCode 00 goes to paySuccess, 03 and 02 show
     * the processing and cancelled toasts, and any other code shows errorCode and respMsg. A null
     * params is ignored.
     */
    public NowPayHelper.OnIpayNowListener mOnIpayNowListener = new NowPayHelper.OnIpayNowListener() {

        @Override
        public void onIpayNowCallBack(String payOrder, ResponseParams params) {
            if (params == null) {
                return;
            }
            String respCode = params.respCode;
            String errorCode = params.errorCode;
            String respMsg = params.respMsg;
            LivingLog.logWarn("liuwei", "respCode=" + respCode + ",errorCode=" + errorCode + ",errorMsg=" + respMsg);
            if (TextUtils.equals(respCode, "00")) {

                paySuccess();

            } else if (TextUtils.equals(respCode, "03")) {

                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.payment_processing));
            } else if (TextUtils.equals(respCode, "02")) {

                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.payment_cancelled));
            } else {
                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.payment_failed_with_code, "" + errorCode, "" + respMsg));
            }
        }

    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean resultEventBean) {
        // Events are ignored while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // Only an event answering the current WeChat request counts: payReq must exist, its
        // prepayId must match and type must be 0.
        if (resultEventBean != null && payReq != null &&
                TextUtils.equals(resultEventBean.prepayId, payReq.prepayId) &&
                resultEventBean.type == 0) {
            // errno 0 leads to paySuccess, -2 to the cancelled toast, and anything else to errmsg,
            // or to wechat_pay_failed when errmsg is empty.
            if (resultEventBean.errno == 0) {
                paySuccess();
            } else if (resultEventBean.errno == -2) {
                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.payment_cancelled));
            } else {
                ToastUtils.showToastText(BaseApplication.getContext(), TextUtils.isEmpty(resultEventBean.errmsg) ? StringUtils.getFormattedString(R.string.wechat_pay_failed) : resultEventBean.errmsg);
            }
        }
    }

}
