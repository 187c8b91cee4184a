/*
 * Drives one screen that either registers a phone account or binds a phone number, chosen by the
 * "type" intent extra: 1 binds and hides the password row and agreement, and any other value
 * registers. Three text watchers copy the mobile, password and SMS code into fields and
 * re-evaluate which buttons are enabled. The SMS button sends a code request and starts a
 * 60-second countdown ticked by a WeakHandler. Request outcomes are handled in onEventMainThread,
 * which dispatches UserBean events by their type and ends in toasts, a captcha dialog, or
 * setResult plus finish. The activity registers with the event bus in onCreate and unregisters in
 * onDestroy.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestRegisterParams;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册界面，合并了手机注册和绑定手机
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Result code returned to the caller when the user confirms the dialog shown for register
     * error 1112.
     */
    public static final int RESULT_ACCOUNT_EXISTS = 101;

    /**
     * Request code for the region picker; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_PHONE_LOCATION = 102;

    /**
     * 顶部
     */
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    private TextView locationView;

    private EditText mobileEdit;

    private TextView smsCodeView;
    private EditText smsCodeEdit;

    private View pwdLayout;
    private EditText pwdEdit;
    private TextView descView;

    private TextView clearMobileView;
    private TextView pwdVisibleView;

    /**
     * 协议，以及注册／绑定按钮
     */
    private Button nextButton;
    private TextView agreementView;

    private View loadingView;

    /**
     * regionCode is shown in locationView and prefixed to the mobile by getFullMobile, while
     * regionName is sent alongside it in every request; both are replaced together from the
     * picker's bean.
     */
    private String regionCode = StringUtils.getDefaultMbCode();
    private String regionName = StringUtils.getDefaultMbRegion();
    /**
     * mobileNumber, smsCode and password are written only by the text watchers, so they stay null
     * until the first edit; every check on them uses TextUtils.isEmpty, which treats null as
     * empty.
     */
    private String mobileNumber;
    private String smsCode;
    private String password;
    /**
     * Sent to the server on register and bind; it becomes "Y" only after checkPasswordStrength
     * finds a non-empty password not strong, and clearing the password hides the hint but keeps
     * the last flag.
     */
    private String weakFlag = "N";
    /**
     * 0 when the extra is missing, 1 selects bind mode, and 3 hands register failures back to the
     * caller instead of toasting them; only 0 has its password pattern checked in onNextClick.
     */
    private int registerType = 0;
    /**
     * 同意协议标志位
     */
    private boolean agreed = true;
    /**
     * 是否允许跳过
     */
    private boolean canSkip = false;

    /**
     * 短信获取，倒计时60s
     */
    private int countdown = 60;
    /**
     * While true, updateSmsCodeButton keeps the SMS button disabled whatever the mobile field
     * holds.
     */
    private boolean counting = false;

    /**
     * true,启动参数 from 为 1
     */
    private boolean fromSource = false;

    /**
     * The activity is its own IHandler; message 0 is the only one used, one countdown tick per
     * second.
     */
    private WeakHandler handler;
    private UserUtils userUtils;
    /**
     * Created lazily by showCaptchaDialog and reused afterwards; null until the first captcha
     * arrives, so every use checks it.
     */
    private ValidateDialogManager validateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if a subscriber is registered twice, so registration is guarded.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // Extras are read before initViews because it picks the title, password row and buttons
        // from registerType and canSkip; any exception here leaves the defaults of register mode
        // with no skip.
        try {
            if (this.getIntent() != null) {
                this.registerType = this.getIntent().getIntExtra("type", 0);
                this.canSkip = this.getIntent().getBooleanExtra("skip", false);
                this.fromSource = this.getIntent().getIntExtra("from", 0) == 1;
            }
        } catch (Exception e) {

        }
        handler = new WeakHandler(this);
        userUtils = UserUtils.getInstance();

        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_register_view);
        initViews();
        showRegionCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Drops any queued tick so handleMessage does not update views after the screen is gone.
        cancelCountdown();
    }

    /**
     * Binds views and listeners, then applies the mode: bind mode hides the password row and
     * agreement and labels the button as bind, and canSkip shows the right top button, which like
     * the left one only goes back.
     */
    private void initViews() {
        // top
        loadingView = findViewById(R.id.loading_view);
        // Loading starts hidden and is shown only by onNextClick or hidden again by result events.
        hideLoading();
        titleView = (TextView) findViewById(R.id.title_tv);
        leftButton = (TextView) findViewById(R.id.top_bar_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.top_bar_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);

        if (registerType == 1) {
            titleView.setText(getString(R.string.title_bind_mobile_text));
        } else {
            titleView.setText(StringUtils.getString(R.string.user_phone_register_title));
        }

        // mobile
        locationView = (TextView) findViewById(R.id.mobile_location_tv);
        locationView.setOnClickListener(this);
        mobileEdit = (EditText) findViewById(R.id.mobile_et);
        // sms code
        smsCodeView = (TextView) findViewById(R.id.sms_code_tv);
        smsCodeView.setOnClickListener(this);
        // password
        pwdLayout = findViewById(R.id.pwd_layout);
        pwdEdit = (EditText) findViewById(R.id.pwd_et);

        if (registerType == 1) {
            pwdLayout.setVisibility(View.GONE);
        }
        // The watchers are attached before any text is set, so each later change updates the
        // fields and buttons.
        mobileEdit.addTextChangedListener(mobileWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);
        // sms code input
        smsCodeEdit = (EditText) findViewById(R.id.sms_code_et);
        smsCodeEdit.addTextChangedListener(smsWatcher);

        descView = (TextView) findViewById(R.id.desc_tv);
        clearMobileView = (TextView) findViewById(R.id.clear_mobile_tv);
        clearMobileView.setOnClickListener(this);
        pwdVisibleView = (TextView) findViewById(R.id.pwd_visible_tv);
        pwdVisibleView.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // agreement
        agreementView = (TextView) findViewById(R.id.reg_agreement_tv);// 用户协议。。
        // 查看用户服务协议
        AgreementTextUtils.applyAgreementWithPrefix(this, agreementView, StringUtils.getString(R.string.me_read_agreed), getResources().getColor(R.color.user_agreement_color_c));
        // agreed starts true, so the agreement starts selected; in bind mode the view is hidden
        // but agreed stays true, so it never blocks the next button.
        agreementView.setSelected(agreed);
        agreementView.setOnClickListener(this);
        if (registerType == 1) {
            agreementView.setVisibility(View.GONE);
            nextButton.setText(StringUtils.getString(R.string.user_bind_text));
        } else {
            nextButton.setText(StringUtils.getString(R.string.user_finish_text));
        }

        if (canSkip) {
            rightButton.setText(StringUtils.getString(R.string.user_skip_text));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * 检测密码是否是强密码
     */
    private void checkPasswordStrength() {
        if (TextUtils.isEmpty(password)) {
            descView.setVisibility(View.INVISIBLE);
        } else {
            // A weak password is still accepted; it only shows descView and marks weakFlag "Y".
            // The format check happens separately in onNextClick.
            if (!ValidateUtils.isStrongPassword(password)) {
                descView.setVisibility(View.VISIBLE);
                weakFlag = "Y";
            } else {
                descView.setVisibility(View.INVISIBLE);
                weakFlag = "N";
            }
        }
    }

    /**
     * 设置手机号码清除按钮状态
     */
    private void updateClearMobileButton() {
        if (TextUtils.isEmpty(mobileNumber)) {
            clearMobileView.setVisibility(View.GONE);
        } else {
            clearMobileView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变密码可见状态
     */
    private void togglePasswordVisible() {
        // Compares by identity with the shared PasswordTransformationMethod instance; after each
        // switch the cursor is put back at the end of the text and the eye icon changes.
        if (pwdEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEdit.setSelection(pwdEdit.length());
            pwdVisibleView.setBackgroundResource(R.drawable.icon_xsmm3x);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEdit.setSelection(pwdEdit.length());
            pwdVisibleView.setBackgroundResource(R.drawable.icon_gbxs3x);
        }
    }

    /**
     * 设置获取短信验证码按钮状态，倒计时中不可点击
     */
    private void updateSmsCodeButton() {
        // The countdown takes priority: while counting the button stays disabled even with a
        // number typed. The text is size 12 when enabled and 16 when disabled.
        if (counting) {
            smsCodeView.setEnabled(false);
            smsCodeView.setTextSize(16);
            return;
        }
        if (!TextUtils.isEmpty(mobileNumber)) {
            smsCodeView.setEnabled(true);
            smsCodeView.setTextSize(12);
        } else {
            smsCodeView.setEnabled(false);
            smsCodeView.setTextSize(16);
        }
    }

    /**
     * 事件通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean object) {
        // Events that arrive while finishing are ignored, so no toast or second setResult follows
        // finish.
        if (isFinishing()) {
            return;
        }

        // Only types 14, 20, 16 and 30 are handled and anything else is dropped; each handled
        // branch hides the loading view first.
        switch (object.type) {
            case 14: {// 注册
                hideLoading();
                if (object.errno == 0) {
                    PreferenceManager.setRegistered(true);
                    onRegisterSuccess();
                } else if (object.errno == 1112) {
                    final BindDialogManager dialog = new BindDialogManager(this);
                    dialog.show(BindDialogManager.BindType.RegisterFail, "", object.errmsg, new BindDialogManager.ButtonClickListener() {

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            setResult(RESULT_ACCOUNT_EXISTS);
                            finish();
                        }
                    });
                } else {
                    // For type 3 callers every other register failure is returned as "errorMsg"
                    // and "errorno" extras with RESULT_CANCELED instead of a toast.
                    if(registerType == 3) {
                        Intent data = new Intent();
                        data.putExtra("errorMsg", object.errmsg);
                        data.putExtra("errorno", object.errno);
                        setResult(RESULT_CANCELED, data);
                        finish();
                    } else {
                        // Clearing the code field fires smsWatcher, which empties smsCode and
                        // disables the next button.
                        if (object.errno == 1109) {
                            smsCodeEdit.setText(null);
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(object.errmsg) ? getString(R.string.register_fail_text) : object.errmsg);
                    }
                }
                break;
            }
            case 20: {// 绑定手机
                hideLoading();
                if (object.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.mobile_bind_ok_text));
                    Intent data = new Intent();
                    data.putExtra("mobile", mobileNumber);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // An empty message is shown as the network-disabled text, and this is checked
                    // before any error code.
                    if (TextUtils.isEmpty(object.errmsg)) {
                        ToastUtils.showToast(this, getString(R.string.network_disabled));
                    } else if (object.errno == 1115 ||
                            object.errno == 1116 ||
                            object.errno == 1117) {
                        // Codes 1115, 1116 and 1117 show a bind-failure dialog whose two buttons
                        // both only dismiss it.
                        final BindDialogManager dialog = new BindDialogManager(this);
                        dialog.show(BindDialogManager.BindType.BindFail, getString(R.string.mobile_bind_fail_text), object.errmsg, new BindDialogManager.ButtonClickListener() {

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
                    } else if (object.errno == 1112) {
                        ToastUtils.showToast(this, StringUtils.getString(R.string.user_cancel_bind_watch_lucky_box_in_mycheckin));
                    } else {
                        ToastUtils.showToast(this, object.errmsg);
                    }
                }
                break;
            }
            case 16: {//主要是手机注册和绑定手机中使用
                hideLoading();
                if (object.errno == 0) {
                    // A successful type 16 event opens the captcha dialog, or refreshes its image,
                    // only when it carries a captcha; without one nothing happens.
                    if (!TextUtils.isEmpty(object.captcha)) {
                        showCaptchaDialog(object.captcha);
                    }
                } else {
                    ToastUtils.showToast(this, object.errmsg);
                }
                break;
            }
            case 30: {
                hideLoading();
                if (object.errno == 0) {
                    // A sent code closes the captcha dialog if one exists, and the countdown keeps
                    // running.
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                    if (validateDialog != null) {
                        validateDialog.dismiss();
                    }
                } else {
                    // For these three codes the countdown is reset and a new captcha is requested
                    // so the user can retry through the dialog; 1120 also clears the code typed
                    // into the dialog.
                    if ((object.errno == 1122) || (object.errno == 1120) || (object.errno == 1010)) {
                        ToastUtils.showToast(this, object.errmsg);
                        if (object.errno == 1120 && validateDialog != null) {
                            validateDialog.clearInput();
                        }
                        stopCountdown();
                        requestCaptcha();
                    } else {
                        // Any other send failure also resets the button to resend, with a fallback
                        // text when the message is empty.
                        stopCountdown();
                        ToastUtils.showToast(this, TextUtils.isEmpty(object.errmsg) ? getString(R.string.sms_code_send_fail_text) : object.errmsg);
                    }
                }
                break;
            }
        }
    }

    /**
     * If the dialog is already showing, only its image is reloaded, so listeners are attached once
     * per show. Refresh asks for a new captcha; confirm resends the SMS request with the entered
     * code as "bind" or "reg" and restarts the countdown before any answer arrives.
     */
    private void showCaptchaDialog(String captchaUrl) {
        if (validateDialog == null) {
            validateDialog = new ValidateDialogManager(this);
        }

        if (validateDialog.dialog != null && validateDialog.dialog.isShowing()) {
            validateDialog.loadImage(captchaUrl);
        } else {
            validateDialog.show(captchaUrl, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onRefresh() {
                    requestCaptcha();
                }

                @Override
                public void onConfirm(String verifyCode) {
                    if (registerType == 1) {
                        UserNetHelper.requestSmsCode(getFullMobile(), "bind", verifyCode, regionName, regionCode, null);
                    } else {
                        //获取短信验证码，注册
                        UserNetHelper.requestSmsCode(getFullMobile(), "reg", verifyCode, regionName, regionCode, null);
                    }
                    startCountdown();
                }
            });

        }
    }

    /**
     * 注册请求短信验证码
     */
    private void requestRegisterSmsCode() {
        // The first request carries an empty captcha; the countdown starts at once without waiting
        // for the server, and a type 30 failure event stops it again.
        UserNetHelper.requestSmsCode(getFullMobile(), "reg", "", regionName, regionCode, null);
        startCountdown();
    }

    /**
     * 绑定手机请求验证码
     */
    private void requestBindSmsCode() {
        UserNetHelper.requestSmsCode(getFullMobile(), "bind", "", regionName, regionCode, null);
        startCountdown();
    }

    /**
     * 请求验证码
     */
    private void requestCaptcha() {
        // Asks for a captcha for the same full mobile and region as the SMS request.
        UserNetHelper.requestCaptcha(getFullMobile(), regionName, regionCode, null);
    }

    /**
     * 点击【注册】／【完成】
     */
    private void onNextClick() {
        // The network check comes first so no loading view is left showing when nothing is sent.
        if (!HttpUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }

        // Only type 0 checks the password pattern; type 3 goes to requestRegister without this
        // check.
        if (registerType == 0) {
            if (!ValidateUtils.isValidPassword(password)) {
                ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
                return;
            }
        }

        // The loading view stays visible until the type 14 or 20 event hides it.
        showLoading();

        if (registerType == 1) {
            requestBindMobile();
        } else {
            requestRegister();
        }
    }

    /**
     * 手机绑定
     */
    private void requestBindMobile() {
        // Bind sends the SMS code and weakFlag; the password row is hidden in this mode, so
        // weakFlag keeps its initial "N".
        UserHttpManager.getInstance().bindAccountWithCode(getFullMobile(), "mobile", smsCode, "", weakFlag, regionName, regionCode, null);
    }

    /**
     * 手机注册
     */
    private void requestRegister() {
        // Builds the register request from the watcher fields and region; the password is sent as
        // MD5Util.md5String of the typed text rather than as typed, and the tourist nickname and
        // live user id come from OptimizeService.
        UserRequestRegisterParams params = new UserRequestRegisterParams();
        params.mobile = getFullMobile();
        params.password = MD5Util.md5String(password);
        params.code = smsCode;
        params.mbregion = regionName;
        params.mbcode = regionCode;
        params.weak = weakFlag;
        params.registerType = registerType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();

        UserNetHelper.register(params, null);
    }

    private void selectPhoneLocation() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, REQUEST_PHONE_LOCATION);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
            case R.id.top_bar_right_btn:
                // Both top buttons go through onBackPressed so its skip result and toast still
                // apply.
                onBackPressed();
                break;
            case R.id.reg_agreement_tv:// 切换是否同意协议
                // Toggling the agreement re-evaluates the next button, since agreed is one of its
                // conditions.
                agreed = !agreed;
                agreementView.setSelected(agreed);
                updateNextButton();
                break;
            case R.id.sms_code_tv://注册、绑定手机都调用该事件
                if (registerType == 1) {//绑定手机
                    // In bind mode the request uses "bind", otherwise "reg"; both start the
                    // countdown.
                    requestBindSmsCode();
                } else {//注册
                    requestRegisterSmsCode();
                }
                break;
            case R.id.clear_mobile_tv:
                // Clearing the text fires mobileWatcher, which hides this button and disables the
                // SMS and next buttons.
                mobileEdit.setText("");
                break;
            case R.id.pwd_visible_tv:
                togglePasswordVisible();
                break;
            case R.id.mobile_location_tv:
                selectPhoneLocation();
                break;
            case R.id.next_btn:
                onNextClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        /**
         * 绑定手机，可以跳过
         */
        if (registerType == 1 && canSkip) {
            // RESULT_OK without data marks a skip; a successful bind also returns RESULT_OK but
            // with a "mobile" extra.
            setResult(RESULT_OK);
        }

        /**
         * 绑定手机且 from 为 1 时，返回会有toast提示
         */
        if (registerType == 1 && fromSource) {
            // Uses the application context because the activity finishes right after this toast.
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.user_cancel_bind_watch_lucky_box_in_mycheckin));
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a region-picker result with RESULT_OK and a non-null "bean" changes the region; any
        // other result keeps the current one.
        if (requestCode == REQUEST_PHONE_LOCATION) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    PhoneNumberBean bean = data.getParcelableExtra("bean");
                    if (bean != null) {
                        this.regionName = bean.zh;
                        this.regionCode = bean.codes;
                        showRegionCode();
                    }
                }
            }
        }
    }

    private void showRegionCode() {
        // Only the code is shown; regionName is kept just for requests.
        locationView.setText(regionCode);
    }

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change to the mobile text refreshes the next, SMS and clear buttons.
            mobileNumber = s.toString();
            updateNextButton();
            updateSmsCodeButton();
            updateClearMobileButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strength is rechecked on each change, so weakFlag always follows the latest
            // non-empty password.
            password = s.toString();
            checkPasswordStrength();
            updateNextButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher smsWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty code disables the next button through updateNextButton.
            smsCode = s.toString();
            updateNextButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 判断注册按钮是否可以点击
     */
    private void updateNextButton() {
        // Enabled only with a mobile, an SMS code, agreement, and a password outside bind mode.
        // For example, in bind mode with a mobile and code typed, the button is enabled though the
        // password is empty.
        if (TextUtils.isEmpty(mobileNumber) || (registerType != 1 && TextUtils.isEmpty(password)) || TextUtils.isEmpty(smsCode) || !agreed) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * 请求界面出现进度条
     */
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

    /**
     * 短信获取，开始倒计时
     */
    private void startCountdown() {
        // Any queued tick is removed first so repeated taps never run two chains; the label shows
        // 60 at once and the first tick one second later shows 59.
        countdown = 60;
        handler.removeMessages(0);
        counting = true;
        smsCodeView.setEnabled(false);
        smsCodeView.setTextSize(16);
        smsCodeView.setText(StringUtils.getString(R.string.user_reget_time_num, String.valueOf(countdown)));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 短信获取，停止倒计时
     */
    private void stopCountdown() {
        // Resets the label to resend and re-enables the button no matter whether a mobile is
        // typed; handleMessage corrects that afterwards through updateSmsCodeButton.
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        smsCodeView.setText(StringUtils.getString(R.string.user_resend));
        smsCodeView.setEnabled(true);
        smsCodeView.setTextSize(12);
    }

    @Override
    public void handleMessage(Message msg) {
        // Starting from 60, the sixtieth tick brings countdown to 0 and calls stopCountdown; until
        // then each tick schedules the next one.
        countdown--;
        if (countdown <= 0) {
            stopCountdown();
        } else {
            smsCodeView.setEnabled(false);
            smsCodeView.setText(StringUtils.getString(R.string.user_reget_time_num, String.valueOf(countdown)));
            handler.sendEmptyMessageDelayed(0, 1000);
            counting = true;
        }
        // After a stop this re-enables the button only if a mobile number is present, overriding
        // stopCountdown's unconditional enable.
        updateSmsCodeButton();
    }

    private void cancelCountdown() {
        // Removes only the queued tick and leaves counting and the label as they are, which is
        // enough at destroy time.
        handler.removeMessages(0);
    }

    private void onRegisterSuccess() {
        // finish does not stop this method, so the blacklist load and push initialisation still
        // run after the result is set.
        setResult(RESULT_OK);
        finish();
        BlackManager.getInstance().loadBlackList();
        PushInitManager.getInstance().init();
    }

    /**
     * 获取带区号的手机号，已带 + 前缀时原样返回
     */
    private String getFullMobile() {
        // A number typed with a leading "+" is used as is; otherwise the region code is prefixed,
        // so with regionCode "+1" and the number "5551234" the result is "+15551234", and an empty
        // region code adds nothing.
        if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.startsWith("+")) {
            return mobileNumber;
        }
        return (TextUtils.isEmpty(regionCode) ? "" : regionCode) + mobileNumber;
    }

}
