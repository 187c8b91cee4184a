/*
 * Drives an SMS-code login screen: two text watchers copy the phone and code fields into
 * phoneNumber and smsCode, and the login button is enabled only while both are non-empty. Tapping
 * the get-code view sends an SMS request and starts a 60-step countdown, with each tick arriving
 * in handleMessage as a delayed message from a WeakHandler. Tapping login shows a loading
 * indicator and posts the phone number (prefixed with mbcode by buildFullPhone), the code, the
 * region and loginType. Replies arrive as UserBean events on the main thread, where the type field
 * selects SMS, captcha or login handling, and a successful login goes through onLoginSuccess,
 * which routes onward and finishes the host activity.
 */
package com.bralefen.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;

import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.login.LoginAuthAct;
import com.bralefen.login.LoginFailDialog;
import com.bralefen.login.PerfectUserInfoAct;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.teenager.TeenagerMainAct;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.ValidateDialogManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码登录Fragment，手机号输入 + 验证码输入 + 获取验证码 + 登录
 */
public class LoginSmsFra extends BaseFragmentNew implements View.OnClickListener, WeakHandler.IHandler {

    public static String FRAGMENT_TAG = "loginsms_fra_tag";

    /**
     * Callbacks into the host activity, which onAttach casts to this type; clicks on the switch
     * and close views and every phone edit are forwarded through it, each behind a null check.
     */
    public interface OnLoginListener {
        void onPhoneChanged(String phoneNumber);
        void onPasswordLoginClick();
        void onCloseClick();
        void onSwitchLoginClick();
    }

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private Button loginButton;
    private ValidateDialogManager validateDialogManager;

    /**
     * These defaults last only until initData, which overwrites both from the arguments bundle; a
     * missing key leaves null, which buildFullPhone treats as an empty prefix for mbcode.
     */
    private String mbcode = StringUtils.getCountryCallingCode();
    private String mbregion = StringUtils.getDefaultText();
    private String phoneNumber = "";
    private String smsCode = "";
    private int loginType;
    private PushBeanNew pushBean;

    /**
     * Seconds left on the get-code countdown; startCountdown and resetCountdown both put it back
     * to 60, and handleMessage takes one off per tick.
     */
    private int countdownSeconds = 60;
    /**
     * Set true by handleMessage on each tick that is not the last, and false by resetCountdown;
     * refreshGetCodeButton reads it to pick the enabled state and text size.
     */
    private boolean isCountingDown = false;
    private int retryCount = 0;

    private OnLoginListener loginListener;
    private TextView titleView;
    private TextView switchLoginView;
    private TextView clearPhoneView;
    /**
     * Delivers the countdown ticks, message what 0, back to handleMessage on this fragment.
     */
    private WeakHandler handler = new WeakHandler(this);

    private TextWatcher phoneWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) { }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        // Fires on every edit, including the setText in initData and the clear button, so the host
        // also sees the prefilled number and the cleared one.
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            phoneNumber = charSequence.toString();
            updateLoginButton();
            if (loginListener != null) {
                loginListener.onPhoneChanged(phoneNumber);
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) { }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            smsCode = charSequence.toString();
            updateLoginButton();
        }
    };

    @Override
    public void initView(View view) {
        titleView = view.findViewById(R.id.SE);
        titleView.setText(StringUtils.getString(R.string.sc));

        switchLoginView = view.findViewById(R.id.Tc);
        switchLoginView.setOnClickListener(this);

        phoneInput = view.findViewById(R.id.zM);
        phoneInput.addTextChangedListener(phoneWatcher);

        codeInput = view.findViewById(R.id.Pq);
        codeInput.addTextChangedListener(codeWatcher);

        clearPhoneView = view.findViewById(R.id.ig);
        clearPhoneView.setOnClickListener(this);

        getCodeButton = view.findViewById(R.id.Pr);
        getCodeButton.setOnClickListener(this);

        loginButton = view.findViewById(R.id.Ps);
        loginButton.setOnClickListener(this);

        view.findViewById(R.id.xJ).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Requires the fragment to have been created with an arguments bundle; the push entry is
        // optional and stays null when absent.
        phoneNumber = getArguments().getString("phonenum");
        mbcode = getArguments().getString("mbcode");
        mbregion = getArguments().getString("mbregion");

        if (getArguments().containsKey("push")) {
            pushBean = (PushBeanNew) getArguments().getSerializable("push");
        }

        // EventBus rejects a second registration of the same subscriber, so the check comes first;
        // this registration is what routes UserBean events to onEventMainThread.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        if (phoneNumber == null) {
            phoneNumber = "";
        }

        // Needs phoneInput from initView; setText runs phoneWatcher, which copies the value back
        // and refreshes the login button, and the selection puts the cursor after the last
        // character.
        phoneInput.setText(phoneNumber);
        phoneInput.setSelection(phoneNumber.length());
    }

    @Override
    public void handleMessage(Message msg) {
        // Trace: startCountdown shows 60 and posts the first tick; ticks then show 59, 58 and so
        // on down to 1, and the tick that brings the count to 0 calls resetCountdown instead of
        // posting another message, ending the chain.
        countdownSeconds--;
        if (countdownSeconds <= 0) {
            resetCountdown();
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16.0f);
            getCodeButton.setText(StringUtils.getString(R.string.sm, countdownSeconds));
            getCodeButton.setBackgroundResource(R.drawable.bL);
            getCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
            handler.sendEmptyMessageDelayed(0, 1000L);
            isCountingDown = true;
        }
        // After a reset this re-enables the button at 12sp; during a tick it keeps it disabled at
        // 16sp.
        refreshGetCodeButton();
    }

    private void refreshGetCodeButton() {
        if (isCountingDown) {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextSize(16.0f);
        } else {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextSize(12.0f);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Tc:
                if (loginListener != null) {
                    loginListener.onSwitchLoginClick();
                }
                break;
            case R.id.ig:
                phoneInput.setText("");
                break;
            case R.id.Pr:
                requestSmsCode();
                break;
            case R.id.Ps:
                submitSmsLogin();
                break;
            case R.id.xJ:
                if (loginListener != null) {
                    loginListener.onCloseClick();
                }
                break;
        }
    }

    private void submitSmsLogin() {
        // Connectivity is checked before showLoading, so a failed check never leaves the indicator
        // showing.
        if (!HttpUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.jO));
            return;
        }

        // The indicator stays up until onEventMainThread receives a UserBean of type 1 or 51.
        showLoading();
        UserRequestActiveParams params = new UserRequestActiveParams();
        params.rid = buildFullPhone();
        params.source = "mobile";
        params.code = smsCode;
        params.mbregion = mbregion;
        params.mbcode = mbcode;
        params.loginType = loginType;
        params.touristNickName = OptimizeService.getTouristNickName();
        params.liveUserId = OptimizeService.getLiveUserId();
        // The outcome comes back through EventBus as a UserBean, not through the null callback.
        UserNetHelper.requestActive(params, null);
    }

    private void requestSmsCode() {
        if (!HttpUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), getString(R.string.jO));
            return;
        }
        // Focus moves to the code field even when the phone check below then stops the request.
        if (codeInput != null) {
            codeInput.requestFocus();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showToast(getActivity(), getString(R.string.jx));
            return;
        }
        // The first request carries an empty captcha; the captcha dialog's confirm sends the
        // request again with the user's text. The countdown starts without waiting for a reply,
        // and error replies of types 5 and 30 stop it through resetCountdown.
        UserNetHelper.sendSmsCode(buildFullPhone(), "login", "", mbregion, mbcode, null);
        startCountdown();
    }

    private void startCountdown() {
        countdownSeconds = 60;
        // Drops any pending tick so a restart never runs two message chains at once, which would
        // make the count fall by two each second.
        handler.removeMessages(0);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextSize(16.0f);
        getCodeButton.setText(StringUtils.getString(R.string.sm, countdownSeconds));
        getCodeButton.setBackgroundResource(R.drawable.bL);
        getCodeButton.setTextColor(Color.parseColor("#FFFFFF"));
        handler.sendEmptyMessageDelayed(0, 1000L);
    }

    private String buildFullPhone() {
        // A number already starting with "+" is sent unchanged; otherwise mbcode is prepended,
        // e.g. phone "5551234" with mbcode "1" gives "15551234", and a null or empty mbcode gives
        // "5551234".
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
            return phoneNumber;
        }
        return (TextUtils.isEmpty(mbcode) ? "" : mbcode) + phoneNumber;
    }

    private void updateLoginButton() {
        // isEmpty checks only length, so a field holding just spaces still counts as filled.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(smsCode)) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(Color.BLACK);
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(Color.WHITE);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        loginListener = (OnLoginListener) getActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Ignores events that arrive while the host activity is finishing, so no toasts or dialogs
        // open over a closing screen.
        if (getActivity().isFinishing()) return;

        switch (userBean.type) {
            // Type 30: success closes the captcha dialog; errors 1122, 1120 and 1010 show the
            // server message and fetch a fresh captcha, and 1120 also empties the dialog's input;
            // any other error stops the countdown.
            case 30:
                if (userBean.errno == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.pY));
                    if (validateDialogManager != null) {
                        validateDialogManager.dismiss();
                    }
                } else if (userBean.errno == 1122 || userBean.errno == 1120 || userBean.errno == 1010) {
                    ToastUtils.showToast(getActivity(), userBean.errmsg);
                    if (userBean.errno == 1120 && validateDialogManager != null) {
                        validateDialogManager.clearInput();
                    }
                    resendCode();
                } else {
                    resetCountdown();
                    ToastUtils.showToast(getActivity(), TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.pX) : userBean.errmsg);
                }
                break;
            // Type 5: only the toast differs between outcomes, and an error also re-enables the
            // get-code button by resetting the countdown.
            case 5:
                if (userBean.errno == 0) {
                    ToastUtils.showToast(getActivity(), getString(R.string.pY));
                } else {
                    resetCountdown();
                    ToastUtils.showToast(getActivity(), TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.pX) : userBean.errmsg);
                }
                break;
            case 45:
                getActivity().finish();
                break;
            case 51:
                dismissLoading();
                break;
            // Type 1 ends the loading shown by submitSmsLogin; on errno 0, teen-mode accounts open
            // TeenagerMainAct, and onLoginSuccess is skipped for them.
            case 1:
                dismissLoading();
                if (userBean.errno == 0) {
                    if (userBean.anchorBean != null && userBean.anchorBean.isTeenMode()) {
                        TeenagerMainAct.launch(getActivity());
                    } else {
                        EventAgentWrapper.onEvent(getActivity(), "sms_login_success");
                        onLoginSuccess(userBean);
                    }
                } else if (userBean.errno == 1192) {
                    // The dialog is built even if parsing data fails; it is then shown without the
                    // uid and destroy_time values.
                    FragmentManager fragmentManager = getChildFragmentManager();
                    LoginFailDialog dialog = new LoginFailDialog(getActivity(), fragmentManager);
                    try {
                        JSONObject obj = new JSONObject(userBean.data);
                        dialog.setUidAndDestroyTime(obj.optString("uid"), obj.optString("destroy_time"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.show();
                } else if (userBean.errno == 1147) {
                    ToastUtils.showToast(getActivity(), TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.gB) : userBean.errmsg);
                } else if (loginType == 1 || loginType == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", userBean.errmsg);
                    intent.putExtra("errorno", userBean.errno);
                    getActivity().setResult(Activity.RESULT_CANCELED, intent);
                    getActivity().finish();
                } else {
                    // For errno 1109 the code field is emptied, which also disables the login
                    // button through codeWatcher.
                    if (userBean.errno == 1109) {
                        codeInput.setText(null);
                    }
                    ToastUtils.showToast(getActivity(), TextUtils.isEmpty(userBean.errmsg) ? getString(R.string.gA) : userBean.errmsg);
                }
                break;
            case 16:
                // Type 16: a successful reply opens or refreshes the captcha dialog only when it
                // carries a non-empty captcha URL.
                if (userBean.errno == 0) {
                    if (!TextUtils.isEmpty(userBean.captcha)) {
                        showCaptchaDialog(userBean.captcha);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), userBean.errmsg);
                }
                break;
        }
    }

    private void showCaptchaDialog(String captchaUrl) {
        // Created on first use and then reused, so later captchas and the dismiss and clearInput
        // calls in the type 30 handling reach the same dialog.
        if (validateDialogManager == null) {
            validateDialogManager = new ValidateDialogManager(getActivity());
        }
        // If the dialog is already open only its image is swapped, so the listener below is
        // attached once per showing.
        if (validateDialogManager.dialog != null && validateDialogManager.dialog.isShowing()) {
            validateDialogManager.loadImage(captchaUrl);
        } else {
            validateDialogManager.show(captchaUrl, new ValidateDialogManager.ButtonClickListener() {
                public void onRefresh() {
                    resendCode();
                }

                public void onConfirm(String captcha) {
                    // Sends the SMS request again, this time with the typed captcha; the reply
                    // comes back as a type 30 event.
                    UserNetHelper.sendSmsCode(buildFullPhone(), "login", captcha, mbregion, mbcode, null);
                }
            });
        }
    }

    private void resendCode() {
        // Asks only for a new captcha for the full phone number; it does not send a new SMS.
        UserNetHelper.requestCaptcha(buildFullPhone(), mbregion, mbcode, null);
    }

    /**
     * Removing the pending tick first stops a later handleMessage from counting down again after
     * the reset.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        isCountingDown = false;
        countdownSeconds = 60;
        getCodeButton.setText(StringUtils.getString(R.string.so));
        getCodeButton.setEnabled(true);
        getCodeButton.setTextSize(12.0f);
        getCodeButton.setBackgroundResource(R.drawable.bK);
        getCodeButton.setTextColor(Color.parseColor("#151F24"));
    }

    /**
     * RESULT_OK is set before the activity finishes, so the caller receives it.
     */
    private void onLoginSuccess(UserBean userBean) {
        UserHttpManager.getInstance().recordLoginTime();
        BlackManager.getInstance().refreshBlackList();
        PushInitManager.getInstance().notifyListener();
        // Clearing needAuth and recording the login time run before navigation, so the next screen
        // starts with the logged-in state already in place.
        UserBean.needAuth = false;
        Utils.hideSoftKeyboard(getActivity());
        getActivity().setResult(Activity.RESULT_OK);

        // New accounts go to PerfectUserInfoAct, and the rest go to the push router; both paths
        // carry pushBean, which may be null when no push argument was given.
        if (userBean != null && userBean.anchorBean != null && userBean.anchorBean.isnew) {
            BaseActivityNew activity = (BaseActivityNew) getActivity();
            BaseActivityNew.startToActivityWithPush(getActivity(), PerfectUserInfoAct.class, pushBean);
        } else {
            PushNotificationRouter.startPushActivity(getActivity(), pushBean);
        }

        // Also closes any LoginAuthAct still in the activity stack, so pressing back after login
        // does not return to a login screen.
        AppPageManager.getInstance().finishActivitiesByName(LoginAuthAct.class.getSimpleName());
        getActivity().finish();
    }

    public Object loadingPagerHostView() {
        return null;
    }

    /**
     * Layout that initView searches for every view it binds.
     */
    public int getLayoutId() {
        return R.layout.Q;
    }
}
