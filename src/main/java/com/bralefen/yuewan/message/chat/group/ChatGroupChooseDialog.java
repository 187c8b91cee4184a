/*
 * Activity shown as a pop-up menu over a chat message, offering copy and cancel while the delete
 * entry stays hidden. start hands the message over through a static field instead of the Intent,
 * and onCreate picks it up, closing at once if it is null. Every entry and a tap on the background
 * run excuteDismiss, which plays the menu's dismiss animation and finishes. Copy also puts the
 * message text on the clipboard. The ActivityAgent.onTrace calls mark entry and exit of lifecycle
 * methods for tracing.
 */
package com.bralefen.yuewan.message.chat.group;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.MenuRelativeLayout;
import com.bralefen.yuewan.message.chat.message.CommonMessage;

public class ChatGroupChooseDialog extends BaseActivity implements View.OnClickListener {
    private View rootLayout;
    private MenuRelativeLayout mMenuLayout = null;
    private RelativeLayout mCopyLayout = null;
    private RelativeLayout mDeleteLayout = null;
    private RelativeLayout mCancelLayout = null;
    /**
     * Hands the message from start to onCreate. This class never clears it, so it keeps the last
     * message passed in.
     */
    private static CommonMessage groupCrossIntent;
    private CommonMessage mMessage;

    public static void start(Activity activity, CommonMessage intent) {
        // Without a login token the user is sent to login and no menu opens.
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        Intent dd = new Intent(activity, ChatGroupChooseDialog.class);
        groupCrossIntent = intent;
        activity.overridePendingTransition(0, 0);
        activity.startActivity(dd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_message_menu_dialog);

        // initView runs even when no message arrived, so the views exist and finish() can set the
        // root background.
        mMessage = groupCrossIntent;

        initView();
        if (mMessage == null) {
            finish();
            ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onCreate", false);
            return;
        }

        // copying is offered only for messages of type 0
        if (mMessage.type != 0) {
            // Copy is hidden for every other type.
            ViewUtils.hideView(mCopyLayout);
        } else {
            ViewUtils.showView(mCopyLayout);
        }
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onCreate", false);
    }

    private void initView() {
        rootLayout = findViewById(R.id.menu_root_layout);
        mMenuLayout = (MenuRelativeLayout) findViewById(R.id.menu_layout);
        mCopyLayout = (RelativeLayout) findViewById(R.id.menu_copy_layout);
        mDeleteLayout = (RelativeLayout) findViewById(R.id.menu_delete_layout);
        // Always hidden here, which leaves copy, shown only for type 0, and cancel as the only
        // entries.
        ViewUtils.hideView(mDeleteLayout);
        mCancelLayout = (RelativeLayout) findViewById(R.id.menu_cancel_layout);

        mCopyLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        // Pop and dismiss durations are set to 300 and 200 before PopMenu starts the pop.
        mMenuLayout.setMenuPopTime(300);
        mMenuLayout.setMenuDismissTime(200);
        mMenuLayout.PopMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_root_layout:
                // A tap outside the menu, on the root, closes it.
                excuteDismiss();
                break;
            case R.id.menu_copy_layout:
                // The copy still runs after excuteDismiss, because finish() does not stop this
                // method.
                excuteDismiss();
                try {
                    ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // mMessage is non-null here, since onCreate finishes early when it is null.
                    cmb.setText(mMessage.text);
                    ToastUtils.showToastText(getApplicationContext(), "已复制到剪切板");
                } catch (Exception exception) {
                    // Clipboard errors are logged under "cliptag" and no toast is shown.
                    HLog.log("cliptag", "msg clip error: " + exception.getMessage());
                }
                break;

            case R.id.menu_delete_layout:
                // Only closes; deleting is handled by ChatGroupDeleteDialog.
                excuteDismiss();
                break;
            case R.id.menu_cancel_layout:
                excuteDismiss();
                break;
            default:
                break;
        }
    }

    private void excuteDismiss() {
        // Starts the menu's dismiss animation before the activity finishes.
        mMenuLayout.DismissMenu();
        finish();
    }

    @Override
    public void finish() {
        // The null check lets finish() run even before initView has found the root.
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.menu_dismiss_bg));
        }
        super.finish();
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupChooseDialog", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
