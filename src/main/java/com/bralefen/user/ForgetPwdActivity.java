package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.BaseBean;

/**
 * Resets a forgotten login password: an sms code goes to the mobile (given by the login screens in "mobile", with
 * its region in "mbregion" and "mbcode"), and the code with the new password is sent. On success the screen
 * returns RESULT_OK with the mobile, which the sms login screen waits for under request 100.
 */
public class ForgetPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String CODE_TYPE = "reset";

    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button getCodeButton;
    private Button confirmButton;
    private String mbRegion;
    private String mbCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        TopBarView topBar = (TopBarView) findViewById(R.id.topbar_view);
        topBar.titleView.setText(StringUtils.getString(R.string.user_forget_password));
        mobileEdit = (EditText) findViewById(R.id.mobile_et);
        codeEdit = (EditText) findViewById(R.id.sms_code_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
        }
        mbRegion = intent.getStringExtra("mbregion");
        mbCode = intent.getStringExtra("mbcode");
        EventAgentWrapper.onEvent(this, Events.ENTER_FORGET_PWD_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, getString(R.string.jw));
            return;
        }
        if (v == getCodeButton) {
            sendCode(mobile);
        } else if (v == confirmButton) {
            resetPassword(mobile);
        }
    }

    private void sendCode(String mobile) {
        getCodeButton.setEnabled(false);
        UserNetHelper.sendSmsCode(mobile, CODE_TYPE, mbRegion, mbCode, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                getCodeButton.setEnabled(true);
                ToastUtils.showToast(ForgetPwdActivity.this, getString(R.string.sms_code_send_ok_text));
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                getCodeButton.setEnabled(true);
                ToastUtils.showToast(ForgetPwdActivity.this, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
    }

    private void resetPassword(final String mobile) {
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(this, getString(R.string.title_fill_sms_code_text));
            return;
        }
        if (!ValidateUtils.isValidPassword(password)) {
            ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
            return;
        }
        confirmButton.setEnabled(false);
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.Login.resetPasswordUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                EventAgentWrapper.onEvent(ForgetPwdActivity.this, Events.RESET_PWD_SUCESS);
                Intent data = new Intent();
                data.putExtra("mobile", mobile);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                confirmButton.setEnabled(true);
                ToastUtils.showToast(ForgetPwdActivity.this, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
        request.addPostParameter("mobile", mobile);
        request.addPostParameter("mbregion", mbRegion);
        request.addPostParameter("mbcode", mbCode);
        request.addPostParameter("code", code);
        // Sent as its MD5, as the login and register screens send passwords.
        request.addPostParameter("password", MD5Util.md5String(password));
        HttpClient.enqueue(request);
    }
}
