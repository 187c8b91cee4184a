/*
 * Runs a settings screen in which each toggle saves a choice locally, repaints an icon or selected
 * state, and for some choices sends a map of Y/N flags plus an hour offset to the server through
 * UserNetHelper. onCreate binds views, paints switches from stored values, sets RESULT_OK as the
 * default answer to the caller, then starts a bind-account fetch and a background cache-size read.
 * Cache clearing and logout run off the main thread and return to it before touching views, and
 * the Rx jobs are tied to the activity lifecycle. The main event bus is registered in onCreate and
 * unregistered in onDestroy, and its user and bind-account events re-run the same refresh, fetch,
 * logout or finish paths that the rows and buttons use.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ShareDialog;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.env.AppEnv;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.me.bean.NobleSettingBean;
import com.bralefen.me.dialog.LogoutDialog;
import com.bralefen.me.dialog.NobleSettingDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.teenager.TeenagerIntroduceActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.user.bind.SetMobileActivity;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.yuewan.reserve.util.CacheUtils;
import com.bralefen.yuewan.widget.ClearCacheDialog;
import com.lidroid.xutils.BaseBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the single click listener for every row and switch registered in initViews,
 * dispatching on the view id in onClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * For results with this request code, onActivityResult returns right after onRefresh; results
     * for any other code are mirrored to the caller and close this screen.
     */
    public static final int REQUEST_CODE = 0x281;

    private TopBarView topBarView;

    /**
     * Shown with an explanatory message when the hidden option is not offered;
     * refreshHiddenPrivilege keeps exactly one of this and hiddenOptionText visible.
     */
    private TextView optionHiddenText; //隐身状态

    /**
     * Shown instead of optionHiddenText when the hidden-privilege bean reports that the hidden
     * option may be shown.
     */
    private TextView hiddenOptionText;

    private View aboutUsView;
    private TextView loginStatusText;

    private View accountSecurityView;

    private View myAccountView;

    private View clearCacheView;
    private TextView cacheSizeText;


    private View accountView;
    private View privacyHintView;
    private View guardRankHintView;

    private View distancePrivacyView;

    private View mobileView;

    private HttpTask httpTask;

    private BlackBGViewLoading loadingView;

    private TextView newsTextView;

    /**
     * Running byte total written by the clear thread; it is reset to zero at the start of each
     * clearCacheFiles run and formatted into the final toast.
     */
    private long clearedBytes = 0;

    private TextView versionText;

    /**
     * While this thread is alive, a click on the clear-cache row returns at once, so a second
     * clearing dialog cannot be opened mid-run.
     */
    private Thread clearCacheThread;

    /**
     * Both callbacks drive followSixinSwitch's selected state and return once the activity is
     * destroyed; the failure path also sets the state passed in and shows a toast.
     */
    private OnRefuseInviteStatusListener refuseInviteListener = new OnRefuseInviteStatusListener() {

        @Override
        public void onRefuseStatusChanged(boolean refuse) {
            if (!isDestroy) {
                if (followSixinSwitch != null) {
                    followSixinSwitch.setSelected(refuse);
                }
            }
        }

        @Override
        public void onRefuseStatusFailed(boolean refuse) {
            if (!isDestroy) {
                if (followSixinSwitch != null) {
                    followSixinSwitch.setSelected(refuse);
                    ToastUtils.showToastText(getApplicationContext(), "设置失败");
                }
            }
        }

    };

    private ShareDialog shareDialog;

    /**
     * Shows PreferenceManager's auto-record flag: drawable rK when it is on, rJ when it is off,
     * the same pairing every icon switch here uses.
     */
    private ImageView nightModeSwitch;

    /**
     * Icon reflects UserUtils.isOptionFollowedSixin; toggling it also sends the follow settings to
     * the server.
     */
    private ImageView refuseInviteSwitch;

    /**
     * Uses the selected state rather than an icon, and mirrors UserUtils.isRejectOrderpk.
     */
    private ImageView followSixinSwitch;

    /**
     * Icon reflects UserUtils.isLivePushEnabled; toggling it changes only the local flag.
     */
    private ImageView hiddenNearbySwitch;
    private LinearLayout guardRankLayout;
    private View guardRankDivider;
    private LinearLayout nobleLayout;
    private View nobleDivider;

    /**
     * Mirrors the int preference setting_live_timer_count_switch: 0, or unset, shows off, and any
     * other value shows on.
     */
    private ImageView liveTimerSwitch;

    /**
     * Selected state mirrors UserUtils.isRejectLinkpk; toggling it sends reject_linkpk to the
     * server.
     */
    private ImageView rejectLinkPkSwitch;

    private View hiddenAccountView;

    private View hiddenLoginView;

    /**
     * Created lazily by showLoadingDialog and set back to null on dismiss, so the next show builds
     * a fresh dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering an already-registered subscriber makes EventBus throw, so the check guards
        // against a second registration.
        if (!EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().register(this);
        }
        // The layout must be set before initViews, because every findViewById below depends on it.
        setContentView(R.layout.aV);

        initViews();
        // Runs after initViews because it dereferences the switch fields that initViews assigns,
        // including liveTimerSwitch.
        refreshSwitches();
        // Makes RESULT_OK the default answer to the caller; onActivityResult may later replace it.
        setResult(RESULT_OK);
        requestBindAccount();
        loadCacheSize();

    }

    private void loadCacheSize() {
        // Reads the cache size on an IO thread and delivers the formatted string on the main
        // thread; bindToLifecycle drops the result if the activity's lifecycle ends first.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                // The whole size calculation runs inside this emitter call, so any exception it
                // throws goes to the error consumer below.
                emitter.onNext(CacheUtils.getTotalCacheSize(SettingActivity.this));
                emitter.onComplete();

            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The raw Consumer receives Object, so the value emitted above is cast
                        // back to String before it is shown.
                        String size = (String) o;
                        cacheSizeText.setVisibility(View.VISIBLE);
                        cacheSizeText.setText(size);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // errors are ignored, the size simply stays hidden
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so the device-check line is current after
        // returning from the account screens.
        refreshLoginStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending task held in httpTask before the bus subscription is dropped.
        if (httpTask != null) {
            httpTask.cancel();
        }
        if (EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().unregister(this);
        }
    }

    private void initViews() {
        // init top bar
        topBarView = (TopBarView) findViewById(R.id.bc);
        topBarView.mCenter.setText(StringUtils.getFormattedString(R.string.iq));
        // onRefresh has an empty body here and is also called from onActivityResult.
        onRefresh();

        findViewById(R.id.Rk).setOnClickListener(this);
        findViewById(R.id.AU).setOnClickListener(this);
        aboutUsView = findViewById(R.id.ab);
        aboutUsView.setOnClickListener(this);
        accountSecurityView = findViewById(R.id.nc);
        accountSecurityView.setOnClickListener(this);

        myAccountView = findViewById(R.id.aH);
        myAccountView.setOnClickListener(this);
        newsTextView = (TextView) findViewById(R.id.au);

        hiddenAccountView = findViewById(R.id.uj);
        hiddenLoginView = findViewById(R.id.uk);

        nightModeSwitch = (ImageView) findViewById(R.id.SI);
        nightModeSwitch.setOnClickListener(this);

        clearCacheView = findViewById(R.id.if_);
        cacheSizeText = (TextView) findViewById(R.id.gd);
        clearCacheView.setOnClickListener(this);

        accountView = findViewById(R.id.aI);
        accountView.setOnClickListener(this);
        loginStatusText = (TextView) findViewById(R.id.av);
        guardRankHintView = findViewById(R.id.yJ);
        guardRankHintView.setOnClickListener(this);
        privacyHintView = findViewById(R.id.yH);
        privacyHintView.setOnClickListener(this);

        distancePrivacyView = findViewById(R.id.xf);
        distancePrivacyView.setOnClickListener(this);

        mobileView = findViewById(R.id.NE);
        mobileView.setOnClickListener(this);


        refuseInviteSwitch = (ImageView) findViewById(R.id.ST);
        refuseInviteSwitch.setOnClickListener(this);

        followSixinSwitch = (ImageView) findViewById(R.id.SQ);
        followSixinSwitch.setOnClickListener(this);

        rejectLinkPkSwitch = (ImageView) findViewById(R.id.SP);
        rejectLinkPkSwitch.setOnClickListener(this);

        hiddenNearbySwitch = (ImageView) findViewById(R.id.SK);
        hiddenNearbySwitch.setOnClickListener(this);

        guardRankLayout = findViewById(R.id.uI);
        guardRankLayout.setOnClickListener(this);
        guardRankDivider = findViewById(R.id.uJ);

        nobleLayout = findViewById(R.id.uO);
        nobleLayout.setOnClickListener(this);
        nobleDivider = findViewById(R.id.uP);

        optionHiddenText = findViewById(R.id.RZ);

        hiddenOptionText = findViewById(R.id.RY);

        loadingView = (BlackBGViewLoading) findViewById(R.id.mF);
        loadingView.setLoadingText(StringUtils.getFormattedString(R.string.X));

        // Both hidden-account rows start out gone; nothing later in this class makes them visible.
        hiddenAccountView.setVisibility(View.GONE);
        hiddenLoginView.setVisibility(View.GONE);

        if (PreferenceManager.isAutoRecordMv()) {
            nightModeSwitch.setImageResource(R.drawable.rK);
        } else {
            nightModeSwitch.setImageResource(R.drawable.rJ);
        }

        // Sets which of the two hidden-option texts is shown, using the privilege bean stored in
        // UserUtils.
        refreshHiddenPrivilege();
        // This switch is bound last, but still before onCreate calls refreshSwitches, which sets
        // its icon.
        liveTimerSwitch = (ImageView) findViewById(R.id.SL);
        liveTimerSwitch.setOnClickListener(this);
    }

    /**
     * Repaints every switch from locally stored values; it runs from onCreate and again when a
     * user event of type 15 arrives, and it hides the guard-rank row, its divider and two more
     * rows each time.
     */
    public void refreshSwitches() {

        guardRankLayout.setVisibility(View.GONE);
        guardRankDivider.setVisibility(View.GONE);

        if (UserUtils.isOptionFollowedSixin()) {
            refuseInviteSwitch.setImageResource(R.drawable.rK);
        } else {
            refuseInviteSwitch.setImageResource(R.drawable.rJ);
        }

        // Switches that use the selected state are set directly from the boolean; icon switches
        // choose between rK and rJ.
        followSixinSwitch.setSelected(UserUtils.isRejectOrderpk());

        rejectLinkPkSwitch.setSelected(UserUtils.isRejectLinkpk());

        if (UserUtils.isLivePushEnabled()) {
            hiddenNearbySwitch.setImageResource(R.drawable.rK);
        } else {
            hiddenNearbySwitch.setImageResource(R.drawable.rJ);
        }

        // A missing preference reads as 0, so the live timer starts off until it is first toggled.
        if (PreferenceManager.getIntValue("setting_live_timer_count_switch", 0) == 0) {
            liveTimerSwitch.setImageResource(R.drawable.rJ);
        } else {
            liveTimerSwitch.setImageResource(R.drawable.rK);
        }
        findViewById(R.id.vD).setVisibility(View.GONE);
        findViewById(R.id.ux).setVisibility(View.GONE);
        UserUtils.getAuthorLevel();
        PrivilegeManager.getInstance().getHiddenNearbyMinLevel2();
        UserUtils.isOptionHiddenNearby();

    }

    /**
     * With the device-check option on, the row shows a status text with a left icon aJ; with it
     * off, the text is empty. The right arrow aR stays in both cases.
     */
    private void refreshLoginStatus() {
        if (UserUtils.isOptionCheckDevice()) {
            loginStatusText.setText(StringUtils.getFormattedString(R.string.sl));
            loginStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aJ, 0, R.drawable.aR, 0);
        } else {
            loginStatusText.setText("");
            loginStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.aR, 0);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. While a minimized watch session exists, it
     * warns before logout: first about an active connection, otherwise about the room flag; with
     * no minimized session it goes straight to the logout dialog.
     */
    public void onClickLogoutListener(View v) {
        if (WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
            if (WatchesMinimizeManager.Companion.getInstance().isConnecting()) {
                showLogoutTip("表演中，确定退出直播间？");
            } else if (WatchesMinimizeManager.Companion.getInstance().isProomFlag()) {
                showLogoutTip("退出房间将取消当前房间排麦，确认退出？");
            } else {
                showLogoutDialog();
            }
        } else {
            showLogoutDialog();
        }
    }

    /**
     * Builds a tip dialog with an empty title and string-resource button labels; only the positive
     * button leads to logout, while cancel and Trigger do nothing.
     */
    private void showLogoutTip(String text) {
        String ok = StringUtils.getFormattedString(R.string.ra);
        String cancel = StringUtils.getFormattedString(R.string.qZ);
        TipDialogBuilder.newBuilder(SettingActivity.this).setMessage(text).setTitle("").setPositiveText(ok).setNegativeText(cancel).setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                logout();
            }

            @Override
            public void Trigger(Object obj) {
            }
        }).build().show();
    }

    /**
     * The dialog is captured by the listener so that each callback can close it itself.
     */
    private void showLogoutDialog() {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setListener(new LogoutDialog.OnLogoutDialogListener() {
            @Override
            public void onAccountClick() {
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                // In this dialog the cancel callback is the one that logs out, after dismissing.
                dialog.dismiss();
                logout();
            }

            @Override
            public void onConfirmClick() {
                // The confirm callback only cancels the dialog and leaves the user logged in.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * Sends the server logout request and does not wait for it; all three callbacks are empty, so
     * local logout goes ahead whatever the server answers.
     */
    private void requestLogout() {
        String url = HttpConstant.Login.loginOutUrl;
        ModelRequest request = new ModelRequest(1, url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean ret) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean ret) {
            }

            @Override
            public void onResponse(BaseBean ret) {
            }
        });
        HttpClient.enqueue(request);
    }

    /**
     * Sends the server request first, then clears the account on a JobWorker thread: onStart shows
     * the overlay, doInBackground logs out and posts a user event, and onComplete finishes the
     * account switch, hides the overlay and closes any minimized watch session.
     */
    private void logout() {
        requestLogout();

        JobWorker.submit(new JobWorker.Task<Void>() {

            @Override
            public Void doInBackground() {
                AccountManager.getInstance().logout();
                // The event has type 2 and errno 0 and is posted from the background thread, so
                // each subscriber receives it on the thread mode it declares.
                final UserBean bean = new com.bralefen.user.bean.UserBean(2);
                bean.errno = 0;
                EventBusManager.getInstance().getUserBus().post(bean);
                return super.doInBackground();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onComplete(final Void result) {
                super.onComplete(result);
                // Runs only after doInBackground has returned, so onLogoutFinished always follows
                // AccountManager.logout.
                AccountManager.getInstance().onLogoutFinished();
                hideLoading();
                WatchesMinimizeManager.Companion.getInstance().quitMinimize();
            }


        });

    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Shows the loading dialog, fetches the noble settings, and on success either opens the
     * settings activity or shows a popup, depending on whether the returned list has entries.
     */
    private void requestNobleSetting() {
        showLoadingDialog();
        ModelRequest modelRequest = new ModelRequest(0, HttpConstant.USER.nobleSetButtonUrl, new ModelRequestListener<NobleSettingBean>() {
            @Override
            public void onAsyncResponse(NobleSettingBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, NobleSettingBean response) {
                // The callback may arrive after the activity is destroyed; returning early avoids
                // touching its dialogs and context.
                if (isDestroy) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtils.showToastText(SettingActivity.this, msg);
            }

            @Override
            public void onResponse(NobleSettingBean response) {
                if (isDestroy) {
                    return;
                }
                dismissLoadingDialog();
                // With a null response, the loading dialog is dismissed and nothing else happens.
                if (response != null) {
                    // A list of three entries opens NobleSettingActivity and logs jumpin; an empty
                    // or null list shows the popup and logs popup instead.
                    if (response.list != null && response.list.size() > 0) {
                        Intent intent = new Intent(SettingActivity.this, NobleSettingActivity.class);
                        // The cast makes the bean travel as a Parcelable extra; if
                        // NobleSettingBean does not implement Parcelable, the cast throws
                        // ClassCastException.
                        intent.putExtra("nobleSetting", (android.os.Parcelable) response);
                        startActivity(intent);
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_noble_setup", "clickstatus", "jumpin");
                    } else {
                        showNobleSettingDialog(response);
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_noble_setup", "clickstatus", "popup");
                    }
                }
            }
        });
        HttpClient.enqueue(modelRequest);
    }

    private NobleSettingDialog nobleSettingDialog;

    /**
     * The dialog is built once and reused, but its click listeners are set again on every call so
     * that titleView always opens the newest response's jump_url.
     */
    private void showNobleSettingDialog(NobleSettingBean response) {
        if (null == nobleSettingDialog) {
            nobleSettingDialog = new NobleSettingDialog(this);
        }
        nobleSettingDialog.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nobleSettingDialog.dismiss();
            }
        });
        nobleSettingDialog.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web page without share, back button or top bar, then closes the
                // popup.
                JumpUtils.H5Inner.open(response.jump_url).setShare(false).setHideBack(true).setHideTopbar(true).launch();
                nobleSettingDialog.dismiss();
            }
        });
        // The confirm view only shows the response text; tapping contentView is what dismisses the
        // dialog.
        nobleSettingDialog.confirmView.setText(response.text);
        nobleSettingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.aH:
                // my_news_click is logged only while the news badge is visible; requestBindAccount
                // hides it on every successful response.
                if (newsTextView.getVisibility() == View.VISIBLE) {
                    EventAgentWrapper.onEvent(SettingActivity.this, "my_news_click");
                }
                EventAgentWrapper.onEvent(SettingActivity.this, "my_account_click");
                break;
            case R.id.if_:
                // Only clearCacheFiles assigns clearCacheThread, so this guard blocks clicks while
                // that thread runs; the dialog's confirm path goes through clearCache.
                if (null != clearCacheThread && clearCacheThread.isAlive()) {
                    return;
                }
                ClearCacheDialog dialog = new ClearCacheDialog(this);
                dialog.setClickListener(new ClearCacheDialog.OnDialogClickListener() {
                    @Override
                    public void clickConfirm() {
                        HLog.log("SettingActivity", "设置-->清除缓存-->clearCache");
                        clearCache();
                    }
                });
                dialog.show();
                break;
            case R.id.uI:
                startActivity(new Intent(this, GuardRankActivity.class));
                break;
            case R.id.xf:
                startActivity(new Intent(this, DistancePrivacyActivity.class));
                break;
            case R.id.AU:
                // Checks the network first, because requestNobleSetting would otherwise show a
                // loading dialog that only clears when the request fails.
                if (!HttpUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(this, R.string.jO);
                    return;
                }
                requestNobleSetting();
                break;
            case R.id.NE:
                startActivity(new Intent(this, SetMobileActivity.class));
                break;
            case R.id.nc:
                startActivity(new Intent(this, AccoutSafeActivity.class));
                break;
            case R.id.Rk:
                startActivity(new Intent(this, TeenagerIntroduceActivity.class));
                break;
            case R.id.SI:
                // Flips the stored auto-record flag and repaints the icon in one step, so the icon
                // never lags behind the preference.
                if (PreferenceManager.isAutoRecordMv()) {
                    PreferenceManager.setAutoRecordMv(false);
                    nightModeSwitch.setImageResource(R.drawable.rJ);
                } else {
                    PreferenceManager.setAutoRecordMv(true);
                    nightModeSwitch.setImageResource(R.drawable.rK);
                }
                break;
            case R.id.SJ: {
                // The hidden-nearby toggle needs the network and syncs to the server; see
                // toggleHiddenNearby.
                toggleHiddenNearby();
            }
            break;
            case R.id.SK: {
                // Changes only the local live-push flag and icon; no server call is made here.
                if (UserUtils.isLivePushEnabled()) {
                    UserUtils.setLivePushEnabled(false);
                    hiddenNearbySwitch.setImageResource(R.drawable.rJ);
                } else {
                    UserUtils.setLivePushEnabled(true);
                    hiddenNearbySwitch.setImageResource(R.drawable.rK);
                }
            }
            break;
            case R.id.SL:
                // Stores 1 for on and 0 for off; any nonzero value read back counts as on in
                // refreshSwitches.
                if (PreferenceManager.getIntValue("setting_live_timer_count_switch", 0) == 0) {
                    PreferenceManager.setIntValue("setting_live_timer_count_switch", 1);
                    liveTimerSwitch.setImageResource(R.drawable.rK);
                } else {
                    PreferenceManager.setIntValue("setting_live_timer_count_switch", 0);
                    liveTimerSwitch.setImageResource(R.drawable.rJ);
                }
                break;
            case R.id.SP: {
                // The local flag and view are updated first, and updateRejectLinkPk then reads the
                // new value back from UserUtils to build the request.
                boolean reject = !UserUtils.isRejectLinkpk();
                UserUtils.setRejectLinkpk(reject);
                rejectLinkPkSwitch.setSelected(reject);
                updateRejectLinkPk();
            }
            break;
            case R.id.SQ: {
                // Returns before changing anything when offline, so the stored flag and the switch
                // stay in step.
                if (!HttpUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.jO);
                    return;
                }
                // isSixin is the new reject-order value; the toast appears only when it is turned
                // on, not when it is turned off.
                boolean isSixin = !UserUtils.isRejectOrderpk();
                UserUtils.setRejectOrderpk(isSixin);
                followSixinSwitch.setSelected(isSixin);

                if (isSixin) {
                    ToastUtils.showToastRes(getApplicationContext(), R.string.hO);
                }
            }

            break;
            case R.id.ST: {
                if (UserUtils.isOptionFollowedSixin()) {
                    UserUtils.setOptionFollowedSixin(false);
                    refuseInviteSwitch.setImageResource(R.drawable.rJ);
                } else {
                    UserUtils.setOptionFollowedSixin(true);
                    refuseInviteSwitch.setImageResource(R.drawable.rK);
                }

                // Sends the new followed-sixin value together with the current option_follow
                // value, which this screen does not change.
                updateFollowSettings();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Needs the network, flips the hidden-nearby flag, then sends option_hidden_nearby as Y or N
     * along with the timezone.
     */
    private void toggleHiddenNearby() {
        if (!HttpUtils.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.jO);
            return;
        }
        if (UserUtils.isOptionHiddenNearby()) {
            UserUtils.setOptionHiddenNearby(false);
        } else {
            UserUtils.setOptionHiddenNearby(true);
        }
        Map<String, String> changeValues = new HashMap<String, String>();
        // Reads the flag back after setting it, so the value sent is the new state rather than the
        // old one.
        if (UserUtils.isOptionHiddenNearby()) {
            changeValues.put("option_hidden_nearby", "Y");
        } else {
            changeValues.put("option_hidden_nearby", "N");
        }
        // getRawOffset is in milliseconds and excludes daylight saving; dividing by 1000, 60 and
        // 60 truncates to whole hours. UTC+8 gives 28800000 and "+8", UTC-3 gives "-3", and
        // UTC+5:30 gives 19800000, which truncates to "+5".
        changeValues.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        UserNetHelper.updateSettings(changeValues);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends both follow flags at once as Y or N, with the same truncated hour offset that
     * toggleHiddenNearby uses.
     */
    private void updateFollowSettings() {
        Map<String, String> changeValues = new HashMap<String, String>();
        if (UserUtils.isOptionFollow()) {
            changeValues.put("option_follow", "Y");
        } else {
            changeValues.put("option_follow", "N");
        }

        if (UserUtils.isOptionFollowedSixin()) {
            changeValues.put("option_followed_sixin", "Y");
        } else {
            changeValues.put("option_followed_sixin", "N");
        }
        changeValues.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        UserNetHelper.updateSettings(changeValues);
    }

    /**
     * Sends reject_linkpk as Y or N from the value already stored by the SP click, plus the hour
     * offset.
     */
    private void updateRejectLinkPk() {
        Map<String, String> changeValues = new HashMap<String, String>();
        if (UserUtils.isRejectLinkpk()) {
            changeValues.put("reject_linkpk", "Y");
        } else {
            changeValues.put("reject_linkpk", "N");
        }
        changeValues.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        UserNetHelper.updateSettings(changeValues);
    }

    /**
     * Clears the cache on an IO thread and handles the boolean result on the main thread;
     * bindToLifecycle drops the result if the activity's lifecycle ends first, and errors are
     * swallowed.
     */
    private void clearCache() {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                boolean result = CacheUtils.clearAllCache(SettingActivity.this);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleClearResult((boolean) o);
                    }

                    // The success toast formats the size text still on screen before it is reset:
                    // with "12.5M" shown, the toast reports 12.5M and the text then becomes "0K".
                    // If the size was never loaded, it reports whatever the layout holds.
                    public void handleClearResult(boolean result) throws Exception {
                        ToastUtils.showToastText(SettingActivity.this, result ?
                                StringUtils.getFormattedString(R.string.hF, cacheSizeText.getText())
                                : "清理缓存失败");
                        if (result) {
                            cacheSizeText.setText("0K");
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // errors are ignored
                    }
                });
    }

    /**
     * Deletes files directly on a plain Thread: top-level files in four directories, plus names
     * ending in .mp4 in the video directory. It totals their sizes and finally shows a toast.
     */
    private void clearCacheFiles() {
        clearedBytes = 0;
        clearCacheThread = new Thread("SettingActivity-clear") {

            @Override
            public void run() {
                // The image loader's memory cache is cleared here too, on this worker thread,
                // before any disk work.
                FrescoImageLoader.getInstance().clearMemoryCache();

                // listFiles returns null when the directory is missing or cannot be read, hence
                // the null check below; subdirectories are filtered out and are not descended
                // into.
                File[] files = new File(FileUtils.getCacheFilesDir())
                        .listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File file) {
                                if (!file.isFile()) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        });

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            // Each file's length is added before the delete call and counted
                            // whatever the delete returns.
                            clearedBytes += file.length();
                            file.delete();
                        }
                    }
                }

                // Matches by name only, so any entry ending in .mp4 is picked up, and other video
                // files are kept.
                files = new File(DiskUtils.getVideoDir())
                        .listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File file, String name) {
                                if (!name.endsWith(".mp4")) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        });

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            clearedBytes += file.length();
                            file.delete();
                        }
                    }
                }

                files = new File(DiskUtils.getDanmakuDir())
                        .listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File file) {
                                if (!file.isFile()) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        });

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            clearedBytes += file.length();
                            file.delete();
                        }
                    }
                }

                // The app cache directory is resolved from the Application context, unlike the
                // other directories, which use no context.
                files = new File(FileUtils.getAppCacheDir(getApplication())).listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        if (!file.isFile()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            clearedBytes += file.length();
                            file.delete();
                        }
                    }
                }

                files = new File(FileUtils.getTempFilesDir()).listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        if (!file.isFile()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            clearedBytes += file.length();
                            file.delete();
                        }
                    }
                }

                // Formats the accumulated total into the cleared-size string and shows it from
                // this worker thread.
                ToastUtils.showToastText(SettingActivity.this, StringUtils.getFormattedString(R.string.hF,
                        Utils.formatFileSize(clearedBytes)));
            }
        };
        // The field is assigned before start, so the isAlive guard in onClick sees this thread as
        // soon as it runs.
        clearCacheThread.start();
    }

    /**
     * Every result first triggers onRefresh. Results for REQUEST_CODE stop there; for any other
     * code, RESULT_OK or RESULT_CANCELED is passed on to the caller and this screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRefresh();
        if (requestCode == REQUEST_CODE) {
            return;
        }

        // Any other result code leaves the RESULT_OK set in onCreate in place before finishing.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.bralefen.user.bean.UserBean event) {
        switch (event.type) {
            case 15:
                refreshSwitches();
                requestBindAccount();
                break;
            case 44:
                logout();
                break;
            case 45:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Fetches the bound-account list with the user's token as a query parameter; a failure leaves
     * the screen unchanged.
     */
    private void requestBindAccount() {
        String url = HttpConstant.Account.accountListUrl;
        ModelRequest<BindAccountData> request = new ModelRequest<BindAccountData>(0, url, new ModelRequestListener<BindAccountData>() {
            @Override
            public void onAsyncResponse(BindAccountData response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BindAccountData response) {
            }

            @Override
            public void onResponse(BindAccountData response) {
                if (response.list != null) {
                    response.list.size();
                }
                // The news badge is hidden on every successful response, whatever the list
                // contains.
                newsTextView.setVisibility(View.GONE);
            }
        });
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.enqueue(request);
    }

    /**
     * A null bean and a bean that does not allow the option both show optionHiddenText with the
     * default string; a bean whose message is non-empty shows its own message instead.
     */
    private void refreshHiddenPrivilege() {
        HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();
        if (hiddenPrivilegeBean != null) {
            if (hiddenPrivilegeBean.isShowOptionHidden()) {
                optionHiddenText.setVisibility(View.GONE);
                hiddenOptionText.setVisibility(View.VISIBLE);
            } else {
                optionHiddenText.setVisibility(View.VISIBLE);
                hiddenOptionText.setVisibility(View.GONE);
                // An empty or null message falls back to the default string resource.
                optionHiddenText.setText(TextUtils.isEmpty(hiddenPrivilegeBean.getMessage()) ? StringUtils.getFormattedString(R.string.iB) : hiddenPrivilegeBean.getMessage());
            }
        } else {
            optionHiddenText.setVisibility(View.VISIBLE);
            hiddenOptionText.setVisibility(View.GONE);
            optionHiddenText.setText(StringUtils.getFormattedString(R.string.iB));

        }
    }

    /**
     * Empty body, called from initViews and after every activity result.
     */
    public void onRefresh() {

    }

    /**
     * Callbacks for a refuse-invite status change; the field above implements them by updating
     * followSixinSwitch.
     */
    public interface OnRefuseInviteStatusListener {
        public void onRefuseStatusChanged(boolean refuse);

        public void onRefuseStatusFailed(boolean refuse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindAccountInfo accountInfo) {
        if (isFinishing()) {
            return;
        }

        if (accountInfo == null) {
            return;
        }

        switch (accountInfo.type) {
            case 1:
                requestBindAccount();
                break;
            case 2:
                requestBindAccount();
                break;
        }

    }
}
