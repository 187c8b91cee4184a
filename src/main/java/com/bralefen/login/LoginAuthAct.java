/*
 * Drives the login screen, where the user types a phone number or picks QQ or WEIXIN sign-in, and
 * every route waits on the agreement toggle held in agreed. Phone login hands the number, area
 * code, area name and push payload to LoginAct. Social login goes through a lazily created
 * AuthManager whose LRAuthListener shows loading and sends an activation request. Results arrive
 * as UserBean events, where onEventMainThread closes loading and routes to the teen screen,
 * profile completion, mobile binding or the push target before finishing. The screen also shows a
 * logoff dialog from an intent extra and a forced-offline dialog from a stored flag.
 */
package com.bralefen.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.im.connectiion.OffLineDialog;
import com.bralefen.manager.DialogQueueManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.optimizelogin.OptimizeService;
import com.bralefen.phonenumber.PhoneNumberListActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.teenager.TeenagerMainAct;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.AgreementTextUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserStatBean;
import com.bralefen.user.UserStatManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindMobileMgr;
import com.bralefen.user.bind.LoginBindMobileActivity;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.pelmevio.configmulti.ConfigMultiManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthAct extends BaseActivityNew implements DialogQueueManager.OnDialogQueueListener {
    /**
     * Built with this activity as both its context and its queue listener. initData calls
     * checkPrivacyThenShow on it and onDestroy calls destroy, and onQueueFinished does nothing
     * here.
     */
    private DialogQueueManager dialogQueue = new DialogQueueManager(this,this);
    /**
     * Used two ways: as a boolean extra key in startWithPush and startForOneKeyLogin, and as the
     * value of the "from" string extra that initData compares to choose whether the back icon
     * shows.
     */
    public static final String SHOW_ONE_KEY_LOGIN_EXTRA = "is_show_one_key_login";
    private EditText phoneInput;
    private PushBeanNew pushBean;
    private TextView clearPhoneBtn;
    /**
     * Mirror of the phone input, rewritten by phoneTextWatcher on each change; the login click and
     * updateClearButton both read it.
     */
    private String phoneNumber;
    /**
     * Starts from StringUtils defaults and is replaced together with areaName when the
     * phone-number list returns a PhoneNumberBean.
     */
    private String areaCode = StringUtils.getCountryCallingCode();
    private String areaName = StringUtils.getDefaultText();
    private TextView areaNameView;
    private AuthManager authManager;
    /**
     * Monitor for the lazy creation in getAuthManager.
     */
    private Object authLock = new Object();
    private LRAuthListener authListener;
    private static final int REQUEST_CODE_PHONE_LIST = 102;
    private static final int REQUEST_CODE_LOGIN_EXTRA = 103;
    public static final int REQUEST_CODE_PHONE_RESULT = 100;
    private OffLineDialog offLineDialog;
    private Button loginBtn;
    /**
     * Copied into every activation request as params.loginType; nothing in this class changes it
     * from 0.
     */
    private int loginType = 0;
    /**
     * Starts false, so QQ, WEIXIN and phone login each show a prompt toast until the agreement row
     * is tapped; each tap on the row flips it.
     */
    private boolean agreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The agent is called with true before super.onCreate and false after, bracketing the
        // lifecycle call; onRestart, onStart and onResume follow the same pattern.
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onCreate", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.M;
    }

    @Override
    public void initView() {
        agreementTipView = findViewById(R.id.bx);
        agreementLayout = findViewById(R.id.Wt);
        agreementLayout.setOnClickListener(this);
        agreeCheckView = findViewById(R.id.Ws);
        // Syncs the checkbox with agreed, which is false on a new instance.
        agreeCheckView.setSelected(agreed);
        agreementText = findViewById(R.id.by);
        phoneInput = (EditText) findViewById(R.id.zM);
        clearPhoneBtn = (TextView) findViewById(R.id.ig);
        clearPhoneBtn.setOnClickListener(this);
        // Attached before any text is set, so later setText calls from onActivityResult and the
        // clear button also refresh phoneNumber and both buttons.
        phoneInput.addTextChangedListener(this.phoneTextWatcher);
        areaNameView = (TextView) findViewById(R.id.zO);
        areaNameView.setOnClickListener(this);
        loginBtn = findViewById(R.id.WA);
        loginBtn.setOnClickListener(this);
        ImageView mYouKeIv = findViewById(R.id.YQ);
        mYouKeIv.setOnClickListener(this);
        findViewById(R.id.Wv).setOnClickListener(this);
        findViewById(R.id.Wu).setOnClickListener(this);
        initPushBean();
        // A non-empty logoff_uid extra opens LoginOffDialog with that uid at once; an absent or
        // empty one shows nothing.
        String logoffUid = getIntent().getStringExtra("logoff_uid");
        if (!TextUtils.isEmpty(logoffUid)) {
            LoginOffDialog loginOffDialog = new LoginOffDialog(this, getSupportFragmentManager());
            loginOffDialog.setUid(logoffUid);
            loginOffDialog.show();
        }

        if (isGuestModeShown()) {
            mYouKeIv.setVisibility(View.VISIBLE);
        } else {
            mYouKeIv.setVisibility(View.GONE);
        }

        Utils.initContext(AppEnv.getAppContext());

        UserStatBean baseStatBean = new UserStatBean();
        baseStatBean.pageName = "LogiActivity";
        UserStatManager.reportUserStat(baseStatBean);

        // Starts in the same disabled style the watcher uses for input shorter than 11 characters,
        // so the button stays off until enough is typed.
        loginBtn.setBackgroundResource(R.drawable.vO);
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setClickable(false);
        loginBtn.setEnabled(false);
    }

    /**
     * Shows the guest icon only when the guest_mode config parses as JSON and its value field
     * reads as "1". For example {"value":"1"} and {"value":1} both give true, since optString
     * turns the number into "1", while an empty config, a missing field or unparsable JSON give
     * false.
     */
    private boolean isGuestModeShown() {
        String json = ConfigMultiManager.getConfig("guest_mode");
        boolean isShowYouke = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String value = jsonObject.optString("value");
                if (TextUtils.equals(value, "1")) {
                    isShowYouke = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HLog.log("LoginAuthAct", "isShowYouke:" + isShowYouke);
        return isShowYouke;
    }

    private void initPushBean() {
        // Each step is checked, so a missing intent, missing extras or absent push key leave
        // pushBean null, and that null is passed on to LoginAct, PushNotificationRouter and the
        // bind screen as is.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("push")) {
            this.pushBean = (PushBeanNew) getIntent().getExtras().getSerializable("push");
        }
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void initData() {
        // The isRegistered check keeps a repeated initData from registering twice; onDestroy makes
        // the matching unregister.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        dialogQueue.checkPrivacyThenShow();
        // The tourist nickname and live user id are read once here and stay fixed in the listener
        // for every later social login from this screen.
        authListener = new LRAuthListener(this, OptimizeService.getTouristNickName(), OptimizeService.getLiveUserId());
        AgreementTextUtils.applyAgreementColor(this, agreementText, getResources().getColor(R.color.gn));
        String isOneKeyLogin = getIntent().getStringExtra("from");
        Log.i("devuser", "LoginAuthAct isOneKeyLogin:" + isOneKeyLogin);
        // Only the "from" string is compared, so a launch through startWithPush, which sets just
        // the boolean, leaves the back icon hidden.
        if (TextUtils.equals(isOneKeyLogin, SHOW_ONE_KEY_LOGIN_EXTRA)) {
            mLeftBackIv.setVisibility(View.VISIBLE);
        } else {
            mLeftBackIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onStart", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onResume", true);
        super.onResume();
        // The flag is cleared right after show is called, so the dialog appears once per time the
        // flag is set; the dialog's own listeners clear it again when it closes.
        if (PreferenceManager.getBooleanValue("TIM_FORCE_OFFLINE", false)) {
            showForceOfflineDialog();
            PreferenceManager.setBooleanValue("TIM_FORCE_OFFLINE", false);
        }
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onResume", false);
    }

    private TextView agreeCheckView;

    private TextView agreementText;
    private RelativeLayout agreementLayout;
    private TextView agreementTipView;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ig:
                phoneInput.setText("");
                return;
            case R.id.zO:
                openPhoneNumberList();
                return;
            case R.id.Wt:
                // Toggles consent; the warning tip shows whenever agreed is false and hides once
                // it is true.
                agreed = !agreed;
                if (agreed) {
                    agreementTipView.setVisibility(View.GONE);
                } else {
                    agreementTipView.setVisibility(View.VISIBLE);
                }
                agreeCheckView.setSelected(agreed);
                return;
            case R.id.Wu:
                if (!agreed) {//协议同意框
                    ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                    return;
                } else {
                    // Social login starts only after consent and reports through the
                    // LRAuthListener made in initData.
                    getAuthManager().login(AuthManager.AuthChannel.QQ, authListener);
                    return;
                }
            case R.id.Wv:
                if (!agreed) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                    return;
                } else {
                    getAuthManager().login(AuthManager.AuthChannel.WEIXIN, authListener);
                    return;
                }
            case R.id.WA:
                // Hides the keyboard first. An empty number gives the empty-number toast before
                // consent is checked; a non-empty one still needs agreed, then LoginAct takes over
                // with number, area code, area name and push payload.
                hideKeyboard(this, this.phoneInput);
                if (!TextUtils.isEmpty(this.phoneNumber)) {
                    if (!agreed) {
                        ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                        return;
                    } else {
                        LoginAct.startPhoneLogin(this, this.phoneNumber, this.areaCode, this.areaName, this.pushBean);
                        return;
                    }
                }
                ToastUtils.showToastText(BaseApplication.getContext(), "手机号为空");
                return;
            case R.id.YQ:
                // The guest icon opens the guest mode H5 page; it is visible only when
                // isGuestModeShown returned true.
                JumpUtils.H5Inner.open(H5UrlConstants.GUEST_MODE_PAGE).launch();
                return;
            default:
                return;
        }
    }

    /**
     * true asks the window to keep the soft keyboard visible, false to keep it hidden.
     */
    private void adjustSoftInputMode(boolean flag) {
        if (flag) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Hides the keyboard using the given view's window token; a null view falls back to whichever
     * view has focus, and a null activity does nothing.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return;
                }
                return;
            }
            hideKeyboardFromFocus(activity);
        }
    }

    /**
     * Needs an input service and a focused view, otherwise does nothing; after hiding it also
     * clears focus from that view.
     */
    public static void hideKeyboardFromFocus(Activity activity) {
        InputMethodManager inputMethodManager;
        if (activity != null && (inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)) != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            if (activity.getCurrentFocus() != null) {
                activity.getCurrentFocus().clearFocus();
            }
        }
    }

    /**
     * Every change copies the text into phoneNumber, refreshes the clear button and restyles the
     * login button. The threshold counts characters, not digits: 10 typed characters keep the
     * button grey and disabled, the 11th makes it clickable with black text, and deleting back to
     * 10 disables it again.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoginAuthAct.this.phoneNumber = s.toString();
            LoginAuthAct.this.updateClearButton();
            if (s.length() >= 11){
                loginBtn.setBackgroundResource(R.drawable.vP);
                loginBtn.setTextColor(Color.BLACK);
                loginBtn.setClickable(true);
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setBackgroundResource(R.drawable.vO);
                loginBtn.setTextColor(Color.WHITE);
                loginBtn.setClickable(false);
                loginBtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Creates the AuthManager on first use under authLock and returns that same instance
     * afterwards, so login calls and the forwarded activity results share one manager.
     */
    private AuthManager getAuthManager() {
        if (this.authManager == null) {
            synchronized (this.authLock) {
                if (this.authManager == null) {
                    this.authManager = new AuthManager(this);
                }
            }
        }
        return this.authManager;
    }

    /**
     * Holds the activity through a weak reference and returns early from each callback once it has
     * been collected. The tourist nickname and live user id are fixed at construction.
     */
    class LRAuthListener implements AuthListener {
        WeakReference<LoginAuthAct> activityRef;
        String liveUserId;
        String touristNickName;

        LRAuthListener(LoginAuthAct activity, String nickName, String userId) {
            this.activityRef = new WeakReference<>(activity);
            this.touristNickName = nickName;
            this.liveUserId = userId;
        }

        @Override
        public void onAuthSuccess(String rid, String code, AuthManager.AuthChannel channel) {
            if (this.activityRef.get() == null) {
                return;
            }
            try {
                String refer = "";
                // Maps the channel to the request source: WEIXIN gives "wx", QQ gives "qq", any
                // other channel leaves it empty. onEventMainThread later matches bean.source
                // against these two strings for error 1192.
                switch (channel) {
                    case WEIXIN:
                        refer = "wx";
                        break;
                    case QQ:
                        refer = "qq";
                        break;
                    default:
                        break;
                }
                EventAgentWrapper.onLogingSucessEvent(this.activityRef.get(), refer);
                // Posted to the main thread because this callback's thread is not assumed to be
                // main; onEventMainThread closes this loading view when a UserBean arrives.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LoginAuthAct.this.showLoading();
                    }
                });

                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = rid;
                params.source = refer;
                params.code = code;
                params.loginType = loginType;

                params.touristNickName = touristNickName;
                params.liveUserId = liveUserId;

                // No callback is passed, so this listener never sees the reply; the screen reacts
                // only through the UserBean subscription below.
                UserNetHelper.requestActive(params, null);

            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onAuthError(String errorCode, String errorStr, AuthManager.AuthChannel channel) {
            if (this.activityRef.get() == null) {
                return;
            }
            try {
                // Only two codes give feedback: 503 shows the error text as given, and 1147 shows
                // it or, when it is empty, the fallback string resource. Any other code is silent,
                // as is onAuthCancel.
                if ("503".equals(errorCode)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), errorStr);
                    return;
                }
                if ("1147".equals(errorCode)) {
                    if (TextUtils.isEmpty(errorStr)) {
                        errorStr = LoginAuthAct.this.getString(R.string.gB);
                    }
                    ToastUtils.showToastText(BaseApplication.getContext(), errorStr);
                }
            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onAuthCancel() {
        }
    }

    /**
     * The clear button shows only while the phone input holds text.
     */
    private void updateClearButton() {
        if (TextUtils.isEmpty(this.phoneNumber)) {
            this.clearPhoneBtn.setVisibility(View.GONE);
        } else {
            this.clearPhoneBtn.setVisibility(View.VISIBLE);
        }
    }

    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PHONE_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list returns a PhoneNumberBean whose zh and codes replace areaName and areaCode; a
        // cancel, missing data or missing bean leaves both unchanged.
        if (requestCode == REQUEST_CODE_PHONE_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                PhoneNumberBean bean = (PhoneNumberBean) data.getParcelableExtra("bean");
                if (bean != null) {
                    this.areaName = bean.zh;
                    this.areaCode = bean.codes;
                    updateAreaNameView();
                }
            }
        } else if (REQUEST_CODE_PHONE_RESULT == requestCode) {
            // An empty "phonenum" clears the input, which through the
            // watcher also disables the login button.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String phoneNumber = data.getExtras().getString("phonenum");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    this.phoneInput.setText(phoneNumber);
                    // Puts the caret after the last character of the filled-in number.
                    this.phoneInput.setSelection(phoneNumber.length());
                } else {
                    this.phoneInput.setText("");
                }
            }
        } else if (requestCode == 11101) {
            // forwarded to the third-party auth manager
            getAuthManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The picker label shows the area code, not areaName.
     */
    private void updateAreaNameView() {
        this.areaNameView.setText(this.areaCode);
    }

    /**
     * The dialog is created once and reused, but its listeners are set again on every call.
     * Cancel, dismiss and the confirm button each clear TIM_FORCE_OFFLINE and dismiss, so the flag
     * ends off however the dialog closes.
     */
    private void showForceOfflineDialog() {
        if (this.offLineDialog == null) {
            this.offLineDialog = new OffLineDialog(this);
        }
        this.offLineDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PreferenceManager.setBooleanValue("TIM_FORCE_OFFLINE", false);
                LoginAuthAct.this.offLineDialog.dismiss();
            }
        });
        this.offLineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceManager.setBooleanValue("TIM_FORCE_OFFLINE", false);
                LoginAuthAct.this.offLineDialog.dismiss();
            }
        });
        this.offLineDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setBooleanValue("TIM_FORCE_OFFLINE", false);
                LoginAuthAct.this.offLineDialog.dismiss();
            }
        });
        this.offLineDialog.show();
    }

    /**
     * Loading is dismissed before the finishing check, so the view opened in onAuthSuccess closes
     * even when the event reaches a finishing activity, which then ignores it. Only type 1 is
     * routed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        dismissLoading();
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 1:
                // The nesting comes down to three cases: errno not 0 is a failure; errno 0 with
                // anchorBean.source "mobile" is the one-key path; errno 0 with any other source is
                // the social path. For example errno 0 with source "qq" fails this test and the
                // next else-if, and lands in the last else.
                if (bean.errno != 0 || bean.anchorBean.source.equals("mobile")) {
                    if (bean.errno != 0 || !bean.anchorBean.source.equals("mobile")) {
                        // Error 1192 from a wx or qq login opens LoginFailDialog with uid and
                        // destroy_time read from bean.data; if that data does not parse, the
                        // dialog still shows with both unset. Any other failure shows errmsg as a
                        // toast.
                        if ((TextUtils.equals(bean.source, "wx") || TextUtils.equals(bean.source, "qq")) && bean.errno == 1192) {
                            LoginFailDialog loginFailDialog = new LoginFailDialog(this, getSupportFragmentManager());
                            try {
                                JSONObject jsonObject = new JSONObject(bean.data);
                                String uid = jsonObject.optString("uid");
                                String destroyTime = jsonObject.optString("destroy_time");
                                loginFailDialog.setUidAndDestroyTime(uid, destroyTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loginFailDialog.show();
                            return;
                        } else if (bean != null) {
                            HLog.log("login", bean.errmsg);
                            ToastUtils.showToastText(BaseApplication.getContext(), bean.errmsg);
                            return;
                        } else {
                            ToastUtils.showToastText(BaseApplication.getContext(), "登录异常");
                            return;
                        }
                    } else if (bean.errno == 0 && bean.anchorBean.source.equals("mobile")) {
                        // One-key success: teen mode opens TeenagerMainAct without finishing this
                        // screen. Otherwise it records login time and today's one-key count and
                        // stores bind state from anchorBean. A new account then goes to
                        // PerfectUserInfoAct, an existing one to the push target, and the screen
                        // finishes.
                        if (bean.anchorBean != null && bean.anchorBean.isTeenMode()) {
                            TeenagerMainAct.launch(this);
                            return;
                        }
                        UserHttpManager.getInstance().recordLoginTime();
                        if (bean.anchorBean != null) {
                            recordOneKeyLoginDate();
                            BindMobileMgr.Companion.getInstance().setBindState(!bean.anchorBean.hasmb, bean.anchorBean.forced, bean.anchorBean.isopen, bean.anchorBean.isshow);
                            if (bean.anchorBean.isnew) {
                                PerfectUserInfoAct.startToActivityWithPush(this, PerfectUserInfoAct.class, this.pushBean);
                            } else {
                                PushNotificationRouter.startPushActivity(this, pushBean);
                            }
                            finishAct();
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (bean.errno != 0 || bean.anchorBean.source.equals("mobile")) {
                    return;
                } else {
                    // Social success: teen mode opens TeenagerMainAct without finishing. Otherwise
                    // binding is offered only when needbind and isopen are true and either forced
                    // or isshow is true. For example needbind, isopen and isshow true with forced
                    // false still opens the bind screen, while isshow false as well falls back to
                    // the push target; the screen finishes in both.
                    if (bean.anchorBean != null && bean.anchorBean.isTeenMode()) {
                        TeenagerMainAct.launch(this);
                        return;
                    } else {
                        UserHttpManager.getInstance().recordLoginTime();

                        if (bean.anchorBean != null) {
                            BindMobileMgr.Companion.getInstance().setBindState(!bean.anchorBean.hasmb, bean.anchorBean.forced, bean.anchorBean.isopen, bean.anchorBean.isshow);
                            if (bean.anchorBean.needbind && bean.anchorBean.isopen) {
                                if (bean.anchorBean.forced) {
                                    goToBindMobile(bean);
                                } else if (bean.anchorBean.isshow) {
                                    goToBindMobile(bean);
                                } else {
                                    PushNotificationRouter.startPushActivity(this, pushBean);
                                }
                            } else {
                                PushNotificationRouter.startPushActivity(this, pushBean);
                            }
                            finishAct();
                            return;
                        }
                        return;
                    }
                }
            // Type 51 only needs loading closed, which already happened on entry.
            case 51:
                dismissLoading();
                return;
            default:
                return;
        }
    }

    // stored as "yyyy-MM-dd&count": the number of one-key logins on that day
    public void recordOneKeyLoginDate() {
        // Without a stored value of at least two parts, the date stays empty and the count "0"; an
        // empty date never equals today, so the count restarts.
        String loginDate = "";
        String date = "0";
        String[] split = PreferenceManagerLite.getStringValue("one_key_login_date_num").split("&");
        if (split.length >= 2) {
            loginDate = split[0];
            date = split[1];
        }
        String todayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A different stored day restarts the count at 1; the same day adds one, so a stored count
        // of 3 for today becomes 4.
        if (!todayTime.equals(loginDate)) {
            PreferenceManagerLite.setStringValue("one_key_login_date_num", todayTime + "&" + "1");
            return;
        }
        int result2 = Integer.valueOf(date).intValue() + 1;
        PreferenceManagerLite.setStringValue("one_key_login_date_num", todayTime + "&" + (result2 + ""));
    }

    /**
     * Passes forced, isshow, isnew, the thirdLogin source and the push payload to
     * LoginBindMobileActivity, and stores needbind, isopen, forced and isshow in preferences
     * before starting it. The same bundle serves as the intent extras and as the start options.
     */
    private void goToBindMobile(UserBean bean) {
        Intent intent = new Intent(this, LoginBindMobileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("forced", bean.anchorBean.forced);
        bundle.putBoolean("isshow", bean.anchorBean.isshow);
        bundle.putBoolean("isnew", bean.anchorBean.isnew);
        bundle.putString("source", "thirdLogin");
        bundle.putSerializable("push", this.pushBean);
        intent.putExtras(bundle);
        PreferenceManager.setBooleanValue("is_needbind", bean.anchorBean.needbind);
        PreferenceManager.setBooleanValue("is_open", bean.anchorBean.isopen);
        PreferenceManager.setBooleanValue("is_forced", bean.anchorBean.forced);
        PreferenceManager.setBooleanValue("is_show", bean.anchorBean.isshow);
        startActivity(intent, bundle);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if registered, matching the guarded register in initData, then tears
        // down the dialog queue.
        super.onDestroy();
        HttpNetHelper.adStartApp();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (dialogQueue != null) {
            dialogQueue.destroy();
        }
    }

    /**
     * The push payload goes in only when non-null, so initPushBean leaves pushBean null for a null
     * argument.
     */
    public static void startWithPush(Context context, boolean isOneKeyLogin, PushBeanNew pushBean) {
        Intent intent = new Intent(context, LoginAuthAct.class);
        Bundle bundle = new Bundle();
        if (pushBean != null) {
            bundle.putSerializable("push", pushBean);
        }
        bundle.putBoolean(SHOW_ONE_KEY_LOGIN_EXTRA, isOneKeyLogin);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithFrom(Context context, String from) {
        Intent intent = new Intent(context, LoginAuthAct.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Sets both the boolean and the "from" string, so initData shows the back icon.
     */
    public static void startForOneKeyLogin(Context context) {
        Intent intent = new Intent(context, LoginAuthAct.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_ONE_KEY_LOGIN_EXTRA, true);
        bundle.putString("from", SHOW_ONE_KEY_LOGIN_EXTRA);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onQueueFinished() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.login.LoginAuthAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
