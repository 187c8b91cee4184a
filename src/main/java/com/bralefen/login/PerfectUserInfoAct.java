package com.bralefen.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料: a user who has just registered sets a nickname, then goes on to the pending push target
 * (the home when there is none). Back skips it and keeps the nickname the server gave.
 */
public class PerfectUserInfoAct extends BaseActivityNew {

    private EditText nicknameEdit;
    private PushBeanNew pushBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_perfect_user_info;
    }

    @Override
    public void initView() {
        nicknameEdit = (EditText) findViewById(R.id.perfect_nickname_edit);
        findViewById(R.id.perfect_done_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push")) {
            pushBean = (PushBeanNew) getIntent().getExtras().getSerializable("push");
        }
        nicknameEdit.setText(UserUtilsLite.getNickname());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.perfect_done_btn) {
            String nickname = nicknameEdit.getText().toString().replace("\n", "").trim();
            if (!TextUtils.isEmpty(nickname) && !TextUtils.equals(nickname, UserUtilsLite.getNickname())) {
                JSONObject changes = new JSONObject();
                try {
                    changes.put("nickname", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserNetHelper.modifyUserInfo(changes.toString(), null);
            }
            goOn();
        }
    }

    @Override
    public void onBackPressed() {
        goOn();
    }

    private void goOn() {
        PushNotificationRouter.startPushActivity(this, pushBean);
        finishAct();
    }
}
