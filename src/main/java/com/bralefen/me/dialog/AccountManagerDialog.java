/*
 * Shows an account menu at the bottom of the screen with three text buttons and passes each tap to
 * an OnAccountManagerDialogListener. The constructor sets the layout, sizes the window and wires
 * the clicks, so the views exist before setNoticeSwitchText or any tap. Taps made before
 * setListener is called are dropped.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

/**
 * 账号管理弹窗
 */

public class AccountManagerDialog extends Dialog implements View.OnClickListener {
    /**
     * 通知开关
     */
    private TextView noticeSwitchView;

    /**
     * Stays null until setListener is called, and while it is null every button tap is ignored.
     */
    private OnAccountManagerDialogListener listener;

    public AccountManagerDialog(@NonNull Context context) {
        super(context, R.style.UserMiniDialog);
        initContent();
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //屏幕底部显示
        window.setGravity(Gravity.BOTTOM);
        //屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //屏幕高度自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //弹出键盘时调整窗口大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        // The layout must be set before bindViews runs, since findViewById searches this content
        // and would return null without it.
        setContentView(R.layout.dialog_account_manager);
        initWindow();
        bindViews();
    }

    /**
     * 关联控件
     */
    private void bindViews() {
        noticeSwitchView = (TextView) findViewById(R.id.tv_notice_switch);
        noticeSwitchView.setOnClickListener(this);
        findViewById(R.id.tv_delete_account).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap does nothing. The dialog never dismisses itself on any button,
        // so closing it is up to the listener.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            //通知开关
            case R.id.tv_notice_switch:
                listener.onNoticeSwitchClick();
                break;
            //删除账号
            case R.id.tv_delete_account:
                listener.onDeleteAccountClick();
                break;
            //取消
            case R.id.tv_cancel:
                listener.onCancelClick();
                break;
        }
    }

    /**
     * 设置通知开关文案
     * @param noticeState 为0时显示开启通知文案，否则显示关闭通知文案
     */
    public void setNoticeSwitchText(int noticeState) {
        // Example: a state of 0 shows open_notice, while 1 or any other value shows close_notice.
        // The text is looked up again on every call.
        noticeSwitchView.setText(StringUtils.getString(noticeState==0?R.string.open_notice:R.string.close_notice));
    }

    public void setListener(OnAccountManagerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 账号管理弹窗事件监听
     */
    public interface OnAccountManagerDialogListener {

        /**
         * 点击通知开关回调
         */
        void onNoticeSwitchClick();

        /**
         * 点击删除账号回调
         */
        void onDeleteAccountClick();

        /**
         * 点击取消回调
         */
        void onCancelClick();
    }
}
