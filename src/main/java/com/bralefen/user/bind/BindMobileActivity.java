/*
 * Lets the user bind a phone number to the account or, when changing it, first verify the current
 * number (unbind mode) and then bind a new one. Text watchers keep phoneNumber and verifyCode
 * current and enable submit only when both are non-empty; the send-code button requests an SMS
 * code for the current mode and starts a countdown from 60, and submit shows a progress view and
 * fires the matching request. Results arrive later as UserBean events on EventBus and are
 * dispatched by type in onEventMainThread, so the activity stays registered from onCreate to
 * onDestroy.
 */
package com.bralefen.user.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.rx.RxUtils;
import com.bralefen.views.TopBarView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：绑定手机号
 */
public class BindMobileActivity extends BaseFragmentActivity {

    /**
     * Chooses which requests the send-code and submit buttons fire: MODE_NORMAL is the start
     * state, MODE_UNBIND is entered when changing an existing number, and MODE_BIND follows once
     * that unbind succeeds.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_UNBIND = 1;
    private static final int MODE_BIND = 2;

    public static final String EXTRA_FROM_CHANGE = "bind_mobile_from_change";
    public static final String EXTRA_FORCED = "forced";
    /**
     * Request code for the country picker started from phoneNumberView; onActivityResult accepts
     * only this code.
     */
    private static final int REQ_CODE = 0x66;
    /**
     * The current number passed in for a change; it is read only when EXTRA_FROM_CHANGE is true
     * and is prefilled and locked in unbind mode.
     */
    public static final String EXTRA_REAL_NUM = "bind_mobile_real_num";

    private int mode = MODE_NORMAL;
    private View progressView;
    private TopBarView topBar;
    private TextView phoneNumberView;
    private EditText phoneInput;
    private TextView sendCodeView;
    private EditText codeInput;
    private Button submitButton;
    private TextView noticeView;
    private TextView subNoticeView;
    private View bindHintView;

    // current input
    private String phoneNumber = "";
    // normal code, not image code
    private String verifyCode = "";

    /**
     * Defaults used until the country picker returns; getFullPhoneNumber prefixes countryCode, and
     * both values are sent with the code requests.
     */
    private String countryCode = StringUtils.getDefaultCountryCode();
    private String countryName = StringUtils.getDefaultCountryName();     // country名字

    private boolean fromChange = false;//是否更换手机号

    // countdown
    private Disposable countdownDisposable = null;

    /**
     * The Skip button is hidden only when this extra equals "true".
     */
    private String hideSkipFlag;
    // 是否需要强制绑定手机号（如果强制绑定，必须绑定成功才能登录）
    private boolean forcedBind;
    /**
     * Read only when EXTRA_FORCED is present; the forced-bind handling runs only when it equals
     * "thirdLogin".
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.V);
        // Guarded so that registering the same subscriber a second time does not throw.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Any failure while reading the extras falls back to the plain bind flow.
        try {
            if (getIntent() != null) {
                fromChange = getIntent().getBooleanExtra(EXTRA_FROM_CHANGE, false);
                if (fromChange) {
                    phoneNumber = getIntent().getStringExtra(EXTRA_REAL_NUM);
                }
            } else {
                fromChange = false;
            }
        } catch (Exception e) {
            fromChange = false;
            e.printStackTrace();
        }

        // Order matters: readIntent sets forcedBind and hideSkipFlag before initTopBar uses them,
        // initViews must find the views before setMode touches them, and saveForcedBindState needs
        // forcedBind and source.
        readIntent();
        initTopBar();
        initViews();
        saveForcedBindState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 保存 登录成功之后会强制绑定手机的状态
     */
    private void saveForcedBindState() {
        // 只有第三方登录成功之后，并且强制绑定手机号的情况
        if (forcedBind && TextUtils.equals(source, "thirdLogin")) {
            // 将当前状态，保存起来
            PreferenceCacheManagerLite.setString("key_bind_mobile_forced_state" ,UserUtilsLite.getUid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the destroyed activity no longer receives UserBean events.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the country picker updates the country; the typed number is kept,
        // so the next getFullPhoneNumber call uses the new code.
        if (requestCode == BindMobileActivity.REQ_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                PhoneNumberBean bean = data.getParcelableExtra("bean");
                if (bean != null) {
                    countryName = bean.zh;
                    countryCode = bean.codes;
                    updatePhoneDisplay();
                }
            }
        }
    }

    private void readIntent() {
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra(EXTRA_FORCED)) {
                forcedBind = data.getBooleanExtra(EXTRA_FORCED, false);
                source = data.getStringExtra("source");
            }
            hideSkipFlag = data.getStringExtra("hide");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. For a forced bind after third-party
        // login, the account is then logged out, a type 2 UserBean with errno 0 is posted to tell
        // subscribers, and the saved forced state is cleared, since leaving without binding must
        // not keep the user signed in.
        super.onBackPressed();
        if (forcedBind && TextUtils.equals(source, "thirdLogin")) {
            //没有绑定，需要退出账号
            AccountManager.getInstance().logout();
            UserBean bean =new UserBean(2);
            bean.errno = 0;
            EventBusManager.getInstance().getEventBus().post(bean);
            PreferenceCacheManagerLite.clearBindMobileForcedState();
        }
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
    }

    private void initViews() {
        progressView = findViewById(R.id.xz);
        phoneNumberView = findViewById(R.id.zN);
        phoneNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindMobileActivity.this, PhoneNumberListActivity.class);
                startActivityForResult(intent, REQ_CODE);
            }
        });
        phoneInput = findViewById(R.id.zQ);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText calls from setMode, so phoneNumber
                // mirrors the field and submit is re-evaluated.
                phoneNumber = s.toString();
                updateSubmitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendCodeView = findViewById(R.id.oa);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked here; the number is not validated before the request.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast(BindMobileActivity.this, "请输入手机号");
                    return;
                }
                // The purpose string is "unbind" while verifying the old number and "bind"
                // otherwise, so MODE_NORMAL and MODE_BIND send the same request.
                if (mode == MODE_UNBIND) {
                    //解除绑定
                    UserNetHelper.sendPhoneVerifyCodeWithCountry(getFullPhoneNumber(), "unbind", countryName,countryCode,null);
                } else if (mode == MODE_BIND) {
                    //绑定
                    UserNetHelper.sendPhoneVerifyCodeWithCountry(getFullPhoneNumber(), "bind",countryName,countryCode,null);
                } else {
                    UserNetHelper.sendPhoneVerifyCodeWithCountry(getFullPhoneNumber(), "bind",countryName,countryCode,null);
                }
                // The countdown starts right after the request is fired, without waiting for its
                // result, and keeps this button disabled until it ends.
                startCountdown();
            }
        });

        codeInput = findViewById(R.id.WU);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCode = s.toString();
                updateSubmitButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton = findViewById(R.id.eg);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view stays until onEventMainThread handles a response of type 20,
                // 23 or 37. Unbind mode verifies the old number with the code, bind mode binds the
                // new one, and normal mode binds through UserHttpManager with the "mobile" type.
                ViewUtils.showView(progressView);
                if (mode == MODE_UNBIND) {
                    //解除绑定
                    UserNetHelper.nextStepDialog(getFullPhoneNumber(), "unbind", verifyCode, null);
                } else if (mode == MODE_BIND) {
                    //绑定
                    UserNetHelper.bindAccountWithPhoneNumber(getFullPhoneNumber(), verifyCode, countryName,countryCode,null);
                } else {
                    UserHttpManager.getInstance().bindAccountWithCode(getFullPhoneNumber(), "mobile", verifyCode, "","",countryName,countryCode, null);
                }
            }
        });

        noticeView = findViewById(R.id.gQ);
        subNoticeView = findViewById(R.id.gP);
        bindHintView = findViewById(R.id.Xi);

        // Done last because setMode reads and updates the views found above.
        if (fromChange) setMode(MODE_UNBIND);
    }

    private void startCountdown() {
        // Counts down from 60 and is bound to DESTROY, so ticks stop with the activity; the
        // Disposable is kept so resetCountdown can cancel it early.
        RxUtils.countdown(60)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        updateCountdown(integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        sendCodeView.setEnabled(true);
                        sendCodeView.setText("重新发送");
                    }

                    // A non-zero value shows text such as "42 s" with the button disabled; zero,
                    // like completion, re-enables it as a resend button.
                    private void updateCountdown(Integer num) {
                        if (num != 0) {
                            sendCodeView.setText(String.format("%d s", num));
                            sendCodeView.setEnabled(false);
                        } else {
                            sendCodeView.setEnabled(true);
                            sendCodeView.setText("重新发送");
                        }
                    }
                });
    }

    private void resetCountdown() {
        // Cancels a running countdown so its later ticks cannot overwrite the restored label;
        // setMode calls this on every mode change.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        sendCodeView.setEnabled(true);
        sendCodeView.setText("获取短信验证码");
    }

    private void initTopBar() {
        topBar = findViewById(R.id.bc);

        // Skip is offered only when not changing a number, not forced, and the hide flag is not
        // "true". It goes through onBackPressed, so skipping cancels the same way as going back.
        if (fromChange) {
            topBar.mCenter.setText("更换手机号");
        } else {
            topBar.mCenter.setText("绑定手机号");
            if (forcedBind) {

            } else {
                if (TextUtils.isEmpty(hideSkipFlag) || !TextUtils.equals(hideSkipFlag, "true")) {
                    topBar.mRight.setText("跳过");
                    topBar.mRight.setTextColor(getResources().getColor(R.color.ad));
                    topBar.mRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }
        }
    }

    private void updatePhoneDisplay() {
        // Shows the country name and code separated by a space.
        phoneNumberView.setText(String.format("%s %s", countryName, countryCode));
    }

    /**
     * A number typed with a leading "+" is taken as complete; otherwise countryCode is prefixed.
     * If countryCode were "+1", input "5550100" gives "+15550100", while "+445550100" is returned
     * unchanged; a null or empty code adds nothing.
     */
    private String getFullPhoneNumber() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
            return phoneNumber;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + phoneNumber;
    }

    /**
     * Submit is enabled, with the CW background, only when both the number and the code are
     * non-empty; otherwise it is disabled and shown with CY.
     */
    private void updateSubmitButton() {
        boolean valid = !TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(verifyCode);
        if (valid) {
            submitButton.setBackgroundResource(R.drawable.CW);
            submitButton.setEnabled(true);
        } else {
            submitButton.setBackgroundResource(R.drawable.CY);
            submitButton.setEnabled(false);
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Ignores events that arrive once finish() has run, e.g. a late response or the type 2
        // event this activity posts from onBackPressed.
        if (isFinishing()) return;
        switch (bean.type) {
            case 20://手机绑定
                ViewUtils.hideView(progressView);
                // On success, the raw input number is returned rather than the prefixed one, the
                // BindMobileMgr flags are reset, and the stored forced-bind state is cleared
                // before finishing.
                if (bean.errno == 0) {
                    EventAgentWrapper.onEvent(this, "pelmevio_bind_phone");
                    ToastUtils.showToast(this, getString(R.string.ju));
                    Intent intent = new Intent();
                    intent.putExtra("mobile", phoneNumber);
                    BindMobileMgr.Companion.getInstance().setBindState(false,false,false,false);
                    PreferenceCacheManagerLite.clearBindMobileForcedState();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToast(this, getString(R.string.jO));
                    } else {
                        ToastUtils.showToast(this, bean.errmsg);
                    }
                }
                break;
            case 23://通过验证码绑定手机号
                ViewUtils.hideView(progressView);
                // Same success path as case 20, minus the statistics event.
                if (bean.errno == 0) {
                    ToastUtils.showToast(this, getString(R.string.jv));
                    Intent intent = new Intent();
                    intent.putExtra("mobile", phoneNumber);
                    BindMobileMgr.Companion.getInstance().setBindState(false,false,false,false);
                    PreferenceCacheManagerLite.clearBindMobileForcedState();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Error 1112 shows its own fixed message. Error 1109 also empties the code
                    // input, which through its watcher clears verifyCode and disables submit,
                    // before the server message or a fallback is shown.
                    if (bean.errno == 1112) {
                        ToastUtils.showToast(this, StringUtils.getString(R.string.sz));
                    } else {
                        if (bean.errno == 1109) {
                            codeInput.setText(null);
                        }
                        ToastUtils.showToast(this, !TextUtils.isEmpty(bean.errmsg) ? bean.errmsg
                                : getString(R.string.bx));
                    }
                }
                break;
            case 37://解除绑定
                ViewUtils.hideView(progressView);
                // A verified old number moves the screen to MODE_BIND, where the inputs are
                // cleared for the new number.
                if (bean.errno == 0) {
                    setMode(MODE_BIND);
                } else {
                    ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ?
                            StringUtils.getString(R.string.sh) : bean.errmsg);
                }
                break;
        }
    }

    private void setMode(int mode) {
        // The countdown is reset first so a countdown from the previous step does not carry over;
        // each view is null-checked before use.
        BindMobileActivity.this.mode = mode;
        resetCountdown();
        if (mode == MODE_UNBIND) {
            if (submitButton != null) {
                submitButton.setText("下一步");
            }

            if (phoneInput != null) {
                // Prefills the number passed in for the change flow and locks the field when it is
                // non-empty; setText also updates phoneNumber through the watcher.
                phoneInput.setText(phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneInput.setEnabled(false);
                }
            }

            if (noticeView != null) {
                noticeView.setVisibility(View.VISIBLE);
            }

            if (subNoticeView != null) {
                subNoticeView.setVisibility(View.VISIBLE);
            }

            if (bindHintView != null) {
                bindHintView.setVisibility(View.GONE);
            }
            // With the code still empty, this leaves submit disabled until a code is typed.
            updateSubmitButton();
        } else if (mode == MODE_BIND) {
            if (submitButton != null) {
                submitButton.setText("确认绑定");
            }

            if (noticeView != null) {
                noticeView.setVisibility(View.GONE);
            }

            if (subNoticeView != null) {
                subNoticeView.setVisibility(View.GONE);
            }

            if (bindHintView != null) {
                bindHintView.setVisibility(View.VISIBLE);
            }

            // Unlocks and clears the number field for the new number; phoneNumber and verifyCode
            // are also reset directly, so the state is cleared even when a view is null.
            if (phoneInput != null) {
                phoneInput.setEnabled(true);
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
            phoneNumber = "";

            if (codeInput != null) {
                codeInput.setText("");
            }
            verifyCode = "";
        }
    }
}
