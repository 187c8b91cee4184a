/*
 * Runs the face-verification step for a name, ID and certify token passed in by AuthIdentityAct.
 * It shows a masked name and ID, and starts the ZIMFacade check when the start view is tapped. The
 * SDK's result code is then sent to the server, whose verify_status decides which of three panels
 * (start, success, failure) is shown. The outcome is kept in isVerifySuccess and returned to
 * AuthIdentityAct through finishAct.
 */
package com.bralefen.yuewan.minepage.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthIdentityStateAct extends BaseActivityNew {
    private String mName;
    private String mID;
    /**
     * Certify id from AuthIdentityAct. It is used both to start the SDK check and to query the
     * server for the result.
     */
    private String mVerifyToken;

    private TextView mInfo;
    private LinearLayout mVerifyStartLl;//未开始认证
    private LinearLayout mmVerifySuccessLl;//认证成功
    private LinearLayout mmVerifyFailLl;//认证失败

    /**
     * Becomes true only when the server answers errno 0 with verify_status 1. Error paths pass its
     * current value, not a fixed false.
     */
    private boolean isVerifySuccess = false;


    public AuthIdentityStateAct() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        // These extra keys must match the ones written in AuthIdentityAct.goAliYunAuth.
        mName = getIntent().getStringExtra("name");
        mID = getIntent().getStringExtra("ID");
        mVerifyToken = getIntent().getStringExtra("verifyToken");
        mInfo = (TextView) findViewById(R.id.cq);
        mVerifyStartLl = (LinearLayout) findViewById(R.id.cy);
        mmVerifySuccessLl = (LinearLayout) findViewById(R.id.cA);
        mmVerifyFailLl = (LinearLayout) findViewById(R.id.cp);
        findViewById(R.id.cz).setOnClickListener(this);
    }

    @Override
    public void initData() {
        mTitleTv.setText(getString(R.string.ay));
        // Keeps the first and last characters and stars the rest. For example,
        // "123456789012345678" becomes "1", then 16 stars, then "8".
        String strFirst = idMask(mID, 1, 1);
        if (mName.length() >1){
            String strLast = mName.replaceAll("([\\u4e00-\\u9fa5]{1})(.*)","$1"+createAsterisk(mName.length()-1));
            mInfo.setText(strLast + "   " + strFirst);
        }else {
            mInfo.setText(mName+ "   " + strFirst);
        }
    }



    @Override
    public void finishAct() {
        Intent intent = new Intent();
        intent.putExtra(AuthIdentityAct.IS_VERIFY_SUCCESS, isVerifySuccess);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cz:
                startVerifyNew();
                break;

        }
    }

    private void startVerifyNew() {

        ZIMFacade zimFacade = ZIMFacadeBuilder.create(this);
        HashMap<String, String> extParams = new HashMap<String, String>();
        // This extra parameter asks the SDK to run in portrait.
        extParams.put("ext_params_key_screen_orientation", "ext_params_val_screen_port");  // 竖屏
        // The SDK's code is not judged here. It is logged with the token and forwarded as a
        // string, and the server's answer decides the panel.
        zimFacade.verify(mVerifyToken, true, extParams, new ZIMCallback() {
            @Override
            public boolean response(ZIMResponse response) {
                HLog.log("aliyun_auth", "ali--auth--result--code："+String.valueOf(response.code)+"--verifyToken--"+mVerifyToken);
                        getVerifyResultNew(String.valueOf(response.code));
                return true;
            }
        });
    }

    /**
     * errno 0 reads verify_status with optInt, so a missing key gives 0 and shows the failure
     * panel. A non-zero errno shows the panel for the current flag and also toasts the server
     * message. A JSON parse error shows failure with a fixed message and logs the raw data.
     */
    private void getVerifyResultNew(String code) {
        showLoading();
        HttpNetHelper.authResultQuery(mVerifyToken, code, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean result) {
                dismissLoading();
                try {
                    if (result.errno == 0) {
                        JSONObject jsonData = new JSONObject(result.data);
                        isVerifySuccess = jsonData.optInt("verify_status") == 1;
                        showVerifyResultView(isVerifySuccess, result.errmsg);
                    } else {
                        showVerifyResultView(isVerifySuccess, result.errmsg);
                        ToastUtils.showToastText(AuthIdentityStateAct.this, result.errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showVerifyResultView(isVerifySuccess, "认证失败");
                    HLog.log("aliyun_auth", "server--auth--json_erro"+result.data);
                }

            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errMsg, BaseBean respObj) {
                dismissLoading();
                showVerifyResultView(isVerifySuccess, respObj.errmsg);
                ToastUtils.showToastText(AuthIdentityStateAct.this, errMsg);

            }

            @Override
            public void onAsyncResponse(BaseBean ret) {

            }
        });

    }

    /**
     * Shows exactly one of the three panels. Success also records a statistics event, and failure
     * toasts the given message. It dismisses loading itself, so it is safe to call from any
     * response path.
     */
    private void showVerifyResultView(boolean isSuccess, String result) {
        dismissLoading();
        if (isSuccess) {
            EventAgentWrapper.onEvent(this, "pelmevio_realCheck_reSucc");
            //认证成功
            mVerifyStartLl.setVisibility(View.GONE);
            mmVerifySuccessLl.setVisibility(View.VISIBLE);
            mmVerifyFailLl.setVisibility(View.GONE);
        } else {
            //认证失败
            mVerifyStartLl.setVisibility(View.GONE);
            mmVerifySuccessLl.setVisibility(View.GONE);
            mmVerifyFailLl.setVisibility(View.VISIBLE);
            ToastUtils.showToastText(this, result);
        }
    }

    /**
     * Returns null when the input is empty, when front plus end exceeds its length, or when either
     * length is negative. The pattern needs at least one word character between the kept ends, so
     * with len equal to front plus end, for example "ab" with 1 and 1, nothing matches and the
     * input comes back unchanged. Each match gets len minus cutLen stars.
     */
    public static String idMask(String idNo, int frontLen, int endLen) {

        if (TextUtils.isEmpty(idNo)) {
            return null;
        }
        int len = idNo.length();
        int cutLen = frontLen + endLen;
        if (cutLen > len) {
            return null;
        }
        if (frontLen < 0 || endLen < 0) {
            return null;
        }

        int difCount = len - cutLen;
        StringBuffer difStrBuff = new StringBuffer();
        for (int i = 0; i < difCount; i++) {
            difStrBuff.append("*");
        }
        String regStr = "(\\w{" + String.valueOf(frontLen) + "})(\\w+)(\\w{" + String.valueOf(endLen) + "})";
        String replacementStr = "$1" + difStrBuff + "$3";

        idNo = idNo.replaceAll(regStr, replacementStr);

        return idNo;

    }

    /**
     * Returns star asterisks; zero or a negative count gives an empty string.
     */
    public String createAsterisk(int star) {
        StringBuffer starBuf = new StringBuffer();
        for (int i = 0; i < star; i++) {
            starBuf.append("*");
        }
        return starBuf.toString();
    }


    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac;
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.minepage.auth.AuthIdentityStateAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
