package com.bralefen.user;

import android.os.Bundle;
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
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ValidateUtils;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.BaseBean;

/**
 * Sets a login password for an account that has none. On success the account is marked as having
 * a password and the screen returns RESULT_OK, which callers wait for under request 101.
 */
public class SetPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private EditText passwordEdit;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        topBar = (TopBarView) findViewById(R.id.topbar_view);
        topBar.titleView.setText(StringUtils.getString(R.string.user_set_login_password));
        passwordEdit = (EditText) findViewById(R.id.password_et);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString();
        if (!ValidateUtils.isValidPassword(password)) {
            ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
            return;
        }
        confirmButton.setEnabled(false);
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.Login.setPasswordUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                UserUtils.setHasPass(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                confirmButton.setEnabled(true);
                ToastUtils.showToast(SetPwdActivity.this, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
        // Sent as its MD5, as the login and register screens send passwords.
        request.addPostParameter("password", MD5Util.md5String(password));
        HttpClient.enqueue(request);
    }
}
