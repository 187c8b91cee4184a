/*
 * Hosts a join-group screen whose layout and behaviour come from JionGroupViewControl; the
 * activity only picks the orientation and view type, builds the control with the chat id, and
 * passes back presses and destruction on to it. The intent extra Test_ORIENTATION_PORTRAIT chooses
 * portrait or landscape, and the static littleView_mark flag selects the portrait small-view type
 * for a single launch.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.qchatkit.common.JionGroupViewControl;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.push.ALog;

public class JoinGroupControlActivity extends BaseActivity{

    JionGroupViewControl mJionGroupViewControl = null;
    /**
     * Static, so it is shared by all instances; onCreate reads it and resets it to false, so
     * setting it affects only the next portrait launch.
     */
    static boolean littleView_mark;//"聊天"小窗口 的标识  littleView_mark==true 代表--小窗口 GroupJionView
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALog.i("dev02", "--PepperGroupChatActivity--onCreate-->>");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stays PORTRAIT when the intent is null.
        Constant.ChatViewType type = Constant.ChatViewType.PORTRAIT;
        Intent intent = getIntent();
        if (null != intent) {
            boolean portrait = intent.getBooleanExtra("Test_ORIENTATION_PORTRAIT", true);
            if (portrait) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN    //设置进入时隐藏软键盘
                        |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (littleView_mark){
                    type = Constant.ChatViewType.PORTRAIT_VIEW;
                    littleView_mark = false;
                }else{
                    type = Constant.ChatViewType.PORTRAIT;
                }
            } else {
                type = Constant.ChatViewType.LANDSCAPE;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN   //设置进入隐藏软键盘
                 |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // Asks for landscape only when the current configuration is portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        // 0 when the extra is missing.
        long chatId = getIntent().getLongExtra("chat_id", 0);

        mJionGroupViewControl = new JionGroupViewControl(this,type,chatId);
        // The control must exist before setContentView because it supplies the layout; its
        // onCreate runs after the layout is attached.
        setContentView(mJionGroupViewControl.getLayout());
        mJionGroupViewControl.onCreate();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ALog.i("dev02", "--PepperGroupChatActivity--onConfigurationChanged转屛-->>");
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            }
    }
    @Override
    public void onBackPressed() {
        ALog.i("dev02", "--PepperGroupChatActivity--onBackPressed-->>");
        // When the control returns true it has handled the back press and the activity stays open;
        // otherwise the control is told to finish and the default back handling runs.
        if (mJionGroupViewControl != null && mJionGroupViewControl.onBackPressed()) {
        }else {
            mJionGroupViewControl.finishActivity();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ALog.i("dev02", "--PepperGroupChatActivity--onDestroy-->>");
        if (mJionGroupViewControl != null) {
            mJionGroupViewControl.onDestroy();
        }
        super.onDestroy();
    }

}
