/*
 * Shows a praise message passed in as a parcelable extra, in a dialog-styled activity that closes
 * only through its button. initView looks up the text view and wires the close button, and
 * initData then fills the text from the extra. The lifecycle overrides wrap the base calls in
 * trace markers.
 */
package com.bralefen.yuewan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.push.bean.AppUserPraiseBean;

public class AppPraiseTipDialog extends BaseActivityNew {


    /**
     * Intent extra key under which the caller must put the AppUserPraiseBean that initData reads.
     */
    public static final String PRAISE_TIP_DATA = "praise_tip_data";


    private TextView mContent;

    @Override
    public int getLayoutId() {
        return R.layout.df;
    }

    @Override
    public void initView() {
        // initData writes to this view, so initView must have run first.
        mContent = (TextView) findViewById(R.id.ky);
        findViewById(R.id.kz).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                // Passing 0 for both animations removes the close transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the start (true) and end (false) of the base call for tracing.
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onCreate", false);
    }


    public void initData() {

        AppUserPraiseBean appUserPraiseBean = getIntent().getParcelableExtra(PRAISE_TIP_DATA);

        // A missing extra or empty text leaves the layout's own text in place.
        if (appUserPraiseBean != null) {
            if (!TextUtils.isEmpty(appUserPraiseBean.text)) {
                mContent.setText(appUserPraiseBean.text);
            }
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.activity.AppPraiseTipDialog", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
