/*
 * Runs the launch screen: it waits on the privacy prompt, fetches a host map, then does one-time
 * startup work and routes the user onward. onCreate either shows the privacy dialog or, when
 * confirmation was already requested, goes straight to fetchDomainHosts. Either fetch result leads
 * to onPrivacyChoice, then initAfterPrivacy, then startLaunchFlow. startLaunchFlow queues MSG_INIT
 * at 100 ms and MSG_ROUTE at 1000 ms on the weak handler, and handleMessage starts engine init and
 * login, then routing. Login results arrive as UserBean events that set loginState, which
 * jumpToNextPage reads when MSG_ROUTE fires.
 */
package com.bralefen.cover;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.gyf.immersionbar.ImmersionBar;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.cloudcontrol.ControlManageHelper;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.env.AppEnv;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.login.StartLoginAct;
import com.bralefen.main.forceUpdate.PrivacySecondTipDialog;
import com.bralefen.main.forceUpdate.PrivacyTipDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PushStartUpManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.model.HttpModel;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.statistics.Statistics;
import com.bralefen.teenager.TeenagerMainAct;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserStatBean;
import com.bralefen.user.UserStatManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.BindMobileMgr;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.welcome.video.PrivacyConfirmShowManager;
import com.bralefen.yuewan.bean.CoverInitDataBean;
import com.bralefen.yuewan.bean.PrivacyAgreementBean;
import com.bralefen.yuewan.launchinfo.LaunchInfoManage;
import com.pelmevio.configmulti.ConfigMultiManager;
import com.qihoo.manufacturer.PushMessageModel;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoverActivity extends BaseActivity implements WeakHandler.IHandler {

    /**
     * Guards startLaunchFlow so the delayed messages and the IO work are queued once, even though
     * initAfterPrivacy can run more than once: after the host fetch and again on each
     * CoverInitDataBean event.
     */
    private boolean isLaunchStarted = false;
    /**
     * Delay before MSG_ROUTE. It leaves time after MSG_INIT (100 ms) for UserBean events to update
     * loginState before routing reads it.
     */
    private final long splashDelayMillis = 1000;

    /**
     * Read by the first dialog's disagree handler: when true, the second privacy tip is shown
     * instead of closing all activities. Being static, it outlives this activity instance.
     */
    public static boolean sPrivacyRejected = false;

    private PushStartUpManager pushStartUpManager;
    private PrivacyTipDialog privacyTipDialog;
    private PrivacySecondTipDialog privacySecondTipDialog;

    /**
     * 0 means not logged in (the default, or errno -1), 1 means logged in or a token kept while
     * offline, and 2 means login failed with another errno. When routing, only 1 counts as logged
     * in, alongside UserUtils.hasToken().
     */
    private int loginState = 0;
    public static String TAG = "CoverActivity";
    public static final int MSG_ROUTE = 0;
    public static final int MSG_INIT = 1;
    public static final int MSG_RESERVED = 2;
    private AtomicBoolean isAdReady = new AtomicBoolean();
    /**
     * Delivers its messages to handleMessage through IHandler; onDestroy empties its queue.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Push jump target taken from the launch intent in initAfterPrivacy and forwarded to
     * AdvertiseActivity as "jump_data"; it stays empty until initAfterPrivacy runs.
     */
    private String jumpData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onCreate", true);

        // setTheme must come before the content view is inflated for the theme to apply to it.
        setTheme(R.style.hc);
        ImmersionBar.with(this).transparentStatusBar().init();
        isTransparent = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm);

        // 尚未同意隐私政策时先弹出提示
        if (!PrivacyConfirmShowManager.instance.isConfirmRequested()) {
            // Agreeing fetches hosts with agree=true; disagreeing either shows the second tip or
            // closes every activity, depending on sPrivacyRejected.
            privacyTipDialog = new PrivacyTipDialog(this, true);
            privacyTipDialog.setListener(new PrivacyTipDialog.MyListener() {
                @Override
                public void onAgree() {
                    fetchDomainHosts(true);
                }

                @Override
                public void onDisagree() {

                    if (sPrivacyRejected) {//第一次弹框点击了不同意按钮，会关闭app，所以此处判断第一次弹出来的情况
                        showSecondPrivacyTip();
                    } else {
                        AppPageManager.getInstance().finishAllActivities();
                        finish();
                    }
                }
            });
            privacyTipDialog.show();
        } else {
            // Privacy was already confirmed on an earlier launch, so agree=false and
            // onPrivacyChoice skips the agreement event and the safe-mode close.
            fetchDomainHosts(false);
        }
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onCreate", false);
    }

    /**
     * Runs once the host fetch completes, whether it succeeded or failed. Only a fresh agreement
     * (agree=true) posts PrivacyAgreementBean and closes the statistics safe mode. Startup init,
     * the config request and the cloud-control processors run in both cases.
     */
    private void onPrivacyChoice(boolean agree) {
        // 启动初始化
        if (agree) {
            EventBusManager.getInstance().getBus().post(new PrivacyAgreementBean());
            Statistics.closeSafeMode(this);
        }
        
        initAfterPrivacy();
        ConfigMultiManager.requestConfig();
        ControlManager.getInstance().applyProcessors(ControlManageHelper.processors);
    }

    /**
     * Requests the domain-switch host map before any other startup work. onFailure and onResponse
     * both continue to onPrivacyChoice, so a failed request still proceeds to launch. A null body
     * just skips setHostMaps.
     */
    private void fetchDomainHosts(boolean agree) {
        HttpClient.enqueue(new ModelRequest<DoMainHostBean>(0, HttpConstant.domainSwitchUrl, new ModelRequestListener<DoMainHostBean>() {
            @Override
            public void onAsyncResponse(DoMainHostBean doMainHostBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, DoMainHostBean extra) {
                onPrivacyChoice(agree);
            }

            @Override
            public void onResponse(DoMainHostBean doMainHostBean) {
                if(doMainHostBean != null){
                    HttpConstant.setHostMaps(doMainHostBean.test, doMainHostBean.online);
                }
                
                onPrivacyChoice(agree);
            }
        }));
    }

    /**
     * 第二次弹出来的提示
     */
    private void showSecondPrivacyTip() {
        // The second dialog is created once and reused on later disagreements; its disagree opens
        // an in-app H5 page instead of quitting.
        if (privacySecondTipDialog == null) {
            privacySecondTipDialog = new PrivacySecondTipDialog(this);
            privacySecondTipDialog.setListener(new PrivacySecondTipDialog.MyListener() {
                @Override
                public void onAgree() {
                    fetchDomainHosts(true);
                }

                @Override
                public void onDisagree() {
                    JumpUtils.H5Inner.open(H5UrlConstants.H5_LIVE_URL).launch();
                }
            });
        }
        privacySecondTipDialog.show();
    }

    // 同意政策后调用
    private void initAfterPrivacy() {
        // Logs out when all four forced-bind flags are set, or separately when the forced-offline
        // flag is set; each flag counts as false when absent.
        if (PreferenceManager.getBooleanValue("is_forced_kill_app", false) &&
                PreferenceManager.getBooleanValue("is_needbind", false) &&
                PreferenceManager.getBooleanValue("is_open", false) &&
                PreferenceManager.getBooleanValue("is_forced", false)) {
            AccountManager.getInstance().logoutAccount();
        }
        if (PreferenceManager.getBooleanValue("is_onforceoffline", false)) {
            AccountManager.getInstance().logoutAccount();
        }

        EventAgentWrapper.onEvent(this, "pelmevio_download");
        EventAgentWrapper.onEvent(this, "pelmevio_open");

        if (UserUtils.hasToken()) {
            StartupStatisticHelper.onCoverStart();
        }

        pushStartUpManager = PushStartUpManager.getInstance();
        // The push payload is read from this activity's intent, which PushStartUpActivity fills
        // with the push model under "key_message".
        PushMessageModel pushMessageModel = pushStartUpManager.getPushMessageFromIntent(getIntent());
        jumpData = pushStartUpManager.getJumpData(pushMessageModel);

        // Portrait is forced in code only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        showSnakBar(false);
        // Registration is checked first because this method can run again on a CoverInitDataBean
        // event, and EventBus rejects registering the same subscriber twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        startLaunchFlow();
    }

    private void startLaunchFlow() {
        if (isLaunchStarted) {
            return;
        }
        isLaunchStarted = true;
        prepareLaunchData();

        // Example: with the flow started at t=0, MSG_INIT is handled at about 100 ms and MSG_ROUTE
        // at about 1000 ms, in that order.
        handler.sendEmptyMessageDelayed(MSG_ROUTE, splashDelayMillis);
        isAdReady.set(false);
        handler.sendEmptyMessageDelayed(MSG_INIT, 100);
    }

    private void prepareLaunchData() {
        // Runs on an IO worker, so cookie clearing, directory work and the stat report stay off
        // the splash screen's UI thread.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                clearCookies();
                LaunchInfoManage.getInstance().getLaunchInfo();
                // Ensures the faceeff cache directory exists, then empties video/cache under the
                // same cache root.
                String faceeffPath = GlobalFunctions.getCacheRootPath(BaseApplication.getContext()) + "faceeff" + File.separator;
                File faceeffDir = new File(faceeffPath);
                if (faceeffDir.exists() == false) {
                    faceeffDir.mkdirs();
                }
                FileUtils.clearDirectory(GlobalFunctions.getCacheRootPath(BaseApplication.getContext()) + "video/cache/");
                FlyCommentManager.getInstance().setListener(null);
                Utils.cleanTempFiles(AppEnv.getAppContext());

                UserStatBean statBean = new UserStatBean();
                statBean.pageName = "CoverActivity";
                UserStatManager.reportUserStat(statBean);
            }
        });
    }

    /**
     * Syncs both before and after removeAllCookie so the legacy CookieSyncManager flushes the
     * cleared store; it is called from the IO worker.
     */
    private void clearCookies() {
        CookieSyncManager.createInstance(this).sync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ROUTE:
                // Routing happens once per instance, because MSG_ROUTE is sent only from the
                // guarded startLaunchFlow.
                isAdReady.set(true);
                jumpToNextPage();
                break;
            case MSG_INIT:
                // The engine init result is only logged; a failure does not stop login or routing.
                int initResult = BaseProc.initEngine();
                HLog.log(TAG, "BaseApplication oncreate BaseProc.init() = " + initResult);
                //初始化login
                YouKeManager.getInstance().register(this);
                YouKeManager.getInstance().start();
                UserHttpManager.getInstance().tryFastLogin();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        YouKeManager.getInstance().unregister(this);

        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }

        if (handler != null) {
            // finishRunnable is removed explicitly, then every pending message and callback, so
            // neither a late finish nor MSG_ROUTE or MSG_INIT runs after destruction.
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacksAndMessages(null);
        }

        // Server time is synced on exit only when privacy confirmation was requested.
        if (PrivacyConfirmShowManager.instance.isConfirmRequested()) {
            new HttpModel().syncServerTime("0", "app_launch");
        }

        super.onDestroy();
    }

    /**
     * Posting CoverInitDataBean makes startup init run again; the isLaunchStarted guard keeps the
     * launch messages from being queued twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CoverInitDataBean cover) {
        initAfterPrivacy();
    }

    // 用户信息回调，更新登录状态与绑定手机状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        // Events that arrive while finishing are ignored, and only type 13 changes loginState.
        if (isFinishing()) {
            return;
        }
        if (bean.type == 13) {
            switch (bean.errno) {
                case 0:
                    if (bean.anchorBean != null) {
                        // The first argument is true when the account has no bound mobile (hasmb
                        // is false).
                        BindMobileMgr.Companion.getInstance()
                                .setBindState(bean.anchorBean.hasmb == false,
                                        bean.anchorBean.forced,
                                        bean.anchorBean.isopen,
                                        bean.anchorBean.isshow);
                    }
                    loginState = 1;
                    break;
                default:
                    // With a token but no network, the user is still treated as logged in and
                    // shown a toast, so routing continues to the main flow offline.
                    if (UserUtils.hasToken() && !HttpUtils.isNetworkConnected(this)) {
                        loginState = 1;
                        ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.cf));
                        break;
                    }
                    // Example: errno -1 gives 0 and errno 5 gives 2; both route to login unless a
                    // token exists.
                    if (bean.errno == -1) {
                        loginState = 0;
                    } else {
                        loginState = 2;
                    }
                    break;
            }
        }
    }

    private void jumpToNextPage() {
        // A stored token alone also routes onward, even when no UserBean arrived before MSG_ROUTE.
        if (loginState == 1 || UserUtils.hasToken()) {
            if (UserUtils.isTeenagersMode()) {
                // Teenager mode opens its own main page and does not finish this activity.
                TeenagerMainAct.launch(CoverActivity.this);
            } else {
                Intent intent = new Intent(this, AdvertiseActivity.class);
                intent.putExtra("jump_data", jumpData);
                startActivity(intent);
                // This activity finishes 2 s after starting AdvertiseActivity rather than at once;
                // onDestroy cancels the pending finish.
                handler.postDelayed(finishRunnable, 2000);
            }
        } else {
            StartLoginAct.startLoginFlow(CoverActivity.this);
            finish();
        }

    }

    /**
     * Held in a field so onDestroy can remove exactly this callback.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            CoverActivity.this.finish();
        }
    };

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.cover.CoverActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
