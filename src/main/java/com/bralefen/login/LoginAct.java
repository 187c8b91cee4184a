package com.bralefen.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.app.Fragment;

import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.login.fragment.LoginPswFra;
import com.bralefen.login.fragment.LoginSmsFra;
import com.bralefen.push.notification.PushBeanNew;

/**
 * Phone number login: the SMS code form first, the password form on request. The number typed in
 * one form is carried to the other.
 */
public class LoginAct extends BaseActivityNew implements LoginSmsFra.OnLoginListener {

    private String phoneNumber;
    private String areaCode;
    private String areaName;
    private PushBeanNew pushBean;

    public static void startPhoneLogin(Context context, String phoneNumber, String areaCode, String areaName, PushBeanNew pushBean) {
        Intent intent = new Intent(context, LoginAct.class);
        intent.putExtra("phonenum", phoneNumber);
        intent.putExtra("mbcode", areaCode);
        intent.putExtra("mbregion", areaName);
        if (pushBean != null) {
            intent.putExtra("push", pushBean);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public void initView() {
        phoneNumber = getIntent().getStringExtra("phonenum");
        areaCode = getIntent().getStringExtra("mbcode");
        areaName = getIntent().getStringExtra("mbregion");
        pushBean = (PushBeanNew) getIntent().getSerializableExtra("push");
    }

    @Override
    public void initData() {
        showForm(new LoginSmsFra(), LoginSmsFra.FRAGMENT_TAG);
    }

    private void showForm(Fragment fragment, String tag) {
        Bundle args = new Bundle();
        args.putString("phonenum", phoneNumber);
        args.putString("mbcode", areaCode);
        args.putString("mbregion", areaName);
        if (pushBean != null) {
            args.putSerializable("push", pushBean);
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onPhoneChanged(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * From the password form: back to the SMS code form.
     */
    @Override
    public void onPasswordLoginClick() {
        showForm(new LoginSmsFra(), LoginSmsFra.FRAGMENT_TAG);
    }

    @Override
    public void onCloseClick() {
        finish();
    }

    @Override
    public void onSwitchLoginClick() {
        showForm(new LoginPswFra(), LoginPswFra.loginPswFraTag);
    }
}
