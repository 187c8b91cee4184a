package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signature (自我介绍). Saving sends it as a profile change; the type 6 reply stores it
 * locally and closes with RESULT_OK, so the caller reads it back from UserUtils.
 */
public class ModifyUserSignActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText signEdit;
    private String pendingSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        setContentView(R.layout.activity_modify_user_sign);
        signEdit = (EditText) findViewById(R.id.modify_sign_edit);
        signEdit.setText(UserUtilsLite.getSignature());
        findViewById(R.id.modify_sign_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        pendingSign = signEdit.getText().toString().replace("\n", "");
        JSONObject changes = new JSONObject();
        try {
            changes.put("signature", pendingSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserNetHelper.modifyUserInfo(changes.toString(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (isFinishing() || event.type != 6 || pendingSign == null) {
            return;
        }
        if (event.errno == 0) {
            UserUtils.setSignature(pendingSign);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showToastText(this, event.errmsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
    }
}
