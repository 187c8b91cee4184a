/*
 * Shows a small charge dialog for one ts id and lets the user pay it through WeChat (chargeType
 * 28) or Alipay (58). A tap on either channel icon runs onClickChargeSubmitBtn, which checks the
 * network, the channel limit and the in-flight flag, then asks PaymentHelper.chargeApp for an
 * order. The helper answers through onGetChargeInfoSuccess or onGetChargeInfoFailed. On success,
 * the pay_channel in the response selects NowPayHelper, the WeChat open SDK or an Alipay PayTask
 * on a worker thread. Their results all end in paySuccess, whose dialog finishes the activity on
 * dismiss, or in a toast. The activity stays on the EventBus from onCreate to onDestroy so that it
 * receives WeChat results and finish events.
 */
package com.bralefen.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargeLocalBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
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
import com.bralefen.utils.Utils;
import com.bralefen.wallet.WalletManager;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.lidroid.xutils.util.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 一键支付,引导充值的充值页面
 *
 */
public class FastPaymentActivity extends Activity implements View.OnClickListener, WeakHandler.IHandler
        , PaymentHelper.PaymentListener, ChargePackView.ChargePackOnCheckListener, ChargeTypeView.ChargeTypeOnCheckListener
        , ChargeView.ValueChangeListener {

    private Button mCloseBtn;
    private BlackProgressDialog progressDialog;
    /**
     * Starts at 0, is restored from the saved preference in onCreate, and is set to 2 on each
     * submit; savePayTraces treats modes 1 and 2 differently.
     */
    private int currPayMode = 0;
    /**
     * Restored from the saved pay_money string and cleared on submit.
     */
    private String currPayId = "";
    /**
     * Set on submit to value times ten, truncated: value 6.57 gives 65.
     */
    private long currPayMoney = 0;
    // 28 = WeChat, 58 = Alipay
    private int chargeType = 28;
    private View mRootView;
    private ImageView chargeTypeWX;
    private ImageView chargeTypeAli;
    /**
     * Created on first use and reused afterwards, so repeated calls never stack failure dialogs.
     */
    private CustomDialog mDialogPayFailed = null;
    private static final String TAG = "hj-payment";
    private static final int RETRY_COUNT = 7;
    private static final int GET_WALLET_RETRY_DELAY = 2000;
    private PaymentHelper paymentHelper;
    private static final int GET_WALLET_RETRY_FLAG = 1501;

    /**
     * The Alipay worker thread posts its result here, and the result reaches handleAliPayResult
     * through handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    private static final int SDK_ALI_PAY_FLAG = 1001;
    /**
     * Reset to false in onCreate, and again in onResume whenever mPayForBi was set.
     */
    private AtomicBoolean mLoadPayInfoSuccess = new AtomicBoolean(false);
    private AtomicBoolean mPaySuccess = new AtomicBoolean(false);
    /**
     * Zeroed together with mPaySuccess in getChargeResult.
     */
    private AtomicInteger mPayRetryCount = new AtomicInteger(0);
    /**
     * When onResume finds this true, it clears it and resets mLoadPayInfoSuccess.
     */
    private boolean mPayForBi = false;
    /**
     * Wallet balance snapshot, refreshed each time order info arrives, before the payment SDK is
     * launched.
     */
    private long mLastVirtualValue;

    private String orderId = null;
    /**
     * Amount taken from charge_info of the latest successful order response.
     */
    private long mVirtualValue;
    /**
     * Compared against the per-channel maximum before submitting, and scaled by ten into
     * currPayMoney.
     */
    private float value;

    private View mContentView;
    private View mValueView;

    /**
     * Written by startFastPayment and read back by handleIntent, so the three keys must match on
     * both sides.
     */
    private static final String EXTRA_TSID = "extra_ts_id";
    private static final String EXTRA_PRICE = "extra_price";
    private static final String EXTRA_FROM = "extra_from";
    private String mTSID = null;
    private String mPrice = "";
    /**
     * True only when the "from" extra equals "1"; a FinishDialogBean with finish set then closes
     * this screen.
     */
    private boolean mFinishWhenLiveEnd = false;
    private NowPayHelper mNowPayHelper;
    /**
     * Prefix joined with the user id, so each user has a separate remembered payment choice.
     */
    private static final String PAY_LOCAL = "pay_local";
    /**
     * Kept so that incoming WeChat result events can be matched to this order by prepayId.
     */
    private PayReq payReq = null;
    /**
     * Stops a second submit while an order request is pending; both order callbacks clear it.
     */
    private boolean isCharging = false;
    /**
     * Created when a WeChat order arrives and unregistered and detached in onDestroy.
     */
    private IWXAPI wxApi;

    /**
     * A null tsId is still stored as an extra, so handleIntent sets mTSID to null and onCreate
     * then toasts and finishes.
     */
    public static void startFastPayment(Context context, String tsId, String price, String from) {
        Intent intent = new Intent(context, FastPaymentActivity.class);
        intent.putExtra(EXTRA_TSID, tsId);
        intent.putExtra(EXTRA_PRICE, price);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onCreate", true);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // EventBus throws when an object registers twice, hence the check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.al);
        // Sizes must be read before initView, because initView may call showAsOrientation, which
        // uses them.
        initSizeValue();
        // Extras are read before the id check and before initView, which shows mPrice.
        handleIntent();
        // On this early exit mNowPayHelper and paymentHelper stay null, which is why onDestroy
        // null-checks the helper.
        if (TextUtils.isEmpty(mTSID)) {//参数错误
            ToastUtils.showToast(this, "一键支付失败");
            finish();
            ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onCreate", false);
            return;
        }
        mNowPayHelper = new NowPayHelper();
        // Restores the last payment mode, money and channel saved by savePayTraces for this user.
        String pickle = PreferenceManager.getString(PAY_LOCAL + UserUtils.getUserId());
        try {
            if (!TextUtils.isEmpty(pickle)) {
                ChargeLocalBean tmpBean = (ChargeLocalBean) JSONUtils.fromJson(ChargeLocalBean.class, pickle);
                if (tmpBean != null) {
                    currPayMode = tmpBean.pay_mode;
                    currPayId = tmpBean.pay_money;
                    chargeType = tmpBean.pay_type_pref;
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
        // The caller gets RESULT_OK even if the user closes without paying, because nothing here
        // sets a different result.
        setResult(Activity.RESULT_OK);
        mLoadPayInfoSuccess.set(false);
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onCreate", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first so that handleIntent reads the new extras. Fields whose
        // extras are absent keep their old values, and mFinishWhenLiveEnd can only become true
        // here, never false again.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
        if (!TextUtils.isEmpty(mPrice)){
            ((TextView) findViewById(R.id.hb)).setText(mPrice);
        }
        // Makes the dialog visible again, because showPaySuccessDialog hides mRootView.
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each field is overwritten only when its extra is present. A "from" of "1" turns on closing
     * on live end; any other value leaves the flag unchanged.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_TSID)) {
                mTSID = intent.getStringExtra(EXTRA_TSID);
            }
            if (intent.hasExtra(EXTRA_PRICE)) {
                mPrice = intent.getStringExtra(EXTRA_PRICE);
            }
            if (intent.hasExtra(EXTRA_FROM)) {
                if (TextUtils.equals("1", intent.getStringExtra(EXTRA_FROM))) {
                    mFinishWhenLiveEnd = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onResume", true);
        super.onResume();
        if (mPayForBi == true) {
            mPayForBi = false;
            mLoadPayInfoSuccess.set(false);
        }
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, tells PaymentGlobalStateListener, then frees the NowPay and
        // WeChat SDK objects.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        PaymentGlobalStateListener.notifyListener();
        if (mNowPayHelper != null) {
            mNowPayHelper.destroy();
            mNowPayHelper = null;
        }
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi.detach();
        }
    }


    private void initView() {
        mContentView = findViewById(R.id.jq);
        mRootView = findViewById(R.id.Ln);
        // A tap on the backdrop reaches onClick and finishes the activity.
        mRootView.setOnClickListener(this);
        mRootView.setVisibility(View.VISIBLE);
        // This gives the content view a click listener whose id has no case in onClick, so taps
        // inside the dialog are consumed and do not close it through mRootView.
        findViewById(R.id.jq).setOnClickListener(this);

        mValueView = findViewById(R.id.WT);

        mCloseBtn = (Button) findViewById(R.id.io);
        mCloseBtn.setOnClickListener(this);

        chargeTypeWX = (ImageView) findViewById(R.id.hl);
        chargeTypeAli = (ImageView) findViewById(R.id.hg);
        chargeTypeWX.setOnClickListener(this);
        chargeTypeAli.setOnClickListener(this);
        if (!TextUtils.isEmpty(mPrice)){
            ((TextView) findViewById(R.id.hb)).setText(mPrice);
        }

        // onConfigurationChanged does not run at creation, so a screen that is already landscape
        // needs the scaled sizes applied here.
        if (Utils.isLandscape(this)) {
            showAsOrientation(true);
        }
    }

    @Override
    public void onGetChargePackSuccess(ChargePackBean chargePackBean) {

    }

    @Override
    public void onGetChargePackFailed() {

    }

    @Override
    public void onGetChargeInfoSuccess(final ChargeBean bean, int type) {
        // Cleared before any payload check, so the user can submit again even if launching the SDK
        // fails.
        isCharging = false;
        hideProgress();
        if (bean != null && bean.charge_info != null) {
            mVirtualValue = bean.charge_info.getAmountValue();
        }
        // Takes the balance snapshot before the payment SDK starts.
        getCurrentAmount();
        if (bean != null && bean.hbxt_info != null) {
            if (bean.hbxt_info.res != null && !TextUtils.isEmpty(bean.hbxt_info.res.cdo)) {
                String payinfo = bean.hbxt_info.res.cdo;
                orderId = bean.hbxt_info.res.order_id;
                String platform_channel = bean.hbxt_info.res.pay_channel;
                if (type == 28) {
                    if (TextUtils.equals(platform_channel, "xianzai_wx_app")) {
                        mNowPayHelper.payNow(payinfo, platform_channel, mOnIpayNowListener);
                    } else if (TextUtils.equals(platform_channel, "wechat_hualian_app")) {
                        try {
                            // The cdo payload is a JSON object whose keys fill the WeChat PayReq
                            // fields. A parse error is only logged and no payment UI appears.
                            JSONObject json = new JSONObject(payinfo);
                            payReq = new PayReq();
                            payReq.appId = json.optString("appid");
                            payReq.partnerId = json.optString("partnerid");
                            payReq.prepayId = json.optString("prepayid");
                            payReq.packageValue = json.optString("package");
                            payReq.nonceStr = json.optString("noncestr");
                            payReq.timeStamp = json.optString("timestamp");
                            payReq.sign = json.optString("sign");
                            wxApi = WXAPIFactory.createWXAPI(FastPaymentActivity.this, "YOUR_WECHAT_APP_ID", false);
                            wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            // Without WeChat installed only a toast is shown, but payReq stays
                            // stored.
                            if (!wxApi.isWXAppInstalled()) {
                                ToastUtils.showToast(BaseApplication.getContext(), getString(R.string.pU));
                            } else {
                                wxApi.sendReq(payReq);
                            }
                        } catch (Exception e) {
                            LivingLog.d("devuser", "weixin pay error:" + e.getMessage());
                        }
                    }
                } else if (type == 58) {
                    if (TextUtils.equals(platform_channel, "xianzai_ali_app")) {
                        mNowPayHelper.payNow(payinfo, platform_channel, mOnIpayNowListener);
                    } else if (TextUtils.equals(platform_channel, "ali_hualian_app")) {
                        startOfficialAlipay(payinfo);
                    }
                }
            }
        }
    }

    private void startOfficialAlipay(final String payinfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and not on
        // the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(FastPaymentActivity.this);
                LivingLog.d("devuser", "payinfo=====" + payinfo);
                // The boolean is the SDK's show-loading flag, passed as false.
                String result = alipay.pay(payinfo, false);
                LivingLog.d("devuser", "alipay-result:" + result);
                // The raw result string goes through handler so that it is parsed and shown in
                // handleMessage, not on this worker thread.
                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable, "FastPaymentActivity");
        payThread.start();
    }

    @Override
    public void onGetChargeInfoFailed(int errno, String errmsg) {
        isCharging = false;
        hideProgress();
        if (errno == 2104) {
            ToastUtils.showToast(FastPaymentActivity.this, StringUtils.getString(R.string.ln, new Object[0]));
        } else if (errno == -1 || errno == -2) {
            ToastUtils.showToast(FastPaymentActivity.this, StringUtils.getString(R.string.kU, new Object[0]));
        } else if (TextUtils.isEmpty(errmsg)) {
            ToastUtils.showToast(FastPaymentActivity.this, StringUtils.getString(R.string.kU, new Object[0]));
        } else {
            ToastUtils.showToast(FastPaymentActivity.this, errmsg);
        }
    }

    @Override
    public void onAppPaySuccess() {
        // Closes as soon as the helper reports the payment is done.
        LivingLog.d("http", "onAppPaySuccess---------");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Ln:
            case R.id.io:
                finish();
                break;
            case R.id.hl:
                chargeType = 28;
                onClickChargeSubmitBtn();
                break;
            case R.id.hg:
                chargeType = 58;
                onClickChargeSubmitBtn();
                EventAgentWrapper.onReChargeClick(this, "ali", UserUtils.getUserId());
                break;
        }
    }

    /**
     * Checks run in this order: network, channel limit, then in-flight flag. Example: if
     * getWeixinMaxValue returned 500 and value were 600, WeChat would show the limit toast and
     * send no request.
     */
    private void onClickChargeSubmitBtn() {
        if (!NetworkUtils.b(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.tK, new Object[0]));
            return;
        } else {
            if (chargeType == 28) {
                if (value > PreferenceManager.getWeixinMaxValue()) {//超过微信充值最大额度
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lu, new Object[0]));
                    return;
                }
            } else if (chargeType == 58) {
                if (value > PreferenceManager.getAlipayMaxValue()) {//超过支付宝充值最大额度
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lt, new Object[0]));
                    return;
                }
            }
        }
        if (isCharging) {
            return;
        }
        // paymentHelper is null only when onCreate exited early; then no request or progress is
        // shown.
        if (paymentHelper != null) {
            isCharging = true;
            showProgress();
            paymentHelper.chargeApp(mTSID, chargeType);
            // The mode and amount are recorded at submit time so that savePayTraces can later
            // store them as the remembered choice.
            currPayMode = 2;
            currPayId = "";
            currPayMoney = (long) (this.value * 10);
        }
    }

    @Override
    public void onChargeTypeCheck(View v, int type) {
        this.chargeType = type;
        onClickChargeSubmitBtn();
        EventAgentWrapper.onReChargeClick(this, chargeType == 28 ? "wx" : "ali", UserUtils.getUserId());
    }

    /**
     * Unlike the overload below, this one does not skip when the activity is finishing.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(this);
        }
        progressDialog.showProgress();
    }

    private void showProgress(String msg) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new BlackProgressDialog(this);
        }
        progressDialog.showProgressWithMessage(msg);
    }

    /**
     * Skipped while finishing; the dialog belongs to this activity.
     */
    private void hideProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_ALI_PAY_FLAG:
                handleAliPayResult(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
    }

    private void handleAliPayResult(String resultStr) {
        // PayResult parses the SDK's result string; each status is logged to analytics before the
        // user sees anything.
        PayResult payResult = new PayResult(resultStr);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.SUCCESS);
            paySuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 判断resultStatus 为“8000”则代表支付结果确认中，比如：网络问题
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.PROCESSING);
            ToastUtils.showToast(this, StringUtils.getString(R.string.ls, new Object[0]));
        } else if (TextUtils.equals(resultStatus, "6001")) {
            // 判断resultStatus 为“6001”则代表支付取消
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.CANCEL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.lv, new Object[0]));
            // Under HttpConstant.DEBUG, a cancel still opens the success dialog.
            if (HttpConstant.DEBUG) {
                showPaySuccessDialog();
            }
        } else {
            EventAgentWrapper.onPayment(this, Events.PaymentChannel.ALIPAY, Events.PaymentStatus.FAIL);
            ToastUtils.showToast(this, StringUtils.getString(R.string.jF, new Object[0]));
        }
    }

    /**
     * Every success path comes through here, whether from Alipay, NowPay or a WeChat event.
     */
    private void paySuccess() {
        showPaySuccessDialog();
    }

    private void getChargeResult() {
        // Resets the success flag and retry counter, then saves the current choice.
        mPaySuccess.set(false);
        mPayRetryCount.set(0);
        savePayTraces();
    }

    private void savePayTraces() {
        // Mode 2 stores currPayMoney as text (65 becomes "65") and also copies it into currPayId.
        // Mode 1 stores currPayId as it is. Any other mode leaves pay_money unset.
        ChargeLocalBean tmpBean = new ChargeLocalBean();
        tmpBean.pay_mode = currPayMode;
        tmpBean.pay_type_pref = chargeType;
        if (currPayMode == 2) {
            currPayId = String.valueOf(currPayMoney);
            tmpBean.pay_money = currPayId;
        } else if (currPayMode == 1) {
            tmpBean.pay_money = currPayId;
        }
        String tmpStr = JSONUtils.toJson(tmpBean);
        String key = PAY_LOCAL + UserUtils.getUserId();
        PreferenceManager.putString(key, tmpStr);
    }

    /**
     * Reads the wallet balance for the current user from WalletManager.
     */
    private void getCurrentAmount() {
        mLastVirtualValue = WalletManager.getBalance(UserUtils.getUserId());
    }

    public void showPayResultFailedDialog() {
        // Taps outside do not cancel the dialog; only its OK button closes it and finishes the
        // activity.
        if (mDialogPayFailed == null) {
            mDialogPayFailed = new CustomDialog(this, R.style.da, R.layout.dw);
            mDialogPayFailed.setCanceledOnTouchOutside(false);
            mDialogPayFailed.setDismissListener(new CustomDialog.DismissListener() {

                @Override
                public void onCLickOk() {
                    mDialogPayFailed.dismiss();
                    finish();
                }

                @Override
                public void onClickCancel() {
                }

                @Override
                public void Trigger(Object obj) {
                }
            });
            mDialogPayFailed.show();
        } else if (!mDialogPayFailed.isShowing()) {
            mDialogPayFailed.show();
        }
    }

    /**
     * Formats using the default locale's number grouping, for example 12345 as "12,345" in English
     * locales.
     */
    private String formatMoney(int money) {
        return DecimalFormat.getNumberInstance().format(money);
    }

    @Override
    public void onPackChecked(boolean isCheckedChargePack,
                              View chargePackView, int pos, ChargePackItem item) {
    }

    @Override
    public void onValueChanged() {

    }

    @Override
    public void onValueChangedState(float value) {
        if (value <= 10000.0F) {
            this.chargeTypeWX.setEnabled(true);
            this.chargeTypeAli.setEnabled(true);
        } else if (value <= 200000.0F) {
            this.chargeTypeWX.setEnabled(false);
            this.chargeTypeAli.setEnabled(true);
        } else {
            this.chargeTypeWX.setEnabled(false);
            this.chargeTypeAli.setEnabled(false);
        }
    }

    /**
     * Receives NowPay results for both the WeChat and Alipay NowPay channels; a null response is
     * ignored.
     */
    public NowPayHelper.OnIpayNowListener mOnIpayNowListener = new NowPayHelper.OnIpayNowListener() {
        @Override
        public void onIpayNowCallBack(String orderId, ResponseParams resParams) {
            if (resParams == null) {
                return;
            }
            String respCode = resParams.respCode;
            String errorCode = resParams.errorCode;
            String errorMsg = resParams.respMsg;
            LivingLog.d("devuser", "respCode=" + respCode + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            if (TextUtils.equals(respCode, "00")) {
                paySuccess();
            } else if (TextUtils.equals(respCode, "03")) { // 支付处理中。
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.ls, new Object[0]));
            } else if (TextUtils.equals(respCode, "02")) {// 取消支付
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lv, new Object[0]));
                if (HttpConstant.DEBUG) {
                    showPaySuccessDialog();
                }
            } else { //支付失败
                // The failure text is filled with the error code and message; a null value shows
                // as "null" because of the string concatenation.
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lq, new Object[]{"" + errorCode, "" + errorMsg}));
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayResultEventBean eventBean) {
        if (isFinishing()) {
            return;
        }
        if (eventBean != null && payReq != null && TextUtils.equals(eventBean.prepayId, payReq.prepayId)) {
            if (eventBean.type == 0) {
                if (eventBean.errno == 0) {
                    paySuccess();
                } else if (eventBean.errno == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户取消支付
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lv, new Object[0]));
                    if (HttpConstant.DEBUG) {
                        showPaySuccessDialog();
                    }
                } else {
                    // The generic text is replaced by the event's own message when there is one.
                    String errmsg = StringUtils.getString(R.string.lp, new Object[0]);
                    if (!TextUtils.isEmpty(eventBean.errmsg)) {
                        errmsg = eventBean.errmsg;
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                }
            }
        }
    }

    /**
     * Portrait sizes come from dimension resources in initSizeValue, and each land value is the
     * portrait value times ratioOfLand.
     */
    int dialogWidth = 0;
    int landDialogWidth = 0;
    int dialogHeight = 0;
    int landDialogHeight = 0;
    int valueTop = 0;
    int landValueTop = 0;
    int itemWidth = 0;
    int landItemWidth = 0;
    int itemHeight = 0;
    int landItemHeight = 0;
    int wxTop = 0;
    int landWxTop = 0;
    int aliTop = 0;
    int landAliTop = 0;
    int closeTop = 0;
    int landCloseTop = 0;
    int rmbSize = 0;
    float ratioOfLand = 0.8f;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean eventBean) {
        if (mFinishWhenLiveEnd && eventBean != null && eventBean.finish) {
            finish();
        }
    }

    private void showPaySuccessDialog() {
        // The dialog backdrop is hidden before the finishing check, so the root view stays hidden
        // even when no dialog opens.
        if (mRootView != null) {
            mRootView.setVisibility(View.INVISIBLE);
        }
        if (isFinishing()) {
            return;
        }
        CustomDialogConfirm dialog = new CustomDialogConfirm(this);
        dialog.setContentText(StringUtils.getString(R.string.dI, new Object[0]));
        dialog.setButtonText(StringUtils.getString(R.string.cc, new Object[0]));
        // Any dismissal of the confirmation, by button or back, finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showAsOrientation(true);
        } else {
            showAsOrientation(false);
        }
    }

    /**
     * Pixel offsets are truncated to int, and landscape values are 0.8 of them. Example: a 300px
     * dialog width becomes 240px in landscape.
     */
    private void initSizeValue() {
        Resources rs = getResources();
        dialogWidth = rs.getDimensionPixelOffset(R.dimen.cG);
        dialogHeight = rs.getDimensionPixelOffset(R.dimen.cF);
        valueTop = rs.getDimensionPixelOffset(R.dimen.cL);
        itemWidth = rs.getDimensionPixelOffset(R.dimen.cI);
        itemHeight = rs.getDimensionPixelOffset(R.dimen.cH);
        wxTop = rs.getDimensionPixelOffset(R.dimen.cM);
        aliTop = rs.getDimensionPixelOffset(R.dimen.cD);
        closeTop = rs.getDimensionPixelOffset(R.dimen.cE);
        landDialogWidth = (int) (dialogWidth * ratioOfLand);
        landDialogHeight = (int) (dialogHeight * ratioOfLand);
        landValueTop = (int) (valueTop * ratioOfLand);
        landItemWidth = (int) (itemWidth * ratioOfLand);
        landItemHeight = (int) (itemHeight * ratioOfLand);
        landWxTop = (int) (wxTop * ratioOfLand);
        landAliTop = (int) (aliTop * ratioOfLand);
        landCloseTop = (int) (closeTop * ratioOfLand);
    }

    private void showAsOrientation(boolean isLand) {
        // Landscape fills the window and portrait wraps the content; the casts below require every
        // adjusted view's parent to be a LinearLayout.
        if (isLand) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        layoutParams.width = isLand ? landDialogWidth : dialogWidth;
        layoutParams.height = isLand ? landDialogHeight : dialogHeight;
        mContentView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) mValueView.getLayoutParams();
        valueParams.topMargin = isLand ? landValueTop : valueTop;
        mValueView.setLayoutParams(valueParams);

        LinearLayout.LayoutParams wxParams = (LinearLayout.LayoutParams) chargeTypeWX.getLayoutParams();
        wxParams.width = isLand ? landItemWidth : itemWidth;
        wxParams.height = isLand ? landItemHeight : itemHeight;
        wxParams.topMargin = isLand ? landWxTop : wxTop;
        chargeTypeWX.setLayoutParams(wxParams);

        LinearLayout.LayoutParams aliParams = (LinearLayout.LayoutParams) chargeTypeAli.getLayoutParams();
        aliParams.width = isLand ? landItemWidth : itemWidth;
        aliParams.height = isLand ? landItemHeight : itemHeight;
        aliParams.topMargin = isLand ? landAliTop : aliTop;
        chargeTypeAli.setLayoutParams(aliParams);

        LinearLayout.LayoutParams closeParams = (LinearLayout.LayoutParams) mCloseBtn.getLayoutParams();
        closeParams.topMargin = isLand ? landCloseTop : closeTop;
        mCloseBtn.setLayoutParams(closeParams);
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.payment.FastPaymentActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
