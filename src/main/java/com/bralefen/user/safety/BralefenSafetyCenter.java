/*
 * Shows the safety centre menu with two rows: one opens SuspendTipActivity, the other opens
 * DoUnsuspendActivity, and each passes on the "mobile" extra when it is non-empty. The screen
 * registers with the app's EventBus in onCreate and unregisters in onDestroy. While registered, it
 * finishes itself when a UserBean event with type 44 or 45 arrives on the main thread.
 */
package com.bralefen.user.safety;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BralefenSafetyCenter extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private RelativeLayout suspendLayout,unsuspendLayout;
    /**
     * Taken from the intent in onCreate; it may be null, which is why each click checks it before
     * passing it on.
     */
    private String mobile;

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        switch(vid){
            case R.id.layout_suspend_accout:
                Intent intent=new Intent(this,SuspendTipActivity.class);
                // When the number is empty, the extra is left out rather than forwarded as null or
                // an empty string.
                if(!TextUtils.isEmpty(mobile)){
                    intent.putExtra("mobile",mobile);
                }
                startActivity(intent);
                break;
            case R.id.layout_unsuspend_accout:
                intent=new Intent(this,DoUnsuspendActivity.class);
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
        // The isRegistered check stops a second register call on the same instance, which EventBus
        // would reject.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.activity_bralefen_safety_center);
        mobile=getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initViews(){
        topBar=(TopBarView)findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.user_bralefen_safe_center,new Object[0]));
        suspendLayout=(RelativeLayout)findViewById(R.id.layout_suspend_accout);
        suspendLayout.setOnClickListener(this);
        unsuspendLayout=(RelativeLayout)findViewById(R.id.layout_unsuspend_accout);
        unsuspendLayout.setOnClickListener(this);
    }

    //==========Eventbus相关===========
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Types 44 and 45 both close this screen; any other type is ignored.
        switch (event.type) {
            case 44:
                finish();
                break;
            case 45:
                finish();
                break;
        }
    }
}
