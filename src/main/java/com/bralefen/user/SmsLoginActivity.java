/*
 * Runs a phone-number screen that, depending on the launch type, signs in with an SMS code, checks
 * the bound number before an unbind, or binds a number to an account. Intent extras set the mode
 * and the starting number. Text watchers keep mobile, smsCode and the button states in step with
 * the inputs. Taps fire UserNetHelper requests whose results arrive later as UserBean events on
 * the main thread, switched on bean.type. A WeakHandler ticks the resend countdown once a second,
 * and child screens report back through onActivityResult.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.user.safety.DoUnsuspendActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmsLoginActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Request codes for the region picker and the password login screen; they must stay distinct
     * from the literal codes 100, 101 and 1147 that onActivityResult also switches on.
     */
    private static final int requestPhoneNumberList = 102;
    private static final int requestLogin = 103;

    private TextView leftButton;
    private TextView rightButton;

    private TextView titleView;
    private TextView descView;
    private TextView agreementView;
    private TextView locationView;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private TextView clearMobileView;
    private TextView sendCodeView;
    private Button loginButton;
    private TextView noMobileView;

    private View loadingView;

    /**
     * Start from the StringUtils defaults, may be replaced by intent extras, and fall back to the
     * saved UserUtils values in updateViewsByType when empty; getFullMobile prefixes countryCode
     * to the number.
     */
    private String countryCode = StringUtils.getDefaultMbCode();
    private String region = StringUtils.getDefaultMbRegion();
    /**
     * Mirrors of the two inputs, kept current by the text watchers rather than read from the views
     * on demand.
     */
    private String mobile = "";
    private String smsCode = "";

    private UserUtils userUtils;

    /**
     * 倒计时
     */
    private int countdown = 60;// s
    /**
     * While true, the send-code view stays disabled at text size 16 even if the number changes.
     */
    private boolean counting = false;

    /**
     * 0, 1: 短信登录
     * 2: 解绑手机
     * 3: 绑定手机
     */
    private int type = 0;

    /**
     * Only consulted together with type 3: it shows the skip button and makes back or skip report
     * RESULT_OK to the caller.
     */
    private boolean skipBind = false;

    /**
     * Taken from the launch intent and forwarded unchanged to bindMobile; they are not used in the
     * other modes.
     */
    private String rid;

    private String source;

    private String code;

    /**
     * Forwarded to the SMS login request and to LoginActivity; values 1 and 3 make a failed login
     * return its error to the caller instead of showing a toast.
     */
    private int loginType;

    /**
     * Only message what 0 is used: it is the one-second countdown tick delivered to handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Created lazily the first time a captcha has to be shown, then reused, so later captcha
     * images reload into the same dialog.
     */
    private ValidateDialogManager validateDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read inside a try so a failing intent leaves the field defaults in place
        // instead of crashing the screen.
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("mobile")) {
                mobile = intent.getStringExtra("mobile");
            }
            if (intent.hasExtra("mbregion")) {
                region = intent.getStringExtra("mbregion");
            }
            if (intent.hasExtra("mbcode")) {
                countryCode = intent.getStringExtra("mbcode");
            }
            type = intent.getIntExtra("type", 0);
            skipBind = intent.getBooleanExtra("skip", false);

            rid = intent.getStringExtra("rid");
            source = intent.getStringExtra("source");
            code = intent.getStringExtra("code");

            loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
        }
        // greenrobot EventBus throws if the same subscriber registers twice, hence the check;
        // registration happens before any request can be sent, so no response event is missed.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        setContentView(R.layout.activity_sms_login_view);

        userUtils = UserUtils.getInstance();

        // Views must be bound first, because updateViewsByType writes into them and setting the
        // mobile text fires mobileWatcher.
        initViews();
        updateViewsByType();
    }

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit, including setText calls from code such as the clear button, flows
            // through here, so mobile never lags behind the field.
            mobile = s.toString();
            updateLoginButton();
            updateSendButtonByMobile();
            updateClearButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher smsCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The login button needs both fields, so only it is refreshed here; the send button
            // depends on the number alone.
            smsCode = s.toString();
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        // The loading overlay starts hidden and is shown only while a login, bind or unbind
        // request is in flight.
        hideLoading();

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(StringUtils.getString(R.string.user_msg_code_login));
        leftButton = (TextView) findViewById(R.id.top_bar_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.top_bar_right_btn);
        rightButton.setOnClickListener(this);
        descView = (TextView) findViewById(R.id.desc_tv);
        agreementView = (TextView) findViewById(R.id.agreement_tv);
        AgreementTextUtils.applyAgreementColor(
                this, agreementView, getResources().getColor(R.color.user_agreement_color_c));
        locationView = (TextView) findViewById(R.id.mobile_location_tv);
        locationView.setOnClickListener(this);
        mobileEdit = (EditText) findViewById(R.id.mobile_et);
        mobileEdit.addTextChangedListener(mobileWatcher);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code_et);
        smsCodeEdit.addTextChangedListener(smsCodeWatcher);
        clearMobileView = (TextView) findViewById(R.id.clear_mobile_tv);
        clearMobileView.setOnClickListener(this);
        sendCodeView = (TextView) findViewById(R.id.sms_code_tv);
        sendCodeView.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.sms_login_btn);
        loginButton.setOnClickListener(this);
        noMobileView = (TextView) findViewById(R.id.no_mobile_num_tv);
    }

    private void updateViewsByType() {
        // Mode 1 alone shows the description text; modes 0 and 1 show the agreement. The agreement
        // is only made visible here and is never hidden again when the mode is reapplied.
        if (type == 1) {
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.INVISIBLE);
        }
        // The right button offers password login in mode 0 and "skip" in bind mode when skipping
        // is allowed; otherwise it is removed from the layout.
        if (type == 0) {
            rightButton.setText(StringUtils.getString(R.string.login_pwd_login_text));
            rightButton.setVisibility(View.VISIBLE);
        } else if (type == 3 && skipBind) {
            rightButton.setText(StringUtils.getString(R.string.user_skip_text));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        if (type == 0 || type == 1) {
            agreementView.setVisibility(View.VISIBLE);
        }
        // Putting the number into the field triggers mobileWatcher, which enables or disables the
        // buttons; the cursor is then moved to the end of the number.
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
            mobileEdit.setSelection(mobileEdit.getText().length());
        }
        // In unbind mode the number is fixed: the field is disabled, and the region view loses its
        // click handler and its drawables so it cannot open the picker.
        if (type == 2) {
            mobileEdit.setEnabled(false);
            locationView.setOnClickListener(null);
            locationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            noMobileView.setVisibility(View.VISIBLE);
            noMobileView.setOnClickListener(this);
            titleView.setText(StringUtils.getString(R.string.user_validate_phone_num));
            loginButton.setText(StringUtils.getString(R.string.user_next_step_text));
        } else if (type == 3) {
            noMobileView.setOnClickListener(this);
            titleView.setText(StringUtils.getString(R.string.user_validate_bind_phone));
            loginButton.setText(StringUtils.getString(R.string.user_finish_bind));
            noMobileView.setVisibility(View.GONE);
        }
        // Intent extras win; the saved user values are used only when the extra or default came
        // through empty.
        if (TextUtils.isEmpty(region)) {
            region = userUtils.getMbRegion();
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = userUtils.getMbCode();
        }
        showLocation();
    }

    private void updateClearButton() {
        // A fixed number in unbind mode never gets a clear button; in the other modes it shows
        // only while some text is present.
        if (type == 2) {
            clearMobileView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mobile)) {
                clearMobileView.setVisibility(View.GONE);
            } else {
                clearMobileView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateLoginButton() {
        // Enabled only when both the number and the code are non-empty; no format or length check
        // is made here.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(smsCode)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events may still arrive after finish(); they are ignored so no toast or dialog opens on
        // a closing screen.
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 5: { // login sms code sent
                // isStop comes from the base activity; while it is set, responses are dropped
                // without touching the countdown or the loading view.
                if (isStop) {
                    return;
                }
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                } else {
                    // A failed send clears the countdown at once so the user can ask for a new
                    // code without waiting out 60 seconds.
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.sms_code_send_fail_text) : bean.errmsg);
                }
                break;
            }
            case 1: { // sms login response
                if (isStop) {
                    return;
                }
                hideLoading();
                if (bean.errno == 0) {
                    EventAgentWrapper.onEvent(this, "sms_login_success");
                    // Success with a password already set closes the screen straight away.
                    // Otherwise the user is offered to set one, and both "later" and a finished
                    // password screen end in RESULT_OK.
                    if (UserUtils.hasPass()) {
                        setResult(RESULT_OK);
                        finish();
                        // finish() does not stop this method, so blacklist loading and push setup
                        // still run after the result is set.
                        initAfterLogin();
                    } else {
                        CustomDialogNew cdn = new CustomDialogNew(this);
                        cdn.setTitleText(StringUtils.getString(R.string.user_set_login_password));
                        cdn.setContentText(StringUtils.getString(R.string.user_next_time_use_phone_password_login));
                        cdn.setCancelText(StringUtils.getString(R.string.user_later_do));
                        cdn.setConfirmText(StringUtils.getString(R.string.user_immediately_setting));
                        cdn.show();
                        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                            @Override
                            public void Trigger(Object extra) {
                            }

                            @Override
                            public void onCLickOk() {
                                openSetPassword();
                            }

                            @Override
                            public void onClickCancel() {
                                setResult(RESULT_OK);
                                finish();
                                initAfterLogin();
                            }
                        });
                    }
                } else if (bean.errno == 1147) {
                    Intent intent = new Intent(this, DoUnsuspendActivity.class);
                    intent.putExtra("mobile", "login");
                    startActivityForResult(intent, 1147);
                } else {
                    // For login types 1 and 3 the caller handles errors itself, so the message and
                    // number go back as extras with RESULT_CANCELED.
                    if (loginType == 1 || loginType == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("errorMsg", bean.errmsg);
                        intent.putExtra("errorno", bean.errno);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        // Errno 1109 also empties the code field, which through smsCodeWatcher
                        // disables the login button again.
                        if (bean.errno == 1109) {
                            smsCodeEdit.setText(null);
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.login_fail_text) : bean.errmsg);
                    }
                }
                break;
            }
            case 30: { // sms code sent with captcha
                if (isStop) {
                    return;
                }
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                    // The captcha dialog stays open until a code is actually sent.
                    if (validateDialogManager != null) {
                        validateDialogManager.dismiss();
                    }
                } else if (bean.errno == 1120 || bean.errno == 1122 || bean.errno == 1010) {
                    ToastUtils.showToast(this, bean.errmsg);
                    if (bean.errno == 1120 && validateDialogManager != null) {
                        validateDialogManager.clearInput();
                    }
                    requestCaptchaCode();
                } else {
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.sms_code_send_fail_text) : bean.errmsg);
                }
                break;
            }
            case 16: { // captcha received
                if (isStop) {
                    return;
                }
                if (bean.errno == 0) {
                    // An empty captcha payload is ignored silently; a non-empty one either opens
                    // the dialog or refreshes the image in the one already open.
                    if (!TextUtils.isEmpty(bean.captcha)) {
                        showCaptchaDialog(bean.captcha);
                    }
                } else {
                    ToastUtils.showToast(this, bean.errmsg);
                }
                break;
            }
            case 37: { // unbind code verified
                if (isStop) {
                    return;
                }
                hideLoading();
                if (bean.errno == 0) {
                    // Verification succeeded, so the forgot-password screen opens with type 1; its
                    // RESULT_OK (request 100) closes this screen too.
                    openForgetPassword();
                } else {
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? StringUtils.getString(R.string.user_not_binded_phone) : bean.errmsg);
                }
                break;
            }
            case 38: { // bind mobile response
                if (isStop) {
                    return;
                }
                hideLoading();
                if (bean.errno == 0) {
                    setResult(RESULT_OK);
                    finish();
                    initAfterLogin();
                } else {
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? StringUtils.getString(R.string.user_bind_fail) : bean.errmsg);
                }
                break;
            }
            // Event type 45 simply closes the screen, whatever errno it carries.
            case 45: {
                finish();
                break;
            }
        }
    }

    private void openSetPassword() {
        Intent intent = new Intent(this, SetPwdActivity.class);
        // Request code 101 is handled with 100 in onActivityResult: on RESULT_OK the returned data
        // is passed on as this screen's result.
        startActivityForResult(intent, 101);
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        intent.putExtra("type", 1);
        // The number is passed on only when one was entered, so the next screen can start
        // prefilled.
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        startActivityForResult(intent,
                100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventAgentWrapper.onEvent(this, "enter_sms_login_activity");
        FragmentTracer.onPageStart(this, getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPageEnd(this, getClass());
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no event can reach this activity after its views are torn
        // down.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        super.onDestroy();
        // Removing pending tick messages stops the WeakHandler from calling handleMessage once the
        // screen is gone.
        cancelCountdown();
    }

    @Override
    public void onBackPressed() {
        // In bind mode with skipping allowed, leaving by back counts as success, the same as the
        // skip button.
        if (type == 3 && skipBind) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            case R.id.top_bar_right_btn:
                // The right button has two roles that match updateViewsByType: skip in bind mode,
                // otherwise switch to password login.
                if (type == 3 && skipBind) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    openLoginActivity();
                }
                break;
            case R.id.mobile_location_tv:
                openPhoneNumberList();
                break;
            case R.id.clear_mobile_tv:
                // Clearing the text routes through mobileWatcher, which empties mobile and hides
                // this button again.
                mobileEdit.setText("");
                break;
            case R.id.no_mobile_num_tv:
                openChangePhoneGuide();
                break;
            case R.id.sms_code_tv:
                requestSmsCode();
                break;
            case R.id.sms_login_btn:
                // One button serves all modes: it verifies the code for unbind, binds in mode 3,
                // and logs in in modes 0 and 1.
                if (type == 2) {
                    submitUnbindCode();
                } else if (type == 3) {
                    submitBindCode();
                } else {
                    EventAgentWrapper.onEvent(this, "login_click_sms");
                    loginBySms();
                }
                break;
        }
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // getTrimmedLength rejects a number made only of whitespace, which isEmpty alone would let
        // through.
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", mobile);
        }
        if (!TextUtils.isEmpty(region)) {
            intent.putExtra("mbregion", region);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            intent.putExtra("mbcode", countryCode);
        }
        // login_type is always passed so LoginActivity can apply the same error rule, and it can
        // come back with code 200 to switch this screen's mode.
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, requestLogin);
    }

    private void submitBindCode() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();
        // rid, source and code from the launch intent go along with the full number and the typed
        // code; the response arrives as event type 38.
        UserNetHelper.bindMobile(rid, source, code, getFullMobile(), smsCode, region, countryCode, null);
    }

    private void openChangePhoneGuide() {
        Intent intent = new Intent(this, ChangePhoneGuideActivity.class);
        startActivity(intent);
    }

    private void requestSmsCode() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        if (smsCodeEdit != null) {
            // Focus moves to the code field so the user can type the SMS code straight away.
            smsCodeEdit.requestFocus();// focus on sms edit.
        }
        // Unbind and bind use the plain request. Login uses the captcha variant with an empty
        // captcha, and its failures can lead to the captcha dialog through event 30.
        if (type == 2) {
            UserNetHelper.requestSmsCode(getFullMobile(), "unbind", region, countryCode, null);
        } else if (type == 3) {
            UserNetHelper.requestSmsCode(getFullMobile(), "bind", region, countryCode, null);
        } else {
            UserNetHelper.requestSmsCodeWithCaptcha(getFullMobile(), "login", "", region, countryCode, null);
        }
        // The countdown starts before any response arrives; a failure event calls resetCountdown
        // to undo it.
        startCountdown();
    }

    private void loginBySms() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();
        UserRequestActiveParams params = new UserRequestActiveParams();
        // The full number (country prefix plus digits) is sent as rid, with source "mobile";
        // tourist data from OptimizeService is included.
        params.rid = getFullMobile();
        params.source = "mobile";
        params.code = smsCode;
        params.mbregion = region;
        params.mbcode = countryCode;
        params.loginType = loginType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();
        UserNetHelper.loginBySmsCode(params, null);
    }

    private void submitUnbindCode() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();
        // Only the number and code are checked; the result comes back as event type 37.
        UserNetHelper.verifySmsCode(getFullMobile(), "unbind", smsCode, null);
    }

    private void requestCaptchaCode() {
        // Used both by the dialog's refresh action and after a rejected captcha in event 30.
        UserNetHelper.requestCaptcha(getFullMobile(), region, countryCode, null);
    }

    private void showCaptchaDialog(String full) {
        if (validateDialogManager == null) {
            validateDialogManager = new ValidateDialogManager(this);
        }
        // A dialog that is already showing keeps what the user typed and only swaps the image;
        // otherwise a new one opens with refresh and confirm callbacks.
        if (validateDialogManager.dialog == null || !validateDialogManager.dialog.isShowing()) {
            validateDialogManager.show(full, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onRefresh() {
                    requestCaptchaCode();
                }

                @Override
                public void onConfirm(String code) {
                    // The confirm action retries the login SMS request with the typed captcha, so
                    // its result comes back as event 30.
                    UserNetHelper.requestSmsCodeWithCaptcha(getFullMobile(), "login", code, region, countryCode, null);
                }
            });
        } else {
            validateDialogManager.loadImage(full);
        }
    }

    private void startCountdown() {
        countdown = 60;
        counting = true;
        // Clearing any pending tick first means a repeated start never leaves two tick chains
        // running, which would make the number fall twice a second.
        handler.removeMessages(0);
        sendCodeView.setEnabled(false);
        sendCodeView.setTextSize(16);
        // The first value shown is 60; the first decrement happens one second later in
        // handleMessage.
        sendCodeView.setText(StringUtils.getString(R.string.user_reget_time_num, countdown));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Returns the view to its idle look: enabled, "resend" text, smaller text size 12.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        sendCodeView.setText(StringUtils.getString(R.string.user_resend));
        sendCodeView.setEnabled(true);
        sendCodeView.setTextSize(12);
    }

    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    /**
     * One tick per second: 60 is shown at start, then 59 down to 1, and on reaching 0 the button
     * resets to resend. counting becomes true when the countdown starts.
     */
    @Override
    public void handleMessage(Message msg) {
        // Trace: the start shows 60; ticks show 59 down to 1; the tick after 1 brings the count to
        // 0, and resetCountdown runs instead of posting another tick.
        --countdown;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            sendCodeView.setEnabled(false);
            sendCodeView.setTextSize(16);
            sendCodeView.setText(StringUtils.getString(R.string.user_reget_time_num, countdown));
            handler.sendEmptyMessageDelayed(0, 1000);
            counting = true;
        }
        // After a reset counting is false, so this call enables the send button even if the number
        // field is empty.
        updateSendButtonState();
    }

    private void updateSendButtonState() {
        if (counting) {
            sendCodeView.setEnabled(false);
            sendCodeView.setTextSize(16);
        } else {
            sendCodeView.setEnabled(true);
            sendCodeView.setTextSize(12);
        }
    }

    private void updateSendButtonByMobile() {
        // A running countdown overrides the number rule; once idle, the button is enabled only
        // when a number is present, and the text size is 12 either way.
        if (counting) {
            sendCodeView.setEnabled(false);
            sendCodeView.setTextSize(16);
        } else {
            if (!TextUtils.isEmpty(mobile)) {
                sendCodeView.setEnabled(true);
                sendCodeView.setTextSize(12);
            } else {
                sendCodeView.setEnabled(false);
                sendCodeView.setTextSize(12);
            }
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, requestPhoneNumberList);
    }

    private void showLocation() {
        // The region view shows only the country code, not the region name.
        locationView.setText(countryCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Forget-password (100) and set-password (101) screens both forward their RESULT_OK
            // and data to this screen's caller.
            case 100:
            case 101: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
            case 1147:
                if (resultCode == 2201) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case requestPhoneNumberList: {
                if (resultCode == RESULT_OK && data != null) {
                    // Both the region and the code come from the chosen PhoneNumberBean; a missing
                    // bean leaves the current values unchanged.
                    PhoneNumberBean bean = (PhoneNumberBean) data.getParcelableExtra("bean");
                    if (bean != null) {
                        region = bean.zh;
                        countryCode = bean.codes;
                        showLocation();
                    }
                }
                break;
            }
            case requestLogin: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    if (data != null) {
                        setResult(RESULT_CANCELED, data);
                        finish();
                    }
                } else if (resultCode == 200) {
                    try {
                        if (data.hasExtra("mobile")) {
                            mobile = data.getStringExtra("mobile");
                        }
                        if (data.hasExtra("type")) {
                            type = data.getIntExtra("type", 0);
                        }

                        if (data.hasExtra("mbregion")) {
                            region = data.getStringExtra("mbregion");
                        }
                        if (data.hasExtra("mbcode")) {
                            countryCode = data.getStringExtra("mbcode");
                        }
                        if (data.hasExtra("login_type")) {
                            loginType = data.getIntExtra("login_type", 0);
                        }
                    } catch (Exception e) {
                    }
                    // Reapplying the mode redraws titles, buttons and the number from the updated
                    // fields.
                    updateViewsByType();
                }
                break;
            }
        }
    }

    private void initAfterLogin() {
        // Runs only after a successful login or bind, so the blacklist and push setup use the new
        // account.
        BlackManager.getInstance().loadBlackList();
        PushInitManager.getInstance().initPush();
    }

    private String getFullMobile() {
        // A number already starting with "+" is taken as complete. Otherwise the code is prefixed:
        // code +1 and number 5550100 give +15550100, and an empty code gives just 5550100.
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + mobile;
    }
}
