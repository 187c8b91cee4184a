/*
 * Screen that freezes or unfreezes an account by phone number and SMS code, choosing its mode from
 * the "status" and "mobile" intent extras read in initViews. Three TextWatchers copy field text
 * into mobileInput, passwordInput and smsCodeInput, then refresh the submit buttons, clear icons
 * and SMS button after every edit. The SMS button requests a code through UserNetHelper and starts
 * a 60-second countdown driven by the WeakHandler, and the request's result comes back as a
 * UserBean event on the bus. Submitting posts a ModelRequest behind a touch-blocking loading view,
 * and on success a confirm dialog posts a UserBean of type 44 (freeze) or 45 (unfreeze) and
 * finishes.
 */
package com.bralefen.user.safety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.location.Location;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.sdk.report.QHStatAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于冻结和解冻的页面
 */
public class SuspendActivity extends BaseActivity implements View.OnClickListener,
        WeakHandler.IHandler {
    private TextView clearMobileView;      // 清除手机号码按钮
    private TextView pwdVisibleView;       // 显示和隐藏密码的按钮
    private TextView clearPwdView;
    private TextView clearCodeView;       // codeEditText 清空按钮
    private Button freezeButton;        // 冻结按钮
    private Button unfreezeButton;        // 解冻按钮
    private EditText mobileEditText;
    /**
     * Password row, made visible here only in unfreeze mode; in freeze mode its visibility is
     * whatever the layout declares.
     */
    private View pwdLayout;
    /**
     * Shown while the password is non-empty and ValidateUtils does not rate it strong; set
     * INVISIBLE otherwise, so it keeps its space in the layout.
     */
    private View pwdSafeHintView;
    private EditText passwordEditText;
    private EditText codeEditText;

    private TextView titleView;
    private UserUtils userUtils;
    /**
     * Latest text of the mobile, password and code fields, copied by the TextWatchers; null until
     * the first edit, which TextUtils.isEmpty treats as empty.
     */
    private String mobileInput;
    private String passwordInput;
    private String smsCodeInput;
    /**
     * Handle of the latest freeze or unfreeze request, cancelled in onDestroy; each submit
     * overwrites the previous handle.
     */
    private HttpTask httpTask;
    private TextView smsCodeTextView;       // 发送验证码按钮

    private TextView locationTextView;      // 国家和地区码
    private View selectLocationLayout;         // 选择国家和地区码

    /**
     * Handled values are "freeze" and "unfreeze"; the same string is also sent as the SMS request
     * type in sendSmsCode.
     */
    private String intentStatus;            // 传入intent的字段值
    /**
     * The literal "login" lets the user type a number; any other value is shown as a fixed,
     * non-editable number.
     */
    private String intentMobile;

    /**
     * Matched in onActivityResult to pick up the region and country code chosen in
     * PhoneNumberListActivity.
     */
    private static final int REQUEST_CODE_PHONE_NUMBER = 0x66;

    /**
     * Selects the rule in updateSubmitButtons: freeze needs mobile and code, unfreeze also needs a
     * password.
     */
    private boolean isFrozen = false;       // 是否为冻结操作，默认否

    /**
     * These defaults are replaced in onCreate by the values saved in UserUtils, and later by a
     * picker result.
     */
    private String countryCode = StringUtils.getDefaultMbCode();      // 国家码，默认是本地的
    private String mobileRegion = StringUtils.getDefaultMbRegion();    // 地区，默认是本地的
    private TopBarView topBarView;
    /**
     * handleMessage takes one off per 1000 ms tick and resets the countdown when it reaches 0.
     */
    private int countdownSeconds = 60;      // 倒计时秒数，默认是60秒

    public final static int RESULT_CODE_FREEZE_SUCCESS = 2101;
    public final static int RESULT_CODE_UNFREEZE_SUCCESS = 2102;

    public static final int RESULT_CODE_SUSPEND_TIP = 2201;

    /**
     * Set true by the first tick in handleMessage and false in resetCountdown; while true,
     * updateSmsButton keeps the SMS button disabled.
     */
    private boolean isCountingDown = false;    // 是否处于倒计时，默认否

    /**
     * Delayed message 0 on this handler is the countdown tick delivered to handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    private View noPhoneNumberView;
    private View loadingView;

    private void startPhoneNumberPicker() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PHONE_NUMBER);
    }

    @Override
    public void onClick(View v) {
        // Both top-bar buttons behave as back.
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
            case R.id.top_bar_right_btn:
                this.onBackPressed();
                break;
            // Clearing a field fires its TextWatcher, which updates the cached input, buttons and
            // clear icon.
            case R.id.clear_code_tv:
                codeEditText.setText("");
                break;
            case R.id.clear_mobile_tv:
                mobileEditText.setText("");
                break;
            case R.id.btn_suspend:
                freezeAccount();
                break;
            case R.id.btn_unsuspend:
                unfreezeAccount();
                break;
            case R.id.sms_code_tv:
                sendSmsCode();
                break;

            case R.id.select_mobile_location_layout:
                startPhoneNumberPicker();
                break;

            case R.id.clear_pwd_tv:
                passwordEditText.setText("");
                break;
            case R.id.pwd_visible_tv:
                togglePasswordVisible();
                break;
            case R.id.text_no_phone_number:
                openKefuChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data leaves the current region and code untouched.
        if (requestCode == REQUEST_CODE_PHONE_NUMBER && resultCode == RESULT_OK && data != null) {
            PhoneNumberBean bean = data.getParcelableExtra("bean");
            if (bean != null) {
                // zh becomes mobileRegion and codes becomes countryCode; both are sent as mbregion
                // and mbcode with the next request.
                mobileRegion = bean.zh;
                countryCode = bean.codes;
                updateLocationText();
            }
        }
    }

    private void updateLocationText() {
        locationTextView.setText(mobileRegion + " " + countryCode);
    }

    /**
     * 冻结帐号
     */
    private void freezeAccount() {
        // The overlay swallows touches, so no second submit can start while the request is
        // pending; both callbacks hide it again.
        showLoading();
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            public void onAsyncResponse(BaseBean bean) {
            }

            public void onFailure(HttpError error, int errno, String errmsg, BaseBean bean) {
                hideLoading();
                // errno 1145 shows a fixed localized string instead of the server message; errno
                // 1109 clears the code field before showing errmsg; any other errno just shows
                // errmsg.
                if (errno == 1145) {
                    ToastUtils.showToast(getActivityContext(), StringUtils.getString(R.string.user_not_user_unbind_phone));
                } else {
                    if (errno == 1109) {
                        codeEditText.setText(null);
                    }
                    ToastUtils.showToast(getActivityContext(), errmsg);
                }
            }

            public void onResponse(BaseBean bean) {
                hideLoading();
                // A null bean only hides the loading view; no dialog appears.
                if (bean != null) {
                    // 冻结成功，弹出提示框
                    showFreezeSuccessDialog();
                }
            }
        };

        ModelRequest request = new ModelRequest(1,
                HttpConstant.USER.FREEZE_ACCOUNT, listener);
        // Mobile goes through getFullMobile so it carries the country code; mbregion and mbcode
        // are added only when non-empty.
        request.addPostParameter("mobile", getFullMobile());
        request.addPostParameter("code", smsCodeInput);
        if (!TextUtils.isEmpty(mobileRegion)) {
            request.addPostParameter("mbregion", mobileRegion);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            request.addPostParameter("mbcode", countryCode);
        }

        // Kept so onDestroy can cancel the request.
        httpTask = HttpClient.addRequest(request);

    }

    /**
     * 解冻帐号
     */
    private void unfreezeAccount() {
        showLoading();
        ModelRequestListener listener = new ModelRequestListener<AuchorMeBean>() {
            public void onAsyncResponse(AuchorMeBean bean) {
            }

            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean bean) {
                hideLoading();
                // 需要重新授权
                if (errno == 1104 && UserUtils.isLoggedIn()) {
                    UserBean.needAuth = true;
                    UserBean.tokenFail = true;
                    UserNetHelper.handleErrorCode(errno);
                } else {
                    if (errno == 1145) {
                        ToastUtils.showToast(getActivityContext(), StringUtils.getString(R.string.user_not_user_unbind_phone));
                    } else {
                        if (errno == 1109) {
                            codeEditText.setText(null);
                        }
                        ToastUtils.showToast(getActivityContext(), errmsg);
                    }
                }
            }

            public void onResponse(AuchorMeBean bean) {
                hideLoading();
                if (bean != null) {
                    // 解冻成功，保存用户信息并弹出提示框
                    QHStatAgent.setUserId(BaseApplication.getContext(), bean.uid);
                    EventAgentWrapper.setUid(bean.uid);
                    EventAgentWrapper.onActiveSucessEvent(BaseApplication.getContext(), "mobile");
                    if (bean != null) {
                        UserHttpManager.saveUser(bean);
                        UserUtils.saveUserInfo(bean);
                        UserUtils.setToken(bean.token);
                        UserUtils.setSource("mobile");
                        // Stores the number as typed, without the country code that getFullMobile
                        // adds unless the input already starts with "+".
                        UserUtils.setPhoneNumber(mobileInput);
                        // 获取token
                        UserHttpManager.getInstance().fastLogin(null);

                        ImApi.getInstance().saveServerTime(bean.time);
                    }
                    showUnfreezeSuccessDialog();
                }
            }
        };

        ModelRequest request = new ModelRequest(1,
                HttpConstant.USER.UNFREEZE_ACCOUNT, listener);
        request.addPostParameter("mobile", getFullMobile());
        request.addPostParameter("code", smsCodeInput);
        // The password is sent only as its MD5 hash; weak is "N" when ValidateUtils rates it
        // strong, "Y" otherwise, the same check that drives pwdSafeHintView.
        request.addPostParameter("password", MD5Util.md5String(passwordInput));
        request.addPostParameter("weak", ValidateUtils.isStrongPassword(passwordInput) ? "N" : "Y");
        if (!TextUtils.isEmpty(mobileRegion)) {
            request.addPostParameter("mbregion", mobileRegion);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            request.addPostParameter("mbcode", countryCode);
        }
        // Current coordinates from Location, sent as strings.
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        httpTask = HttpClient.addRequest(request);

    }

    /**
     * 解冻成功弹出提示框
     */
    private void showUnfreezeSuccessDialog() {
        CustomDialogConfirm dialog = new CustomDialogConfirm(getActivityContext());
        dialog.setTitleText(StringUtils.getString(R.string.user_unfreeze_success));
        dialog.setContentText(StringUtils.getString(R.string.user_can_use_bralefen_account));
        dialog.setButtonText(StringUtils.getString(R.string.user_finish_text));
        // Cancel and outside touch are turned off so the dialog is meant to end through its
        // button, whose onConfirm posts the event and finishes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDismissListener(new CustomDialogConfirm.DismissListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismissed(Object obj) {

            }

            @Override
            public void onConfirm() {
                // 通知解冻成功并关闭页面
                UserBean userBean = new UserBean();
                // Type 45 tells bus subscribers that unfreeze succeeded, then this screen closes.
                userBean.type = 45;
                EventBusManager.getInstance().getPostBus().post(userBean);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 冻结成功弹出提示框
     */
    private void showFreezeSuccessDialog() {
        CustomDialogConfirm dialog = new CustomDialogConfirm(this);
        dialog.setTitleText(StringUtils.getString(R.string.user_freeze_success));
        dialog.setContentText(StringUtils.getString(R.string.user_relieving_risk_click_more_goto_safe_center));
        dialog.setButtonText(StringUtils.getString(R.string.user_finish_text));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setDismissListener(new CustomDialogConfirm.DismissListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismissed(Object obj) {

            }

            @Override
            public void onConfirm() {
                // 通知冻结成功并关闭页面
                UserBean userBean = new UserBean();
                // Type 44 is the event SuspendTipActivity and SuspendWarningActivity finish on, so
                // the screens leading here close along with this one.
                userBean.type = 44;
                EventBusManager.getInstance().getPostBus().post(userBean);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids double registration; onEventMainThread receives the SMS result events.
        if (!EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().register(this);
        }

        setContentView(R.layout.activity_suspend_account);
        userUtils = UserUtils.getInstance();
        // initViews must run before updateLocationText, since it assigns locationTextView.
        initViews();

        // 国家码和地区取自本地保存的值
        countryCode = userUtils.getMbCode();
        mobileRegion = userUtils.getMbRegion();
        updateLocationText();
    }

    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().unregister(this);
        }
        if (httpTask != null) {
            httpTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Watchers are attached before mobileEditText.setText(intentMobile), so a prefilled number
     * fires mobileWatcher and fills mobileInput.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        topBarView = (TopBarView) findViewById(R.id.actionbar_view_layout);
        pwdSafeHintView = findViewById(R.id.pwd_safey_tv);
        freezeButton = (Button) findViewById(R.id.btn_suspend);

        selectLocationLayout = findViewById(R.id.select_mobile_location_layout);
        locationTextView = (TextView) findViewById(R.id.select_mobile_location_tv);
        // 选择国家码
        selectLocationLayout.setOnClickListener(this);

        mobileEditText = (EditText) findViewById(R.id.mobile_et);
        smsCodeTextView = (TextView) findViewById(R.id.sms_code_tv);
        smsCodeTextView.setOnClickListener(this);
        pwdLayout = findViewById(R.id.pwd_layout);
        passwordEditText = (EditText) findViewById(R.id.pwd_et);
        mobileEditText.addTextChangedListener(mobileWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
        codeEditText = (EditText) findViewById(R.id.code_et);
        codeEditText.addTextChangedListener(codeWatcher);
        clearMobileView = (TextView) findViewById(R.id.clear_mobile_tv);
        clearMobileView.setOnClickListener(this);
        clearPwdView = (TextView) findViewById(R.id.clear_pwd_tv);
        clearPwdView.setOnClickListener(this);

        clearCodeView = (TextView) findViewById(R.id.clear_code_tv);
        clearCodeView.setOnClickListener(this);

        pwdVisibleView = (TextView) findViewById(R.id.pwd_visible_tv);
        pwdVisibleView.setOnClickListener(this);

        freezeButton.setOnClickListener(this);
        // Both buttons start disabled; updateSubmitButtons enables them once the required fields
        // have text.
        freezeButton.setEnabled(false);

        unfreezeButton = (Button) findViewById(R.id.btn_unsuspend);
        unfreezeButton.setOnClickListener(this);
        unfreezeButton.setEnabled(false);

        // 通过status判断加载哪个页面
        Intent intent = getIntent();
        intentStatus = intent.getStringExtra("status");
        intentMobile = intent.getStringExtra("mobile");
        // Requires a non-null "status" extra; any value other than the two handled ones leaves
        // isFrozen false and button visibility as in the layout.
        if (intentStatus.equals("freeze")) {
            isFrozen = true;
            titleView.setText(StringUtils.getString(R.string.user_freeze_account));
            freezeButton.setVisibility(View.VISIBLE);
            unfreezeButton.setVisibility(View.GONE);

        } else if (intentStatus.equals("unfreeze")) {
            isFrozen = false;
            titleView.setText(StringUtils.getString(R.string.user_unfreeze_account));
            freezeButton.setVisibility(View.GONE);
            unfreezeButton.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.VISIBLE);
        }

        // Requires a non-null "mobile" extra. For a fixed number, the picker arrow is removed and
        // the region click listener cleared, so the region stays as loaded in onCreate.
        if (intentMobile.equals("login")) {
            mobileEditText.setEnabled(true);
            mobileEditText.setHint(StringUtils.getString(R.string.user_input_phone_num));
            freezeButton.setEnabled(false);
            unfreezeButton.setEnabled(false);
        } else {
            mobileEditText.setEnabled(false);
            mobileEditText.setText(intentMobile);
            locationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            selectLocationLayout.setOnClickListener(null);
        }

        noPhoneNumberView = findViewById(R.id.text_no_phone_number);
        noPhoneNumberView.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_view);
        // 当加载小菊花时，点击屏幕任何位置无效
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 发送手机验证码
     */
    private void sendSmsCode() {
        // When offline, only a toast appears and no countdown starts.
        if (!HttpUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }

        // The code request needs a status, but the countdown starts either way.
        if (!TextUtils.isEmpty(intentStatus)) {
            UserNetHelper.requestSmsCode(getFullMobile(), intentStatus, mobileRegion, countryCode, null);
        }
        startCountdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {

        // Only type 5 is handled: errno 0 shows the sent toast; any other errno resets the
        // countdown so the user can resend, showing errmsg or a fallback string.
        int type = userBean.type;
        int errno = userBean.errno;
        String errmsg = userBean.errmsg;
        switch (type) {
            case 5: {
                if (errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                } else {
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(errmsg) ? getString(R.string.sms_code_send_fail_text) : errmsg);
                }

            }
            break;
        }
    }

    /**
     * 控制冻结和解冻按钮的状态
     */
    private void updateSubmitButtons() {
        // Example: freeze mode with mobile "123" and an empty code leaves the button disabled;
        // typing any code enables it.
        if (isFrozen) {// 冻结时检查手机号和验证码，并更新按钮

            if (TextUtils.isEmpty(mobileInput) || TextUtils.isEmpty(smsCodeInput)) {
                freezeButton.setEnabled(false);
            } else {
                freezeButton.setEnabled(true);
            }

        } else {// 解冻时检查手机号、密码和验证码，并更新按钮
            if (TextUtils.isEmpty(mobileInput) || TextUtils.isEmpty(passwordInput) || TextUtils.isEmpty(smsCodeInput)) {
                freezeButton.setEnabled(false);
                unfreezeButton.setEnabled(false);
            } else {
                freezeButton.setEnabled(true);
                unfreezeButton.setEnabled(true);
            }
        }
    }

    private void updateMobileClearVisibility() {
        // A fixed number sits in a disabled field and never gets a clear icon.
        if (!mobileEditText.isEnabled()) {
            clearMobileView.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(mobileInput)) {
            clearMobileView.setVisibility(View.GONE);
        } else {
            clearMobileView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePwdClearVisibility() {
        if (TextUtils.isEmpty(passwordInput)) {
            clearPwdView.setVisibility(View.GONE);
        } else {
            clearPwdView.setVisibility(View.VISIBLE);
        }
    }

    private void updateCodeClearVisibility() {
        if (TextUtils.isEmpty(smsCodeInput)) {
            clearCodeView.setVisibility(View.GONE);
        } else {
            clearCodeView.setVisibility(View.VISIBLE);
        }
    }

    private void togglePasswordVisible() {
        // Toggles by comparing with the PasswordTransformationMethod singleton; the cursor is
        // moved to the end after each switch, and the eye icon shows the new state.
        if (passwordEditText.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.length());
            pwdVisibleView.setBackgroundResource(R.drawable.pwd_eye_on_selector);
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.length());
            pwdVisibleView.setBackgroundResource(R.drawable.pwd_eye_off_selector);
        }
    }

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit refreshes the submit buttons, clear icon and SMS button, since all three
            // depend on mobileInput.
            mobileInput = mobileEditText.getText().toString();

            updateSubmitButtons();
            updateMobileClearVisibility();
            updateSmsButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            smsCodeInput = codeEditText.getText().toString();

            updateSubmitButtons();
            updateCodeClearVisibility();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordInput = passwordEditText.getText().toString();
            // 有内容则判断一下，没内容则隐藏密码强度ui
            if (!TextUtils.isEmpty(passwordInput)) {
                if (!ValidateUtils.isStrongPassword(passwordInput)) {
                    // 密码强度不足
                    pwdSafeHintView.setVisibility(View.VISIBLE);
                } else {
                    pwdSafeHintView.setVisibility(View.INVISIBLE);
                }
            } else {
                pwdSafeHintView.setVisibility(View.INVISIBLE);
            }
            updateSubmitButtons();
            updatePwdClearVisibility();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The SMS button is enabled only when no countdown runs and a mobile number is entered.
     */
    private void updateSmsButton() {
        if (isCountingDown) {
            smsCodeTextView.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(mobileInput)) {
                smsCodeTextView.setEnabled(true);
            } else {
                smsCodeTextView.setEnabled(false);
            }
        }
    }

    private void openKefuChat() {
        KefuUtils.openKefu();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    private void startCountdown() {
        // Restarting at 60 and removing any pending tick keeps repeated taps from running two tick
        // chains; the label shows 60 and the first tick fires after one second.
        countdownSeconds = 60;
        handler.removeMessages(0);
        smsCodeTextView.setEnabled(false);
        smsCodeTextView.setText(StringUtils.getString(R.string.user_reget_time_num, String.valueOf(countdownSeconds)));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Stops ticks, restores 60 and shows the resend label; used on timeout and on a failed SMS
     * request.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        isCountingDown = false;
        countdownSeconds = 60;
        smsCodeTextView.setText(StringUtils.getString(R.string.user_resend));
        smsCodeTextView.setEnabled(true);
    }

    private void cancelCountdown() {
        handler.removeMessages(0);
    }


    @Override
    public void handleMessage(Message msg) {
        // Trace: starting at 60, the first tick leaves 59 and schedules the next; the 60th tick
        // reaches 0 and calls resetCountdown, about 60 s in all.
        countdownSeconds--;
        if (countdownSeconds <= 0) {
            resetCountdown();
        } else {
            smsCodeTextView.setEnabled(false);
            smsCodeTextView.setText(StringUtils.getString(R.string.user_reget_time_num, String.valueOf(countdownSeconds)));
            handler.sendEmptyMessageDelayed(0, 1000);
            isCountingDown = true;
        }
        // Runs after a reset too, so an empty mobile field keeps the SMS button disabled even when
        // the countdown ends.
        updateSmsButton();
    }


    private String getFullMobile() {
        // 已经包含了国家码
        if (!TextUtils.isEmpty(mobileInput) && mobileInput.startsWith("+")) {
            return mobileInput;
        }
        return new StringBuilder().append(TextUtils.isEmpty(countryCode) ? "" : countryCode).append(mobileInput).toString();
    }

    private Context getActivityContext() {
        // Gives the anonymous listener classes the activity as a Context, since this inside them
        // refers to the listener.
        return this;
    }
}
