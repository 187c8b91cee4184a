/*
 * A phone-and-password login screen: it keeps phoneNum and password in sync with their fields
 * through text watchers, enables the login button only when both are non-empty, and sends a login
 * request carrying the MD5 of the password. Results come back as UserBean events on the main
 * thread, and onEventMainThread dispatches them by bean.type. Some error codes reveal a captcha
 * row, whose image is fetched through requestCaptcha and shown when the type 16 event arrives.
 * initData reads views found in initView, so it depends on initView having run first.
 */
package com.bralefen.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.login.LoginAuthAct;
import com.bralefen.login.LoginFailDialog;
import com.bralefen.login.PerfectUserInfoAct;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.teenager.TeenagerMainAct;
import com.bralefen.user.ForgetPwdActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestLoginParams;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ValidateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPswFra extends BaseFragmentNew implements View.OnClickListener {
    public static String loginPswFraTag = "loginpsw_fra_tag";
    private LinearLayout smsLayout;
    private LinearLayout pswLayout;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView eyeToggle;
    private LinearLayout captchaLayout;
    private SimpleDraweeView captchaImage;
    private EditText captchaEdit;
    private ImageView captchaRefresh;
    private TextView switchText;
    /**
     * Obtained by casting the host activity in onAttach, so the host must implement
     * LoginSmsFra.OnLoginListener or the cast throws ClassCastException.
     */
    private LoginSmsFra.OnLoginListener listener;
    private TextView loginButton;
    private TextView clearButton;
    /**
     * Mirrors the phone field through phoneWatcher, and every keystroke also goes to the listener.
     */
    private String phoneNum;
    /**
     * Null until the password field first changes; TextUtils.isEmpty treats null as empty, so the
     * button stays disabled until then.
     */
    private String password;
    private Animation spinAnim;
    private PushBeanNew pushBean;
    /**
     * Never reassigned in this class, so every login request sends 0.
     */
    private int loginType = 0;
    /**
     * Defaults only; initData overwrites both from the arguments, where a missing key yields null.
     */
    private String countryCode = StringUtils.getCountryCallingCode();
    private String region = StringUtils.getDefaultText();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (LoginSmsFra.OnLoginListener) getActivity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.O;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void initView(View mRootView) {
        eyeToggle = (TextView) mRootView.findViewById(R.id.IV);
        passwordEdit = (EditText) mRootView.findViewById(R.id.xG);
        smsLayout = (LinearLayout) mRootView.findViewById(R.id.xH);
        pswLayout = (LinearLayout) mRootView.findViewById(R.id.xM);
        phoneEdit = (EditText) mRootView.findViewById(R.id.zM);
        captchaLayout = (LinearLayout) mRootView.findViewById(R.id.ix);
        captchaImage = (SimpleDraweeView) mRootView.findViewById(R.id.iw);
        captchaEdit = (EditText) mRootView.findViewById(R.id.iv);
        captchaRefresh = (ImageView) mRootView.findViewById(R.id.Ka);
        switchText = mRootView.findViewById(R.id.SE);
        loginButton = mRootView.findViewById(R.id.Wz);
        clearButton = mRootView.findViewById(R.id.ig);
        eyeToggle.setOnClickListener(this);
        captchaRefresh.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        mRootView.findViewById(R.id.xJ).setOnClickListener(this);
        mRootView.findViewById(R.id.xK).setOnClickListener(this);
        mRootView.findViewById(R.id.xI).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        mRootView.findViewById(R.id.Tc).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The spin runs on the captcha refresh icon; it is started in onClick and cleared when a
        // type 16 event arrives.
        spinAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.an);
        LinearInterpolator lin = new LinearInterpolator();
        spinAnim.setInterpolator(lin);
        // EventBus throws if the same subscriber registers twice, so the check makes repeated
        // initData calls harmless.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        phoneEdit.addTextChangedListener(phoneWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        // Assumes arguments were set; getArguments() returning null would throw here.
        phoneNum = getArguments().getString("phonenum");
        countryCode = getArguments().getString("mbcode");
        region = getArguments().getString("mbregion");
        if (getArguments().containsKey("push")) {
            pushBean = (PushBeanNew) getArguments().getSerializable("push");
        }
        // A null number is replaced with an empty string so that setText and setSelection(length)
        // below can run.
        if (phoneNum == null) {
            phoneNum = "";
        }
        // The watchers are attached before this setText, so the prefilled number already updates
        // phoneNum, is reported to the listener and sets the button state.
        phoneEdit.setText(phoneNum);
        phoneEdit.setSelection(phoneNum.length());
    }

    @Override
    public void onClick(View v) {
        // Two of these cases end in the same listener.onPasswordLoginClick() call, one through
        // callListener and one directly.
        switch (v.getId()) {
            case R.id.IV:
                togglePasswordVisibility();
                break;
            case R.id.ig:
                phoneEdit.setText("");
                break;
            case R.id.xJ:
                switchToSmsLayout();
                break;
            case R.id.xK:
                callListener();
                break;
            case R.id.xI:
                // Hands the current number, region and code to the reset screen under the same
                // keys used in the arguments.
                Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                intent.putExtra("mobile", phoneNum);
                intent.putExtra("mbregion", region);
                intent.putExtra("mbcode", countryCode);
                startActivity(intent);
                break;
            case R.id.Ka:
                // The captcha request is addressed by getFullPhone, so without a number it toasts
                // and neither spins nor requests.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToastText(getActivity(), getString(R.string.jw));
                    return;
                }
                captchaRefresh.startAnimation(spinAnim);
                requestCaptcha();
                break;
            case R.id.Wz:
                doLogin();
                break;
            case R.id.Tc:
                if (listener != null) {
                    listener.onPasswordLoginClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares against the shared singleton, so any other transformation method, or none, counts
     * as visible and the else branch masks the field again. The selection is reset in both
     * branches so the cursor stays at the end after the switch.
     */
    private void togglePasswordVisibility() {
        if (passwordEdit.getTransformationMethod() == PasswordTransformationMethod
                .getInstance()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            eyeToggle.setBackgroundResource(R.drawable.sl);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.length());
            eyeToggle.setBackgroundResource(R.drawable.qc);
        }
    }

    /**
     * Swaps which of the two layouts is visible and changes the label; it does not touch the
     * listener.
     */
    private void switchToSmsLayout() {
        switchText.setText(getResources().getString(R.string.sk));
        smsLayout.setVisibility(View.VISIBLE);
        pswLayout.setVisibility(View.GONE);
    }

    private void callListener() {
        if (listener != null) {
            listener.onPasswordLoginClick();
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including the programmatic clear from onClick and the prefill in
            // initData.
            phoneNum = s.toString();
            if (listener != null) {
                listener.onPhoneChanged(phoneNum);
            }
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password = s.toString();
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Black text marks the enabled state and white the disabled one, and both follow the two
     * fields together.
     */
    private void updateLoginButton() {
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
            loginButton.setEnabled(true);
            loginButton.setTextColor(Color.BLACK);
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * The checks run in order (network, password format, captcha if visible), and each one returns
     * before showLoading, so a rejected attempt never leaves the loading indicator up.
     */
    private void doLogin() {
        if (!HttpUtils.isNetworkConnected(getActivity())) {
            ToastUtils.showToastText(getActivity(), getString(R.string.jO));
            return;
        }
        if (!ValidateUtils.isValidPassword(password)) {
            ToastUtils.showToastText(getActivity(), getString(R.string.nu));
            return;
        }
        // isShown is true only if the row and all its ancestors are visible, so a captcha is
        // required only after an error response has revealed the row.
        if (captchaLayout.isShown() && TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            ToastUtils.showToastText(getActivity(), getString(R.string.to));
            return;
        }

        showLoading();
        UserRequestLoginParams paramsLogin = new UserRequestLoginParams();
        paramsLogin.mobile = getFullPhone();
        // Only the MD5 digest of the password goes into the request, and the captcha is an empty
        // string when the row is hidden.
        paramsLogin.password = MD5Util.md5String(password);
        paramsLogin.captcha = captchaEdit.getText().toString().trim();
        paramsLogin.mbregion = region;
        paramsLogin.mbcode = countryCode;
        paramsLogin.loginType = loginType;
        paramsLogin.touristNickName = OptimizeService.getTouristNickName();
        paramsLogin.liveUserId = OptimizeService.getLiveUserId();
        // No callback is passed; the type 15 branch of onEventMainThread dismisses the loading and
        // acts on the outcome.
        UserNetHelper.login(paramsLogin, null);
    }

    /**
     * Sets RESULT_OK before finishing so the caller gets it, routes to the next screen with the
     * saved push payload, then finishes any LoginAuthAct pages and this activity.
     */
    private void onLoginSuccess(UserBean userBean) {
        UserBean.needAuth = false;
        UserHttpManager.getInstance().notifyLoginSuccess();
        Utils.handleLoginSuccess(getActivity());
        getActivity().setResult(Activity.RESULT_OK);

        // A user whose anchorBean is flagged new goes to PerfectUserInfoAct; everyone else,
        // including a null bean or anchorBean, goes through the push router.
        if (userBean != null && userBean.anchorBean != null && userBean.anchorBean.isnew) {
            ((BaseActivityNew) getActivity()).startToActivityWithPush(getActivity(), PerfectUserInfoAct.class, pushBean);
        } else {
            PushNotificationRouter.startPushActivity(getActivity(), pushBean);
        }
        AppPageManager.getInstance().finishActivitiesByName(LoginAuthAct.class.getSimpleName());
        getActivity().finish();
    }

    /**
     * A number already starting with "+" is used as is; otherwise the country code is prefixed,
     * e.g. countryCode "+1" and phoneNum "5551234" give "+15551234", and a null or empty code
     * gives "5551234" alone.
     */
    private String getFullPhone() {
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("+")) {
            return phoneNum;
        }
        return (TextUtils.isEmpty(countryCode) ? "" : countryCode) + phoneNum;
    }

    /**
     * The result comes back as a type 16 event, which stops the spin and loads the image.
     */
    private void requestCaptcha() {
        UserNetHelper.getCaptcha(getFullPhone(), region, countryCode, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events that arrive while the host activity is finishing are dropped.
        if (getActivity().isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 15:
                dismissLoading();
                // A teen-mode account opens TeenagerMainAct instead of onLoginSuccess, so no
                // result is set and this activity is not finished here.
                if (bean.errno == 0) {
                    if (bean.anchorBean != null && bean.anchorBean.isTeenMode()) {
                        TeenagerMainAct.launch(getActivity());
                    } else {
                        onLoginSuccess(bean);
                    }
                } else if (bean.errno == 1192) {
                    // The dialog gets uid and destroy_time from bean.data; if that JSON cannot be
                    // parsed, the stack trace is printed and the dialog is shown without them.
                    FragmentManager fm = getChildFragmentManager();
                    LoginFailDialog loginFailDialog = new LoginFailDialog(getActivity(), fm);
                    try {
                        JSONObject json = new JSONObject(bean.data);
                        loginFailDialog.setUidAndDestroyTime(json.optString("uid"), json.optString("destroy_time"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loginFailDialog.show();
                } else if (bean.errno == 1122 || bean.errno == 1120 || bean.errno == 1010) {
                    // All three codes reveal the captcha row and fetch a fresh image, which makes
                    // the captcha mandatory on the next doLogin; only 1120 also clears the typed
                    // captcha.
                    if (bean.errno == 1120) {
                        captchaEdit.setText("");
                    }
                    ToastUtils.showToastText(getActivity(), bean.errmsg);
                    captchaLayout.setVisibility(View.VISIBLE);
                    requestCaptcha();
                } else if (bean.errno == 1142) {
                    // The dialog cannot be closed by tapping outside. OK clears the password and
                    // hands off to the listener, and cancel does nothing.
                    CustomDialog confirmDialog = new CustomDialog(getActivity(), R.style.da, R.layout.cE);
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setDismissListener(new CustomDialog.DismissListener() {
                        @Override
                        public void onClickCancel() {
                        }

                        @Override
                        public void onCLickOk() {
                            passwordEdit.setText("");
                            confirmDialog.dismiss();
                            callListener();
                        }

                        @Override
                        public void Trigger(Object obj) {
                        }
                    });
                    confirmDialog.show();
                } else if (bean.errno == 1143) {
                    // Hides a visible captcha row before handing off to the listener, so it is not
                    // required if this screen is used again.
                    if (captchaLayout != null && captchaLayout.isShown()) {
                        captchaLayout.setVisibility(View.GONE);
                    }
                    callListener();
                } else if (bean.errno == 1147) {
                    // The server message is preferred, with a string resource as fallback when
                    // errmsg is empty; the final else does the same with a different resource.
                    ToastUtils.showToastText(getActivity(), TextUtils.isEmpty(bean.errmsg) ? getString(R.string.gB) : (bean.errmsg));
                } else {
                    ToastUtils.showToastText(getActivity(), TextUtils.isEmpty(bean.errmsg) ? getString(R.string.gA) : bean.errmsg);
                }
                break;
            // Type 45 only finishes the host activity, and type 51 only dismisses the loading.
            case 45:
                getActivity().finish();
                break;
            case 51:
                dismissLoading();
                break;
            case 16:
                // The spin stops whether the request succeeded or failed.
                captchaRefresh.clearAnimation();
                if (bean.errno == 0) {
                    if (!TextUtils.isEmpty(bean.captcha)) {
                        // a changing query parameter keeps the captcha image from being served from cache
                        if (bean.captcha.contains("?")) {
                            // An image URL that already has a query gets "&rand=<uptime>"
                            // appended, and one without a query gets "?rand=<uptime>".
                            bean.captcha += "&rand=" + SystemClock.uptimeMillis();
                        } else {
                            bean.captcha += "?rand=" + SystemClock.uptimeMillis();
                        }
                        FrescoImageLoader.getInstance().loadImage(captchaImage, bean.captcha);
                    }
                } else {
                    ToastUtils.showToastText(getActivity(), bean.errmsg);
                }
                break;
            default:
                break;
        }
    }
}
