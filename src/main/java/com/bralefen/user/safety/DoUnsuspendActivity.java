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
 * Shows the self-unfreeze screen, whose button opens SuspendActivity with status "unfreeze" and
 * with the "mobile" extra when one was passed in. Like the safety centre, it registers with the
 * EventBus in onCreate, unregisters in onDestroy and finishes when a UserBean event of type 45
 * arrives. Unlike the safety centre, it does not finish on type 44.
 */
public class DoUnsuspendActivity extends BaseActivity implements View.OnClickListener {
    private String mobile;

    private TopBarView topBar;
    private Button unsuspendButton;

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        switch(vid){
            case R.id.btn_unsuspend_account:
                Intent intent=new Intent(this,SuspendActivity.class);
                // The "unfreeze" status sets SuspendActivity's mode for this flow.
                intent.putExtra("status","unfreeze");
                if(!TextUtils.isEmpty(mobile)){
                    intent.putExtra("mobile",mobile);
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
        // Guarded so that a second registration of the same instance is skipped.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.activity_do_unsuspend_account);
        mobile=getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initViews(){
        topBar=(TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.user_self_unfreeze,new Object[0]));
        unsuspendButton=(Button)findViewById(R.id.btn_unsuspend_account);
        unsuspendButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Only type 45 closes this screen; type 44 leaves it open.
        switch (event.type) {
            case 45:
                finish();
                break;
        }
    }
}
