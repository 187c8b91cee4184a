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
 * Changes the login password: the old one and a new one. Opened from account safety and after a
 * login with a weak password, whose caller waits for RESULT_OK. The "mobile" extra is the
 * account's number, sent along when given.
 */
public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private Button confirmButton;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        mobile = getIntent().getStringExtra("mobile");
        topBar = (TopBarView) findViewById(R.id.topbar_view);
        topBar.titleView.setText(StringUtils.getString(R.string.user_modify_password));
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_et);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_et);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        if (!ValidateUtils.isValidPassword(oldPassword) || !ValidateUtils.isValidPassword(newPassword)) {
            ToastUtils.showToast(this, getString(R.string.pwd_pattern_error_text));
            return;
        }
        confirmButton.setEnabled(false);
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.Login.modPasswordUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                UserUtils.setHasPass(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                confirmButton.setEnabled(true);
                ToastUtils.showToast(ModifyPwdActivity.this, UserNetHelper.getErrorMessage(errno, errmsg));
            }
        });
        // Both are sent as their MD5, as the login screen sends passwords.
        request.addPostParameter("oldpassword", MD5Util.md5String(oldPassword));
        request.addPostParameter("password", MD5Util.md5String(newPassword));
        if (mobile != null) {
            request.addPostParameter("mobile", mobile);
        }
        HttpClient.enqueue(request);
    }
}
