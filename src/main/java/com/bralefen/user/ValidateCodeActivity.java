/*
 * Collects an SMS code for one of three flows chosen by the intent extra "type": 0 registers, 1
 * binds the mobile and 2 submits verified info. onCreate reads the extras, finishes at once when
 * no mobile is known, then builds the views and starts a 60-second lock on the send button, driven
 * by WeakHandler messages that reach handleMessage. The confirm and send buttons fire network
 * requests, and their results come back as UserBean events on the EventBus main thread.
 * onEventMainThread switches on bean.type to hide the loading view, toast, show dialogs or finish
 * with a result. The activity registers with EventBus in onCreate and onResume and unregisters in
 * onStop and onDestroy, so results posted while it is stopped are not received here.
 */
package com.bralefen.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.network.HttpUtils;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestRegisterParams;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ValidateCodeActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Request codes for child activities. In onActivityResult, a RESULT_OK from REQUEST_LOGIN
     * finishes with RESULT_OK, while REQUEST_FINISH also runs finishWithSuccess's blacklist
     * refresh and push init.
     */
    private static final int REQUEST_LOGIN = 101;
    private static final int REQUEST_FINISH = 102;

    private View loadingView;
    private TopBarView topBar;
    private TextView titleText;
    private TextView mobileText;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button confirmButton;
    private TextView agreement1Text;
    private TextView agreement2Text;

    /**
     * Selects the flow. Any value other than 0, 1 or 2 makes confirm do nothing and makes the send
     * button only restart the countdown.
     */
    private int type = 0;

    /**
     * mobile comes from the "mobile" extra but is replaced by verifiedInfo.mobile whenever a
     * verifiedInfoBean extra is present.
     */
    private String mobile, password;
    private String code;
    private VerifiedInfoBean verifiedInfo;

    /**
     * countdownSeconds counts down from 60 once per handler tick. countingDown is what
     * refreshCountdownButton reads: resetCountdown sets it false and each non-final tick sets it
     * true.
     */
    private int countdownSeconds = 60;
    private boolean countingDown = true;

    /**
     * Sent as params.weak on register and as the flag argument on bind. It becomes "Y" only when a
     * non-empty password fails ValidateUtils.checkPassword, and an absent password keeps "N".
     */
    private String passwordFlag = PASSWORD_FLAG_1;

    private static final String PASSWORD_FLAG_2 = "Y";
    private static final String PASSWORD_FLAG_1 = "N";


    /**
     * Copies every edit into the code field, which the submit methods read instead of the
     * EditText, and enables confirm only while the text is non-empty.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            code = s.toString();
            refreshConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Posts only what=0 messages, which WeakHandler routes to handleMessage on this activity.
     */
    private Handler handler = new WeakHandler(this);
    private String avatar;
    private String nickname;

    private UserUtils userUtils;
    private ValidateDialogManager validateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);

        // onResume registers too, and greenrobot EventBus rejects registering the same subscriber
        // twice, so both places check isRegistered first.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Any exception while reading extras is swallowed. mobile may then stay null, and the
        // check below closes the screen.
        try {
            if (getIntent() != null) {
                mobile = getIntent().getStringExtra("mobile");
                password = getIntent().getStringExtra("password");
                type = getIntent().getIntExtra("type", 0);
                verifiedInfo = getIntent().getParcelableExtra("verifiedInfoBean");
                if (verifiedInfo != null) {
                    mobile = verifiedInfo.mobile;
                }
                avatar = getIntent().getStringExtra("avatar");
                nickname = getIntent().getStringExtra("nickname");

                // Example: password "abc" failing checkPassword gives passwordFlag "Y", a password
                // that passes gives "N", and a null password leaves the default "N".
                if (!TextUtils.isEmpty(password)) {
                    if (!ValidateUtils.checkPassword(password)) {
                        passwordFlag = PASSWORD_FLAG_2;
                    } else {
                        passwordFlag = PASSWORD_FLAG_1;
                    }
                }
            }
        } catch (Exception e) {

        }

        // Finishing before setContentView, then returning, keeps initViews and startCountdown from
        // touching views that were never inflated.
        if (TextUtils.isEmpty(mobile)) {
            finish();
            return;
        }

        userUtils = UserUtils.getInstance();

        setContentView(R.layout.activity_validate_code_view);
        initViews();
        // No SMS request is sent here. Opening the screen only starts the 60-second lock on the
        // send button.
        startCountdown();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        // The loading view starts hidden and is shown only by the submit methods.
        hideLoading();

        titleText = (TextView) findViewById(R.id.title_tv);
        topBar = (TopBarView) findViewById(R.id.topbar_view);
        titleText.setText(getString(R.string.title_fill_sms_code_text));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.leftButton.setOnClickListener(this);

        mobileText = (TextView) findViewById(R.id.mobile_tv);
        codeEdit = (EditText) findViewById(R.id.code_et);
        codeEdit.addTextChangedListener(codeWatcher);
        sendCodeButton = (TextView) findViewById(R.id.sms_code_tv);
        sendCodeButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.goto_bralefen_btn);
        confirmButton.setOnClickListener(this);

        agreement1Text = (TextView) findViewById(R.id.agreement1);
        agreement2Text = (TextView) findViewById(R.id.agreement2);

        // Type 2 also hides the second agreement line and replaces the first one's text. An
        // unknown type keeps the layout's default button text.
        if (type == 1) {
            confirmButton.setText(getString(R.string.complete_bind_text));
        } else if (type == 0) {
            confirmButton.setText(getString(R.string.goto_bralefen_text));
        } else if (type == 2) {
            confirmButton.setText(getString(R.string.complete_modify_vertify_text));
            agreement2Text.setVisibility(View.GONE);
            agreement1Text.setText(getString(R.string.kefu_modify_vertify_text));
        }
        mobileText.setText(mobile);
    }

    /**
     * Called after every tick. During the countdown it switches the text colour to
     * login_static_text_color, replacing the text_pink_new set by startCountdown. After the final
     * tick it repeats the enabled look resetCountdown already applied.
     */
    private void refreshCountdownButton() {
        if (countingDown) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.sms_code_btn_bg_countdown);
            sendCodeButton.setTextColor(getResources().getColor(R.color.login_static_text_color));
        } else {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.sms_code_btn_bg_selector);
            sendCodeButton.setTextColor(getResources().getColorStateList(R.color.sms_code_text_color));
        }
    }

    private void refreshConfirmButton() {
        if (!TextUtils.isEmpty(code)) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the analytics event on every resume, not only the first entry.
        EventAgentWrapper.onEvent(this, "enter_validate_code_activity");

        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        FragmentTracer.onPageStart(this, getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPageEnd(this, getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here means results that arrive while LoginActivity or another screen is on
        // top are missed. onResume registers again.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops handleMessage from updating views after destruction.
        cancelCountdown();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events that arrive while finishing are dropped, and bean.type values not listed below
        // are ignored.
        if (isFinishing()) {
            return;
        }

        switch (bean.type) {
            // sms code request result
            case 5:
                // On a failed send the countdown is reset so the user can retry at once instead of
                // waiting out the 60 seconds.
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                } else {
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.sms_code_send_fail_text) : bean.errmsg);
                }
                break;
            // register result
            case 14:
                hideLoading();
                if (bean.errno == 0) {
                    PreferenceManager.setRegistered(true);
                    finishWithSuccess();
                } else if (bean.errno == 1112) {
                    final BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.show(BindDialogManager.BindType.RegisterFail,
                            "",
                            bean.errmsg,
                            new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onCancel() {
                                    bindDialog.dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    bindDialog.dismiss();
                                    startActivityForResult(new Intent(ValidateCodeActivity.this, LoginActivity.class), REQUEST_LOGIN);
                                }
                            });
                } else {
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.register_fail_text) : bean.errmsg);
                }
                break;
            // bind mobile result
            case 20:
                hideLoading();
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.mobile_bind_ok_text));
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (TextUtils.isEmpty(bean.errmsg)) {
                    ToastUtils.showToast(this, getString(R.string.network_disabled));
                } else if (bean.errno == 1115 || bean.errno == 1116 || bean.errno == 1117) {
                    final BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.show(BindDialogManager.BindType.BindFail,
                            getString(R.string.mobile_bind_fail_text),
                            bean.errmsg,
                            new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onCancel() {
                                    bindDialog.dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    // Unlike the register dialog, confirm here opens login without
                                    // dismissing the dialog first.
                                    startLoginActivity();
                                }
                            });
                } else {
                    ToastUtils.showToast(this, bean.errmsg);
                }
                break;
            // captcha image result
            case 16:
                // A captcha dialog appears only when the success event carries a non-empty captcha
                // image.
                if (bean.errno == 0) {
                    //需要验证码
                    if (!TextUtils.isEmpty(bean.captcha)) {
                        showCaptchaDialog(bean.captcha);
                    }
                } else {
                    ToastUtils.showToast(this, bean.errmsg);
                }
                break;
            // sms code request result from the captcha dialog
            case 30:
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.sms_code_send_ok_text));
                    if (validateDialog != null) {
                        validateDialog.dismiss();
                    }
                } else if (bean.errno == 1122 || bean.errno == 1120 || bean.errno == 1010) {
                    ToastUtils.showToast(this, bean.errmsg);
                    if (bean.errno == 1120 && validateDialog != null) {
                        validateDialog.clearInput();
                    }
                    resendSmsCode();
                } else {
                    // Any other failure unlocks the send button but leaves the captcha dialog
                    // open.
                    resetCountdown();
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.sms_code_send_fail_text) : bean.errmsg);
                }
                break;
            // modify verified info result
            case 25:
                hideLoading();
                if (bean.errno == 0) {
                    final BindDialogManager bindDialog = new BindDialogManager(this);
                    bindDialog.show(BindDialogManager.BindType.BindFail,
                            StringUtils.getString(R.string.user_data_received_audit),
                            "",
                            new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onCancel() {
                                    bindDialog.dismiss();
                                }

                                @Override
                                public void onConfirm() {

                                }
                            });
                    // The dismiss listener finishes with RESULT_OK however the dialog closes.
                    // onConfirm is empty, so cancel or another dismissal is what ends the screen.
                    bindDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // For 1109 the code box is cleared, and codeWatcher then sets code to an empty
                    // string and disables confirm.
                    if (bean.errno == 1109) {
                        codeEdit.setText(null);
                    }
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(R.string.modify_vertify_fail_text) : bean.errmsg);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the send button, the confirm button and the top bar's back button.
        switch (view.getId()) {
            case R.id.sms_code_tv:
                requestSmsCode();
                break;
            case R.id.goto_bralefen_btn:
                onConfirmClick();
                break;
            case R.id.top_bar_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 registers, type 1 binds the mobile and type 2 submits the verified info.
     */
    private void onConfirmClick() {
        if (type == 0) {
            submitRegister();
        } else if (type == 1) {
            submitMobileBind();
        } else if (type == 2) {
            submitVerifiedInfo();
        }
    }

    /**
     * Passes only the mobile, with nulls for the remaining arguments.
     */
    private void resendSmsCode() {
        UserNetHelper.resendSmsCode(mobile, null, null, null);
    }

    /**
     * One dialog instance is reused. If it is already showing, only the image is swapped, so the
     * listeners given to show are not attached again.
     */
    private void showCaptchaDialog(String captchaImg) {
        if (null == validateDialog) {
            validateDialog = new ValidateDialogManager(this);
        }
        if (validateDialog.dialog != null && validateDialog.dialog.isShowing()) {
            validateDialog.loadImage(captchaImg);
        } else {
            validateDialog.show(captchaImg, new ValidateDialogManager.ButtonClickListener() {
                @Override
                public void onRefresh() {
                    // Refreshing the captcha asks for a resend, passing nulls for the extra
                    // fields.
                    resendSmsCode();
                }

                @Override
                public void onConfirm(String captcha) {
                    // Sends with the "reg" purpose whatever the type is, together with the current
                    // user id and token.
                    UserNetHelper.sendSmsCodeWithCaptcha(mobile, "reg",
                            captcha, UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
                }
            });
        }
    }

    private void startLoginActivity() {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * The network check comes before showLoading, so an offline tap never leaves the loading view
     * up with no result to hide it.
     */
    private void submitRegister() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        // The loading view stays up until the register result event (type 14) calls hideLoading.
        showLoading();
        UserRequestRegisterParams params = new UserRequestRegisterParams();
        params.mobile = mobile;
        // The password is sent as an MD5 hash, while passwordFlag reports on the plain value
        // checked in onCreate.
        params.password = MD5Util.md5String(password);
        params.code = code;
        params.weak = passwordFlag;
        UserNetHelper.register(params, null);
    }

    private void submitMobileBind() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        showLoading();
        // Binds the account kind "mobile" with the code, the hashed password and the flag. The
        // result arrives as event type 20.
        UserHttpManager.getInstance().bindAccountWithCode(mobile, "mobile",
                code, MD5Util.md5String(password), passwordFlag, "", "", null);
    }

    private void submitVerifiedInfo() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        // Type 2 needs the verifiedInfoBean extra. Without it a toast is shown and no request is
        // sent.
        if (verifiedInfo == null) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.user_auth_info_is_empty));
            return;
        }
        showLoading();
        // The mobile is taken from verifiedInfo, which onCreate also copied into the mobile field.
        UserHttpManager.getInstance().modifyVerifiedInfo(verifiedInfo.nickname, verifiedInfo.signature, verifiedInfo.realname,
                null, verifiedInfo.credentials, null, verifiedInfo.mobile, code,
                true, null);
    }

    private void requestSmsCode() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled));
            return;
        }
        // Each type uses its own purpose string: "reg" goes through the captcha variant with an
        // empty captcha, while "bind" and "verify" use the plain send.
        if (type == 0) {
            UserNetHelper.sendSmsCodeWithCaptcha(mobile, "reg", "",
                    UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
        } else if (type == 1) {
            UserNetHelper.sendSmsCode(mobile, "bind",
                    UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
        } else if (type == 2) {
            UserNetHelper.sendSmsCode(mobile, "verify",
                    UserUtils.getInstance().getUserId(), UserUtils.getInstance().getToken(), null);
        }
        // The countdown starts whatever the request's outcome. Failure events reset it later.
        startCountdown();
    }

    private void startCountdown() {
        // Resetting to 60 and removing any pending tick first keeps a second tap from running two
        // timers at once.
        countdownSeconds = 60;
        handler.removeMessages(0);
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.sms_code_btn_bg_countdown);
        sendCodeButton.setText(StringUtils.getString(R.string.user_reget_time_num, countdownSeconds));
        sendCodeButton.setTextColor(getResources().getColor(R.color.text_pink_new));
        // The first tick comes one second later. countingDown is not changed here, so it only
        // becomes true on that tick.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Also called on send failures, so the button can be pressed again before the 60 seconds are
     * up.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        countingDown = false;
        countdownSeconds = 60;
        sendCodeButton.setText(StringUtils.getString(R.string.user_resend));
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(getResources().getColorStateList(R.color.sms_code_text_color));
        sendCodeButton.setBackgroundResource(R.drawable.sms_code_btn_bg_selector);
    }

    private void cancelCountdown() {
        handler.removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        // Trace: starting at 60, the first tick shows 59 and the 59th shows 1. The 60th tick
        // reaches 0 and resets, so the button stays locked about 60 seconds.
        --countdownSeconds;
        if (countdownSeconds <= 0) {
            resetCountdown();
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(StringUtils.getString(R.string.user_reget_time_num, countdownSeconds));
            // Each non-final tick schedules the next one. Stopping the chain only needs
            // removeMessages(0).
            handler.sendEmptyMessageDelayed(0, 1000);
            countingDown = true;
        }
        refreshCountdownButton();
    }

    private void showLoading() {
        // Null-checked because hideLoading is the first call made on the view inside initViews.
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the registration agreement page, not full screen, for every type, including type 2
     * with its changed agreement text.
     */
    public void onClickAgreenListener(View view) {
        JumpUtils.H5Inner.open(H5UrlConstants.REGISTER_URL).setFullScreen(false).launch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of login, leave this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_FINISH) {
                finishWithSuccess();
            }
        }
    }

    /**
     * finish does not stop the method, so the blacklist refresh and push init still run after the
     * result is set.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
        BlackManager.getInstance().refresh();
        PushInitManager.getInstance().init();
    }
}
