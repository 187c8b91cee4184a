/*
 * Lets the user edit an order remark and hands it back to the caller. initData prefills the editor
 * from the REMAEK_STR extra. The click handler returns the typed text with RESULT_OK under
 * PlaceOrderPayAct's remark key and then finishes. Back navigation through finishAct asks for
 * confirmation only when text has been typed, and that path finishes without a result.
 */
package com.bralefen.yuewan.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.statistics.EventAgentWrapper;

public class PlaceOrderRemaksAct extends BaseActivityNew {
    private EditText mEditText;
    /**
     * Extra key for the remark passed in to prefill the editor.
     */
    public static final String REMAEK_STR = "remark_id";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onResume", false);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        mTitleTv.setText(getString(R.string.mh));
        mRightTv.setText(getString(R.string.mg));
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.Fr);
    }

    @Override
    public void initData() {
        String remark = getIntent().getStringExtra(REMAEK_STR);
        if (!TextUtils.isEmpty(remark)) {
            mEditText.setText(remark);
            // Puts the cursor after the prefilled text.
            mEditText.setSelection(remark.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Tg:
                Intent intent = new Intent();
                // The text is returned even when empty, and the pay screen then keeps its previous
                // remark.
                intent.putExtra(PlaceOrderPayAct.PACLE_ORDER_REMARKS, mEditText.getText().toString() + "");
                setResult(RESULT_OK, intent);
                EventAgentWrapper.onEvent(this, "place_order_remark_finish");
                finish();
                break;

        }
    }

    @Override
    public void finishAct() {
        // Leaving this way never sets a result, so the pay screen gets no RESULT_OK and keeps its
        // remark; with nothing typed the screen simply closes.
        if (!TextUtils.isEmpty(mEditText.getText().toString())) {//备注不为空，提示信息
            onCancelPayTip();
        }else {
            finish();
        }
    }

    /**
     * 按钮提示,支付，取消支付提示，
     */
    private void onCancelPayTip() {
        // Confirming finishes without returning the text; the cancel callback does nothing, so the
        // user stays in the editor.
        CustomDialogNew cdn = new CustomDialogNew(this);
        cdn.setTitleText("");
        String messageText = getString(R.string.mk);
        cdn.setMessageText(messageText);


        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {
            }
        });
        cdn.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.aP;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.homepage.activity.PlaceOrderRemaksAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
