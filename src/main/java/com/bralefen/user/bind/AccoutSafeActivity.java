/*
 * Shows the account-security screen: the bound phone and password row, Weixin, Weibo and QQ
 * bindings, and entries to the safety center and account protection. onCreate registers on the
 * event bus, draws every bind button as unbound, shows the loading view and requests the bind
 * list. Replies arrive as UserBean events in onEventMainThread, which fill binds, the per-platform
 * entries and bound flags, and redraw the buttons. Binding runs through an AuthManager login whose
 * success posts bindAccountWithCode, while unbinding runs through a confirm dialog and then
 * unbindAccount; both results return as events. Phone binding, phone change and password setup
 * return through onActivityResult, which updates mobile and calls refreshMobileBinding.
 */
package com.bralefen.user.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.constant.Config;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.ModifyPwdActivity;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.SetPwdActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.safety.AccountProtection;
import com.bralefen.user.safety.BralefenSafetyCenter;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccoutSafeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View loadingView;
    private TopBarView topBar;// 头部
    private View accountSafeCenterView;//账户安全中心
    private View accountProtectView;//账户保护
    private TextView bindPhoneNumText;//已经绑定号码  改绑
    private TextView bindPhoneText;//绑定手机按钮
    private TextView weixinText;//微信绑定文案
    private TextView weiboText;//微博绑定文案
    private TextView qqText;//QQ绑定文案
    private TextView wxBindText;//微信绑定按钮
    private TextView wbBindText;//微博绑定按钮
    private TextView qqBindText;//QQ绑定按钮
    private TextView accountProtectText;
    private RelativeLayout modifyPasswordLayout;//设置密码
    private TextView modifyTipText;
    private AuthManager authManager;
    private BindDialogManager dialogManager;
    /**
     * Bound phone number with the region prefix removed. Empty means no phone is known, and every
     * launcher below adds the "mobile" extra only when it is non-empty.
     */
    private String mobile = "";
    /**
     * Set to true only by a successful bind-list event whose binds is non-null, and never reset.
     * While it is false, onClick blocks every tap with a retry toast.
     */
    private boolean dataLoaded = false;//数据是否成功加载
    private final static int REQUEST_BIND = 2231;
    /**
     * Null until the bind-list event arrives; it is assigned in the same step that sets
     * dataLoaded, so the guard in onClick keeps checkCanUnbind from reading it early. Afterwards
     * it grows on a bind success or a phone result and shrinks on an unbind success, and its size
     * drives checkCanUnbind and showUnbindComplete.
     */
    private ArrayList<BindBean> binds;//已绑定信息
    /**
     * The entry for each platform taken from binds. Unbind sends its rid and source, and a
     * successful unbind removes it from binds by reference.
     */
    private BindBean mobileBindInfo;
    private BindBean weiboBindInfo;
    private BindBean weixinBindInfo;
    private BindBean qqBindInfo;

    /**
     * These flags decide in onClick whether a platform button unbinds or starts an auth login.
     * They are set by the list and bind events and cleared by the unbind event.
     */
    private boolean weiboBound;
    private boolean weixinBound;
    private boolean qqBound;

    /**
     * Creates the AuthManager on first use, using a double-checked lock on the lock field. The
     * click handlers and onActivityResult therefore share one instance, which matters because the
     * auth results are routed back to the same manager that started the login.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (lock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before loadBindInfo sends its request so that the reply event is not missed.
        // The isRegistered check avoids the exception EventBus throws on a second register.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.activity_accout_safe);
        loadingView = findViewById(R.id.loading_view);
        // The loading view starts hidden and is shown again just before the request. The bind-list
        // event hides it, and so do an auth error or cancel.
        hideLoading();
        topBar = (TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getAppString(R.string.user_account_safe));
        bindPhoneNumText = (TextView) findViewById(R.id.bind_phone_num);
        bindPhoneText = (TextView) findViewById(R.id.bind_phone);
        bindPhoneText.setOnClickListener(this);
        bindPhoneNumText.setOnClickListener(this);
        accountProtectText = (TextView) findViewById(R.id.account_protect_tv);
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password);
        modifyPasswordLayout.setOnClickListener(this);
        modifyTipText = (TextView) findViewById(R.id.modify_tip);
        accountSafeCenterView = findViewById(R.id.account_safe_center);
        accountProtectView = findViewById(R.id.account_protect);
        accountProtectView.setOnClickListener(this);
        accountSafeCenterView.setOnClickListener(this);
        weixinText = (TextView) findViewById(R.id.weixin_tv);
        weiboText = (TextView) findViewById(R.id.weibo_tv);
        qqText = (TextView) findViewById(R.id.qq_tv);
        wxBindText = (TextView) findViewById(R.id.wx_bind);
        wxBindText.setOnClickListener(this);
        wbBindText = (TextView) findViewById(R.id.wb_bind);
        wbBindText.setOnClickListener(this);
        qqBindText = (TextView) findViewById(R.id.qq_bind);
        qqBindText.setOnClickListener(this);
        // All four buttons start with the bind look; the bind-list event switches the ones that
        // are already bound.
        updateBindButton(bindPhoneText, false);
        updateBindButton(wxBindText, false);
        updateBindButton(wbBindText, false);
        updateBindButton(qqBindText, false);
        dialogManager = new BindDialogManager(this);
        showLoading();
        loadBindInfo();
    }

    /**
     * With isBind true the button gets the unbind look (gradient frame, T3 colour, unbind text).
     * With isBind false it gets the yellow bind look. Only the visuals change; the bound flags are
     * kept separately.
     */
    private void updateBindButton(TextView button, boolean isBind) {
        button.setBackgroundResource(
                isBind ? R.drawable.round_frame_gradient_bg
                        : R.drawable.account_safe_yellow_btn_selector);
        button.setTextColor(getResources().getColor(
                isBind ? R.color.color_T3 : R.color.pink_btn_text_color));
        button.setText(StringUtils.getAppString(isBind ? R.string.user_unbind_text
                : R.string.user_bind_text));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a change made in AccountProtection shows up
        // without reloading the bind list.
        refreshAccountProtect();
    }

    private void refreshAccountProtect() {
        if (UserUtils.isAccountProtectionEnabled()) {
            accountProtectText.setText(StringUtils.getAppString(R.string.user_protected));
            accountProtectText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_protect_listback, 0, R.drawable.arrow_right, 0);
        } else {
            accountProtectText.setText("");
            accountProtectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        }
    }


    private void loadBindInfo() {
        // The request is passed no callback; its answer reaches this screen only as a UserBean
        // event.
        UserHttpManager.getInstance().getBinds(null);
    }

    /**
     * Closes the screen when the top bar's left button is the view that was tapped.
     */
    public void onClickTopLeftListener(View v) {
        int id = v.getId();
        if(id == R.id.top_bar_left_btn){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Until the bind list has loaded, no action is possible, because every unbind check relies
        // on binds.
        if (!dataLoaded) {
            ToastUtils.showToastText(this, getString(R.string.network_disabled_exit_retry));
            return;
        }
        switch (v.getId()) {
            case R.id.account_safe_center://账户安全
                openSafetyCenter();
                break;
            case R.id.account_protect://账户保护
                openAccountProtection();
                break;
            case R.id.bind_phone://绑定手机
            {
                // Phone binding uses request 100. Its result, carrying a "mobile" extra, is
                // handled in onActivityResult.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
            }
                break;
            case R.id.bind_phone_num://手机改绑
                openChangeBindPhone();
                break;
            case R.id.modify_password:
                // When a password exists, ModifyPwdActivity opens without expecting a result.
                // Otherwise SetPwdActivity opens under request 101, and when that succeeds
                // refreshMobileBinding runs again so the tip text switches.
                if (UserUtils.hasPass()) {
                    Intent intent = new Intent(this, ModifyPwdActivity.class);
                    intent.putExtra("type", 2);
                    if (!TextUtils.isEmpty(mobile)) {
                        intent.putExtra("mobile", mobile);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SetPwdActivity.class);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.wx_bind: // 绑定微信
                // A bound platform first checks that another binding remains, then asks for
                // confirmation with channel 0. An unbound platform starts the Weixin auth, which
                // continues in authListener. The Weibo and QQ cases below follow the same pattern
                // with channels 1 and 2.
                if (weixinBound) {
                    if (checkCanUnbind()) {
                        unbindThirdParty(0);
                    }
                } else {
                    getAuthManager().login(AuthManager.AuthChannel.WEIXIN, authListener);
                }
                break;
            case R.id.wb_bind: // 绑定微博
                if (weiboBound) {
                    if (checkCanUnbind()) {
                        unbindThirdParty(1);
                    }
                } else {
                    getAuthManager().login(AuthManager.AuthChannel.WEIBO, authListener);
                }
                break;
            case R.id.qq_bind://绑定QQ
                if (qqBound) {
                    if (checkCanUnbind()) {
                        unbindThirdParty(2);
                    }
                } else {
                    getAuthManager().login(AuthManager.AuthChannel.QQ, authListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses request 100 like the bind-phone flow, because ChangeBindPhoneActivity returns the SMS
     * screen's result data, and onActivityResult reads the new "mobile" extra from it.
     */
    private void openChangeBindPhone() {
        Intent intent = new Intent(this, ChangeBindPhoneActivity.class);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        startActivityForResult(intent, 100);
    }

    private void openAccountProtection() {
        Intent intent = new Intent(this, AccountProtection.class);
        if (!TextUtils.isEmpty(mobile)) {
            // The "bind" extra is true only when a phone number is known; otherwise it is left
            // out.
            intent.putExtra("bind", true);
        }
        startActivity(intent);
    }

    private void openSafetyCenter() {
        Intent intent = new Intent(this, BralefenSafetyCenter.class);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        startActivity(intent);
    }

    private boolean checkCanUnbind() {
        // Refuses when binds holds one entry or fewer, so the account keeps at least one way to
        // log in; the phone entry counts too. For example, with only Weixin bound the size is 1
        // and unbinding Weixin is blocked, while Weixin plus a phone gives a size of 2 and is
        // allowed. The refusal dialog's confirm button opens phone binding under request 100.
        if (binds.size() <= 1) {
            dialogManager.show(BindDialogManager.BindType.UnBindFail,
                    StringUtils.getAppString(R.string.user_unbind_fail),
                    StringUtils.getAppString(R.string.user_bind_phone_perform_this_operation),
                    new BindDialogManager.ButtonClickListener() {
                        @Override
                        public void onCancel() {
                            dialogManager.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            dialogManager.dismiss();
                            Intent intent = new Intent(AccoutSafeActivity.this, RegisterActivity.class);
                            intent.putExtra("type", 1);
                            startActivityForResult(intent, 100);
                        }
                    });
            return false;
        }
        return true;

    }

    /**
     * Channels 0, 1 and 2 select the Weixin, Weibo and QQ tip and stored entry. Any other value
     * gives an empty tip, and its confirm sends nothing.
     */
    private void unbindThirdParty(final int channel) {
        String tip = "";
        if (channel == 0) {
            tip = StringUtils.getAppString(R.string.user_unbind_phone_not_use_weixin_login);
        } else if (channel == 1) {
            tip = StringUtils.getAppString(R.string.user_unbind_phone_not_use_weibo_login);
        } else if (channel == 2) {
            tip = StringUtils.getAppString(R.string.user_unbind_phone_not_use_qq_login);
        }
        dialogManager.show(BindDialogManager.BindType.UnBind, tip, "", new BindDialogManager.ButtonClickListener() {

            @Override
            public void onCancel() {
                dialogManager.dismiss();
            }

            @Override
            public void onConfirm() {
                // The dialog has already dismissed itself before onConfirm runs. The request is
                // skipped when no entry is stored, and a successful unbind returns as a type 22
                // event.
                if (channel == 0) {
                    if (weixinBindInfo != null) {
                        UserHttpManager.getInstance().unbindAccount(weixinBindInfo.rid, weixinBindInfo.source, null);
                    }
                } else if (channel == 1) {
                    if (weiboBindInfo != null) {
                        UserHttpManager.getInstance().unbindAccount(weiboBindInfo.rid, weiboBindInfo.source, null);
                    }
                } else if (channel == 2) {
                    if (qqBindInfo != null) {
                        UserHttpManager.getInstance().unbindAccount(qqBindInfo.rid, qqBindInfo.source, null);
                    }
                }
            }
        });
    }

    /**
     * Receives the results of the AuthManager logins started in onClick.
     */
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthSuccess(String openid, String token,
                      AuthManager.AuthChannel channel) {
            if (isFinishing())
                return;
            String thirdPartyPlatform = "";
            // Maps the channel to the same source string that the bind events carry, so the type
            // 20 reply matches the right branch. Any other channel sends an empty platform.
            switch (channel) {
                case WEIBO:
                    thirdPartyPlatform = "sina";
                    break;
                case WEIXIN:
                    thirdPartyPlatform = "wx";
                    break;
                case QQ:
                    thirdPartyPlatform = "qq";
                    break;
                default:
                    break;
            }
            // Binds the account with the openid and token from the auth result; the reply is
            // handled as a type 20 event.
            UserHttpManager.getInstance().bindAccountWithCode(openid, thirdPartyPlatform, token, "", "", "", "", null);
        }

        @Override
        public void onAuthError(String errorCode, String errorStr,
                      AuthManager.AuthChannel channel) {
            if (isFinishing())
                return;
            hideLoading();
            // Only errorCode "503" shows its message to the user; all other auth errors fail
            // silently.
            if ("503".equals(errorCode)) {
                ToastUtils.showToastText(AccoutSafeActivity.this, errorStr);
            }

        }

        @Override
        public void onAuthCancel() {
            if (isFinishing())
                return;
            hideLoading();
        }
    };

    /**
     * Runs on the main thread because it touches views. bean.type selects the branch, and errno 0
     * marks success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing())
            return;

        switch (bean.type) {
            // Stores the server list and walks it once. Each sina, wx or qq entry sets its flag,
            // its stored entry, its name text and its button. A mobile entry sets mobile and
            // refreshes the phone row.
            case 21:
                hideLoading();
                if (bean.errno == 0) {
                    if (bean.binds != null) {
                        dataLoaded = true;
                        binds = bean.binds;
                        for (BindBean bind : binds) {
                            if ("sina".equals(bind.source)) {
                                weiboBound = true;
                                weiboBindInfo = bind;
                                if (bind != null && !TextUtils.isEmpty(bind.name)) {
                                    weiboText.setText(bind.name);
                                }
                                updateBindButton(wbBindText, true);
                            } else if ("wx".equals(bind.source)) {
                                weixinBound = true;
                                weixinBindInfo = bind;
                                if (bind != null && !TextUtils.isEmpty(bind.name)) {
                                    weixinText.setText(bind.name);
                                }
                                updateBindButton(wxBindText, true);
                            } else if ("qq".equals(bind.source)) {
                                qqBound = true;
                                qqBindInfo = bind;
                                if (bind != null && !TextUtils.isEmpty(bind.name)) {
                                    qqText.setText(bind.name);
                                }
                                updateBindButton(qqBindText, true);
                            } else if ("mobile".equals(bind.source)) {
                                mobileBindInfo = bind;
                                mobile = bind.rid;
                                // Strips the prefix returned by UserUtils.getInstance().getMbRegion() from the stored
                                // rid, so only the rest is shown and passed on. With a 3-character
                                // prefix, a 14-character rid leaves its last 11 characters.
                                if (!TextUtils.isEmpty(mobile) && mobile.startsWith(UserUtils.getInstance().getMbRegion())) {
                                    mobile = mobile.substring(UserUtils.getInstance().getMbRegion().length());
                                }
                                // refreshMobileBinding also writes the prefix-free number back
                                // into mobileBindInfo.rid.
                                refreshMobileBinding();
                            }
                        }
                    }
                } else {
                    // isDestroy comes from the base activity and stops the toast after the screen
                    // is torn down.
                    if (isDestroy)
                        return;
                    ToastUtils.showToastText(AccoutSafeActivity.this, getString(R.string.network_disabled_exit_retry));
                }
                break;
            case 20:
                // On success, the new binding is the first element of bean.binds, and it becomes
                // the platform's stored entry. All of bean.binds is appended to binds, so the
                // count used by checkCanUnbind includes it.
                if (bean.errno == 0) {
                    if ("wx".equals(bean.source)) {
                        weixinBound = true;
                        weixinBindInfo = bean.binds.get(0);
                        binds.addAll(bean.binds);
                        updateBindButton(wxBindText, true);
                    } else if ("sina".equals(bean.source)) {
                        weiboBound = true;
                        weiboBindInfo = bean.binds.get(0);
                        binds.addAll(bean.binds);
                        updateBindButton(wbBindText, true);
                    } else if ("qq".equals(bean.source)) {
                        qqBound = true;
                        qqBindInfo = bean.binds.get(0);
                        binds.addAll(bean.binds);
                        updateBindButton(qqBindText, true);
                    }
                } else if (bean.errno == 1115 || bean.errno == 1116 || bean.errno == 1117) {
                    if (isDestroy)
                        return;
                    // A BindFail dialog hides its ok button, so only onCancel can be reached.
                    dialogManager.show(BindDialogManager.BindType.BindFail,
                            getString(R.string.mobile_bind_fail_text),
                            bean.errmsg,
                            new BindDialogManager.ButtonClickListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                    dialogManager.dismiss();
                                }
                            });
                } else {
                    if (isDestroy)
                        return;
                    ToastUtils.showToastText(this, bean.errmsg);
                }
                break;
            case 22:
                // Clears the flag, removes the stored entry from binds by reference and resets the
                // button before showUnbindComplete reads the shorter list.
                if (bean.errno == 0) {
                    if ("wx".equals(bean.source)) {
                        weixinBound = false;
                        binds.remove(weixinBindInfo);
                        updateBindButton(wxBindText, false);
                    } else if ("sina".equals(bean.source)) {
                        weiboBound = false;
                        binds.remove(weiboBindInfo);
                        updateBindButton(wbBindText, false);
                    } else if ("qq".equals(bean.source)) {
                        qqBound = false;
                        binds.remove(qqBindInfo);
                        updateBindButton(qqBindText, false);
                    }
                    if (isDestroy)
                        return;
                    showUnbindComplete();
                } else {
                    if (isDestroy)
                        return;
                    ToastUtils.showToastText(AccoutSafeActivity.this, bean.errmsg);
                }
                break;
            // Event types 44 and 45 both close this screen.
            case 44:
                finish();
                break;
            case 45:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When a phone is known, this shows the masked number, the password row and its divider, the
     * safety center and bind_other_tip, and hides the bind button. Otherwise it hides those views
     * and shows the bind button with the bind look. Both event and activity results call it after
     * changing mobile.
     */
    private void refreshMobileBinding() {
        if (mobileBindInfo != null && !TextUtils.isEmpty(mobile)) {
            mobileBindInfo.rid = mobile;
            findViewById(R.id.modify_password_line).setVisibility(View.VISIBLE);
            modifyPasswordLayout.setVisibility(View.VISIBLE);
            bindPhoneNumText.setVisibility(View.VISIBLE);
            bindPhoneNumText.setText(Utils.maskMobile(mobile));
            bindPhoneNumText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
            bindPhoneNumText.setEnabled(true);
            // The same UserUtils.hasPass() check decides, in onClick, whether ModifyPwdActivity or
            // SetPwdActivity opens.
            if (UserUtils.hasPass()) {
                modifyTipText.setText(StringUtils.getAppString(R.string.user_modify_password));
                bindPhoneNumText.setVisibility(View.VISIBLE);
                bindPhoneText.setVisibility(View.GONE);
            } else {
                modifyTipText.setText(StringUtils.getAppString(R.string.user_set_login_password));
                bindPhoneNumText.setVisibility(View.VISIBLE);
                bindPhoneText.setVisibility(View.GONE);
            }
            accountSafeCenterView.setVisibility(View.VISIBLE);
            findViewById(R.id.bind_other_tip).setVisibility(View.VISIBLE);
        } else {
            updateBindButton(bindPhoneText, false);
            bindPhoneText.setText(StringUtils.getAppString(R.string.user_bind_text));
            bindPhoneText.setVisibility(View.VISIBLE);
            bindPhoneNumText.setVisibility(View.GONE);
            modifyPasswordLayout.setVisibility(View.GONE);
            findViewById(R.id.modify_password_line).setVisibility(View.GONE);
            accountSafeCenterView.setVisibility(View.GONE);
            findViewById(R.id.bind_other_tip).setVisibility(View.GONE);
        }
    }

    /**
     * 解绑成功，仅剩一种绑定方式时提示下次登录可使用的方式
     */
    private void showUnbindComplete() {
        // When more than one entry remains, no dialog is shown. An entry with an unknown source
        // passes a null message.
        if (binds.size() == 1) {
            BindBean bind = binds.get(0);
            String tips;
            if ("wx".equals(bind.source)) {
                tips = StringUtils.getAppString(R.string.user_next_time_login_use_weixin);
            } else if ("sina".equals(bind.source)) {
                tips = StringUtils.getAppString(R.string.user_next_time_login_use_weibo);
            } else if ("qq".equals(bind.source)) {
                tips = StringUtils.getAppString(R.string.user_next_time_login_use_qq);
            } else if ("mobile".equals(bind.source)) {
                tips = StringUtils.getAppString(R.string.user_next_time_login_use_phone);
            } else {
                tips = null;
            }

            // A UnBindSuc dialog hides its ok button, so onConfirm is never reached.
            dialogManager.show(BindDialogManager.BindType.UnBindSuc, StringUtils.getAppString(R.string.user_unbind_complete), tips, new BindDialogManager.ButtonClickListener() {

                @Override
                public void onCancel() {
                    dialogManager.dismiss();
                }

                @Override
                public void onConfirm() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes back from both phone binding and phone change. A "mobile" extra stores
        // the number and, when no phone entry exists, creates and appends one. For example,
        // binding a phone while only Weixin is bound grows binds from 1 to 2, so Weixin can then
        // be unbound.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("mobile")) {
                        mobile = data.getStringExtra("mobile");
                        if (mobileBindInfo == null) {
                            mobileBindInfo = new BindBean();
                            binds.add(mobileBindInfo);
                        }
                        mobileBindInfo.rid = mobile;
                        mobileBindInfo.source = "mobile";
                    }
                    // Runs even without a "mobile" extra, redrawing from the current state.
                    refreshMobileBinding();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshMobileBinding();
            }
        }
        // 第三方授权回调
        if (requestCode == Config.WEIBO_SDK_REQUEST_CODE) {
            getAuthManager().onWeiboActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 11101) {
            getAuthManager().onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that events no longer reach a destroyed activity; the guard matches the
        // one in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }


    private void placeholder() {
    }


    /**
     * Both loading helpers skip the work when the view was not found.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Monitor for getAuthManager. As an instance field it is initialised during construction,
     * before any method can use it.
     */
    private Object lock = new Object();
}
