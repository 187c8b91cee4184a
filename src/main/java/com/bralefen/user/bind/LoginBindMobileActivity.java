/*
 * Lets a signed-in user attach a mobile number to the account by picking a region, typing a
 * number, requesting an SMS code and submitting that code. readExtras fills the mode fields
 * (forced, source, from, pushBean) from the intent before initHeader and initViews read them, so
 * the order of calls in onCreate matters. Text watchers copy the inputs into mobile and code and
 * decide whether the submit button is enabled. The bind result arrives later as a UserBean on the
 * EventBus and is handled in onEventMainThread. The preference is_needbind links the exit paths: a
 * successful bind clears it, a non-forced exit from live clears it, and onDestroy logs out when a
 * forced, non-live screen closes with it still set.
 */
package com.bralefen.user.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginBindMobileActivity extends BaseFragmentActivity {

    public static final String LOGIN_BIND_PATH = "/act/loginbindphone";
    /**
     * Value of the from extra that marks the live entry path. On that path, back and success only
     * finish, with no push routing, and onDestroy never logs out.
     */
    public static final String FROM_LIVE_KEY = "from_live";

    private View progressView;
    private TextView titleView;
    private TextView skipView;
    private TextView backView;

    private EditText mobileInput;
    private TextView regionView;
    private EditText codeInput;
    private Button submitButton;
    private TextView sendCodeButton;

    /**
     * Holds the raw text as typed, without a country prefix. getFullMobile adds the prefix only
     * when a request is sent.
     */
    private String mobile = "";
    private String code = "";
    /**
     * These start with the StringUtils defaults. The region picker result in onActivityResult
     * replaces both values together.
     */
    private String countryCode = StringUtils.getDefaultCountryCode();
    private String regionName = StringUtils.getDefaultMbRegion();

    /**
     * When true, the skip action is hidden. Leaving without binding then cancels a third-party
     * login or triggers the logout in onDestroy, depending on source and from.
     */
    private boolean forced;
    private String source;
    private String from;
    private PushBeanNew pushBean;
    //是否是新用户
    private boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_mobile);
        ARouter.getInstance().inject(this);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy unregisters again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // This flag stays true for as long as the screen exists and is set back to false in
        // onDestroy.
        PreferenceManager.putBoolean("is_forced_kill_app", true);
        // Must run before initHeader, which reads forced to decide whether skip is visible.
        readExtras();
        initHeader();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.putBoolean("is_forced_kill_app", false);
        // Logout needs all three conditions. For example, forced=true, from=null and is_needbind
        // still true after backing out logs out. A successful bind clears is_needbind before
        // finish, so that path never logs out here.
        if (PreferenceManager.getBoolean("is_needbind", false)
                && !FROM_LIVE_KEY.equals(from) && forced) {
            AccountManager.getInstance().logout();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 is the request code used to open PhoneNumberListActivity. A cancelled pick or a
        // missing bean leaves the current region unchanged.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                PhoneNumberBean bean = data.getParcelableExtra("bean");
                if (bean != null) {
                    regionName = bean.zh;
                    countryCode = bean.codes;
                    showRegion();
                }
            }
        }
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            forced = bundle.getBoolean("forced");
            source = bundle.getString("source");
            from = bundle.getString("from");
            // Missing keys read as false or null. A launch without extras therefore behaves as a
            // non-forced, non-live bind with no push bean.
            pushBean = (PushBeanNew) bundle.getSerializable("push");
            isNew = bundle.getBoolean("isnew", false);
        }
    }

    @Override
    public void onBackPressed() {

        handleBack();
    }

    /**
     * The system back key, the top-bar back view and the skip view all come here. From live, a
     * non-forced visit clears is_needbind while a forced one leaves it set. Otherwise a forced
     * third-party login is cancelled, and every other case hands pushBean to
     * PushNotificationRouter before finishing.
     */
    private void handleBack() {
        if (FROM_LIVE_KEY.equals(from)) {
            if (!forced) {
                PreferenceManager.putBoolean("is_needbind", false);
            }
            finish();
        } else {
            if (forced && TextUtils.equals(source, "thirdLogin")) {
                AccountManager.getInstance().cancelThirdLogin();
            } else {
                PushNotificationRouter.startPushActivity(this, pushBean);
            }
            finish();
        }
    }

    private void initViews() {
        progressView = findViewById(R.id.loading_view);
        regionView = (TextView) findViewById(R.id.tv_region);
        regionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginBindMobileActivity.this, PhoneNumberListActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // mobile is updated on every keystroke, so getFullMobile and the submit call
                // always see the current text.
                mobile = charSequence.toString();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number only shows a toast. Otherwise the code request goes out with
                // purpose bind and the selected region, and the countdown starts at once without
                // waiting for the request's outcome.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showShortToast(LoginBindMobileActivity.this, "请输入手机号");
                } else {
                    UserNetHelper.sendVerifyCode(getFullMobile(), "bind", regionName, countryCode, null);
                    startSendCodeCountdown();
                }
            }
        });
        codeInput = (EditText) findViewById(R.id.et_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                code = charSequence.toString();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        submitButton = (Button) findViewById(R.id.btn_bind);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress view stays up until the type-20 UserBean reaches onEventMainThread,
                // which hides it on both success and failure.
                ViewUtils.setVisible(progressView);
                UserHttpManager.getInstance().bindAccountWithCode(getFullMobile(), "mobile", code, "", "", regionName, countryCode, null);
            }
        });
    }

    private void startSendCodeCountdown() {
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no tick
        // touches sendCodeButton after that. Any value other than 0 is shown as seconds with the
        // button disabled, so 42 becomes "42 s". A value of 0, or completion, re-enables the
        // button with the resend label.
        RxUtils.countdown(60)
                .compose(this.<Integer>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer == 0) {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText("重新发送");
                        } else {
                            sendCodeButton.setText(String.format("%d s", integer));
                            sendCodeButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText("重新发送");
                    }
                });
    }

    private void initHeader() {
        titleView = (TextView) findViewById(R.id.top_bar_title);
        skipView = (TextView) findViewById(R.id.top_bar_right);
        // Skip is offered only when the bind is not forced. Both skip and back run handleBack.
        if (!forced) {
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
        backView = (TextView) findViewById(R.id.top_bar_left);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        titleView.setText("绑定手机号");
        skipView.setText("跳过");
        skipView.setTextColor(Color.parseColor("#ffb44cff"));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    private void showRegion() {
        regionView.setText(String.format("%s %s", regionName, countryCode));
    }

    private String getFullMobile() {
        // A number already starting with + is sent unchanged. Otherwise the country code is
        // prepended: countryCode "+1" and mobile "5551234" give "+15551234". An empty countryCode
        // leaves the bare number.
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        } else {
            return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + mobile;
        }
    }

    private void updateSubmitButton() {
        // Both fields must be non-empty. Both text watchers call this, so typing in either field
        // re-evaluates the button.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            submitButton.setBackgroundResource(R.drawable.bg_button_disabled);
            submitButton.setEnabled(false);
        } else {
            submitButton.setBackgroundResource(R.drawable.bg_button_enabled);
            submitButton.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserBean bean) {
        // Events that arrive after finish has been called are ignored, so views of a closing
        // screen are left alone.
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 20:
                ViewUtils.setGone(progressView);
                if (bean.errno == 0) {
                    // On success from live, only is_needbind is cleared. Otherwise the code logs
                    // analytics (the registered event only when forced), resets BindMobileMgr and
                    // the preference cache, and opens the push target. It clears is_needbind
                    // before finish, so onDestroy does not log out.
                    if (FROM_LIVE_KEY.equals(from)) {
                        PreferenceManager.putBoolean("is_needbind", false);
                        finish();
                    } else {
                        if (forced) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pelmevio_user_registered");
                        }
                        EventAgentWrapper.onEvent(this, "pelmevio_bind_phone");
                        ToastUtils.showShortToast(LoginBindMobileActivity.this, getString(R.string.bind_mobile_success));
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("mobile", mobile);
                        BindMobileMgr.Companion.getInstance().setBindState(false, false, false, false);
                        PreferenceCacheManagerLite.onMobileBound();
                        PushNotificationRouter.startPushActivity(this, pushBean);
                        PreferenceManager.putBoolean("is_needbind", false);
                        finish();
                    }

                } else {
                    // A server message is shown when present, and an empty errmsg falls back to
                    // the generic failure string. The screen stays open, so the user can submit
                    // again.
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showShortToast(LoginBindMobileActivity.this, getString(R.string.bind_mobile_failed));
                    } else {
                        ToastUtils.showShortToast(LoginBindMobileActivity.this, bean.errmsg);
                    }
                }
                break;
            default:
                break;
        }
    }

}
