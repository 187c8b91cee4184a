/*
 * Collects a real name and an ID number, asks the server for a certify id, and hands both to
 * AuthIdentityStateAct for face verification. Two text watchers keep mName and mID in step with
 * the inputs and enable the submit button only while both are valid. A submit click validates
 * again, then getCertifyId sends the inputs along with the face SDK's device meta infos. On a
 * usable reply, goAliYunAuth starts the state screen for a result, and onActivityResult closes
 * this screen only when that result reports success. initData relies on the views bound in
 * initView.
 */
package com.bralefen.yuewan.minepage.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.face.api.ZIMFacade;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This path string is repeated in startToActivity, so the two must be changed together.
 */
@Route(path = "/activity/auth_identity")
public class AuthIdentityAct extends BaseActivityNew
        implements View.OnFocusChangeListener {
    private EditText mInputNameEt;
    private EditText mIdNumberEt;
    private TextView mSureSubmitTv;

    /**
     * Trimmed copies of the two inputs written by the text watchers. They stay null until the user
     * first edits each field.
     */
    private String mName;
    private String mID;
    /**
     * Extra key shared with AuthIdentityStateAct.finishAct, which writes the boolean outcome that
     * onActivityResult reads back.
     */
    public static String IS_VERIFY_SUCCESS="isVerifySuccess";

    private TextView mErroTipTv;
    private LinearLayout mInputInfoLl;
    private ConstraintLayout mShowTipCl;

    public AuthIdentityAct() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        mInputNameEt = (EditText) findViewById(R.id.cs);
        mIdNumberEt = (EditText) findViewById(R.id.ct);
        mSureSubmitTv = (TextView) findViewById(R.id.cB);
        mErroTipTv = (TextView) findViewById(R.id.co);
        mInputInfoLl = (LinearLayout) findViewById(R.id.cr);
        mShowTipCl = (ConstraintLayout) findViewById(R.id.cw);
        // This view has no field; its click is matched by id in onClick to close the tip panel.
        findViewById(R.id.cx).setOnClickListener(this);
    }

    /**
     * ZIMFacade.install runs before anything else here because getCertifyId later calls
     * ZIMFacade.getMetaInfos on this context.
     */
    @Override
    public void initData() {
        //初始化阿里云相关设置
        ZIMFacade.install(this);

        mTitleTv.setText(getString(R.string.ay));

        mInputNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Trimming means whitespace-only input counts as empty, so the button stays
                // disabled.
                mName = text.toString().trim();
                changeNextBtnEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mIdNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // mID is stored trimmed, so the 15/18 length rule counts only the inner
                // characters, for example "  123456789012345 " counts as 15.
                mID = text.toString().trim();
                changeNextBtnEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The submit button and the tip-close view both route into this activity's onClick.
        mSureSubmitTv.setOnClickListener(this);

        //焦点改变监听
        mInputNameEt.setOnFocusChangeListener(this);
        // Both inputs share onFocusChange, so either one hides the keyboard when it loses focus.
        mIdNumberEt.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cx:
                // Closing the tip swaps the panels: the tip is hidden and the input form is shown.
                mShowTipCl.setVisibility(View.INVISIBLE);
                mInputInfoLl.setVisibility(View.VISIBLE);
                break;

            case R.id.cB:
                // The checks run in order: an empty name shows a toast, a length other than 15 or
                // 18 shows the inline error, for example 17 characters. Otherwise the error is
                // hidden and the certify request starts. This repeats the button-enable rule as a
                // second gate.
                if (TextUtils.isEmpty(mName)) {
                    ToastUtils.showToastRes(this, R.string.ax);
                } else if (mID.length() != 15 && mID.length() != 18) {
                    mErroTipTv.setVisibility(View.VISIBLE);
                } else {
                    mErroTipTv.setVisibility(View.INVISIBLE);
                    getCertifyId();
                }

                break;

            default:
                break;
        }
    }


    /**
     * Shows loading, then posts name, ID and meta infos. On errno 0 it parses result.data as JSON
     * and passes certify_id on. Any other errno toasts the server message. Loading is dismissed
     * before parsing, so a malformed body or a missing key, which is only printed, never leaves
     * the spinner up.
     */
    private void getCertifyId() {
        showLoading();
        HttpNetHelper.getCertifyId(mName, mID, ZIMFacade.getMetaInfos(this), new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean result) {
                dismissLoading();
                try {
                    if (result.errno == 0) {
                        JSONObject jsonData = new JSONObject(result.data);
                        String certifyId = jsonData.getString("certify_id");
                        goAliYunAuth(certifyId);
                    } else {
                        ToastUtils.showToastText(AuthIdentityAct.this, result.errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Transport or server failure only dismisses loading and toasts the message. The user
            // stays on the form and can resubmit.
            @Override
            public void onFailure(HttpError error, int errorNo, String errMsg, BaseBean respObj) {
                dismissLoading();
                ToastUtils.showToastText(AuthIdentityAct.this, errMsg);
            }

            @Override
            public void onAsyncResponse(BaseBean ret) {

            }
        });
    }

    /**
     * Starts the state screen only when name, ID and certify id are all non-empty; otherwise
     * nothing happens and no message is shown. Request code 1 is the one onActivityResult checks.
     */
    private void goAliYunAuth(String certifyId) {
        if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mID) && !TextUtils.isEmpty(certifyId)) {
            Intent intent = new Intent(AuthIdentityAct.this, AuthIdentityStateAct.class);
            intent.putExtra("name", mName);
            intent.putExtra("ID", mID);
            intent.putExtra("verifyToken", certifyId);

            startActivityForResult(intent,1);
        }

    }

    /**
     * Same length rule as the submit check: an 18-character ID with a name enables the button,
     * while 16 characters or an empty name disables it.
     */
    private void changeNextBtnEnabled() {
        if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mID) && (mID.length() == 15 || mID.length() == 18)) {
            mSureSubmitTv.setEnabled(true);
        } else {
            mSureSubmitTv.setEnabled(false);
        }
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ab;
    }

    /**
     * Static entry point that opens this screen through ARouter using the route path declared
     * above.
     */
    public static void startToActivity() {
        ARouter.getInstance().build("/activity/auth_identity").navigation();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AuthIdentityStateAct always returns RESULT_OK, so the boolean extra alone decides. False
        // keeps this form open so the user can try again.
        if (resultCode==Activity.RESULT_OK&&requestCode==1){
            boolean b= data.getBooleanExtra(IS_VERIFY_SUCCESS,false);
            if (b){
                finish();
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss hides the keyboard; HIDE_NOT_ALWAYS leaves it up if it was shown
        // explicitly.
        if (!hasFocus) {
            //只有失去焦点的时候才隐藏键盘
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
