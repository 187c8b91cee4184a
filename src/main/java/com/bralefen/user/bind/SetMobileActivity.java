/*
 * Shows the account's settings rows: the bound mobile number, a set-or-modify password entry, the
 * blacklist link and an account deletion check. onCreate sets up the views and calls loadBindInfo.
 * Its result arrives later as a type-21 UserBean on the EventBus, and the handler takes the bind
 * entry whose source is mobile to fill mobileBind, mobile and realMobile. Those fields are shared
 * with the mobile row's click handler and with onActivityResult, which updates them when
 * BindMobileActivity returns a number. The deletion check calls HttpNetHelper.userDestroyCheck and
 * ends in LogoffNoticeActivity, a toast or a CenterDialog.
 */
package com.bralefen.user.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.blacklist.ActivityBlackList;
import com.bralefen.logoff.LogoffNoticeActivity;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.ModifyPwdActivity;
import com.bralefen.user.SetPwdActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.yuewan.bean.UserDestroyCheckBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.dialog.CenterDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetMobileActivity extends BaseFragmentActivity {
    private TopBarView topBar;

    private FrameLayout contentContainer;
    private LinearLayout contentLayout;
    private View loadingView;
    private TextView mobileText;

    private PlaceHolderView errorView;
    /**
     * Each successful load replaces this list with the server's list. A number bound on this
     * screen is appended in onActivityResult when no mobile entry existed.
     */
    private ArrayList<BindBean> bindList = new ArrayList<BindBean>();
    private RelativeLayout blacklistItem;
    private RelativeLayout passwordItem;
    private TextView passwordText;

    /**
     * mobile is the display form: when loaded from the server, the account's mb code prefix is
     * stripped. realMobile keeps the rid as received and is passed on when changing the number.
     * mobileBind stays null until a mobile entry is loaded or a bind result returns.
     */
    private String mobile = "";
    private String realMobile = "";
    private BindBean mobileBind;

    /**
     * The dialog is cached across calls. The confirm button clears this field, so the next failed
     * check builds a new dialog with its own content.
     */
    private CenterDialog destroyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set_mobile);

        // The guard avoids a second EventBus registration, which EventBus rejects with an
        // exception. onDestroy unregisters.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initTopBar();
        bindViews();
        // Must run after bindViews, because it adds the placeholder into contentContainer.
        initErrorView();
        loadBindInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the mobile row's request code. The returned number is stored without prefix
        // stripping. A BindBean is created and appended when none existed, so later clicks with a
        // non-empty number take the change branch.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("mobile")) {
                    mobile = data.getStringExtra("mobile");
                    realMobile = mobile;
                    if (mobileBind == null) {
                        mobileBind = new BindBean();
                        bindList.add(mobileBind);
                    }
                    mobileBind.rid = mobile;
                    mobileBind.source = "mobile";
                    if (!TextUtils.isEmpty(mobile)) {
                        UserUtils.setPhoneNumber(mobile);
                    }
                }
                refreshMobileText();
            }
        } else if (requestCode == 101) {
            // 101 is the request code for SetPwdActivity. Afterwards the label switches between
            // set and modify according to UserUtils.hasPass.
            if (resultCode == Activity.RESULT_OK) {
                refreshPasswordText();
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPasswordText();
            }
        }
    }

    private void bindViews() {
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        loadingView = findViewById(R.id.loading_view);

        mobileText = (TextView) findViewById(R.id.tv_mobile);
        findViewById(R.id.mobile_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no mobile entry or an empty number, the user binds a fresh number.
                // Otherwise the same screen opens in change mode with realMobile, the unstripped
                // number. Both paths use request 100.
                if (mobileBind == null || TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(SetMobileActivity.this, BindMobileActivity.class);
                    intent.putExtra("hide", "true");
                    startActivityForResult(intent, 100);
                } else if (!TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(SetMobileActivity.this, BindMobileActivity.class);
                    intent.putExtra("hide", "true");
                    intent.putExtra("bind_mobile_from_change", true);
                    intent.putExtra("bind_mobile_real_num", realMobile);
                    startActivityForResult(intent, 100);
                }
            }
        });

        blacklistItem = (RelativeLayout) findViewById(R.id.blacklist_item);
        blacklistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SetMobileActivity.this, ActivityBlackList.class));
            }
        });

        passwordItem = (RelativeLayout) findViewById(R.id.password_item);
        passwordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing password is changed without waiting for a result. Setting a first
                // password uses request 101, so the label can refresh afterwards.
                if (UserUtils.hasPass()) {
                    startActivity(new Intent(SetMobileActivity.this, ModifyPwdActivity.class));
                } else {
                    Intent intent = new Intent(SetMobileActivity.this, SetPwdActivity.class);
                    startActivityForResult(intent, 101);
                }
            }
        });
        passwordText = (TextView) findViewById(R.id.tv_password);


        findViewById(R.id.account_destroy_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAccountDestroy();
            }
        });
        // Runs once the views are bound, so the label matches hasPass before any load finishes.
        refreshPasswordText();
    }

    private void refreshPasswordText() {
        passwordText.setText(getString(UserUtils.hasPass() ? R.string.password_modify : R.string.password_set));
    }

    private void initErrorView() {
        // The placeholder is inserted at index 0 of contentContainer and starts hidden. It becomes
        // visible only when a bind load fails, and its retry control calls loadBindInfo again.
        errorView = PlaceHolderView.createErrorView(this);
        errorView.getRetry().setVisibility(View.VISIBLE);
        errorView.getRetry().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBindInfo();
            }
        });
        contentContainer.addView(errorView, 0);
        ViewUtils.setGone(errorView);
    }

    private void initTopBar() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.mCenter.setText(getResources().getString(R.string.set_mobile_title));
    }

    private void loadBindInfo() {
        // The type-21 handler hides the loading view again on both success and failure.
        ViewUtils.setVisible(loadingView);
        UserHttpManager.getInstance().getBinds(null);
    }

    private void refreshMobileText() {
        // When there is no mobile entry or the number is empty, the row shows the placeholder
        // label. Otherwise it shows the number through Utils.maskMobile in a darker colour.
        if (mobileBind == null || TextUtils.isEmpty(mobile)) {
            mobileText.setEnabled(true);
            mobileText.setText("未绑定");
            mobileText.setTextColor(Color.parseColor("#6D6D6D"));
        } else {
            mobileText.setEnabled(true);
            mobileText.setText(Utils.maskMobile(mobile));
            mobileText.setTextColor(Color.parseColor("#333333"));

        }
    }

    public void checkAccountDestroy() {
        // onAsyncResponse does nothing. onResponse and onFailure pass their results to the two
        // handlers below.
        HttpNetHelper.userDestroyCheck(new ModelRequestListener<UserDestroyCheckBean>() {
            @Override
            public void onAsyncResponse(UserDestroyCheckBean userDestroyCheckBean) {

            }

            @Override
            public void onResponse(UserDestroyCheckBean bean) {
                handleDestroyCheckSuccess(bean);
            }

            @Override
            public void onFailure(HttpError error, int errorno, String message,
                                  UserDestroyCheckBean data) {
                handleDestroyCheckFailure(error, errorno, message, data);
            }
        });
    }

    private void handleDestroyCheckSuccess(UserDestroyCheckBean checkBean) {
        // A null bean is ignored. errno 0 opens LogoffNoticeActivity, and any other value shows
        // the server errmsg.
        if (null != checkBean) {
            if (checkBean.errno == 0) {
                Intent intent = new Intent(SetMobileActivity.this, LogoffNoticeActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showToast(SetMobileActivity.this, checkBean.errmsg, false);
            }
        }
    }

    private void handleDestroyCheckFailure(HttpError error, int errorno, String message, UserDestroyCheckBean checkBean) {
        // Only a body with errno 1190 or 1191 opens the dialog. Any other errno, or a missing
        // body, shows the failure message as a toast.
        if (checkBean != null) {
            if (checkBean.errno == 1191 || checkBean.errno == 1190) {
                showDestroyDialog(checkBean);
            } else {
                ToastUtils.showToast(SetMobileActivity.this, message, false);
            }
        } else {
            ToastUtils.showToast(SetMobileActivity.this, message, false);
        }
    }

    private void showDestroyDialog(final UserDestroyCheckBean check) {
        // The layout is chosen once, when the dialog is built: 1191 uses the title layout and 1190
        // the footnote layout. While a dialog is still cached, a new call just shows it again with
        // the check it captured first.
        if (destroyDialog == null) {
            destroyDialog = CenterDialog.create(getSupportFragmentManager());
            destroyDialog.setCancelOutside(false);
            if (check.errno == 1191) {
                destroyDialog.setLayoutRes(R.layout.dialog_destroy_check_title);
            } else if (check.errno == 1190) {
                destroyDialog.setLayoutRes(R.layout.dialog_destroy_check_footnote);
            }
            destroyDialog.setViewListener(new CenterDialog.ViewListener() {
                @Override
                public void bindView(View view) {
                    // For 1190 the footnote view is made visible with check.footnote. For 1191 the
                    // title is hidden when empty. The content text is set in both cases.
                    if (check.errno == 1190) {
                        TextView footnoteTV = (TextView) view.findViewById(R.id.dialog_footnote);
                        footnoteTV.setVisibility(View.VISIBLE);
                        footnoteTV.setText(check.footnote);
                    } else if (check.errno == 1191) {
                        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
                        if (TextUtils.isEmpty(check.title)) {
                            tvTitle.setVisibility(View.GONE);
                        } else {
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setText(check.title);
                        }
                    }
                    final TextView tv = (TextView) view.findViewById(R.id.dialog_content);
                    tv.setText(check.content);
                    view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the reference makes the next showDestroyDialog build a
                            // fresh dialog for its own check.
                            destroyDialog.dismiss();
                            destroyDialog = null;
                        }
                    });
                }
            });
        }
        destroyDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserBean bean) {
        // Events that arrive after finish has been called are ignored, so a closing screen's views
        // are left alone.
        if (isFinishing()) {
            return;
        }
        switch (bean.type) {
            case 21:
                ViewUtils.setVisible(contentLayout);
                ViewUtils.setGone(loadingView);
                ViewUtils.setGone(errorView);
                if (bean.errno == 0) {
                    // Every entry with source mobile overwrites the fields, so with several such
                    // entries the last one wins. With none, the previous values remain. For
                    // example, rid "+15551234" with mb code "+1" keeps realMobile "+15551234" and
                    // sets mobile to "5551234".
                    if (bean.binds != null) {
                        bindList = bean.binds;
                        for (BindBean b : bindList) {
                            if ("mobile".equals(b.source)) {
                                mobileBind = b;
                                mobile = b.rid;
                                if (!TextUtils.isEmpty(mobile)) {
                                    UserUtils.setPhoneNumber(mobile);
                                }
                                realMobile = b.rid;
                                if (!TextUtils.isEmpty(mobile)) {
                                    if (mobile.startsWith(UserUtils.getInstance().getMbCode())) {
                                        mobile = mobile.substring(UserUtils.getInstance().getMbCode().length());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // When the inherited isStop flag is set, a failure exits here. That skips the
                    // error view, the toast and refreshMobileText, although the content was
                    // already made visible above.
                    if (isStop) {
                        break;
                    }
                    ViewUtils.setVisible(errorView);
                    ViewUtils.setGone(contentLayout);
                    ToastUtils.showShortToast(SetMobileActivity.this, getString(R.string.load_bind_info_failed));
                }
                // Runs after every success and after each failure that did not exit early, so the
                // row reflects the loaded or unchanged fields.
                refreshMobileText();
                break;
            default:
                break;
        }
    }
}
