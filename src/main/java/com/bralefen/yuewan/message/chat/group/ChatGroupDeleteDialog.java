/*
 * The same pop-up menu layout, reused for deleting one's own message: copy is always hidden, and
 * delete and cancel are offered. The message arrives through a static field set in start. Delete
 * enqueues a request carrying the message id and closes the menu at once. When the response later
 * reports errno 0, it shows a toast and posts a ChatCommonEvent with deleteEvent set on the
 * default event bus, so screens listening there can drop the message. A failure shows the server's
 * message when there is one.
 */
package com.bralefen.yuewan.message.chat.group;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.MenuRelativeLayout;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.lidroid.xutils.BaseBean;

public class ChatGroupDeleteDialog extends BaseActivity implements View.OnClickListener {
    private View rootLayout;
    private MenuRelativeLayout mMenuLayout = null;
    private RelativeLayout mCopyLayout = null;
    private RelativeLayout mDeleteLayout = null;
    private RelativeLayout mCancelLayout = null;
    /**
     * Hands the message from start to onCreate. It is not cleared here, so it keeps the last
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
        Intent dd = new Intent(activity, ChatGroupDeleteDialog.class);
        groupCrossIntent = intent;
        activity.startActivity(dd);
        // Called right after startActivity, so the 0,0 pair turns off the opening transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_message_menu_dialog);

        // initView runs before the null check, so finish() can still reach rootLayout.
        mMessage = groupCrossIntent;

        initView();
        if (mMessage == null) {
            finish();
            ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onCreate", false);
            return;
        }
        // The copy entry is hidden for every message.
        ViewUtils.hideView(mCopyLayout);
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onCreate", false);
    }

    private void initView() {
        rootLayout = findViewById(R.id.menu_root_layout);
        mMenuLayout = (MenuRelativeLayout) findViewById(R.id.menu_layout);
        mCopyLayout = (RelativeLayout) findViewById(R.id.menu_copy_layout);
        mDeleteLayout = (RelativeLayout) findViewById(R.id.menu_delete_layout);
        mCancelLayout = (RelativeLayout) findViewById(R.id.menu_cancel_layout);

        mCopyLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        mMenuLayout.setMenuPopTime(300);
        mMenuLayout.setMenuDismissTime(200);
        mMenuLayout.PopMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_root_layout:
                excuteDismiss();
                break;
            case R.id.menu_copy_layout:
                excuteDismiss();
                try {
                    ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mMessage.text);
                    ToastUtils.showToastText(getApplicationContext(), "已复制到剪切板");
                } catch (Exception exception) {
                    HLog.log("cliptag", "msg clip error: " + exception.getMessage());
                }
                break;

            case R.id.menu_delete_layout:
                // The request is only enqueued, and the menu closes without waiting. The result is
                // handled later by the listener, which keeps the message as data.
                removeChatMsg(mMessage);
                excuteDismiss();
                break;
            case R.id.menu_cancel_layout:
                excuteDismiss();
                break;
            default:
                break;
        }
    }

    //删除
    public void removeChatMsg(final CommonMessage data) {
        // The toasts use the application context, which remains usable after this activity has
        // finished.
        ModelRequestListener<com.lidroid.xutils.BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 counts as success. A response with any other errno is ignored
                // without a message.
                if (response != null && response.errno == 0) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "删除成功");
                    // Only deleteEvent is set, and contents stays null, so subscribers tell the
                    // kind of change by which field is filled.
                    ChatCommonEvent event=new ChatCommonEvent();
                    event.deleteEvent=data;
                    EventBusManager.getInstance().getDefaultBus().post(event);
                }

            }

            @Override
            public void onFailure(HttpError error, int errCode, String msg, BaseBean response) {
                // An empty or null msg shows nothing.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                }
            }
        };
        // Built with method code 1 against the headline delete URL.
        ModelRequest request = new ModelRequest<BaseBean>(1, HttpConstant.HeadLine.deleteMsgUrl, listener);

        // The server identifies the message to delete by msgId alone.
        request.addPostParameter("msg_id", data.msgId);

        // Asynchronous, so removeChatMsg returns before any response.
        HttpClient.enqueue(request);

    }

    private void excuteDismiss() {
        // Starts the dismiss animation, then finishes.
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
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.chat.group.ChatGroupDeleteDialog", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
