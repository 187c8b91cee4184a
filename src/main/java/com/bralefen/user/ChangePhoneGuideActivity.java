/*
 * Shows the ae layout, whose close view finishes the activity; no other behavior is wired up. Most
 * lifecycle callbacks are wrapped in ActivityAgent.onTrace calls, with a true mark before the
 * super call and a false mark after it, so the APM agent can time each callback.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.view.View;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;

public class ChangePhoneGuideActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        // Must run after setContentView, since findViewById can find the close view only in the
        // inflated layout.
        bindCloseButton();
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void bindCloseButton() {
        View closeView = findViewById(R.id.dk);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the outer-class reference because a bare this would refer to the click
                // listener.
                ChangePhoneGuideActivity.this.finish();
            }
        });
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.user.ChangePhoneGuideActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
