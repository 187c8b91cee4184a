/*
 * Handles push notification taps as a trampoline. It reads the push message and jump data from its
 * intent, may report a message dot, and then either jumps straight to the target page or hands the
 * message to CoverActivity. It finishes itself in both cases. The direct jump is used only when
 * the app already has its main activity and a token; otherwise CoverActivity's full launch flow
 * runs.
 */
package com.bralefen.cover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.manager.PushStartUpManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.qihoo.manufacturer.PushMessageModel;

public class PushStartUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        PushStartUpManager pushStartUpManager = PushStartUpManager.getInstance();
        PushMessageModel pushMessageModel = pushStartUpManager.getPushMessageFromIntent(getIntent());
        String jumpData = pushStartUpManager.getJumpData(pushMessageModel);
        BaseJumpData baseJumpData=pushStartUpManager.parseJumpData(jumpData);
        // The dot is reported only when the parsed data map's "is_dot" entry is the string "true".
        // The listener ignores every result, so a failed report has no effect on navigation.
        if(baseJumpData!=null&&baseJumpData.data!=null&&"true".equals(baseJumpData.data.get("is_dot"))){
            HttpNetHelper.messageDot(baseJumpData.data.get("dot_message_id"),new ModelRequestListener() {
                @Override
                public void onAsyncResponse(Object response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, Object extra) {

                }

                @Override
                public void onResponse(Object response) {

                }
            });
        }

        // All three conditions must hold: non-empty jump data, an existing main activity and a
        // stored token. Example: with no main activity present, even a valid push falls through to
        // CoverActivity.
        if (!TextUtils.isEmpty(jumpData) && AppPageManager.getInstance().hasMainActivity() && UserUtils.hasToken()) {
            pushStartUpManager.logDebug("in app jump to page");
            // The jump uses the backup activity as context when one exists; otherwise it uses this
            // activity, which finishes right after.
            Activity activity = AppPageManager.getInstance().getBackupActivity();
            if (activity == null) {
                activity = this;
            }
            pushStartUpManager.jumpToPage(activity, baseJumpData);
        } else {
            pushStartUpManager.logDebug("not in app jump to CoverActivity");
            Intent intent = new Intent(this, CoverActivity.class);
            // CoverActivity reads this message back from its intent in initAfterPrivacy, after the
            // privacy handling.
            intent.putExtra("key_message", pushMessageModel);
            startActivity(intent);
        }
        // Finishes in both branches, so this screen is never left in the back stack.
        finish();
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.cover.PushStartUpActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
