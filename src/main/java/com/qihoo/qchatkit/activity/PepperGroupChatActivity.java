/*
 * Hosts the group chat screen. onCreate chooses a chat view type, window soft-input mode and
 * orientation from an intent extra. It then builds an ImChatViewControl for the chat id and uses
 * that controller's layout as the content view. Back presses, new intents, activity results and
 * the resume, pause, stop and destroy steps are all forwarded to the controller. A static flag,
 * when true, makes the next portrait launch use PORTRAIT_VIEW and is cleared as soon as it is
 * read.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.push.ALog;

public class PepperGroupChatActivity extends BaseActivity {
    ImChatViewControl mImChatViewControl = null;

    /**
     * Static, so it persists across instances of this activity. The first portrait onCreate that
     * sees it true consumes it and resets it.
     */
    static boolean littleView_TestMark = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.i("wjw02","--PepperGroupChatActivity--onCreate-->>");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Defaults to PORTRAIT, which also stays in effect when there is no intent.
        Constant.ChatViewType chatViewType = Constant.ChatViewType.PORTRAIT;
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra counts as portrait.
            final boolean is_oriention_portrait = intent.getBooleanExtra("Test_ORIENTATION_PORTRAIT", true);
            if (is_oriention_portrait) {
                // Portrait resizes the window for the keyboard while landscape pans it; both keep
                // the keyboard hidden when the screen opens.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if(littleView_TestMark) {
                    littleView_TestMark = false;
                    chatViewType = Constant.ChatViewType.PORTRAIT_VIEW;
                }
            } else {
                chatViewType = Constant.ChatViewType.LANDSCAPE;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                int orient = this.getResources().getConfiguration().orientation;
                // Landscape is requested only when the current configuration is portrait, so a
                // screen that is already landscape is left as it is.
                if (orient == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }

        long chat_id = getIntent().getLongExtra("chat_id", 0);
        mImChatViewControl = new ImChatViewControl(PepperGroupChatActivity.this, chatViewType, chat_id);
        // The controller is created here, before any of the lifecycle forwarding below, and those
        // methods all call into it.
        setContentView(mImChatViewControl.getLayout());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ALog.i("wjw02","--PepperGroupChatActivity--onConfigurationChanged转屛-->>");
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
        } else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖向
        }

    }

    @Override
    public void onBackPressed() {
        ALog.i("wjw02","--PepperGroupChatActivity--onBackPressed-->>");
        // The controller handles the back press first. If it consumes the event, the activity
        // stays open; otherwise the controller is told to finish before the default handling runs.
        if (mImChatViewControl != null && mImChatViewControl.onBackPressed()) {
            return;
        }
        mImChatViewControl.finishActivity();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the controller
        // handles it.
        setIntent(intent);
        mImChatViewControl.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ALog.i("wjw02","--PepperGroupChatActivity--onActivityResult-->>");
        super.onActivityResult(requestCode, resultCode, data);
        if (mImChatViewControl != null) {
            mImChatViewControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        ALog.i("wjw02","--PepperGroupChatActivity--onResume-->>");
        super.onResume();
        if (mImChatViewControl != null) {
            mImChatViewControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        ALog.i("wjw02","--PepperGroupChatActivity--onPause-->>");
        if (mImChatViewControl != null) {
            // Pause and destroy notify the controller before the superclass call, while resume and
            // stop notify it after.
            mImChatViewControl.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        ALog.i("wjw02","--PepperGroupChatActivity--onStop-->>");
        super.onStop();
        if (mImChatViewControl != null) {
            mImChatViewControl.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        ALog.i("wjw02","--PepperGroupChatActivity--onDestroy-->>");
        if (mImChatViewControl != null) {
            mImChatViewControl.onDestroy();
        }
        super.onDestroy();
    }
}
