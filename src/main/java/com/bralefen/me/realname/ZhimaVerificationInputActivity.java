/*
 * Runs a real-name check for the ID card number and name typed on the inherited settings screen,
 * by one of two flows that both start with a server-issued bizNo. requestRealName first fetches
 * that number from the INIT endpoint, and InternalHttpCallBack stores it. It then either asks the
 * server for a URL to open through the alipays scheme, or starts the ZMCertification SDK directly.
 * The SDK answers through VerificationResultListener, while a return from the alipays flow arrives
 * in onNewIntent; both end in reportVerifyResult, whose callback writes the status and adult flags
 * to UserUtils and closes the screen on success. Network callbacks run off the main thread, so UI
 * work goes through mainHandler, and lock guards certification against onDestroy.
 */
package com.bralefen.me.realname;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.zmxy.ZMCertification;
import com.zmxy.ZMCertificationListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ZhimaVerificationInputActivity extends RealNameSettingActivity {

    public static final String TAG = "realname-verify";
    private static final String KEY_REALNAME = "realname";
    private static final String KEY_BIZ_CODE = "biz_code";
    public static final String KEY_ID_CARD = "idcard";
    public static final String KEY_DATA = "data";

    /**
     * Sent as the product code to startCertification: the DEBUG value when HttpConstant.TEST_ENV
     * is set, otherwise the RELEASE value.
     */
    public static final String PRODUCT_CODE_RELEASE = "YOUR_ZHIMA_MERCHANT_ID_RELEASE";
    public static final String PRODUCT_CODE_DEBUG = "YOUR_ZHIMA_MERCHANT_ID_DEBUG";

    /**
     * Read from the launching intent's "from" extra and left at 0 when that extra is absent; the
     * value 47 is the only one that triggers trackAuthResult.
     */
    private int sourceFrom;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Volatile because both fields are written from OkHttp callback threads and read on the main
     * thread when the user presses next.
     */
    private volatile boolean requesting = false;
    /**
     * An empty or null bizNo makes requestRealName fetch a new one; it is cleared after each
     * report and on every INIT error.
     */
    private volatile String bizNo;
    private ZMCertification certification;
    /**
     * Created once on the first requestBizNo and reused, so requestRealName can restart the SDK
     * with an existing bizNo without another INIT call.
     */
    private InternalHttpCallBack internalCallBack;
    private HashMap<String, String> sampleIdCards = new HashMap<>();

    {
        sampleIdCards.put("测试甲", "000000000000000001");
        sampleIdCards.put("测试乙", "000000000000000002");
        sampleIdCards.put("测试丙", "000000000000000003");
        sampleIdCards.put("测试丁", "000000000000000004");
        sampleIdCards.put("测试戊", "000000000000000005");
        sampleIdCards.put("测试己", "000000000000000006");
        sampleIdCards.put("测试庚", "000000000000000007");
        sampleIdCards.put("测试辛", "000000000000000008");
        sampleIdCards.put("测试壬", "000000000000000009");
        sampleIdCards.put("测试癸", "000000000000000010");
        sampleIdCards.put("测试子", "000000000000000011");
    }

    private boolean alipayInstalled = false;
    /**
     * Decides the flow together with alipayInstalled: while failCount is below maxFailCount the
     * alipays flow is used. For example, two failed reports take it from 0 to 2, and since 2 < 2
     * is false, later attempts use the SDK even when the alipays scheme resolves.
     */
    private int failCount = 0;
    private final int maxFailCount = 2;

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setBizNo(String bizNo) {
        this.bizNo = bizNo;
        LivingLog.log(TAG, "bizNo: " + this.bizNo);
    }

    private void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per creation, so installing or removing the handling app while this screen
        // is open does not change the chosen flow.
        alipayInstalled = isAlipayInstalled();
        // The listener is registered under lock because startCertification on an OkHttp thread and
        // onDestroy may touch the same certification field.
        synchronized (lock) {
            certification = ZMCertification.getInstance();
            certification.setZMCertificationListener(new VerificationResultListener());
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("from")) {
            sourceFrom = intent.getIntExtra("from", 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initFillInfoText();
        nextButton.setText(StringUtils.getString(R.string.user_next_step_text));
        initAgreementViews();
    }

    private void initAgreementViews() {
        agreement1View.setText(StringUtils.getString(R.string.me_read_agreed));
        agreement2View.setText(StringUtils.getString(R.string.me_user_agreement));
        findViewById(R.id.verification_bottom_notification).setVisibility(View.VISIBLE);
    }

    private void initFillInfoText() {
        topBarView.titleView.setText(StringUtils.getString(R.string.me_fill_info));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void updateNextButton() {
        // Enabled before the superclass runs, so any disabling it applies still takes effect.
        nextButton.setEnabled(true);
        super.updateNextButton();
    }

    @Override
    protected void submit() {
        super.submit();
    }

    @Override
    protected boolean isIdCardValid() {
        boolean isValid = false;
        try {
            // Any exception thrown by the validator is treated as an invalid number rather than
            // passed on to the caller.
            isValid = ValidateUtils.isValidIdCard(idCard);
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void requestRealName() {
        // Without a bizNo nothing can start, so the first press only fetches one; the flow then
        // continues from the INIT response callback.
        if (TextUtils.isEmpty(bizNo)) {
            requestBizNo();
        } else {
            Toast.makeText(BaseApplication.getContext(), StringUtils.getString(R.string.me_obtain_info), Toast.LENGTH_SHORT).show();
            // Alipay flow while it is installed and has not failed too often, otherwise the SDK flow
            if (alipayInstalled && failCount < maxFailCount) {
                fetchAlipayUrl(bizNo);
            } else {
                if (internalCallBack != null) {
                    internalCallBack.startCertification();
                }
            }
        }
    }

    private void requestBizNo() {
        // Guards against parallel INIT calls from repeated presses; the flag is cleared in both
        // the failure path and the response callback.
        if (requesting) {
            ToastUtils.showToastWithDuration(this, StringUtils.getString(R.string.me_network_preparing), false);
            return;
        }
        setRequesting(true);

        String url = HttpConstant.ZhimaVerification.INIT;
        ModelRequest request = new ModelRequest<>(0, url, null);
        request.addParam(KEY_ID_CARD, idCard);
        request.addParam(KEY_REALNAME, realName);
        // The biz_code sent to INIT uses the same test that later picks the flow in onResponse, so
        // the server issues a bizNo of the matching kind.
        if (alipayInstalled && failCount < maxFailCount) {
            request.addParam(KEY_BIZ_CODE, "SMART_FACE");
        } else {
            request.addParam(KEY_BIZ_CODE, "FACE_SDK");
        }
        okhttp3.Request httpRequest = HttpClientNative.buildRequest(HttpClient.applyCommonParams(request));
        // Each request builds its own OkHttpClient and goes around HttpClient's queue, so the
        // callback runs on an OkHttp worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();

        if (internalCallBack == null) {
            internalCallBack = new InternalHttpCallBack();
        }
        okHttpClient.newCall(httpRequest).enqueue(internalCallBack);
    }

    class InternalHttpCallBack implements okhttp3.Callback {

        private InternalHttpCallBack() {
        }

        @Override
        public void onFailure(Call call, IOException e) {
            showError(StringUtils.getString(R.string.network_param_error));
        }

        /**
         * Clears bizNo and requesting so the next press retries from INIT; the toast is posted to
         * mainHandler because this runs on a network thread.
         */
        private void showError(final String message) {
            setBizNo(null);
            setRequesting(false);
            // Returns early when the activity is finishing, so no toast appears for a closed
            // screen; on the other path this call also schedules hideLoading.
            if (!checkActivityAlive()) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onResponse(Call call, final okhttp3.Response response) {
            // Cleared before parsing, so even a bad body lets the user press again.
            setRequesting(false);
            JSONObject json = null;
            JSONObject data = null;
            try {
                // Any failure to read or parse the body leaves json or data null, and both cases
                // reach the data == null branch below.
                json = new JSONObject(response.body().string());
                data = json.optJSONObject("data");
            } catch (Exception e) {
            }

            if (data == null) {
                // Uses the server's errmsg when the body was JSON without data, and the generic
                // parameter error when it could not be parsed at all.
                String errorMsg = json == null ? StringUtils.getString(R.string.network_param_error) : json.optString("errmsg");
                showError(errorMsg);
                return;
            }

            setBizNo(data.optString("biz_no"));
            // Repeats the biz_code test from requestBizNo; failCount is only changed by result
            // callbacks, so both tests agree for the same request.
            if (alipayInstalled && failCount < maxFailCount) {
                fetchAlipayUrl(bizNo);
            } else {
                startCertification();
            }
        }

        private void startCertification() {
            if (!checkActivityAlive()) {
                return;
            }
            // biz_no may come back as an empty string from optString, which is treated like a
            // failed request.
            if (TextUtils.isEmpty(bizNo)) {
                showError(StringUtils.getString(R.string.network_error));
                LivingLog.log(TAG, "没有获取到BizNo");
                return;
            }

            // certification is null once onDestroy has run, so a late INIT response does not start
            // the SDK for a destroyed activity.
            synchronized (lock) {
                if (certification == null) {
                    return;
                }
                HashMap<String, Object> bizParams = new HashMap<>();
                bizParams.put("DisableGravity", "True");
                certification.startCertification(ZhimaVerificationInputActivity.this,
                        bizNo,
                        HttpConstant.TEST_ENV ? PRODUCT_CODE_DEBUG : PRODUCT_CODE_RELEASE,
                        bizParams);
            }
        }

        /**
         * Hides the loading indicator for every caller that continues, so each path that gets past
         * this check ends the loading state.
         */
        private boolean checkActivityAlive() {
            if (ZhimaVerificationInputActivity.this.isFinishing()) {
                return false;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops later SDK results from reaching this destroyed activity.
        synchronized (lock) {
            if (certification != null) {
                certification.setZMCertificationListener(null);
                certification = null;
            }
        }
    }

    private void resetState() {
    }


    class VerificationResultListener implements ZMCertificationListener {

        private VerificationResultListener() {
        }

        @Override
        public void onFinish(boolean isCanceled, boolean isPassed, int errorCode) {
            LivingLog.log("zhima-verify", "芝麻认证回调"
                    + "，isCanceled=" + isCanceled
                    + ",isPassed=" + isPassed
                    + ",errorCode=" + errorCode);
            // In the alipays flow the SDK result is ignored; that flow reports through onNewIntent
            // instead, so each attempt is reported once.
            if (alipayInstalled && failCount < maxFailCount) {
                return;
            }
            reportVerifyResult(isCanceled, isPassed, errorCode);
        }
    }

    /**
     * Sends the outcome with the current bizNo, as 0 or 1 flags plus the error code, and clears
     * bizNo right after enqueueing, so the next attempt asks INIT for a new number.
     */
    private void reportVerifyResult(boolean isCanceled, boolean isPassed, int errorCode) {

        String url = HttpConstant.ZhimaVerification.RESULT;
        HttpRequest request = new JsonRequest(0, url, null);
        request.addParam("biz_no", bizNo);
        request.addParam("is_canceled", "" + (isCanceled ? 1 : 0));
        request.addParam("is_passed", "" + (isPassed ? 1 : 0));
        request.addParam("error_code", "" + errorCode);
        okhttp3.Request httpRequest = HttpClientNative.buildRequest(HttpClient.applyCommonParams(request));
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(httpRequest).enqueue(new VerificationServerResultCallBack(this, isCanceled, isPassed, errorCode));
        // 认证完成后要重置 bizNo
        setBizNo(null);
    }

    /**
     * Handles the server's answer to the reported result. It keeps the local outcome flags because
     * a canceled or failed attempt is decided from them, not from the response body, and holds the
     * activity weakly so a pending call does not keep it alive.
     */
    class VerificationServerResultCallBack implements okhttp3.Callback {
        private final boolean cancelled;
        private final boolean passed;
        private final int errorCode;
        private final WeakReference<Activity> activityRef;

        VerificationServerResultCallBack(Activity activity, boolean cancelled, boolean passed, int errorCode) {
            this.activityRef = new WeakReference<>(activity);
            this.cancelled = cancelled;
            this.passed = passed;
            this.errorCode = errorCode;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LivingLog.log(TAG, "回传服务器结果失败");
            String errorMessage = "";
            // When the report fails but the local result was a pass, the user info is fetched
            // again to refresh the status; a failed local result just shows the network error.
            if (passed) {
                LivingLog.log(TAG, "回传服务器结果失败,重新调一下接口拿一下验证结果");
                errorMessage = StringUtils.getString(R.string.me_verify_failed_retry);
                new UserHttpManager().getSelfInfo(null);
            }
            ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                    StringUtils.getString(R.string.me_network_error_with_msg, errorMessage));
            // A failed report counts toward maxFailCount and moves the user closer to the SDK
            // flow.
            ++failCount;
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            // The body is only read on the pass path, so the response is closed here for cancel
            // and failure.
            if (cancelled || !passed) response.close();
            if (cancelled) {
                ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                        StringUtils.getString(R.string.me_verify_cancel));
                UserUtils.setRealnameStatus(false);
                UserUtils.setRealnameAdult(false);
                // Only cancellations and failures update stored flags here; a cancel does not
                // raise failCount, so canceling never changes the flow.
                if (sourceFrom == 47) {
                    trackAuthResult(3);
                }
                return;
            }

            if (!passed) {
                ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                        StringUtils.getString(R.string.me_verify_failed_with_error_code, errorCode));
                UserUtils.setRealnameStatus(false);
                UserUtils.setRealnameAdult(false);
                ++failCount;
                if (sourceFrom == 47) {
                    trackAuthResult(1);
                }
                return;
            }

            handleResponseBody(response);
        }

        /**
         * A pass is final only when the server returns data with iscert not false. A missing body,
         * missing data or iscert false all clear the stored flags and raise failCount.
         */
        private void handleResponseBody(okhttp3.Response response) {
            JSONObject json = null;
            JSONObject data = null;
            try {
                json = new JSONObject(response.body().string());
                data = json.optJSONObject("data");
            } catch (Exception e) {
                LivingLog.log(TAG, "实名认证Json解析数据失败");
            }

            if (data == null) {
                ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                        json == null
                                ? StringUtils.getString(R.string.me_validation_failed)
                                : json.optString("errmsg"));
                UserUtils.setRealnameStatus(false);
                UserUtils.setRealnameAdult(false);
                LivingLog.log(TAG, "通过验证但是没有返回未成年的验证结果");
                ++failCount;
                return;
            }
            // A missing iscert counts as certified, so only an explicit false is a failure.
            boolean isCert = data.optBoolean("iscert", true);
            if (!isCert) {
                ++failCount;
                UserUtils.setRealnameStatus(false);
                UserUtils.setRealnameAdult(false);
                ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                        StringUtils.getString(R.string.me_validation_failed));
                return;
            }
            UserUtils.setRealnameStatus(isCert);
            // A missing isadult flag is stored as adult.
            boolean isAdult = data.optBoolean("isadult", data.optBoolean("isadult", true));
            UserUtils.setRealnameAdult(isAdult);
            ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                    StringUtils.getString(R.string.me_verify_successfully));
            // The result is set and the screen closed only if the activity is still reachable and
            // not already finishing.
            Activity act = activityRef.get();
            if (act != null && !act.isFinishing()) {
                Intent intent = new Intent();
                act.setResult(RESULT_OK, intent);
                act.finish();
            }
            if (sourceFrom == 47) {
                trackAuthResult(0);
            }
        }

    }

    /**
     * Type codes sent with the event: 0 for success, 1 for a failed check, 3 for a cancel.
     */
    private void trackAuthResult(int type) {
        EventAgentWrapper.onEvent(AppEnv.getContext(), "click_authentication_bar", "result", String.valueOf(type));
    }

    private static final String KEY_ALIPAY_URL = "alipays://platformapi/startapp?appId=20000067&url=";
    /**
     * Goes through HttpClient's queue with a JsonRequestListener instead of a raw OkHttp call; a
     * response without data or without url opens nothing and shows nothing.
     */
    private void fetchAlipayUrl(String bizNo) {
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int errorCode, String message, JSONObject rootJson) {
                ToastUtils.showToast(ZhimaVerificationInputActivity.this,
                        TextUtils.isEmpty(message) ? StringUtils.getString(R.string.network_error) : message);
            }

            @Override
            public void onResponse(JSONObject rootJson) {
                if (rootJson != null) {
                    JSONObject data = rootJson.optJSONObject("data");
                    if (data != null) {
                        String url = data.optString("url");
                        openAlipayUrl(url);
                    }
                }
            }
        };
        JsonRequest jsonRequest = new JsonRequest(HttpConstant.ZhimaVerification.ALIPAY_URL, requestListener);
        jsonRequest.addParam("biz_no", bizNo);
        HttpClient.addRequest(jsonRequest);
    }

    private void openAlipayUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The server URL is URL-encoded and appended as the url query value of the fixed scheme
        // prefix.
        intent.setData(Uri.parse(KEY_ALIPAY_URL + URLEncoder.encode(url)));
        startActivity(intent);
    }

    /**
     * Checks whether any activity resolves an ACTION_VIEW intent for the alipays scheme; a null or
     * empty result means the flow is unavailable.
     */
    private boolean isAlipayInstalled() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        final int GET_ALL_RESOLVED_FILTER = 0x00000040;
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, GET_ALL_RESOLVED_FILTER);
        return (list != null && list.size() > 0);
    }

    /**
     * A return through the alipays flow lands here; it is always reported as passed with error
     * code 0, and the server's answer decides the real outcome.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideLoading();
        reportVerifyResult(false, true, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loading indicator when the user comes back, since the alipays flow leaves this
        // activity without a result callback.
        if (alipayInstalled) {
            hideLoading();
        }
    }
}
