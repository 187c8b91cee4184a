/*
 * Shows a warning message passed in as a WarningPopBean parcelable extra, in a dialog-styled
 * activity that ignores the back key and closes only through its button. initView finds the text
 * view and wires the button; initData then copies the bean's text into the view, so it depends on
 * initView having run.
 */
package com.bralefen.yuewan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.push.bean.WarningPopBean;

public class WarningTipDialog extends BaseActivityNew {


    /**
     * Intent extra key the caller must use for the WarningPopBean read in initData.
     */
    public static final String WARING_TIP_DATA = "waring_tip_data";


    private TextView mContent;

    @Override
    public Object loadingPagerHostView() {
        // Returns null to the base class instead of a host view.
        return null;
    }

    public int getLayoutId() {
        return R.layout.di;
    }

    @Override
    public void initView() {
        mContent = (TextView) findViewById(R.id.lf);
        findViewById(R.id.lg).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                // Zero enter and exit animations make the close instant.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace markers on either side of the base call: true before, false after.
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onCreate", false);
    }


    public void initData() {

        // getParcelableExtra returns null when the key is absent, which the check below handles.
        WarningPopBean warningTipData = getIntent().getParcelableExtra(WARING_TIP_DATA);

        // With no extra or empty text, the layout's own text stays shown.
        if (warningTipData != null) {
            if (!TextUtils.isEmpty(warningTipData.text)) {
                mContent.setText(warningTipData.text);
            }
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.WarningTipDialog", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
