/*
 * Shows a notice screen from activity_realname_unadult_view whose close icon and next button both
 * just close it and return to whatever opened it.
 */
package com.bralefen.me.realname;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.live.PrepareLiveActivity;

/**
 * Reached from UnApplyRealNameActivity when UserUtils.isRealNameVerified() is true but UserUtils.isRealnameAdult() is false.
 */
public class RealNameUnAdultActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView closeView;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_unadult_view);
        initViews();
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back keeps the default behaviour and closes the screen in the same way as the two
        // buttons.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both views share one case, so neither leads anywhere but finish.
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.next_btn:
                finish();
                break;
        }
    }

    private void jumpToLive() {
        Intent intent = new Intent(this, PrepareLiveActivity.class);
        intent.putExtra("JUMP_TYPE", "JUMP_LIVE");
        intent.putExtra("intent_skip_verify", true);
        startActivity(intent);
        this.finish();
    }
}
