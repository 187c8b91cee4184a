/*
 * Warning screen between SuspendTipActivity and SuspendActivity: its button opens SuspendActivity
 * in freeze mode, forwarding the "mobile" extra only when non-empty. It stays registered on the
 * event bus for its lifetime and finishes on a UserBean of type 44, which SuspendActivity posts
 * after a confirmed freeze.
 */
package com.bralefen.user.safety;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 冻结账号之前警告的页面
 */
public class SuspendWarningActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView topBarView;

    private String mobile;

    private Button suspendButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_suspend_account:// 点击冻结按钮，跳转到冻结界面
                Intent intent = new Intent(SuspendWarningActivity.this, SuspendActivity.class);
                // "freeze" makes SuspendActivity show the freeze button and require only mobile
                // and code.
                intent.putExtra("status", "freeze");
                // An empty number is not forwarded, so SuspendActivity's getStringExtra("mobile")
                // returns null.
                if (!TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile", mobile);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().register(this);
        }
        setContentView(R.layout.activity_warning_suspend_account);
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getRegisterBus().isRegistered(this)) {
            EventBusManager.getInstance().getRegisterBus().unregister(this);
        }
    }

    private void initViews() {
        topBarView = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBarView.titleView.setText(StringUtils.getString(R.string.user_freeze_account));
        suspendButton = (Button) findViewById(R.id.btn_suspend_account);
        suspendButton.setOnClickListener(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        int type = userBean.type;
        switch (type) {
            // Other event types are ignored; type 44 closes this screen after the freeze
            // succeeded.
            case 44: {
                //冻结成功，则退出该界面
                finish();
            }
            break;
        }
    }

}
