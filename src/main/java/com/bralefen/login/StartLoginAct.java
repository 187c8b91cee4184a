/*
 * Runs the sign-in screen, which offers a one-key phone-number login through the JVerification SDK
 * and third-party login through AuthManager's WEIXIN and QQ channels, then sends the user on to
 * the next screen. initView and initData wire the click targets, show the number and operator that
 * BaseApplication already holds, build the agreement links and register this activity on the event
 * bus. A one-key click runs SDK init (when needed), then preLogin, then loginAuth; that token, or
 * an auth code from LRAuthListener, goes to UserNetHelper.requestActive. The reply arrives as a
 * UserBean in onEventMainThread, which chooses teen mode, mobile binding, profile completion or
 * push routing. The static helpers pick between this screen and LoginAuthAct, and keep a per-day
 * count of one-key logins in preferences.
 */
package com.bralefen.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseApplication;
import com.bralefen.cover.CoverActivity;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.im.connectiion.OffLineDialog;
import com.bralefen.manager.DialogQueueManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.optimizelogin.OptimizeService;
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

public class StartLoginAct extends BaseActivityNew implements DialogQueueManager.OnDialogQueueListener {
    /**
     * Request code matched in onActivityResult; public so other screens can start a phone-number
     * picker with it.
     */
    public static final int phoneNumRequestCode = 100;
    private static final int phoneBeanRequestCode = 102;
    private static final int authRequestCode = 103;
    /**
     * Boolean intent extra read by LoginAuthAct; launchLogin sets it false when it falls back to
     * that screen, and startLoginAuthWithPush sets it from its argument.
     */
    public static final String showOneKeyLoginKey = "is_show_one_key_login";
    /**
     * Preference key whose value has the form "yyyy-MM-dd&count", written by recordOneKeyLoginNum
     * and read by getOneKeyLoginNum.
     */
    public static final String dateNumKey = "one_key_login_date_num";// 登陆次数
    /**
     * Intent extra holding a uid; when it is non-empty, initView shows LoginOffDialog for that
     * uid.
     */
    public static final String logoffUidKey = "logoff_uid";//注销后重新登录

    private TextView phoneNumView;
    private TextView operatorView;
    private TextView tipView;
    private TextView agreementView;
    private TextView checkView;
    private RelativeLayout checkLayout;
    private Button oneKeyButton;
    private PushBeanNew pushBean;
    private OffLineDialog offLineDialog;
    /**
     * Passes this activity as both host and queue listener; initData starts the queue with
     * checkPrivacyThenShow and onDestroy tears it down.
     */
    private DialogQueueManager dialogQueueManager = new DialogQueueManager(this, this);

    /**
     * Defaults for the calling code, replaced only when a phoneBeanRequestCode result returns a
     * non-null PhoneNumberBean.
     */
    private String areaCode = StringUtils.getCountryCallingCode();
    private String zoneCode = StringUtils.getDefaultText();
    private String pendingStr;
    private AuthManager authManager;
    /**
     * Monitor for the double-checked lazy creation in getAuthManager.
     */
    private Object authLock = new Object();
    private LRAuthListener authListener;
    /**
     * Stays 0 in this class; LRAuthListener copies it into params.loginType for each third-party
     * login request.
     */
    private int loginType = 0;
    /**
     * Gates the WEIXIN, QQ and one-key clicks, which show a toast and return while it is false;
     * the click on checkLayout flips it.
     */
    private boolean agreementChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onCreate", false);
    }

    @Override
    public void initView() {
        operatorView = (TextView) findViewById(R.id.zR);
        phoneNumView = (TextView) findViewById(R.id.zP);
        tipView = (TextView) findViewById(R.id.bx);
        checkLayout = (RelativeLayout) findViewById(R.id.Wt);
        // Clicking this layout toggles agreementChecked in onClick; the check mark is synced to
        // the starting state just below.
        checkLayout.setOnClickListener(this);
        checkView = (TextView) findViewById(R.id.Ws);
        checkView.setSelected(agreementChecked);
        agreementView = (TextView) findViewById(R.id.by);
        oneKeyButton = (Button) findViewById(R.id.WA);
        oneKeyButton.setOnClickListener(this);
        // Its visibility is set further down from the guest_mode remote config, and a click opens
        // the guest-mode H5 page.
        ImageView findMode = (ImageView) findViewById(R.id.YQ);
        findMode.setOnClickListener(this);

        // These three targets are the WEIXIN, QQ and "other login" entries handled in onClick.
        findViewById(R.id.Wv).setOnClickListener(this);
        findViewById(R.id.Wu).setOnClickListener(this);
        findViewById(R.id.En).setOnClickListener(this);

        // 读push
        readPushExtra();
        // 读取注销用户的uid
        String logoffUid = getIntent().getStringExtra(logoffUidKey);
        // Set only when launchLogin was called with a non-empty uid.
        if (!TextUtils.isEmpty(logoffUid)) {
            LoginOffDialog loginOffDialog = new LoginOffDialog(this, getSupportFragmentManager());
            loginOffDialog.setUid(logoffUid);
            loginOffDialog.show();
        }
        if (isGuestModeEnabled()) {
            findMode.setVisibility(View.VISIBLE);
        } else {
            findMode.setVisibility(View.GONE);
        }

        Utils.initEnv(AppEnv.getContext());
        UserStatBean userStatBean = new UserStatBean();
        userStatBean.activityName = "LogiActivity";
        // Reports a user-stat record for this screen each time the view is built.
        UserStatManager.reportUserStat(userStatBean);

        // launchLogin opens this screen only when PHONE_NUM is non-empty, so the number shown here
        // comes from an earlier preLogin result.
        phoneNumView.setText(BaseApplication.PHONE_NUM);
        // The operator codes "CU", "CM" and "CT" each select a service line; any other value
        // leaves the text the layout already has.
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CU")) {
            operatorView.setText("中国联通提供认证服务");
        }
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CM")) {
            operatorView.setText("中国移动提供认证服务");
        }
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CT")) {
            operatorView.setText("天翼账号提供认证服务");
        }

    }

    /**
     * 是否显示游客模式入口
     */
    private boolean isGuestModeEnabled() {
        // Reads the "guest_mode" remote config as JSON; only a "value" whose string form is "1"
        // enables the entry. For example, {"value":"1"} and {"value":1} both give true, because
        // optString turns the number into "1". An empty config, a missing key or malformed JSON
        // gives false.
        String guest_mode = ConfigMultiManager.getConfig("guest_mode");
        boolean isShowYouke = false;
        if (!TextUtils.isEmpty(guest_mode)) {
            try {
                JSONObject json = new JSONObject(guest_mode);
                String value = json.optString("value");
                if (TextUtils.equals(value, "1")) {
                    isShowYouke = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HLog.log("StartLoginAct", "isShowYouke:" + isShowYouke);
        return isShowYouke;
    }

    private void readPushExtra() {
        // Each check prevents a crash when the activity was started without extras; pushBean then
        // stays null and is still handed to PushNotificationRouter and the bind-mobile screen
        // later.
        if (null != getIntent() && null != getIntent().getExtras() && getIntent().getExtras().containsKey("push")) {
            pushBean = (PushBeanNew) getIntent().getExtras().getSerializable("push");
        }
    }

    @Override
    public void initData() {
        // The guard prevents double registration if initData runs again; registration is needed
        // because login results arrive as UserBean events in onEventMainThread, and onDestroy
        // unregisters.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        dialogQueueManager.checkPrivacyThenShow();

        // The tourist nickname and live user id are taken once, at this point, and sent with every
        // later third-party login request.
        authListener = new LRAuthListener(this, OptimizeService.getTouristNickName(), OptimizeService.getLiveUserId());

        // For an operator code other than "CU", "CM" or "CT", the third title and URL stay empty
        // strings, but the format still fills its third placeholder with them.
        String thirdAgreementTitle = "";
        String thirdAgreementURL = "";
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CU")) {
            thirdAgreementTitle = "《中国联通服务条款及隐私协议》";
            thirdAgreementURL = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CM")) {
            thirdAgreementTitle = "《中国移动认证服务协议及隐私政策》";
            thirdAgreementURL = "https://wap.cmpassport.com/resources/html/contract.html";
        }
        if (TextUtils.equals(BaseApplication.PHONE_OPERATOR, "CT")) {
            thirdAgreementTitle = "《天翼账号服务协议及隐私政策》";
            thirdAgreementURL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }

        String[] titles = {"《用户注册协议》", "《用户隐私协议》", thirdAgreementTitle};
        String[] urls = {H5UrlConstants.REGISTER_URL, H5UrlConstants.PRIVACY_URL,thirdAgreementURL};
        // The three %s placeholders are filled in order from titles, and each title is linked to
        // the URL at the same index in urls.
        AgreementTextUtils.applyFormattedLinks(agreementView, "登录代表你已同意%s%s和%s", titles, urls, getResources().getColor(R.color.gn));
    }


    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onResume", true);
        super.onResume();
        // The flag is consumed on the first resume that sees it, so the offline dialog appears
        // once and later resumes skip it.
        if (PreferenceManager.getBoolean("TIM_FORCE_OFFLINE", false)) {
            showOffLineDialog();
            PreferenceManager.setBoolean("TIM_FORCE_OFFLINE",false);
        }
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onResume", false);
    }


    @Override
    public int getLayoutId() {
        return R.layout.N;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Wv://微信
                // Each login entry refuses to start until the agreement box is checked.
                if (!agreementChecked) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                    return;
                }
                getAuthManager().login(AuthManager.AuthChannel.WEIXIN, authListener);
                break;
            case R.id.Wu: //qq
                if (!agreementChecked) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                    return;
                }
                getAuthManager().login(AuthManager.AuthChannel.QQ, authListener);
                break;
            case R.id.YQ:
                JumpUtils.H5Inner.open(H5UrlConstants.GUEST_MODE_PAGE).launch();
                break;
            case R.id.WA:
                if (!agreementChecked) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "认真阅读并勾选后才可进行下一步哦~");
                    return;
                }
                // The loading indicator stays up through the async chain; the init failure paths
                // and loginAuthOneKey dismiss it on the UI thread.
                showLoading();
                // Skips SDK init when it already succeeded, for example after a failed attempt on
                // this screen or an init run elsewhere.
                if (JVerificationInterface.isInitSuccess()) {
                    preLoginOneKey();
                } else {
                    startJiguangInit();
                }
                break;
            case R.id.Wt:
                // Unchecking shows tipView again and checking hides it; checkView's selected state
                // mirrors the flag.
                agreementChecked = !agreementChecked;
                if (agreementChecked) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
                checkView.setSelected(agreementChecked);
                break;
            case R.id.En://其他登录
                // Passes the key string itself as the "from" value.
                LoginAuthAct.startWithFrom(this,showOneKeyLoginKey);
                break;
        }
    }


    public void startJiguangInit() {
        JVerificationInterface.setDebugMode(false);
        // Init timeout is 10000 ms; only result code 8000 continues, and even then isInitSuccess
        // is checked again before preLogin starts.
        JVerificationInterface.init(AppEnvLite.getAppContext(),10000,new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                HLog.log("StartLoginAct", "JiguangSDk:init:code:" + code + " result:" + result);
                if (code == 8000) {
                    if (JVerificationInterface.isInitSuccess()) {
                        preLoginOneKey();
                    } else {
                        // dismissLoading is posted with runOnUiThread because the callback's
                        // thread is not fixed here.
                        StartLoginAct.this.runOnUiThread(new Runnable() {
                            public void run() {
                                dismissLoading();
                            }
                        });
                        ToastUtils.showToastText(StartLoginAct.this,"极光初始化失败:" + code);
                    }
                } else {
                    StartLoginAct.this.runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoading();
                        }
                    });
                    String errorStr = "极光初始化失败" + code;
                    ToastUtils.showToastText(StartLoginAct.this,errorStr);
                }
            }
        });
    }

    public void preLoginOneKey() {
        // Uses a 5000 ms timeout; whatever code comes back, the callback stores the returned
        // securityNum and operator in the static BaseApplication fields and moves straight on to
        // loginAuthOneKey.
        JVerificationInterface.preLogin(this, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content, String operator, String securityNum) {
                HLog.log("StartLoginAct", "JiguangSDk onResult:code:" + code +
                        " content:" + content + " operator:" + operator + " securityNum:" + securityNum);
                BaseApplication.PHONE_NUM = securityNum;
                BaseApplication.PHONE_OPERATOR = operator;

                loginAuthOneKey();
            }

        });
    }

    public void loginAuthOneKey() {
        // The outcome is handled inside runOnUiThread; on success the SDK token is sent as both
        // rid and code with source "jg_mobile", and the server reply arrives later as a UserBean
        // event.
        JVerificationInterface.loginAuth(this, 5000, new VerifyListener() {
            @Override
            public void onResult(int code, String token, String operator) {

                HLog.log("StartLoginAct", "JiguangSDk onekey--onResult: code=" + code
                        + ",token=" + token
                        + ",operator=" + operator);

                StartLoginAct.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The indicator is hidden first for the failure toasts, then shown again
                        // on success so it stays up during the server request.
                        dismissLoading();
                        // 6000 is the success code the inline comment names; every other code,
                        // 6001 included, shows the same failure toast.
                        if (code == 6000) {//VERIFY_SUCCESS
                            showLoading();
                            UserRequestActiveParams params = new UserRequestActiveParams();
                            params.rid = token;
                            params.source = "jg_mobile";
                            params.code = token;
                            UserNetHelper.requestActive(params, null);
                        } else if (code == 6001) {
                            ToastUtils.showToastText(StartLoginAct.this, "登陆失败");
                        } else {
                            ToastUtils.showToastText(StartLoginAct.this, "登陆失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the AuthManager lazily under authLock, on the first WEIXIN or QQ click or on a 11101
     * activity result, and reuses it after that.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }

        return authManager;
    }

    /**
     * Receives third-party auth results; it holds the activity through a WeakReference, and every
     * callback returns early once that reference is cleared.
     */
    class LRAuthListener implements AuthListener {
        WeakReference<StartLoginAct> activityRef;
        String touristNickName;
        String liveUserId;

        LRAuthListener(StartLoginAct context, String touristNickName, String liveUserId) {
            this.activityRef = new WeakReference<>(context);
            this.touristNickName = touristNickName;
            this.liveUserId = liveUserId;
        }

        @Override
        public void onAuthSuccess(String rid, String code, AuthManager.AuthChannel type) {
            if (activityRef.get() == null) {
                return;
            }
            try {
                String tp = "";
                // Maps the channel to the source tag sent to the server and to the stat event:
                // WEIXIN gives "wx", QQ gives "qq", and any other channel leaves it empty.
                switch (type) {
                    case WEIXIN:
                        tp = "wx";
                        break;
                    case QQ:
                        tp = "qq";
                        break;
                    default:
                        break;
                }
                EventAgentWrapper.onLogingSucessEvent(activityRef.get(), tp);
                // showLoading is posted to the main thread, which runs UI work whatever thread
                // delivered this auth callback.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                });
                // The server reply comes back through onEventMainThread, where a source of "wx" or
                // "qq" together with errno 1192 opens LoginFailDialog.
                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = rid;
                params.source = tp;
                params.code = code;
                params.loginType = loginType;
                params.touristNickName = touristNickName;
                params.liveUserId = liveUserId;
                UserNetHelper.requestActive(params, null);
            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onAuthError(String code, String msg, AuthManager.AuthChannel type) {
            if (activityRef.get() == null) {
                return;
            }
            try {
                // Only codes "503" and "1147" show a toast; for "1147" an empty message is
                // replaced by a string resource, and every other error code is silent.
                if ("503".equals(code)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                } else if ("1147".equals(code)) {
                    msg = TextUtils.isEmpty(msg) ? getString(R.string.gB) : msg;
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                }
            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onAuthCancel() {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result updates zoneCode and areaCode only when it is RESULT_OK, carries data
        // and holds a non-null "bean".
        if (requestCode == phoneBeanRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                PhoneNumberBean phoneNumberBean = data.getParcelableExtra("bean");
                if (phoneNumberBean != null) {
                    zoneCode = phoneNumberBean.zh;
                    areaCode = phoneNumberBean.codes;
                }
            }
        } else if (phoneNumRequestCode == requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                data.getExtras().getString("phonenum");
            }
        } else if (requestCode == 11101) {
            // Request code 11101 is forwarded to AuthManager so it can complete its login; any
            // other code is ignored here.
            getAuthManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showOffLineDialog() {
        // The same dialog instance is reused on later resumes, while its three listeners are set
        // again on each call.
        if (null == offLineDialog) {
            offLineDialog = new OffLineDialog(this);
        }
        // Each way of closing the dialog clears TIM_FORCE_OFFLINE, so it does not reappear on the
        // next resume.
        offLineDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PreferenceManager.setBoolean("TIM_FORCE_OFFLINE",false);
                offLineDialog.dismiss();
            }
        });
        offLineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceManager.setBoolean("TIM_FORCE_OFFLINE",false);
                offLineDialog.dismiss();
            }
        });
        offLineDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setBoolean("TIM_FORCE_OFFLINE",false);
                offLineDialog.dismiss();
            }
        });

        offLineDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        dismissLoading();
        if (isFinishing()) {
            return;
        }
        if (userBean.type != 1) {
            if (userBean.type == 51) {
                dismissLoading();
            }
            return;
        }
        // This branch handles a successful login whose source is not "mobile", or one with no
        // anchorBean; teen mode is checked before any other routing.
        if (userBean.errno == 0 && (userBean.anchorBean == null || !"mobile".equals(userBean.anchorBean.source))) {
            // 青少年模式
            if (userBean.anchorBean != null && userBean.anchorBean.isTeenMode()) {
                TeenagerMainAct.launch(this);
                return;
            }

            UserHttpManager.getInstance().recordLoginTime();
            if (userBean.anchorBean != null) {
                // The first flag passed is the inverse of hasmb.
                BindMobileMgr.Companion.getInstance().setBindState(!userBean.anchorBean.hasmb, userBean.anchorBean.forced, userBean.anchorBean.isopen, userBean.anchorBean.isshow);
                // Binding is considered only when needbind and isopen are both true, and then
                // forced or isshow sends the user to the bind screen. For example, needbind=true,
                // isopen=true, forced=false, isshow=false routes through the push bean instead.
                if (userBean.anchorBean.needbind && userBean.anchorBean.isopen) {
                    if (userBean.anchorBean.forced) {
                        goToBindMobile(userBean);
                    } else if (userBean.anchorBean.isshow) {
                        goToBindMobile(userBean);
                    } else {
                        PushNotificationRouter.startPushActivity(this, pushBean);
                    }
                } else {
                    PushNotificationRouter.startPushActivity(this, pushBean);
                }
                // Reached only when anchorBean is non-null; a successful reply without it records
                // the login time and leaves this screen open.
                finishAct();
            }

        } else if (userBean.errno == 0 && userBean.anchorBean.source.equals("mobile")) {
            // 青少年模式
            if (userBean.anchorBean != null && userBean.anchorBean.isTeenMode()) {
                TeenagerMainAct.launch(this);
                return;
            }
            UserHttpManager.getInstance().recordLoginTime();
            if (userBean.anchorBean != null) {
                recordOneKeyLoginNum();
                BindMobileMgr.Companion.getInstance().setBindState(!userBean.anchorBean.hasmb, userBean.anchorBean.forced, userBean.anchorBean.isopen, userBean.anchorBean.isshow);
                if (userBean.anchorBean.isnew) {//登录 注册 弹出完善资料
                    PerfectUserInfoAct.startToActivityWithPush(this, PerfectUserInfoAct.class, pushBean);
                } else {
                    PushNotificationRouter.startPushActivity(this, pushBean);
                }
                finishAct();
            }
        } else if ((TextUtils.equals(userBean.source, "wx") || TextUtils.equals(userBean.source, "qq")) && userBean.errno == 1192) {//注销三方登陆
            LoginFailDialog loginFailDialog = new LoginFailDialog(this, getSupportFragmentManager());
            try {
                JSONObject object = new JSONObject(userBean.data);
                loginFailDialog.setUidAndDestroyTime(object.optString("uid"), object.optString("destroy_time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginFailDialog.show();
        } else if (userBean != null) {
            // Any other reply shows the server's errmsg as a toast.
            HLog.log("login", userBean.errmsg);
            ToastUtils.showToastText(BaseApplication.getContext(), userBean.errmsg);
        } else {
            ToastUtils.showToastText(BaseApplication.getContext(), "登录异常");
        }
    }

    /**
     * 一键登录次数
     */
    public void recordOneKeyLoginNum() {
        // Increments the per-day counter, for example "<today>&2" becomes "<today>&3". A value
        // from an earlier day, or one without "&" (an empty string splits into a single element),
        // makes date "" and resets the count to 1.
        String dateNum = PreferenceManagerLite.getStringValue(dateNumKey);
        String[] strs = dateNum.split("&");
        String date = "";
        String num = "0";
        if (strs.length >= 2) {
            date = strs[0];
            num = strs[1];
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = sdf.format(new Date());
        if (!dateNow.equals(date)) {
            String str = dateNow + "&" + 1;
            PreferenceManagerLite.setStringValue(dateNumKey, str);
        } else {
            int count = Integer.valueOf(num);
            num = count + 1 + "";
            PreferenceManagerLite.setStringValue(dateNumKey, dateNow + "&" + num);
        }
    }

    private void goToBindMobile(UserBean userBean) {
        // Flags travel both as intent extras and as saved preferences, and the source is always
        // "thirdLogin" because only the third-party branch calls this.
        Intent intent = new Intent(this, LoginBindMobileActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("forced", userBean.anchorBean.forced);
        extras.putBoolean("isshow", userBean.anchorBean.isshow);
        extras.putBoolean("isnew", userBean.anchorBean.isnew);
        extras.putString("source", "thirdLogin");
        extras.putSerializable("push", pushBean);
        intent.putExtras(extras);
        PreferenceManager.setBoolean("is_needbind", userBean.anchorBean.needbind);
        PreferenceManager.setBoolean("is_open", userBean.anchorBean.isopen);
        PreferenceManager.setBoolean("is_forced", userBean.anchorBean.forced);
        PreferenceManager.setBoolean("is_show", userBean.anchorBean.isshow);
        startActivity(intent, extras);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, then unregisters from the bus so no UserBean reaches a
        // destroyed activity.
        HttpNetHelper.adStartApp();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (dialogQueueManager != null) {
            dialogQueueManager.destroy();
        }
    }

    @Override
    public void onQueueFinished() {

    }

    /**
     * Opens LoginAuthAct; the push bean is attached only when non-null, while the one-key flag is
     * always put on the intent.
     */
    public static void startLoginAuthWithPush(Context context, boolean isOnekeyLogin, PushBeanNew pushBean) {
        Intent intent = new Intent(context, LoginAuthAct.class);
        Bundle bundle = new Bundle();
        if (pushBean != null) {
            bundle.putSerializable("push", pushBean);
            intent.putExtras(bundle);
        }
        intent.putExtra(showOneKeyLoginKey, isOnekeyLogin);
        bundle.putBoolean(showOneKeyLoginKey, isOnekeyLogin);
        context.startActivity(intent);
    }

    public static void startLoginAuthDefault(Context context) {
        // Delegates with the one-key flag true and no push bean.
        LoginAuthAct.startWithPush(context, true, null);
    }


    /**
     * 获取今天的一键登录次数
     */
    public static String getOneKeyLoginNum() {
        // Read-only counterpart of recordOneKeyLoginNum: it returns the stored count only when the
        // stored day is today, otherwise "0"; for example, a count stored on an earlier day gives
        // "0".
        String dateNum = PreferenceManagerLite.getStringValue(dateNumKey);
        String[] strs = dateNum.split("&");
        String date = "";
        String num = "0";
        if (strs.length >= 2) {
            date = strs[0];
            num = strs[1];
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = sdf.format(new Date());
        if (!dateNow.equals(date)) {
            return "0";
        }
        return num;
    }

    /**
     * 无uid 登录
     */
    public static void startLoginFlow(Context context){
        // An empty uid means launchLogin adds no logoff extra.
        launchLogin(context, "");
    }

    /**
     * 登录入口
     */
    public static void launchLogin(Context context, String uid) {
        if (context instanceof Activity) {
            HLog.log("StartLoginAct", "formLogin-->" + ((Activity) context).getClass().getCanonicalName());
        }
        HLog.log("StartLoginAct", "JiguangSDk PHONE_NUM:" + BaseApplication.PHONE_NUM
                + ",isInitSuccess:" + JVerificationInterface.isInitSuccess()
                + ",checkVerifyEnable:" + JVerificationInterface.checkVerifyEnable(context)
                + ",getOnkeyLoginNum:" + Integer.valueOf(getOneKeyLoginNum()));
        // This screen is used only when the SDK is initialised, verification is available on the
        // device and a number is already known; otherwise LoginAuthAct opens with one-key login
        // turned off.
        if (JVerificationInterface.isInitSuccess() &&
                JVerificationInterface.checkVerifyEnable(context) &&
                !TextUtils.isEmpty(BaseApplication.PHONE_NUM)) {
            Intent intent = new Intent(context, StartLoginAct.class);
            // When started from anywhere other than CoverActivity, the login screen clears the
            // current task and starts a new one, so back navigation cannot return to earlier
            // screens.
            if (!(context instanceof CoverActivity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!TextUtils.isEmpty(uid)) {
                intent.putExtra(logoffUidKey, uid);
            }
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginAuthAct.class);
            intent.putExtra(showOneKeyLoginKey, false);
            if (!(context instanceof CoverActivity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The logoff uid is forwarded the same way on the fallback screen.
            if (!TextUtils.isEmpty(uid)) {
                intent.putExtra(logoffUidKey, uid);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.login.StartLoginAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
